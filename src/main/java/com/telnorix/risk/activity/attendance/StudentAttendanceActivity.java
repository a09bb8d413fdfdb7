/*
 * Shows a child's monthly attendance: photo, name, counts of attended and absent days, a calendar
 * marking each day, and a list of absences. onCreate calls initParams, which asks
 * StuentAttendanceService for the student id and current month using the parent id. Its callback
 * calls init, which binds the views, sets the calendar month and calls selectStudentAttendance.
 * That second reply holds a header object and then one record per day, which fill the counts, the
 * calendar and the list. The previous and next buttons set monthOffset and fetch again, and
 * tapping an absence opens StudentLeaveActivity for its LEAVEID.
 */
package com.telnorix.risk.activity.attendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.PhotoUtils;
import com.telnorix.risk.utils.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：StudentAttendanceActivity
 * 功能描述：学生考勤
 */
public class StudentAttendanceActivity extends BaseActivity implements View.OnClickListener {
	/** 照片 */
	private ImageView imgHead;
	/** 日历 */
	private CalendarView calendar;
	/** 姓名 */
	private TextView tvStudentName;
	/** 出勤天数 */
	private TextView tvAttendance;
	/** 缺勤天数 */
	private TextView tvAbsent;
	/** 月份 */
	private TextView tvMonth;
	/** 上个月 */
	private ImageView imgLast;
	/** 下个月 */
	private ImageView imgNext;

	/** 缺勤ListView */
	private ListView lvAbsent;
	/** 缺勤适配器 */
	private StudentAttendanceListAdapter adapter;
	/** 缺勤记录 */
	private JSONArray jaAbsent;

	/** 学生编号 */
	private String studentid;
	/** 月份 */
	private String month;
	/** 月份偏移量 */
	private String monthOffset;

	/** 日期格式 */
	private SimpleDateFormat format;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_studentattendance, "考勤");
		showPage();

		// All later setup waits on the reply to this request; the views are not bound until it
		// arrives.
		initParams();
	}

	/**
	 * 方法名：initParams
	 * 参数：无
	 * 返回：无
	 * 功能：初始化参数
	 */
	private void initParams() {
		// The parent id is sent as a one-object array.
		JSONArray ja = new JSONArray();
		try {
			JSONObject jo = new JSONObject();
			jo.put("parentid", UserInfo.getParentId(this));
			ja.put(jo);
		} catch(Exception e) {
			e.printStackTrace();
		}
		new AsyncTaskUtils(this,1) {
			@Override
			public void getResult(JSONArray result) {
				try {
					// On a null or empty reply only a toast is shown and init never runs, so the
					// view fields stay null.
					if(result == null || result.length() == 0) {
						Toast.makeText(StudentAttendanceActivity.this, "获取宝贝信息失败！", Toast.LENGTH_SHORT).show();
					} else {
						try {
							// A missing student id is caught on its own so init still runs;
							// selectStudentAttendance then returns without requesting anything.
							studentid = result.getJSONObject(0).getString("studentid");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Expected as year-hyphen-month text, because init appends "-01" to parse
						// it and swaps the first hyphen for 年.
						month = result.getJSONObject(0).getString("currentdate");
						// 初始化
						init();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(new String[]{"com.telnorix.parent.stuentattendance.StuentAttendanceService", ja.toString()});
	}

	/**
	 * 方法名：init
	 * 参数：无
	 * 返回：无
	 * 功能：初始化
	 */
	private void init() {
		// 获取控件
		format = new SimpleDateFormat("yyyy-MM-dd");
		// The views are looked up here, after the first reply, rather than in onCreate.
		imgHead = (ImageView) findViewById(R.id.studentattendance_imgHead);
		tvStudentName = (TextView) findViewById(R.id.studentattendance_tvStudentName);
		tvAttendance = (TextView) findViewById(R.id.studentattendance_tvAttendance);
		tvAbsent = (TextView) findViewById(R.id.studentattendance_tvAbsent);
		tvMonth = (TextView) findViewById(R.id.studentattendance_tvMonth);
		imgLast = (ImageView) findViewById(R.id.studentattendance_imgLast);
		imgNext = (ImageView) findViewById(R.id.studentattendance_imgNext);
		calendar = (CalendarView) findViewById(R.id.studentattendance_calendar);
		lvAbsent = (ListView) findViewById(R.id.studentattendance_lvAbsent);

		if(month != null && !month.isEmpty()) {
			// Replacing the first hyphen with 年 and appending 月 turns year-month text into the
			// Chinese month label.
			tvMonth.setText(month.replaceFirst("-", "年") + "月");
		}

		// 上个月下个月
		imgLast.setOnClickListener(this);
		imgNext.setOnClickListener(this);

		// 日历设置时间
		try {
			// Appending day 01 makes the month parse as its first day, which sets the calendar's
			// displayed month.
			Date date = format.parse(month + "-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 请求数据
		selectStudentAttendance();
		
		// List positions index directly into jaAbsent, the same array the adapter shows, so the
		// tapped row's record is found by position.
		lvAbsent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject jo = jaAbsent.getJSONObject(position);
					Intent intent = new Intent(StudentAttendanceActivity.this, StudentLeaveActivity.class);
					intent.putExtra("leaveid", jo.getString("LEAVEID"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * 方法名：selectStudentAttendance
	 * 参数：无
	 * 返回：无
	 * 功能：请求数据
	 */
	private void selectStudentAttendance() {
		// Without a student id nothing is fetched, so the month buttons then only move the
		// calendar.
		if(studentid == null || studentid.isEmpty())
			return;
		
		// Positional parameters: student id, month and offset. month is overwritten by each
		// reply's MONTH, so each press sends the offset along with the most recently returned
		// month. monthOffset is still null on the first request.
		JSONArray jaParams = new JSONArray();
		jaParams.put(studentid);
		jaParams.put(month);
		jaParams.put(monthOffset);
		
		new AsyncTaskUtils() {

			@Override
			@SuppressLint("UseSparseArrays")
			public void getResult(JSONArray result) {
				try {
					if(result != null && result.length() > 0) {
						// Element 0 is the header with name, photo path, sex and month; the
						// elements after it are daily records.
						JSONObject jo = result.getJSONObject(0);
						
						String studentName = jo.getString("STUDENTNAME");
						String photopath = jo.getString("PHOTOPATH");
						String sex = jo.getString("SEX");
						
						// The boy image is the default; only "女" switches to the girl image, which
						// is passed to PhotoUtils.initDisplayImageOptions.
						int photo = R.drawable.baby_nan;
						if(!sex.isEmpty()) {
							if(sex.equals("男")) {
								photo = R.drawable.baby_nan;
							} else if(sex.equals("女")) {
								photo = R.drawable.baby_nv;
							}
						}
						ImageLoader.getInstance().displayImage(photopath, imgHead, PhotoUtils.initDisplayImageOptions(photo));
						month = jo.getString("MONTH");
						
						int att = 0;
						int abs = 0;
						Map<Integer, String> map = new HashMap<Integer, String>();
						jaAbsent = new JSONArray();
						// Starts at 1 to skip the header. "1" counts as attended; "0" counts as
						// absent and is added to jaAbsent. Other values are counted in neither but
						// still reach the calendar map.
						for(int i = 1; i < result.length(); i++) {
							jo = result.getJSONObject(i);
							String isattendance = jo.getString("ISATTENDANCE");
							String attdatetime = jo.getString("ATTDATETIME");
							if(isattendance.equals("1")) {
								att ++;
							} else if(isattendance.equals("0")) {
								abs ++;
								jaAbsent.put(jo);
							}
							// The key is the day of the month, taken from the third
							// hyphen-separated part of ATTDATETIME, so a date ending in "-07"
							// gives key 7. A repeated day overwrites the earlier entry.
							map.put(Integer.valueOf(attdatetime.split("-")[2]), isattendance);
						}
						
						tvStudentName.setText(studentName);
						tvMonth.setText(month.replaceFirst("-", "年") + "月");
						tvAttendance.setText(String.valueOf(att));
						tvAbsent.setText(String.valueOf(abs));
						
						calendar.setSpDate(map);
						
						// A new adapter wraps the fresh jaAbsent on each reply, so the list and
						// the item-click handler read the same array.
						adapter = new StudentAttendanceListAdapter(StudentAttendanceActivity.this, jaAbsent);
						lvAbsent.setAdapter(adapter);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		}.execute(new String[]{"com.telnorix.teacher.Attendance.SelectStudentAttendanceService", jaParams.toString()});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.studentattendance_imgLast:
			// The request is sent and the calendar moves on each press, whatever the reply; the
			// offset stays set to "-1" or "1" afterwards.
			monthOffset = "-1";
			selectStudentAttendance();
			calendar.clickLeftMonth();
			break;
		case R.id.studentattendance_imgNext:
			monthOffset = "1";
			selectStudentAttendance();
			calendar.clickRightMonth();
			break;
		default:
			break;
		}
	}
}
