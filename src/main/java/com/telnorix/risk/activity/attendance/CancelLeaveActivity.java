/*
 * Lets a parent end a student's leave by choosing a return date and submitting it. onCreate reads
 * the leave id, start and end times and student id from the launching intent, and shows today's
 * date. Tapping the date opens a picker limited to dates from now up to the leave end date.
 * Tapping the action button asks for confirmation, then sends one JSON object to
 * CancelStudentLeaveService through AsyncTaskUtils. When the reply's first element is 1, the
 * chosen date goes back to the caller with result code StudentLeaveActivity.CANCELOPT and the
 * screen closes.
 */
package com.telnorix.risk.activity.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravotix.android.common.util.ToastUtils;
import com.bravotix.android.common.util.ViewUtils;
import com.bravotix.android.common.viewinject.annotation.ContentView;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销假
 */
@ContentView(R.layout.activity_studentreportleave)
public class CancelLeaveActivity extends Activity {

	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in onCreate, so they are null
	 * until that call has run.
	 */
	@ViewInject(R.id.tv_common_title)
	private TextView textViewTitle;

	@ViewInject(R.id.tv_common_action)
	private TextView textViewSure;

	@ViewInject(R.id.et_stuleave_remark)
	private EditText editTextRemark;

	@ViewInject(R.id.tv_stuleave_rereporttime)
	private TextView textViewReportTime;

	@ViewInject(R.id.iv_common_share)
	private ImageView imageViewShare;

	/**
	 * Set to the moment onCreate ran and later used as the picker's minimum date, so no earlier
	 * date can be picked.
	 */
	private Date date;
	private String leaveId;
	private String studentid;
	/**
	 * Read from the intent extras "endTime" and "start"; endTime is also parsed in showDatePicker
	 * to give the picker's maximum date.
	 */
	private String endTime;
	private String startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any injected view below is touched.
		ViewUtils.inject(this);
		if (getIntent() != null) {
			leaveId = getIntent().getStringExtra("leaveId");
			endTime = getIntent().getStringExtra("endTime");
			startTime = getIntent().getStringExtra("start");
			// When the leave starts and ends on the same day, the date field is disabled, so taps
			// on it do not open the picker and today's date is the one submitted.
			if (endTime.equals(startTime)) {
				textViewReportTime.setEnabled(false);
			}
			studentid = getIntent().getStringExtra("studentid");
		}
		imageViewShare.setVisibility(View.GONE);
		textViewTitle.setText("销假");
		textViewSure.setText("确定");
		date = new Date();
		// Hyphenated year-month-day text with a two-digit month and day; this text is sent as
		// sickdatetime unless the user picks another date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		textViewReportTime.setText(dateFormat.format(date));
	}

	/**
	 * 注释：销假时间的日期选择框，范围为今天到请假结束日期
	 */
	private void showDatePicker() {
		textViewReportTime.setEnabled(false);
		Date endDate;
		try {
			// The end time must use year, month and day separated by the Chinese unit characters;
			// any other text fails to parse and the maximum falls back to the current moment.
			endDate = new SimpleDateFormat("yyyy年MM月dd日").parse(endTime);
		} catch (ParseException e) {
			endDate = new Date();
		}

		// The picker opens on today's year, month and day.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int currentDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				0,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so 1 is added, and single digits are
						// zero-padded: month index 2 and day 7 become "03" and "07", matching the
						// format written in onCreate.
						String month = monthOfYear + 1 + "";
						if (monthOfYear + 1 < 10) {
							month = "0" + (monthOfYear + 1);
						}
						String day = dayOfMonth + "";
						if (dayOfMonth < 10) {
							day = "0" + dayOfMonth;
						}
						textViewReportTime.setText(year + "-" + month + "-"
								+ day);
						textViewReportTime.setEnabled(true);
					}
				}, year, month, currentDay);
		// Limits run from the activity's creation time up to the parsed end date.
		datePickerDialog.getDatePicker().setMaxDate(endDate.getTime());
		datePickerDialog.getDatePicker().setMinDate(this.date.getTime());
		datePickerDialog.show();
		textViewReportTime.setEnabled(true);
	}

	/**
	 * Bound by the injection library to the date field, the back icon and the title-bar action
	 * text.
	 */
	@OnClick({ R.id.tv_stuleave_rereporttime, R.id.iv_common_back,
			R.id.tv_common_action })
	public void BtnClick(View v) {
		switch (v.getId()) {
		case R.id.tv_stuleave_rereporttime:
			showDatePicker();
			break;
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.tv_common_action:
			sureDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the positive button submits; the negative button just dismisses the dialog.
	 */
	private void sureDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要销假？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelStudentLeave();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 方法注释:消假提交接口
	 */
	private void cancelStudentLeave() {
		// The service receives a one-element array holding this object; pkey is taken from
		// UserInfo.
		JSONArray array = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		// Any exception from put is swallowed, and the object is still sent with whichever keys
		// were added before the failure.
		try {
			jsonObject.put("leaveId", leaveId);
			jsonObject.put("sickdatetime", textViewReportTime.getText().toString());
			jsonObject.put("sickremark", editTextRemark.getText().toString());
			jsonObject.put("studentid", studentid);
			jsonObject.put("pkey", UserInfo.getPkey(this));
		} catch (Exception e) {

		}
		array.put(jsonObject);
		AsyncTaskUtils asyncTaskUtils = new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray array) {
				// Success needs the reply's first element to be the integer 1; a null or empty
				// reply, or any other value, shows a failure toast and the screen stays open.
				if (array != null && array.length() > 0 && array.optInt(0) == 1) {
					Intent intent = new Intent();
					intent.putExtra("time", textViewReportTime.getText().toString());
					// The caller gets the submitted date under the extra "time".
					setResult(StudentLeaveActivity.CANCELOPT, intent);
					finish();
				} else {
					ToastUtils.show(CancelLeaveActivity.this, "提交失败");
				}
			}
		};

		// AsyncTaskUtils takes the service name first and the serialized parameter array second.
		asyncTaskUtils
				.execute(new String[] {
						"com.telnorix.parent.stuentattendance.CancelStudentLeaveService",
						array.toString() });

	}
}
