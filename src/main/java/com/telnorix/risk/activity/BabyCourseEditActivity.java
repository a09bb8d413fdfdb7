/*
 * Shows and edits a child's daily course list for one school week: on start it asks a remote
 * service for the current year, semester and day, highlights that day, then queries that day's
 * courses and fills a morning and an afternoon list with inflated rows. Tapping a weekday reloads
 * that day's rows. Tapping an add control opens BabyCourseAddActivity with year, semester and day,
 * and a returned "save" of "ok" reloads the list. Each row's delete icon calls a delete service;
 * on a non-negative reply the row is removed and the rest are renumbered. The fields year,
 * semeaster and week are set by service replies and day taps and read by every later request.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.utils.WeekUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝课程表 课程编辑界面
 * 
 */

public class BabyCourseEditActivity extends Activity{

	private ImageView iv_back;
	private TextView tv_action;//编辑
	private TextView et_startTime;//开始时间
	private TextView et_endTime;//结束时间
	
	/**
	 * Looked up with the same id as tv_action, so both fields refer to one control.
	 */
	private TextView tv_editcourse_e;
	/**星期一、星期二、.../**/
	private TextView tv_monday_e,tv_tuesday_e,tv_wednesday_e,tv_thursday_e,tv_friday_e;
	private LinearLayout ll_daylayout_e;
	
	private LinearLayout ll_addamcourse,ll_addpmcourse;//添加上、下午课程
	private LinearLayout ll_am_e,ll_pm_e;
	private LinearLayout ll_am_layout,ll_pm_layout;//上/下午 用
	private LinearLayout ll_nothing_layout,ll_toaddcourse_e;//没有        用
	
	/**
	 * Day number string shared by loading, filtering rows, deleting and adding; null until
	 * ShowTitle or a day tap sets it.
	 */
	private String week;
	private String year;
	private String semeaster;
	/**
	 * Last reply of the course query; DayClickEvent builds the rows from it.
	 */
	private JSONArray jsonArrayCourses;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate so the policies cover everything after it: disk and
		// network access on this thread is logged, and a leaked SQLite object ends the process.
		setNetWorkService();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babycourse_edit);
		// Views must be looked up before listeners are attached; setTitleTimes runs last because
		// its reply writes into these views.
		getControls();
		setControlsListeners();
		setTitleTimes();
	}
	
	@SuppressLint("NewApi")
	@TargetApi(9)
	private void setNetWorkService(){
		// Any exception while building or installing the policies is only printed, and the
		// activity carries on without them.
		try{
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
			        .detectDiskReads()  
			        .detectDiskWrites()  
			        .detectNetwork()  
			        .penaltyLog()  
			        .build());  
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
			        .detectLeakedSqlLiteObjects()  
			        .penaltyLog()  
			        .penaltyDeath()  
			        .build());  
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void getControls() {
		iv_back=(ImageView)findViewById(R.id.iv_common_back);
		
		tv_editcourse_e=(TextView)findViewById(R.id.tv_common_action);
		
		ll_daylayout_e=(LinearLayout)findViewById(R.id.ll_daylayout_e);
		
		tv_monday_e=(TextView)findViewById(R.id.tv_monday_e);
		tv_tuesday_e=(TextView)findViewById(R.id.tv_tuesday_e);
		tv_wednesday_e=(TextView)findViewById(R.id.tv_wednesday_e);
		tv_thursday_e=(TextView)findViewById(R.id.tv_thursday_e);
		tv_friday_e=(TextView)findViewById(R.id.tv_friday_e);
		
		ll_addamcourse=(LinearLayout)findViewById(R.id.ll_addamcourse);
		ll_addpmcourse=(LinearLayout)findViewById(R.id.ll_addpmcourse);
		ll_am_e=(LinearLayout)findViewById(R.id.ll_am_e);
		ll_pm_e=(LinearLayout)findViewById(R.id.ll_pm_e);
		ll_am_layout=(LinearLayout)findViewById(R.id.ll_am_layout_e);//上午课程
		ll_pm_layout=(LinearLayout)findViewById(R.id.ll_pm_layout_e);//下午课程
		ll_nothing_layout=(LinearLayout)findViewById(R.id.ll_nothing_layout_e);
		
		ll_toaddcourse_e=(LinearLayout)findViewById(R.id.ll_toaddcourse_e);
		// The two standard text ids are reused to show the year and semester that ShowTitle fills
		// in.
		et_startTime=(TextView)findViewById(android.R.id.text1);
		et_endTime=(TextView)findViewById(android.R.id.text2);
		
		//去掉分享功能
		ImageView share=(ImageView)findViewById(R.id.iv_common_share);
		share.setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_common_title)).setText("宝宝课程表");
		tv_action=(TextView)findViewById(R.id.tv_common_action);
		tv_action.setText("编辑");
	}
	
	/**显示当天课程信息**/
	private void showCouseLayout(){
		ll_am_layout.setVisibility(View.VISIBLE);//上午课程
		ll_pm_layout.setVisibility(View.VISIBLE);
		ll_addpmcourse.setVisibility(View.VISIBLE);
		ll_addamcourse.setVisibility(View.VISIBLE);
		ll_nothing_layout.setVisibility(View.GONE);
	}
	/**
	 * The opposite of showCouseLayout: only the empty-day panel stays visible.
	 */
	private void showNothingLayout(){
		ll_am_layout.setVisibility(View.GONE);
		ll_pm_layout.setVisibility(View.GONE);
		ll_addpmcourse.setVisibility(View.GONE);
		ll_addamcourse.setVisibility(View.GONE);
		ll_nothing_layout.setVisibility(View.VISIBLE);
		
	}
	
	/**处理当天的上午和下午课程，在切换日期时的处理**/
	private void setLayoutVisible(){
		// Hides both lists, both add controls and the empty panel while a new day loads;
		// DayClickEvent then shows one of the two states again.
		ll_am_layout.setVisibility(View.GONE);//上午课程
		ll_pm_layout.setVisibility(View.GONE);
		ll_addpmcourse.setVisibility(View.GONE);
		ll_addamcourse.setVisibility(View.GONE);
		
		ll_nothing_layout.setVisibility(View.GONE);
	}

	/** 获得学年、学期、当前周和当前天数 **/
	private void setTitleTimes() {
		// The request is a one-element array holding {"amount": currentAmount}; currentAmount
		// starts at -1 and nothing in this class changes it.
		JSONArray array = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("amount", currentAmount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		array.put(jsonObject);
		// The reply goes to ShowTitle, which starts the first course query.
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray result) {
				ShowTitle(result);
			}
		}.execute("com.telnorix.parent.badaycourse.GetWeekDateService", array.toString());
	}
	private int currentAmount = -1;
	/**显示行事历当前日期对应的标题栏信息**/
	private void ShowTitle(JSONArray WeekInfoJSON) {
		try {
			// Only the first object is read; a null or empty reply leaves year, semester and week
			// unset.
			if (WeekInfoJSON != null && WeekInfoJSON.length() != 0) {
				year = WeekInfoJSON.getJSONObject(0).getString("year");
				semeaster = WeekInfoJSON.getJSONObject(0).getString("semester");

				et_startTime.setText(year);// 学年
				// Semester "1" shows 一; any other value shows 二.
				et_endTime.setText(semeaster.equals("1")?"一":"二");// 学期

				//获取当前周中最新的的一天
				week=WeekInfoJSON.getJSONObject(0).getString("currentDay");
				// The highlighted day's label is passed to showDayCourses, which converts it back
				// to a day number.
				TextView defaultDay=setTodayStyle(week);
				showDayCourses(defaultDay.getText().toString());//显示每天课程
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**使得特殊的天和其他区分开来**/
	private TextView setTodayStyle(String week){
		
		// Stays null for any value other than "1" to "5"; then every day gets the default style
		// and null is returned.
		TextView todayWeek=null;
		if(week.equals("1"))
			todayWeek=tv_monday_e;
		else if(week.equals("2"))
			todayWeek=tv_tuesday_e;
		else if(week.equals("3"))
			todayWeek=tv_wednesday_e;
		else if(week.equals("4"))
			todayWeek=tv_thursday_e;
		else if(week.equals("5"))
			todayWeek=tv_friday_e;
		
		// Every child of ll_daylayout_e is cast to TextView, so the layout must hold only
		// TextViews; children are matched by identity, not by text.
		for(int i=0;i<ll_daylayout_e.getChildCount();i++){
			if(todayWeek==ll_daylayout_e.getChildAt(i)){
				TextView defaultView=(TextView)ll_daylayout_e.getChildAt(i);
				setDaySelectedStyle(defaultView);
			}
			else{
				TextView defaultView=(TextView)ll_daylayout_e.getChildAt(i);
				setDayDefaultStyle(defaultView);
			}
		}
		return todayWeek;
	}
	
	private void setControlsListeners(){
		iv_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_editcourse_e.setOnClickListener(new TextViewOnClickListenerImpl());
		
		tv_monday_e.setOnClickListener(new TextViewOnClickListenerImpl());
		tv_tuesday_e.setOnClickListener(new TextViewOnClickListenerImpl());
		tv_wednesday_e.setOnClickListener(new TextViewOnClickListenerImpl());
		tv_thursday_e.setOnClickListener(new TextViewOnClickListenerImpl());
		tv_friday_e.setOnClickListener(new TextViewOnClickListenerImpl());
		
		ll_addamcourse.setOnClickListener(new TextViewOnClickListenerImpl());
		ll_addpmcourse.setOnClickListener(new TextViewOnClickListenerImpl());
		// tv_action is the same view as tv_editcourse_e, so this replaces the listener set on it
		// above.
		tv_action.setOnClickListener(new TextViewOnClickListenerImpl());
		
		ll_toaddcourse_e.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			toAddCourseActivity();	
			}
			
		});
	}
	
	/**
	 * One handler for all tappable controls: the add controls and the action text open the add
	 * screen, and any other view is treated as a weekday TextView.
	 */
	public class TextViewOnClickListenerImpl implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v==ll_addamcourse||v==ll_addpmcourse||v==tv_editcourse_e||v==tv_action){
				toAddCourseActivity();
			}
			else{
				//获得当天
				setLayoutVisible();
				// showDayCourses sets week from the label before the highlight is redrawn from its
				// own conversion of the same label.
				TextView textView=(TextView)v;
				showDayCourses(textView.getText().toString());
				setTodayStyle(WeekUtils.week_dayNameToDiagital(textView.getText().toString()));
			}
			}
	
	}
	
	/**转入到课程添加界面Activity**/
	private void toAddCourseActivity(){
		// Taps do nothing until a day number is known.
		if(week==null)
			return;
		Intent intent = new Intent(BabyCourseEditActivity.this, BabyCourseAddActivity.class);
		intent.putExtra("year", year);
		intent.putExtra("semeaster", semeaster);
		intent.putExtra("week", week);
		startActivityForResult(intent, 1);
	}
	
	@SuppressLint("InflateParams")
	private void showDayCourses(String dayName) {
		// getDayNumber also empties both lists at once, so the old day's rows disappear while the
		// query runs.
		week = getDayNumber(dayName);
		JSONArray jsonArrayParams = new JSONArray();
		JSONObject jsonObjectParams = new JSONObject();
		try {
			jsonObjectParams.put("year", year);
			jsonObjectParams.put("semeaster", semeaster);
			
			jsonObjectParams.put("orgid", UserInfo.getOrgId(this));
			jsonObjectParams.put("classid",UserInfo.getClassId(this));
			
			jsonObjectParams.put("week", week);
			
			jsonArrayParams.put(jsonObjectParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply replaces jsonArrayCourses, and both lists are cleared again so the rebuild
		// starts from empty lists.
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray json) {
				jsonArrayCourses = json;
				ll_am_e.removeAllViews();
				ll_pm_e.removeAllViews();
				DayClickEvent();
			}
		}.execute("com.telnorix.parent.badaycourse.QueryBabyCourseService", jsonArrayParams.toString());
	}

	// 根据天的名称获取天的数字
	private String getDayNumber(String dayTitle) {
		ll_am_e.removeAllViews();
		ll_pm_e.removeAllViews();
		return WeekUtils.week_dayNameToDiagital(dayTitle);
	}

	@SuppressLint("InflateParams")
	private void DayClickEvent() {
		// A null or empty reply shows the empty panel; a non-empty reply shows the lists even when
		// no row matches the selected day, leaving them empty.
		if (jsonArrayCourses != null && jsonArrayCourses.length() != 0) {
			showCouseLayout();
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());
			for (int i = 0; i < jsonArrayCourses.length(); i++) {
				try {
					JSONObject amPmCourseObject = jsonArrayCourses.getJSONObject(i);
					final String mn = amPmCourseObject.getString("MN");
					// This local shadows the field, hence the qualified comparison below: only
					// rows whose WEEK equals the selected day are shown.
					final String week=amPmCourseObject.getString("WEEK");

					if (week.equals(BabyCourseEditActivity.this.week)) {
						View view = inflater.inflate(R.layout.babycourse_edit_item, null);
						TextView tv_ccid_e = (TextView) view.findViewById(R.id.tv_ccid_e);
						TextView tv_coursenode_e = (TextView) view.findViewById(R.id.tv_coursenode_e);
						TextView tv_coursetitle_e = (TextView) view.findViewById(R.id.tv_coursetitle_e);
						final ImageView iv_deletecourse=(ImageView)view.findViewById(R.id.iv_deletecourse);

						// DayClickEvent stores the CCID text in each row, and DeleteAMPCourse
						// matches against it to find the row.
						final String id=amPmCourseObject.getString("CCID");
						tv_ccid_e.setText(id);
						tv_coursenode_e.setText("第" + WeekUtils.week_DiagitalToChinese(""+amPmCourseObject.getString("NODEBNUM"))
								+ "节");
						tv_coursetitle_e.setText(amPmCourseObject.getString("COURSENAME"));
								
						// The listener captures this row's CCID and MN; week is read from the
						// field when the tap happens.
						iv_deletecourse.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
							CourseContentDelete(id,mn);
							}
						});
						// MN "1" goes to the morning list and "2" to the afternoon list; a row
						// with any other MN is inflated but not added.
						if (mn.equals("1")) {
							ll_am_e.addView(view);
						} else if (mn.equals("2")) {
							ll_pm_e.addView(view);
						}
					}

				} catch (Exception e) {
					// A row missing a field is skipped, and the remaining rows are still built.
					e.printStackTrace();
				}
			}

		}
		else{
			showNothingLayout();
		}
	}

	/**
	 * Builds a one-object array of class, term, current day and the row's ids for the delete
	 * service.
	 */
	private JSONArray getDeleteJSONParams(String ccid,String mn){
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orgid", UserInfo.getOrgId(this));
			jsonObject.put("classid", UserInfo.getClassId(this));
	
			jsonObject.put("year", year);
			jsonObject.put("semeaster", semeaster);
			jsonObject.put("week",week);
			jsonObject.put("ccid", ccid);
			jsonObject.put("mn", mn);
			jsonArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	//宝宝课程表删除
	private void CourseContentDelete(final String id,final String apm){
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray json) {
				DeleteAMPCourse(json,id,apm);
			}
		}.execute("com.telnorix.parent.badaycourse.DeleteBabyCourseContentService", getDeleteJSONParams(id,apm).toString());
	}
	private void DeleteAMPCourse(JSONArray json,String id,String apm){
		try{
			// The first element must parse as an integer; 0 or more means success. A null reply or a
			// non-numeric value throws and shows the failure toast.
			String result=json.getString(0);
			if(Integer.valueOf(result)>=0){
				//删除成功,按照LinearLayout移除View的特性，移除后之后的index会自动--
				if(apm.equals("1")){
					// Removes only the first child whose CCID text equals id; the break ends the
					// loop right after removal, so the shifted indexes are never used.
					for(int i=0;i<ll_am_e.getChildCount();i++){
						View view=ll_am_e.getChildAt(i);
						TextView tv_ccid_e=(TextView)view.findViewById(R.id.tv_ccid_e);
						
						if(tv_ccid_e.getText().toString().equals(id)){
							view.setVisibility(View.GONE);
							ll_am_e.removeViewAt(i);
							break;
						}
					}
					
					// Remaining rows are relabelled by position, not by NODEBNUM: deleting the
					// second of three rows gives the old third row the label built from 2.
					for(int i=0;i<ll_am_e.getChildCount();i++){
						 View view=ll_am_e.getChildAt(i);
							
						TextView tv_nobe=(TextView)view.findViewById(R.id.tv_coursenode_e);
						tv_nobe.setText("第" + WeekUtils.week_DiagitalToChinese(""+(i+1))+ "节");
					}
				}
				else if(apm.equals("2")){
					for(int i=0;i<ll_pm_e.getChildCount();i++){
						View view=ll_pm_e.getChildAt(i);
						TextView tv_ccid_e=(TextView)view.findViewById(R.id.tv_ccid_e);
						
						if(tv_ccid_e.getText().toString().equals(id)){
							view.setVisibility(View.GONE);
							ll_pm_e.removeViewAt(i);
							break;
						}
					}
					
					for(int i=0;i<ll_pm_e.getChildCount();i++){
						 View view=ll_pm_e.getChildAt(i);
							
						TextView tv_nobe=(TextView)view.findViewById(R.id.tv_coursenode_e);
						tv_nobe.setText("第" + WeekUtils.week_DiagitalToChinese(""+(i+1))+ "节");
					}
					
				}
				// An apm other than "1" or "2" removes nothing but still reaches this check.
				if(ll_am_e.getChildCount()==0&&ll_pm_e.getChildCount()==0)
					showNothingLayout();
			}
			else{
				Toast.makeText(this, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			Toast.makeText(this, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only the text color marks the selected day.
	 */
	private void setDaySelectedStyle(TextView textView){
		textView.setTextColor(getResources().getColor(R.color.babycourse_FF5A34));
	}
	
	private void setDayDefaultStyle(TextView textView){
		textView.setTextColor(getResources().getColor(R.color.gray_999999));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// The request code is not checked. Only a "save" extra equal to "ok" reloads the courses
		// of the current day and highlights it again, once a day is known.
		if(data!=null){
			String saveResult = data.getExtras().getString("save");
			if(saveResult != null && !"".equals(saveResult)){
				if(saveResult.equals("ok")&&week!=null){
					TextView tv=setTodayStyle(week);
					if(tv!=null)
						showDayCourses(tv.getText().toString());
				}
			}
		}
	}
}
