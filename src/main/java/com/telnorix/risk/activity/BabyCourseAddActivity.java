/*
 * Edits one weekday's timetable of morning and afternoon lessons. onCreate reads the year,
 * semester and week extras, then calls the query service on the UI thread and waits for its
 * answer. Returned rows are rendered into the morning and afternoon containers; with no rows, each
 * half gets one blank row. AMNumber and PMNumber count the rows in each half and supply the next
 * lesson number. Tapping finish validates every row, posts a header object plus one object per row
 * to the add service, and on success returns RESULT_OK to the caller and closes.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.utils.WeekUtils;
import com.telnorix.risk.utils.webservices.WebServicesTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程表添加课程界面
 *
 */
public class BabyCourseAddActivity extends Activity {
	// 控件
	private ImageView iv_back;// 返回按钮
	private TextView tv_title;// 头部标题
	private TextView tv_finish;// 头部完成按钮
	private LinearLayout ll_am_addcourse;// 上午增加一节
	private LinearLayout ll_pm_addcourse;// 下午增加一节
	private LinearLayout ll_am_course;// 上午课程
	private LinearLayout ll_pm_course;// 下午课程
	// 参数
	private String year_param;
	private String semeaster_param;
	private String week_param;
	// 变量
	private int AMNumber=0;// 上午节次
	private int PMNumber=0;// 下午节次
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置线程策略
		setNetWorkService();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babycourse_add);
		inflater=LayoutInflater.from(getBaseContext());
		// Must come before getControls and getData, because the title and both service requests
		// read week_param, year_param and semeaster_param.
		getIntentParams();
		getControls();
		setControlsListeners();
		// Blocks until the query service answers; a null or empty result falls through to one
		// blank row per half.
		JSONArray Result=getData();
		if(Result!=null&&Result.length()!=0)
		{
			shwoData(Result);
		}
		else {
			addAMCourse();
			addPMCourse();
		}
	}
	/**
	 * 接收传递的参数（字典表方式）
	 */
	private void getIntentParams() {
		year_param=getIntent().getStringExtra("year");
		semeaster_param=getIntent().getStringExtra("semeaster");
		week_param=getIntent().getStringExtra("week");
	}
	/**
	 * 配置网络服务策略
	 */
	@SuppressLint("NewApi")
	private void setNetWorkService() {
		try {
			// The thread policy only logs disk and network access, so the synchronous service
			// calls in this activity still run.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			// Unlike the thread policy, penaltyDeath ends the process when a leaked SQLite object
			// is detected.
			StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
			.penaltyDeath().build();
			StrictMode.setVmPolicy(vmpolicy);
		} catch (Exception e) {
			// If building or setting the policies throws, the error is only printed and the screen
			// still opens.
			e.printStackTrace();
		}
	}
	private void getControls() {
		iv_back=(ImageView) findViewById(R.id.iv_common_back);
		tv_title=(TextView) findViewById(R.id.tv_common_title);
		tv_finish=(TextView) findViewById(R.id.tv_common_action);
		// The shared header's action text is relabelled "done" and becomes the save trigger.
		tv_finish.setText("完成");
		ll_am_course=(LinearLayout) findViewById(R.id.ll_courseaddam);
		ll_pm_course=(LinearLayout) findViewById(R.id.ll_courseaddpm);
		ll_am_addcourse=(LinearLayout) findViewById(R.id.ll_addcourseam);
		ll_pm_addcourse=(LinearLayout) findViewById(R.id.ll_addcoursepm);
		ImageView iv_common=(ImageView) findViewById(R.id.iv_common_share);
		// The shared header's share icon has no use on this screen, so it is hidden.
		iv_common.setVisibility(View.GONE);
		tv_title.setText("周"+WeekUtils.week_DiagitalToChinese(week_param)+"课程表");
	}
	private void setControlsListeners() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			/*
			 * 返回
			 */
			@Override
			public void onClick(View v) {
				BabyCourseAddActivity.this.finish();
			}
		});
		tv_finish.setOnClickListener(new finishClickListenerImpl());
		// One listener class serves both add buttons; onClick chooses the half by comparing the
		// clicked view with the fields.
		ll_am_addcourse.setOnClickListener(new AddCourseListenerImpl());
		ll_pm_addcourse.setOnClickListener(new AddCourseListenerImpl());
	}
	public class AddCourseListenerImpl implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			if(v==ll_am_addcourse)
			{
				addAMCourse();
			}
			else if(v==ll_pm_addcourse)
			{
				addPMCourse();
			}
		}
		
	}
	public class finishClickListenerImpl implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// CheckAPMCourses shows its own toast and returns false at the first bad row, so
			// nothing is sent in that case.
			if(CheckAPMCourses())
			{
				String reuslt=addCourses();
				// A negative service result means the save failed. reuslt stays "-1" when the call
				// gives nothing readable, so that counts as failed too.
				if(Integer.valueOf(reuslt)<0)
				{
					ShowToastText("保存课程失败，请稍后再试。");
				}
				else {
					if(v==tv_finish)
					{
						Intent intentparam=new Intent();
						intentparam.putExtra("save", "ok");
						setResult(RESULT_OK, intentparam);
					}
					else {
						Intent intentparam=new Intent();
						intentparam.putExtra("save", "other");
						setResult(RESULT_OK, intentparam);
					}
					BabyCourseAddActivity.this.finish();
				}
			}
		}
		
	}
	/**
	 * 添加课程
	 */
	private String addCourses() {
		// Stays "-1" unless the service reply can be read, so any failure below is reported to the
		// caller as a failed save.
		String reuslt="-1";
		// Element 0 holds orgid, classid, year and semeaster; after it come the morning rows, then
		// the afternoon rows, each as its own object.
		JSONArray jsonArrayParams=new JSONArray();
		JSONObject jsonObject_org=new JSONObject();
		try {
			jsonObject_org.put("orgid", UserInfo.getOrgId(getBaseContext()));
			jsonObject_org.put("classid",UserInfo.getClassId(getBaseContext()));
			jsonObject_org.put("year", year_param);
			jsonObject_org.put("semeaster", semeaster_param);
			jsonArrayParams.put(jsonObject_org);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Each row's number label, name and content are read back from the inflated item
			// views; "mn" is "1" for every morning row.
			for(int i=0;i<ll_am_course.getChildCount();i++)
			{
				View view=ll_am_course.getChildAt(i);
				String nobe=((TextView)view.findViewById(R.id.tv_couseadditem_nobe)).getText().toString();// 节次
				String cname=((EditText)view.findViewById(R.id.et_couseadditem_name)).getText().toString();// 课程名称
				String ccontent=((EditText)view.findViewById(R.id.et_couseadditem_content)).getText().toString();// 课程内容
				JSONObject jsonObject_content=new JSONObject();
				jsonObject_content.put("week",week_param);// 周（数字）
				jsonObject_content.put("mn", "1");// 上午
				// Turns the displayed label back into a number through WeekUtils, so the saved
				// lesson number follows the label text, not the row's position.
				jsonObject_content.put("nobenum", WeekUtils.week_NobeNumberToDiagital(nobe));// 节次(第一节、、、)
				jsonObject_content.put("cname", cname);
				jsonObject_content.put("ccontent", ccontent);
				jsonArrayParams.put(jsonObject_content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			for(int i=0;i<ll_pm_course.getChildCount();i++)
			{
				View view=ll_pm_course.getChildAt(i);
				String nobe=((TextView)view.findViewById(R.id.tv_couseadditem_nobe)).getText().toString();// 节次
				String cname=((EditText)view.findViewById(R.id.et_couseadditem_name)).getText().toString();// 课程名称
				String ccontent=((EditText)view.findViewById(R.id.et_couseadditem_content)).getText().toString();// 课程内容
				JSONObject jsonObject_content=new JSONObject();
				jsonObject_content.put("week",week_param);// 周（数字）
				jsonObject_content.put("mn", "2");// 下午
				jsonObject_content.put("nobenum", WeekUtils.week_NobeNumberToDiagital(nobe));// 节次(第一节、、、)
				jsonObject_content.put("cname", cname);
				jsonObject_content.put("ccontent", ccontent);
				jsonArrayParams.put(jsonObject_content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 连接接口并获取json结果
		JSONArray jsonResult=WebServicesTools.connectWebService("com.telnorix.parent.badaycourse.AddBabyCourseService", jsonArrayParams);
		try {
			// Only the first element of the reply is used; a null reply or an empty array throws,
			// is caught, and leaves "-1".
			reuslt= jsonResult.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reuslt;
	}
	/**
	 * 添加上午课程
	 */
	@SuppressLint("InflateParams")
	private void addAMCourse()
	{
		// When the cap is reached, further taps do nothing and no message is shown.
		if(AMNumber<WeekUtils.NUMBER)
		{
			AMNumber++;
			// Inflated with no parent; addView then gives the row the container's layout params.
			View view_amitem=inflater.inflate(R.layout.babycourse_add_item, null, false);
			TextView tv_nobe=(TextView) view_amitem.findViewById(R.id.tv_couseadditem_nobe);// 节次
			// For example, with AMNumber just raised from 2 to 3, the label is "第" +
			// week_DiagitalToChinese("3") + "节".
			tv_nobe.setText("第"+WeekUtils.week_DiagitalToChinese(""+AMNumber)+"节");
			setEditTextHintListener(view_amitem);
			ll_am_course.addView(view_amitem);
		}
	}
	/**
	 * 添加下午课程
	 */
	@SuppressLint("InflateParams")
	private void addPMCourse()
	{
		if(PMNumber<WeekUtils.NUMBER)
		{
			PMNumber++;
			View view_pmitem=inflater.inflate(R.layout.babycourse_add_item, null, false);
			TextView tv_nobe=(TextView) view_pmitem.findViewById(R.id.tv_couseadditem_nobe);// 节次
			tv_nobe.setText("第"+WeekUtils.week_DiagitalToChinese(""+PMNumber)+"节");
			setEditTextHintListener(view_pmitem);
			ll_pm_course.addView(view_pmitem);
		}
	}
	/**
	 * 处理文本编辑框的提示文字
	 */
	private void setEditTextHintListener(View view)
	{
		// Uses the layout hints as real text. Gaining focus clears text equal to the hint; losing
		// focus with empty text writes the hint back. Because of this, a field can hold its
		// placeholder as content, which CheckAPMCourses must reject.
		final EditText et_name=(EditText) view.findViewById(R.id.et_couseadditem_name);
		final EditText et_content=(EditText) view.findViewById(R.id.et_couseadditem_content);
		final String nameHint=et_name.getHint().toString();
		final String contentHint=et_content.getHint().toString();
		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus&&nameHint.equals(et_name.getText().toString())) {// 获得焦点
					et_name.setText("");
				} else if ("".equals(et_name.getText().toString())&&!hasFocus){
					et_name.setText(nameHint);
				}
			}
		});
		et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus&&contentHint.equals(et_content.getText().toString())) {// 获得焦点
					et_content.setText("");
				} else if ("".equals(et_content.getText().toString())&&!hasFocus){
					et_content.setText(contentHint);
				}
			}
		});
	}
	/**
	 * 检测课程名称和内容是否为空及长度是否超限
	 */
	private boolean CheckAPMCourses() {
		// Morning rows are checked first, and afternoon rows only if all morning rows passed, so
		// at most one toast appears. The name must be 1 to 20 characters and the content 1 to 50.
		// For example, a 21-character name in the third morning row gives the row-3 length message
		// and returns false.
		String courseName="";
		String courseContent="";
		boolean isAMPase=true;
		// 上午课程
		for(int i=0;i<ll_am_course.getChildCount();i++)
		{
			View view=ll_am_course.getChildAt(i);
			courseName=((EditText)view.findViewById(R.id.et_couseadditem_name)).getText().toString();
			courseContent=((EditText)view.findViewById(R.id.et_couseadditem_content)).getText().toString();
			// The name is checked before the content, so an empty name is reported even when the
			// content in the same row is also invalid.
			if(courseName.equals("请输入课程名称")||"".equals(courseName))
			{
				// Row numbers in messages come from position (i+1), not from the row's label.
				ShowToastText("请输入上午第"+WeekUtils.week_DiagitalToChinese(""+(i+1))+"节课的课程名称。");
				isAMPase=false;
				break;
			}
			else if (courseName.length()>20) {
				ShowToastText("上午第"+WeekUtils.week_DiagitalToChinese(""+(i+1))+"节课的课程名称长度不能超过20位。");
				isAMPase=false;
				break;
			}
			if(courseContent.equals("请输入课程内容")||"".equals(courseContent))
			{
				ShowToastText("请输入上午第"+WeekUtils.week_DiagitalToChinese(""+(i+1))+"节课的课程内容。");
				isAMPase=false;
				break;
			}
			else if (courseContent.length()>50) {
				ShowToastText("上午第"+WeekUtils.week_DiagitalToChinese(""+(i+1))+"节课的课程内容长度不能超过50位。");
				isAMPase=false;
				break;
			}
		}
		boolean isPMPase=true;
		// Skipping the afternoon loop leaves isPMPase true, but isAMPase is already false, so the
		// method still returns false.
		if(isAMPase)
		{
			// 下午课程
			for(int i=0;i<ll_pm_course.getChildCount();i++)
			{
				View view=ll_pm_course.getChildAt(i);
				courseName=((EditText)view.findViewById(R.id.et_couseadditem_name)).getText().toString();
				courseContent=((EditText)view.findViewById(R.id.et_couseadditem_content)).getText().toString();
				if(courseName.equals("请输入课程名称")||"".equals(courseName))
				{
					ShowToastText("请输入下午第"+WeekUtils.week_DiagitalToChinese(""+(i+1))+"节课的课程名称。");
					isPMPase=false;
					break;
				}
				else if (courseName.length()>20) {
					ShowToastText("下午第"+WeekUtils.week_DiagitalToChinese(""+(i+1))+"节课的课程名称长度不能超过20位。");
					isPMPase=false;
					break;
				}
				if(courseContent.equals("请输入课程内容")||"".equals(courseContent))
				{
					ShowToastText("请输入下午第"+WeekUtils.week_DiagitalToChinese(""+(i+1))+"节课的课程内容。");
					isPMPase=false;
					break;
				}
				else if (courseContent.length()>50) {
					ShowToastText("下午第"+WeekUtils.week_DiagitalToChinese(""+(i+1))+"节课的课程内容长度不能超过50位。");
					isPMPase=false;
					break;
				}
			}
		}
		return isAMPase&&isPMPase;
	}
	/**
	 * 显示toast信息
	 * 
	 * @param value
	 *            展示值
	 */
	@SuppressLint("ShowToast")
	private void ShowToastText(String value) {
		// Uses the activity as context and the short duration.
		Toast.makeText(this, value, Toast.LENGTH_SHORT).show();// 短时间显示Toast
	}
	/**
	 * 获取服务器数据数据
	 */
	private JSONArray getData() {
		JSONArray jsonArrayParams=new JSONArray();
		JSONObject jsonObjectParams=new JSONObject();
		try {
			// Unlike the save request, week goes into the single parameter object instead of into
			// each row.
			jsonObjectParams.put("year", year_param);
			jsonObjectParams.put("semeaster", semeaster_param);
			jsonObjectParams.put("orgid", UserInfo.getOrgId(this));
			jsonObjectParams.put("classid",UserInfo.getClassId(this));
			jsonObjectParams.put("week", week_param);
			jsonArrayParams.put(jsonObjectParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 连接接口并返回结果
		return WebServicesTools.connectWebService("com.telnorix.parent.badaycourse.QueryBabyCourseService", jsonArrayParams);
	}
	/**
	 * 显示数据
	 */
	private void shwoData(JSONArray jsonArray) {
		// A JSONException on one element skips only that element; the other rows still render.
		for(int i=0;i<jsonArray.length();i++)
		{
			try {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				String name=jsonObject.getString("COURSENAME");
				String content=jsonObject.getString("COURSECONTENT");
				String id=jsonObject.getString("CCID");
				String mn=jsonObject.getString("MN");
				// Loaded rows are labelled from the stored NODEBNUM, not from the counters.
				String nodebnum=jsonObject.getString("NODEBNUM");
				View view_amitem=inflater.inflate(R.layout.babycourse_add_item, null, false);
				TextView tv_nobe=(TextView) view_amitem.findViewById(R.id.tv_couseadditem_nobe);// 节次
				tv_nobe.setText("第"+WeekUtils.week_DiagitalToChinese(""+nodebnum)+"节");
				TextView tv_ccid=(TextView) view_amitem.findViewById(R.id.tv_babyaddccid);// 课程id
				// Each loaded row holds its CCID in the tv_babyaddccid view.
				tv_ccid.setText(id);
				EditText et_name=(EditText) view_amitem.findViewById(R.id.et_couseadditem_name);// 课程名称
				et_name.setText(name);
				EditText et_content=(EditText) view_amitem.findViewById(R.id.et_couseadditem_content);// 课程内容
				et_content.setText(content);
				setEditTextHintListener(view_amitem);
				// An MN other than "1" or "2" leaves the inflated row unattached and both counters
				// unchanged.
				if(mn.equals("1"))
				{
					// 上午
					AMNumber++;
					ll_am_course.addView(view_amitem);
				}
				else if (mn.equals("2")) {
					// 下午
					PMNumber++;
					ll_pm_course.addView(view_amitem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A half with no loaded rows gets one blank row, the same as the empty-result path in
		// onCreate.
		if(AMNumber==0)
		{
			addAMCourse();
		}
		if(PMNumber==0)
		{
			addPMCourse();
		}
	}
}
