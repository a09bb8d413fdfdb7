/*
 * Shows one weekday's class timetable, with the morning and afternoon lessons in two lists. On
 * create, a week-date request returns the current day, year and semester, which are stored in
 * fields and then used to highlight that day and to send the course query. The course reply fills
 * ll_am and ll_pm. Tapping a day label or returning to the screen sends the course query again
 * with the same year and semester, so a tap made before the first week reply arrives sends these
 * fields while they are still null.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.utils.WeekUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 宝贝课程表 功能：显示宝宝的课程表 
 */
public class BabyCourseActivity extends BaseActivity {
	private TextView currentTextView;
	private TextView tv_monDay;
	private TextView tv_tuesDay;
	private TextView tv_wednesDay;
	private TextView tv_thursDay;
	private TextView tv_friDay;
	private LinearLayout ll_am;
	private LinearLayout ll_pm;
	private LinearLayout ll_daylayout;
	private LinearLayout ll_am_layout;
	private LinearLayout ll_pm_layout;
	private LinearLayout ll_nothing_layout;
	private String year;
	private String semeaster;
	private LayoutInflater inflater;
	/**
	 * Sent as "amount" in the week-date request; nothing in this class changes it.
	 */
	private int currentAmount=-1;
	/**
	 * Holds "1" to "5". It is replaced by the server's currentDay and by day taps, is sent as
	 * "week", and is compared with each course row's WEEK.
	 */
	private String currentDay="1";//默认显示周一课表
	private JSONArray jsonArrayCourses=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.babycourse, "宝宝课程表");
		showPage();
		inflater = LayoutInflater.from(getBaseContext());
		// The views must be looked up before the listeners are attached and the first request is
		// sent, because both use these fields.
		getControls();
		setClickListeners();
		showTitleDate();
		// The edit screen opens over this one, and returning from it runs onRestart, which reloads
		// the course lists.
		rightBtnClick(R.drawable.icon_eidt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BabyCourseActivity.this, BabyCourseEditActivity.class));
			}
		});
	}

	// 从课程编辑返回时重新加载当前显示的一天
	@Override
	protected void onRestart() {
		super.onRestart();
		// The course reply clears both lists again before it appends rows; clearing here as well
		// empties them while the request runs.
		ll_am.removeAllViews();
		ll_pm.removeAllViews();
		showAPMCourses();
	}

	private void getControls() {
		ll_daylayout = (LinearLayout) findViewById(R.id.ll_daylayout);
		tv_monDay = (TextView) findViewById(R.id.tv_monday);
		tv_tuesDay = (TextView) findViewById(R.id.tv_tuesday);
		tv_wednesDay = (TextView) findViewById(R.id.tv_wednesday);
		tv_thursDay = (TextView) findViewById(R.id.tv_thursday);
		tv_friDay = (TextView) findViewById(R.id.tv_friday);
		ll_am = (LinearLayout) findViewById(R.id.ll_am);
		ll_pm = (LinearLayout) findViewById(R.id.ll_pm);
		ll_am_layout = (LinearLayout) findViewById(R.id.ll_am_layout);
		ll_pm_layout = (LinearLayout) findViewById(R.id.ll_pm_layout);
		ll_nothing_layout = (LinearLayout) findViewById(R.id.ll_nothing_layout);
	}

	// 显示上下午的课时布局
	private void showCouseLayout() {
		ll_am_layout.setVisibility(View.VISIBLE);
		ll_pm_layout.setVisibility(View.VISIBLE);
		ll_nothing_layout.setVisibility(View.GONE);
	}

	
	// 显示暂无数据布局
	private void showNothingLayout() {
		ll_am_layout.setVisibility(View.GONE);
		ll_pm_layout.setVisibility(View.GONE);
		ll_nothing_layout.setVisibility(View.VISIBLE);
	}
	
	// 设置所有布局都不显示
	private void setLayoutGone(){
		ll_am_layout.setVisibility(View.GONE);
		ll_pm_layout.setVisibility(View.GONE);
		ll_nothing_layout.setVisibility(View.GONE);
	}

	// 为星期一到星期五绑定单击事件
	private void setClickListeners() {
		tv_monDay.setOnClickListener(new DayClickListenerImpl());
		tv_tuesDay.setOnClickListener(new DayClickListenerImpl());
		tv_wednesDay.setOnClickListener(new DayClickListenerImpl());
		tv_thursDay.setOnClickListener(new DayClickListenerImpl());
		tv_friDay.setOnClickListener(new DayClickListenerImpl());
	}

	// 显示星期几的名字
	private void showTitleDate() {
		try {
			ll_am.removeAllViews();
			ll_pm.removeAllViews();
			JSONArray paramsArray=new JSONArray();
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("amount", currentAmount);
			paramsArray.put(jsonObject);
			
			// The course query is sent only from showTitleName, so the first course load waits for
			// this reply and its year and semester.
			new AsyncTaskUtils(this,1) {
				@Override
				public void getResult(JSONArray jsonArray) {
					showTitleName(jsonArray);
				}
			}.execute(new String[] {
							"com.telnorix.parent.badaycourse.GetWeekDateService",
							paramsArray.toString() });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTitleName(JSONArray jsonArray) {
		// On an empty reply, currentDay stays "1", year and semeaster stay null, and no course
		// query is sent.
		if(jsonArray==null||jsonArray.length()==0)
			return;
		try {
			currentDay = jsonArray.getJSONObject(0).getString("currentDay");
			showCurrentDayStyle();
			year = jsonArray.getJSONObject(0).getString("year");
			semeaster = jsonArray.getJSONObject(0).getString("semester");
			UserInfo.getClassName(this);
			showAPMCourses();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showCurrentDayStyle() {
				
		// Any other value keeps the previous currentTextView, which is null at first, so no label
		// matches and every day gets the default colour.
		if (currentDay.equals("1")) {
			currentTextView = tv_monDay;
		} else if (currentDay.equals("2")) {
			currentTextView = tv_tuesDay;
		} else if (currentDay.equals("3")) {
			currentTextView = tv_wednesDay;
		} else if (currentDay.equals("4")) {
			currentTextView = tv_thursDay;
		} else if (currentDay.equals("5")) {
			currentTextView = tv_friDay;
		}
		// Each child is cast to TextView, so ll_daylayout must contain only TextViews.
		for (int i = 0; i < ll_daylayout.getChildCount(); i++) {
			if (currentTextView == ll_daylayout.getChildAt(i)) {
				TextView textView = (TextView) ll_daylayout.getChildAt(i);
				setDaySelectedStyle(textView);
			} else {
				TextView textView = (TextView) ll_daylayout.getChildAt(i);
				setDayDefaultStyle(textView);
			}
		}
	}

	public class DayClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both lists are cleared and hidden before the new request; each reply clears them again
			// before it appends, so overlapping replies do not add up.
			setLayoutGone();//上午、下午、无课布局都不显示
			currentTextView = (TextView) v;
			ll_am.removeAllViews();
			ll_pm.removeAllViews();
			// The label text is converted back to its day digit, for example the Tuesday label to
			// "2", which is then used for the highlight and the query.
			currentDay = WeekUtils.week_dayNameToDiagital(currentTextView.getText().toString());
			showCurrentDayStyle();
			showAPMCourses();
		}
	};

	
	@SuppressLint("InflateParams") private void showAPMCourses() {
		JSONArray params=new JSONArray();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("year", year);
			jsonObject.put("semeaster", semeaster);
			jsonObject.put("orgid", UserInfo.getOrgId(BabyCourseActivity.this));
			jsonObject.put("classid", UserInfo.getClassId(BabyCourseActivity.this));
			jsonObject.put("week", currentDay);
			params.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray jsonArray) {
				jsonArrayCourses=jsonArray;
				ll_am.removeAllViews();
				ll_pm.removeAllViews();
				ShowAMPCourses(jsonArray);
			}
		}.execute(new String[] {"com.telnorix.parent.badaycourse.QueryBabyCourseService",params.toString()});
		
	}
	
	private void ShowAMPCourses(JSONArray jsonArray) {
		// A non-empty reply in which no row matches currentDay still shows the two empty lists,
		// not the no-data layout.
		if(jsonArray==null||jsonArray.length()==0){
			showNothingLayout();//显示无课布局
		}else{
			showCouseLayout();//显示上下午课时布局
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// get returns an Object, so WEEK must arrive as a string such as "2"; a
					// numeric value would never equal currentDay.
					if (jsonObject.get("WEEK").equals(currentDay)) {
						View viewItem = inflater.inflate(R.layout.babycourse_item,null);
						TextView courseNode = (TextView) viewItem.findViewById(R.id.tv_coursenode);
						// 课程节数
						courseNode.setText("第" + WeekUtils.week_DiagitalToChinese(jsonObject.getString("NODEBNUM")) + "节");
						// 课程名称
						TextView courseTitle = (TextView) viewItem.findViewById(R.id.tv_coursetitle);
						courseTitle.setText(jsonObject.getString("COURSENAME"));
						// Rows whose MN is neither "1" nor "2" are inflated but never added to
						// either list.
						if (jsonObject.get("MN").equals("1")) {
							ll_am.addView(viewItem); //1代表上午
						} else if (jsonObject.get("MN").equals("2")) {
							ll_pm.addView(viewItem);//2代表下午
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The selected day is marked only by its text colour; setDayDefaultStyle puts the grey colour
	 * back on every other label.
	 */
	private void setDaySelectedStyle(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.babycourse_FF5A34));
	}

	private void setDayDefaultStyle(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.gray_999999));
	}
}
