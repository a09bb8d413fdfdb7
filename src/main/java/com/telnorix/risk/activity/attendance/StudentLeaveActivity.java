/*
 * Lets a parent file, view and cancel a child's absence request, either for a personal reason or
 * for illness with doctor, infection and treatment details. When started without a leave id, the
 * screen queries the parent's current request by user id; it opens editable and is locked again if
 * a request already exists. When started with a leave id in its extras, it queries that one
 * request and keeps every input disabled. Both load paths store the rows in mJSONArrayData, and
 * initViewData fills the form and the ids and string codes that the click handlers change and
 * doSaveLeaveInfo sends. The action button saves a new request once CheckLeaveInfo passes, or
 * opens CancelLeaveActivity when a leave id exists; a matching result reloads the form.
 */
package com.telnorix.risk.activity.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.DateTimePickDialogUtil;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in the string code fields below, which the click handlers, initViewData and
 * setVisitDoctor all write and doSaveLeaveInfo reads.
 */
public class StudentLeaveActivity extends Activity {

	private ImageView mImageViewBack;
	private TextView mTextViewTitle;
	private TextView mTextViewFinish;
	/**
	 * Both date views hold text shaped like yyyy年MM月dd日. CheckLeaveInfo and doSaveLeaveInfo cut
	 * the value apart at the 年, 月 and 日 markers, so text in any other shape breaks them.
	 */
	private TextView mTextViewStartDate;
	private TextView mTextViewEndDate;
	private EditText mEditTextRemark;
	private TextView mTextViewChildName;
	private TextView mTextViewChildSex;
	private TextView mTextViewChildAge;
	// 事由请假

	private LinearLayout mLinearLayuoutReason;
	/**
	 * Each pair or triple of image toggles acts as one radio group, and the selected and select
	 * drawables mark which member is chosen.
	 */
	private ImageView mImageViewLeaveSomeThing;
	/**
	 * Free text for the personal-reason panel. It is sent as illnessreson, and initViewData fills
	 * it from SYMPTOM when REASON is 0.
	 */
	private EditText mEditTextIllnessReason;

	// 生病请假

	private LinearLayout mLinearLayoutIllness;
	private ImageView mImageViewLeaveIllness;
	private EditText mEditTextMainSymptoms;
	private ImageView mImageViewDoctor;
	private ImageView mImageViewUnDoctor;
	private EditText mEditTextDiagnosis;
	private EditText mEditTextHospitalName;
	private ImageView mImageViewInfaction;
	private ImageView mImageViewUnInfaction;
	private ImageView mImageViewHandlerOutpatient;
	private ImageView mImageViewHandlerHospitalization;
	private ImageView mImageViewHandlerHome;

	/**
	 * Server day in yyyy-MM-dd form, read from CURRENTDATE. It stays empty until a query succeeds.
	 */
	private String currentDate = "";

	private String absenceReason = "0"; // 请假原因 0 事由请假 1 生病请假
	private String isVisitDoctor = "1";// 是否就医 0 不就医 1 就医
	private String isInfaction = "0"; // 是否传染
	private String handleResult = "1"; // 处理结果 1 门诊 2 住院 0 在家治疗
	/**
	 * A non-blank value means a request already exists, so the action button opens the cancel
	 * screen instead of saving.
	 */
	private String leaveID = "";
	/**
	 * These ids come from the query row through initViewData and are sent back unchanged with a
	 * save.
	 */
	private String orgID = "";
	private String classID = "";
	private String studentID = "";

	/**
	 * Shared by the start and end date views; the clicked view is the TextView that receives the
	 * picked date.
	 */
	public class ShowDateDialogImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final TextView dateView = (TextView) v;
			// Disabling the view ignores repeated taps until the dialog has appeared or a time has
			// been set; both callbacks re-enable it.
			dateView.setEnabled(false);
			// The earliest selectable day is midnight of the server's CURRENTDATE. Until a query
			// response has set it, the picker has no lower bound.
			Date minDate = getStrToDate(currentDate);
			DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(StudentLeaveActivity.this, 0);
			// A null result from getStrToDate, as with an empty currentDate, is passed as 0L.
			dateTimePickDialogUtil.dateTimePicKDialog(dateView, minDate == null ? 0L : minDate.getTime(), 0L,
					new DateTimePickDialogUtil.DialogListenerInterface() {
						@Override
						public void afterSetTime() {
							dateView.setEnabled(true);
						}

						@Override
						public void afterDialogShow() {
							dateView.setEnabled(true);
						}
					});
		}

	}

	/**
	 * Switches between the personal-reason panel and the illness panel, with the view identity
	 * deciding which one is shown. absenceReason keeps the choice for validation and saving.
	 */
	public class AbsenceReasonClickImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both toggles are disabled during the swap and enabled again afterwards. That means
			// this handler also re-enables them even when the form was locked read-only.
			mImageViewLeaveSomeThing.setEnabled(false);
			mImageViewLeaveIllness.setEnabled(false);
			if (mImageViewLeaveSomeThing == v) {
				absenceReason = "0";// 事由
				mImageViewLeaveSomeThing.setImageResource(R.drawable.selected);
				mImageViewLeaveIllness.setImageResource(R.drawable.select);
				mLinearLayuoutReason.setVisibility(View.VISIBLE);
				mLinearLayoutIllness.setVisibility(View.GONE);

			} else if (mImageViewLeaveIllness == v) {
				absenceReason = "1"; // 生病
				mImageViewLeaveSomeThing.setImageResource(R.drawable.select);
				mImageViewLeaveIllness.setImageResource(R.drawable.selected);
				mLinearLayuoutReason.setVisibility(View.GONE);
				mLinearLayoutIllness.setVisibility(View.VISIBLE);
			}
			mImageViewLeaveSomeThing.setEnabled(true);
			mImageViewLeaveIllness.setEnabled(true);

		}

	}

	/**
	 * Delegates to setVisitDoctor so that the diagnosis, hospital and treatment controls follow
	 * the choice.
	 */
	public class VisitDoctorClickImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mImageViewDoctor == v) {
				setVisitDoctor("1");
			} else if (mImageViewUnDoctor == v) {
				setVisitDoctor("0");

			}
		}

	}

	/**
	 * Sets isInfaction to 1 or 0 and swaps the two icons so exactly one shows as selected.
	 */
	public class InfactionOnClickImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mImageViewInfaction == v) {
				isInfaction = "1";
				mImageViewInfaction.setImageResource(R.drawable.selected);
				mImageViewUnInfaction.setImageResource(R.drawable.select);
			} else if (mImageViewUnInfaction == v) {
				isInfaction = "0";
				mImageViewInfaction.setImageResource(R.drawable.select);
				mImageViewUnInfaction.setImageResource(R.drawable.selected);
			}

		}

	}

	/**
	 * Three-way choice: outpatient sets 1, hospitalization sets 2, home sets 0, matching the codes
	 * on handleResult.
	 */
	public class HandlerOnClickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mImageViewHandlerOutpatient == v) {
				handleResult = "1";
				mImageViewHandlerOutpatient.setImageResource(R.drawable.selected);
				mImageViewHandlerHospitalization.setImageResource(R.drawable.select);
				mImageViewHandlerHome.setImageResource(R.drawable.select);

			} else if (mImageViewHandlerHospitalization == v) {
				handleResult = "2";
				mImageViewHandlerOutpatient.setImageResource(R.drawable.select);
				mImageViewHandlerHospitalization.setImageResource(R.drawable.selected);
				mImageViewHandlerHome.setImageResource(R.drawable.select);
			} else if (mImageViewHandlerHome == v) {
				handleResult = "0";
				mImageViewHandlerOutpatient.setImageResource(R.drawable.select);
				mImageViewHandlerHospitalization.setImageResource(R.drawable.select);
				mImageViewHandlerHome.setImageResource(R.drawable.selected);
			}
		}

	}

	/**
	 * One button with two jobs, chosen by leaveID. A blank id means validate and save a new
	 * request, and any other id means hand off to cancellation.
	 */
	public class SaveLeaveInfoClickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (StringUtils.isBlank(leaveID)) {
				if (CheckLeaveInfo()) {

					doSaveLeaveInfo();

				}
			} else {
				Intent intent = new Intent(StudentLeaveActivity.this, CancelLeaveActivity.class);
				intent.putExtra("leaveId", leaveID);
				intent.putExtra("endTime", mTextViewEndDate.getText().toString());
				intent.putExtra("start", mTextViewStartDate.getText().toString());
				intent.putExtra("studentid", studentID);
				// The same constant is used as request code here and checked as result code in
				// onActivityResult.
				startActivityForResult(intent, CANCELOPT);

			}
		}
	}

	/**
	 * Request code for the cancel screen, which must also return it as its result code for a
	 * reload to happen.
	 */
	public static final int CANCELOPT = 300;

	/**
	 * Last query response. initViewData reads only its first object.
	 */
	private JSONArray mJSONArrayData = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentleave);
		// -- init View
		initView();

		// Any extras switch the screen to read-only display mode before loading. getDatas runs
		// before the listeners are attached, but its results arrive asynchronously.
		if (getIntent() != null && getIntent().getExtras() != null) {
			mTextViewTitle.setText("缺勤信息");
			// If the extras carry no leaveid, this is null, and getDatas treats null like empty
			// and queries by user id.
			leaveid_param = getIntent().getExtras().getString("leaveid");
			initViewEable(false);
			mTextViewFinish.setVisibility(View.GONE);
		}
		// -- get Datas
		getDatas();
		// -- init View Listeners
		initViewListeners();

	}

	/**
	 * Binds every widget and sets the default title and the 保存 label; the data loaders may change
	 * both later.
	 */
	private void initView() {
		this.mImageViewBack = (ImageView) findViewById(R.id.iv_common_back);
		this.mTextViewTitle = (TextView) findViewById(R.id.tv_common_title);
		this.mTextViewTitle.setText("请销假");
		((ImageView) findViewById(R.id.iv_common_share)).setVisibility(View.GONE);
		this.mTextViewFinish = (TextView) findViewById(R.id.tv_common_action);
		mTextViewFinish.setText("保存");
		this.mTextViewStartDate = (TextView) findViewById(R.id.et_stuleave_startdate);
		this.mTextViewEndDate = (TextView) findViewById(R.id.et_stuleave_enddate);
		this.mEditTextRemark = (EditText) findViewById(R.id.et_stuleave_remark);
		this.mTextViewChildName = (TextView) findViewById(R.id.tv_stuleave_childname);
		this.mTextViewChildSex = (TextView) findViewById(R.id.tv_stuleave_childsex);
		this.mTextViewChildAge = (TextView) findViewById(R.id.tv_stuleave_childage);
		this.mImageViewLeaveSomeThing = (ImageView) findViewById(R.id.iv_stuleave_something);
		this.mImageViewLeaveIllness = (ImageView) findViewById(R.id.iv_stuleave_illness);
		this.mLinearLayuoutReason = (LinearLayout) findViewById(R.id.ll_stuleave_something);
		this.mEditTextIllnessReason = (EditText) findViewById(R.id.et_stuleave_reason);
		this.mLinearLayoutIllness = (LinearLayout) findViewById(R.id.ll_stuleave_illness);
		this.mEditTextMainSymptoms = (EditText) findViewById(R.id.et_stuleave_mainsymptoms);
		this.mImageViewDoctor = (ImageView) findViewById(R.id.iv_stuleave_doctor);
		this.mImageViewUnDoctor = (ImageView) findViewById(R.id.iv_stuleave_undoctor);
		this.mEditTextDiagnosis = (EditText) findViewById(R.id.et_stuleave_diagnosis);
		this.mEditTextHospitalName = (EditText) findViewById(R.id.et_stuleave_hospitalname);
		this.mImageViewInfaction = (ImageView) findViewById(R.id.iv_stuleave_infection);
		this.mImageViewUnInfaction = (ImageView) findViewById(R.id.iv_stuleave_uninfection);
		this.mImageViewHandlerOutpatient = (ImageView) findViewById(R.id.iv_stuleave_handler_outpatient);
		this.mImageViewHandlerHospitalization = (ImageView) findViewById(R.id.iv_stuleave__handler_hospitalization);
		this.mImageViewHandlerHome = (ImageView) findViewById(R.id.iv_stuleave__handler_home);
	}

	/**
	 * Id passed in by the caller. When it is non-empty, getDatas loads that single request
	 * read-only instead of the parent's current one.
	 */
	private String leaveid_param = "";

	/**
	 * Chooses a load path: by leave id when leaveid_param is set, otherwise by the logged-in user.
	 * Both paths end in initViewData.
	 */
	private void getDatas() {

		if (leaveid_param != null && (!"".equals(leaveid_param))) {
			// 查询请假信息
			ShowViewDateOfParam();
		} else {
			// The payload is a one-element array whose object carries the user id under
			// parentphone.
			JSONArray mJSONArray = new JSONArray();
			try {

				JSONObject mJSONObject = new JSONObject();
				mJSONObject.put("parentphone", UserInfo.getUserId(StudentLeaveActivity.this));
				mJSONArray.put(mJSONObject);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The progress dialog is dismissed first thing in the callback, whatever the response.
			final CustomProgressDialog customProgressDialog = new CustomProgressDialog(StudentLeaveActivity.this, getString(R.string.loading));
			customProgressDialog.show();

			new AsyncTaskUtils() {
				@Override
				public void getResult(JSONArray result) {
					customProgressDialog.dismiss();
					// A null or empty response leaves the form as it is and only shows a failure
					// toast.
					if (result != null && result.length() != 0) {
						mJSONArrayData = result;
						try {
							JSONObject mJsonObject = result.getJSONObject(0);
							String startDate = mJsonObject.getString("STARTDATETIME");
							String endDate = mJsonObject.getString("ENDDATETIME");
							String sickDate = mJsonObject.getString("SICKDATETIME");

							// A request counts as existing only when both STARTDATETIME and
							// ENDDATETIME are non-empty. Then the button becomes 销假 (cancel
							// leave). A missing key makes getString throw, which the empty catch
							// below swallows.
							if (startDate != null && endDate != null && !"".equals(startDate) && !"".equals(endDate)) { // 有请假信息
								// 开始时间 起始时间
								mTextViewFinish.setText("销假");

								// Converts yyyy-MM-dd into the display form by splitting on
								// dashes, for example the parts yyyy, MM and dd become
								// yyyy年MM月dd日.
								String[] startSplit = startDate.split("-");
								String[] endSplit = endDate.split("-");
								String startDateFormat = startSplit[0] + "年" + startSplit[1] + "月" + startSplit[2] + "日";
								String endDateFormat = endSplit[0] + "年" + endSplit[1] + "月" + endSplit[2] + "日";
								mTextViewStartDate.setText(startDateFormat);
								mTextViewEndDate.setText(endDateFormat);

								// A non-blank SICKDATETIME replaces the shown end date and hides
								// the action button, so neither save nor cancel is offered.
								if (!StringUtils.isBlank(sickDate)) {
									String[] sickSplit = sickDate.split("-");
									String sickDateFormat = sickSplit[0] + "年" + sickSplit[1] + "月" + sickSplit[2] + "日";
									mTextViewEndDate.setText(sickDateFormat);
									mTextViewFinish.setVisibility(View.GONE);

								}

								currentDate = result.getJSONObject(0).getString("CURRENTDATE");
							} else { // 无请假信息
								mTextViewFinish.setText("保存");
								// With no request, both dates default to the server's current day,
								// converted the same way as above.
								currentDate = result.getJSONObject(0).getString("CURRENTDATE");

								String[] dateSplite = currentDate.split("-");

								String date = dateSplite[0] + "年" + dateSplite[1] + "月" + dateSplite[2] + "日";

								mTextViewStartDate.setText(date);
								mTextViewEndDate.setText(date);
							}
						} catch (Exception e) {
						}
						// initViewData still runs when the date parsing above threw, because that
						// catch is empty.
						initViewData();
						// After initViewData, whose setVisitDoctor re-enables inputs.
						if (!StringUtils.isBlank(leaveID)) {
							initViewEable(false);
						}
					} else {
						toastShow("获取信息失败,请稍后再试。");
					}
				}
			}.execute(new String[]{"com.telnorix.parent.stuentattendance.QueryStudentLeaveService", mJSONArray.toString()});
		}
	}

	/**
	 * Loads one request by leaveid_param for display. It shows no progress dialog, and the form
	 * always ends disabled with the action button hidden.
	 */
	private void ShowViewDateOfParam() {
		JSONArray mJSONArray = new JSONArray();
		try {
			JSONObject mJSONObject = new JSONObject();
			mJSONObject.put("leaveid", leaveid_param);
			mJSONArray.put(mJSONObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray result) {
				if (result != null && result.length() != 0) {
					mJSONArrayData = result;
					try {
						JSONObject mJsonObject = result.getJSONObject(0);
						String startDate = mJsonObject.getString("STARTDATETIME");
						String endDate = mJsonObject.getString("ENDDATETIME");
						String sickDate = mJsonObject.getString("SICKDATETIME");

						// 开始时间 起始时间
						if (startDate != null && endDate != null && !"".equals(startDate) && !"".equals(endDate)) {

							String[] startSplit = startDate.split("-");
							String[] endSplit = endDate.split("-");
							String startDateFormat = startSplit[0] + "年" + startSplit[1] + "月" + startSplit[2] + "日";
							String endDateFormat = endSplit[0] + "年" + endSplit[1] + "月" + endSplit[2] + "日";
							mTextViewStartDate.setText(startDateFormat);
							mTextViewEndDate.setText(endDateFormat);

							// As in the user-id path, a non-blank SICKDATETIME overrides the end
							// date shown.
							if (!StringUtils.isBlank(sickDate)) {
								String[] sickSplit = sickDate.split("-");
								String sickDateFormat = sickSplit[0] + "年" + sickSplit[1] + "月" + sickSplit[2] + "日";
								mTextViewEndDate.setText(sickDateFormat);

							}

							currentDate = result.getJSONObject(0).getString("CURRENTDATE");
						}

					} catch (Exception e) {
					}
					initViewData();
					// This call comes after initViewData so that the read-only state overrides
					// whatever setVisitDoctor enabled there.
					initViewEable(false);
					mTextViewFinish.setVisibility(View.GONE);

				} else {
					toastShow("网络异常，请稍后再试。");
				}

			}
		}.execute(new String[]{"com.telnorix.parent.stuentattendance.QueryStudentLeaveByIdService", mJSONArray.toString()});
	}

	/**
	 * Toggles every input that edits the request. It leaves the back button, the action button and
	 * the child info labels alone.
	 */
	private void initViewEable(boolean enabled) {
		mTextViewStartDate.setEnabled(enabled);
		mTextViewEndDate.setEnabled(enabled);
		mEditTextRemark.setEnabled(enabled);
		mImageViewLeaveSomeThing.setEnabled(enabled);
		mImageViewLeaveIllness.setEnabled(enabled);
		mEditTextIllnessReason.setEnabled(enabled);
		mEditTextMainSymptoms.setEnabled(enabled);
		mImageViewDoctor.setEnabled(enabled);
		mImageViewUnDoctor.setEnabled(enabled);
		mEditTextDiagnosis.setEnabled(enabled);
		mEditTextHospitalName.setEnabled(enabled);
		mImageViewInfaction.setEnabled(enabled);
		mImageViewUnInfaction.setEnabled(enabled);
		mImageViewHandlerOutpatient.setEnabled(enabled);
		mImageViewHandlerHospitalization.setEnabled(enabled);
		mImageViewHandlerHome.setEnabled(enabled);
	}

	private void initViewListeners() {
		mImageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTextViewStartDate.setOnClickListener(new ShowDateDialogImpl());
		mTextViewEndDate.setOnClickListener(new ShowDateDialogImpl());
		mImageViewLeaveSomeThing.setOnClickListener(new AbsenceReasonClickImpl());
		mImageViewLeaveIllness.setOnClickListener(new AbsenceReasonClickImpl());
		mImageViewDoctor.setOnClickListener(new VisitDoctorClickImpl());
		mImageViewUnDoctor.setOnClickListener(new VisitDoctorClickImpl());
		mImageViewInfaction.setOnClickListener(new InfactionOnClickImpl());
		mImageViewUnInfaction.setOnClickListener(new InfactionOnClickImpl());
		mImageViewHandlerOutpatient.setOnClickListener(new HandlerOnClickImpl());
		mImageViewHandlerHospitalization.setOnClickListener(new HandlerOnClickImpl());
		mImageViewHandlerHome.setOnClickListener(new HandlerOnClickImpl());
		// Home treatment starts disabled, so it is picked through setVisitDoctor("0") rather than
		// by tapping. initViewEable(true) after a cancel turns it back on.
		mImageViewHandlerHome.setEnabled(false);
		mTextViewFinish.setOnClickListener(new SaveLeaveInfoClickImpl());

	}

	/**
	 * Expects yyyy-MM-dd, appends midnight and parses in the device's default time zone. It
	 * returns null on a parse failure, for example for an empty string, which becomes " 00:00:00".
	 */
	private Date getStrToDate(String dateStr) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date strtodate = null;
		try {
			strtodate = formatter.parse(dateStr + " 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strtodate;
	}

	/**
	 * Checks run in a fixed order: child name, start date, end date, then the fields of the active
	 * reason panel, then date order. The first failure shows a toast, usually focuses the field,
	 * and returns false.
	 */
	private boolean CheckLeaveInfo() {
		if (mTextViewChildName.getText() == null || "".equals(mTextViewChildName.getText().toString().trim())) {
			toastShow("宝宝姓名不能为空。");
			return false;
		} else if (mTextViewStartDate.getText() == null || "".equals(mTextViewStartDate.getText().toString().trim())) {
			toastShow("请选择开始时间。");
			return false;
		} else if (mTextViewEndDate.getText() == null || "".equals(mTextViewEndDate.getText().toString().trim())) {
			toastShow("请选择结束时间。");
			return false;
		} else if (absenceReason.equals("0")) {
			// Text equal to the field's own trimmed hint counts as empty, and the hint then
			// becomes the toast message. The 100-character limit is measured on the untrimmed
			// text.
			if (mEditTextIllnessReason.getText().toString() == null || "".equals(mEditTextIllnessReason.getText().toString())
					|| mEditTextIllnessReason.getText().toString().trim().equals(mEditTextIllnessReason.getHint().toString().trim())) {
				toastShow(mEditTextIllnessReason.getHint().toString() + "。");
				mEditTextIllnessReason.requestFocus();
				return false;
			} else if (mEditTextIllnessReason.getText().toString().length() > 100) {
				toastShow("“请假事由”字数不能超过100位。");
				mEditTextIllnessReason.requestFocus();
				return false;
			}
		} else {
			if (mEditTextMainSymptoms.getText().toString() == null || "".equals(mEditTextMainSymptoms.getText().toString())
					|| mEditTextMainSymptoms.getText().toString().trim().equals(mEditTextMainSymptoms.getHint().toString().trim())) {
				toastShow(mEditTextMainSymptoms.getHint().toString() + "。");
				mEditTextMainSymptoms.requestFocus();
				return false;
			} else if (mEditTextMainSymptoms.getText().toString().length() > 100) {
				toastShow("“主要症状”字数不能超过100位。");
				mEditTextMainSymptoms.requestFocus();
				return false;
			} else if (mEditTextDiagnosis.getText().toString() == null || "".equals(mEditTextDiagnosis.getText().toString())
					|| mEditTextDiagnosis.getText().toString().trim().equals(mEditTextDiagnosis.getHint().toString().trim())) {
				toastShow(mEditTextDiagnosis.getHint().toString() + "。");
				mEditTextDiagnosis.requestFocus();
				return false;
			} else if (mEditTextDiagnosis.getText().toString().length() > 100) {
				toastShow("“诊断”字数不能超过100位。");
				mEditTextDiagnosis.requestFocus();
				return false;
			} else if (isVisitDoctor.equals("1")) {
				if (mEditTextHospitalName.getText().toString() == null || "".equals(mEditTextHospitalName.getText().toString())
						|| mEditTextHospitalName.getText().toString().trim().equals(mEditTextHospitalName.getHint().toString().trim())) {
					toastShow(mEditTextHospitalName.getHint().toString());
					mEditTextHospitalName.requestFocus();
					return false;
				} else if (mEditTextHospitalName.getText().toString().length() > 100) {
					toastShow("“就诊医院”字数不能超过100位。");
					mEditTextHospitalName.requestFocus();
					return false;
				}
			}
		}
		String startDate = mTextViewStartDate.getText().toString().trim();

		String endDate = mTextViewEndDate.getText().toString().trim();

		// Drops the 年, 月 and 日 markers and joins year, month and day into one digit string. With
		// two-digit month and day this gives an eight-digit yyyyMMdd number, so a later day
		// compares larger.
		String startNumber = startDate.substring(0, startDate.indexOf("年")) + startDate.substring(startDate.indexOf("年") + 1, startDate.indexOf("月"))
				+ startDate.substring(startDate.indexOf("月") + 1, startDate.indexOf("日"));

		String endNumber = endDate.substring(0, endDate.indexOf("年")) + endDate.substring(endDate.indexOf("年") + 1, endDate.indexOf("月"))
				+ endDate.substring(endDate.indexOf("月") + 1, endDate.indexOf("日"));

		// Equal start and end dates pass. Integer.valueOf throws NumberFormatException, which is
		// not caught here, if the text holds non-digits between the markers.
		if (Integer.valueOf(startNumber) > Integer.valueOf(endNumber)) {
			toastShow("“开始日期”应该在“结束日期”之前。");
			mTextViewEndDate.requestFocus();
		} else {

			return true;
		}

		return false;

	}

	/**
	 * Builds a one-object payload from the form state and sends it to the save service. The screen
	 * closes only on the exact success message.
	 */
	private void doSaveLeaveInfo() {
		// The button stays disabled until the response arrives, which blocks a second submission.
		// The callback re-enables it whatever the outcome.
		mTextViewFinish.setEnabled(false);
		JSONArray mJSONArray = new JSONArray();
		try {
			JSONObject mJSONObject = new JSONObject();
			// leaveID is blank here, because SaveLeaveInfoClickImpl calls this only when no
			// request exists.
			mJSONObject.put("leaveID", leaveID);
			mJSONObject.put("orgID", orgID);
			mJSONObject.put("classID", classID);
			mJSONObject.put("studentID", studentID);
			mJSONObject.put("remark", mEditTextRemark.getText().toString());
			mJSONObject.put("reason", absenceReason);

			// The fields of both panels are sent whatever absenceReason is, so the inactive
			// panel's text goes to the server too.
			mJSONObject.put("illnessreson", mEditTextIllnessReason.getText().toString().trim());
			mJSONObject.put("symptom", mEditTextMainSymptoms.getText().toString().trim());
			mJSONObject.put("isdoctor", isVisitDoctor);
			mJSONObject.put("result", mEditTextDiagnosis.getText().toString().trim());
			mJSONObject.put("hospital", mEditTextHospitalName.getText().toString().trim());
			mJSONObject.put("isinfection", isInfaction);
			mJSONObject.put("dealmethod", handleResult);

			// TO日期转格式
			String startDate = mTextViewStartDate.getText().toString().trim();
			String endDate = mTextViewEndDate.getText().toString().trim();

			// Reverses the display format, so yyyy年MM月dd日 becomes yyyy-MM-dd, the same shape the
			// query returns.
			String startNumber = startDate.substring(0, startDate.indexOf("年")) + "-"
					+ startDate.substring(startDate.indexOf("年") + 1, startDate.indexOf("月")) + "-"
					+ startDate.substring(startDate.indexOf("月") + 1, startDate.indexOf("日"));

			String endNumber = endDate.substring(0, endDate.indexOf("年")) + "-"
					+ endDate.substring(endDate.indexOf("年") + 1, endDate.indexOf("月")) + "-"
					+ endDate.substring(endDate.indexOf("月") + 1, endDate.indexOf("日"));

			mJSONObject.put("startdate", startNumber);
			mJSONObject.put("enddate", endNumber);
			mJSONObject.put("creator", UserInfo.getPkey(StudentLeaveActivity.this));

			mJSONArray.put(mJSONObject);

		} catch (Exception e) {
		}

		// Any exception while building the payload is swallowed above, so the request may carry a
		// partial or empty array.
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray result) {
				mTextViewFinish.setEnabled(true);
				try {
					// A null result or a missing msg key lands in the catch and shows the generic
					// failure toast.
					String msg = result.getJSONObject(0).getString("msg");
					toastShow(msg);
					// Only the exact text 保存成功。 closes the screen. Any other server message is
					// shown and the form stays open for edits.
					if("保存成功。".equals(msg)) {
						finish();
					}
				} catch (Exception e) {
					toastShow("保存失败，网络问题，请稍后再试。");
					e.printStackTrace();

				}
			}

		}.execute(new String[] { "com.telnorix.parent.stuentattendance.SaveStudentLeaveService", mJSONArray.toString() });
	}

	/**
	 * Fills the ids, the child info, the reason panels and the code fields from the first response
	 * object. Radio icons are redrawn to match the codes.
	 */
	private void initViewData() {

		try {

			// Empty data closes the screen, since there is no child to file for.
			if (mJSONArrayData == null || mJSONArrayData.length() == 0) {
				toastShow("未查询到宝宝信息，请您重新登录再尝试。");
				finish();
			} else {
				JSONObject mJSONObject = mJSONArrayData.getJSONObject(0);

				String orgId = "";
				try {
					orgId = mJSONObject.getString("ORGID");
				} catch (Exception e) {
				}
				if (orgId == null || "".equals(orgId)) {
					toastShow("未查询到宝宝所在的幼儿园信息，请稍后再试。");
					finish();
				}
				// Each getString from here on throws JSONException on a missing key. The outer
				// catch then stops filling at that point, except for AGE, which has its own try.
				orgID = mJSONObject.getString("ORGID");
				classID = mJSONObject.getString("CLASSID");
				studentID = mJSONObject.getString("STUDENTID");
				leaveID = mJSONObject.getString("LEAVEID");
				mEditTextRemark.setText(mJSONObject.getString("REMARK"));
				mTextViewChildName.setText(mJSONObject.getString("STUDENTNAME"));
				// SEX 1 shows 男, and any other value shows 女.
				mTextViewChildSex.setText(mJSONObject.getString("SEX").equals("1") ? "男" : "女");
				try {
					mTextViewChildAge.setText(mJSONObject.getString("AGE"));
				} catch (Exception e) {
				}
				String reason = mJSONObject.getString("REASON");

				// For REASON 0, panel visibility is left as it is, and the personal-reason text
				// comes from SYMPTOM.
				if (reason.equals("0")) {
					mEditTextIllnessReason.setText(mJSONObject.getString("SYMPTOM"));
					// A blank SYMPTOM also clears the hint, so the field shows no placeholder.
					if(StringUtils.isBlank(mJSONObject.getString("SYMPTOM"))){
						mEditTextIllnessReason.setHint("");
					}
					absenceReason = "0";// 事由
				} else if (reason.equals("1")) {

					mLinearLayuoutReason.setVisibility(View.GONE);
					mLinearLayoutIllness.setVisibility(View.VISIBLE);

					absenceReason = "1"; // 生病
					mImageViewLeaveSomeThing.setImageResource(R.drawable.select);
					mImageViewLeaveIllness.setImageResource(R.drawable.selected);

					mEditTextMainSymptoms.setText(mJSONObject.getString("SYMPTOM")); // 主要症状病例
					// setVisitDoctor resets the diagnosis text and handleResult. That is why
					// RESULT and DEALMETHOD are applied after it, so the stored values win.
					setVisitDoctor(mJSONObject.getString("ISDOCTOR"));

					mEditTextDiagnosis.setText(mJSONObject.getString("RESULT")); // 确诊
					mEditTextHospitalName.setText(mJSONObject.getString("HOSPITAL")); // 确诊医院

					if (mJSONObject.getString("ISINFECTION").equals("0")) {// 是否传染
						isInfaction = "0";
						mImageViewInfaction.setImageResource(R.drawable.select);
						mImageViewUnInfaction.setImageResource(R.drawable.selected);
					} else {
						isInfaction = "1";
						mImageViewInfaction.setImageResource(R.drawable.selected);
						mImageViewUnInfaction.setImageResource(R.drawable.select);
					}

					// handleResult takes DEALMETHOD as given, but only 1 and 2 redraw the icons.
					// For 0, the icons setVisitDoctor chose stay, with home selected when ISDOCTOR
					// is 0.
					String handler = mJSONObject.getString("DEALMETHOD");// 处理办法
					handleResult = handler;
					if ("1".equals(handler)) {

						mImageViewHandlerOutpatient.setImageResource(R.drawable.selected);
						mImageViewHandlerHospitalization.setImageResource(R.drawable.select);
						mImageViewHandlerHome.setImageResource(R.drawable.select);
					} else if ("2".equals(handler)) {
						mImageViewHandlerOutpatient.setImageResource(R.drawable.select);
						mImageViewHandlerHospitalization.setImageResource(R.drawable.selected);
						mImageViewHandlerHome.setImageResource(R.drawable.select);
					}
				} else {
					// Any other REASON resets the form to a blank personal-reason request. The
					// codes match the fields' initial values: visited a doctor, not infectious,
					// outpatient.
					mEditTextIllnessReason.setText("");
					mLinearLayuoutReason.setVisibility(View.VISIBLE);
					mLinearLayoutIllness.setVisibility(View.GONE);

					absenceReason = "0"; // 事由
					mImageViewLeaveSomeThing.setImageResource(R.drawable.selected);
					mImageViewLeaveIllness.setImageResource(R.drawable.select);

					mEditTextMainSymptoms.setText("");
					setVisitDoctor("1");

					mEditTextDiagnosis.setText("");
					mEditTextHospitalName.setText("");

					isInfaction = "0";
					mImageViewInfaction.setImageResource(R.drawable.select);
					mImageViewUnInfaction.setImageResource(R.drawable.selected);

					mImageViewHandlerOutpatient.setImageResource(R.drawable.selected);
					mImageViewHandlerHospitalization.setImageResource(R.drawable.select);
					mImageViewHandlerHome.setImageResource(R.drawable.select);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ties the doctor choice to the diagnosis, hospital and treatment controls. A value other than
	 * 0 or 1 is stored but changes nothing on screen.
	 */
	private void setVisitDoctor(String isVisitDoctor) {
		this.isVisitDoctor = isVisitDoctor;

		if ("0".equals(isVisitDoctor)) {
			mImageViewDoctor.setImageResource(R.drawable.select);
			mImageViewUnDoctor.setImageResource(R.drawable.selected);
			// When the child did not visit a doctor, the diagnosis is fixed to 待诊 and locked, the
			// hospital is cleared and locked, and treatment is forced to home with the other two
			// options disabled.
			mEditTextDiagnosis.setText("待诊");
			mEditTextDiagnosis.setEnabled(false);
			mEditTextHospitalName.setEnabled(false);
			mEditTextHospitalName.setHint("");
			mEditTextHospitalName.setText("");
			handleResult = "0";// 在家
			mImageViewHandlerHome.setImageResource(R.drawable.selected);
			mImageViewHandlerHospitalization.setImageResource(R.drawable.select);
			mImageViewHandlerOutpatient.setImageResource(R.drawable.select);
			mImageViewHandlerHospitalization.setEnabled(false);
			mImageViewHandlerOutpatient.setEnabled(false);
		} else if ("1".equals(isVisitDoctor)) {
			mImageViewDoctor.setImageResource(R.drawable.selected);
			mImageViewUnDoctor.setImageResource(R.drawable.select);
			mEditTextDiagnosis.setText("");
			mEditTextDiagnosis.setEnabled(true);
			// Restoring the hint matters for CheckLeaveInfo, which rejects hospital text equal to
			// this hint.
			mEditTextHospitalName.setHint("请输入就诊医院");
			mEditTextHospitalName.setEnabled(true);
			handleResult = "1";// 门诊
			mImageViewHandlerHome.setImageResource(R.drawable.select);
			mImageViewHandlerHospitalization.setImageResource(R.drawable.select);
			mImageViewHandlerOutpatient.setImageResource(R.drawable.selected);
			mImageViewHandlerHospitalization.setEnabled(true);
			mImageViewHandlerOutpatient.setEnabled(true);
		}
	}

	private void toastShow(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reloads only after CancelLeaveActivity reports CANCELOPT. Inputs are enabled first, and
	 * getDatas locks them again if a request still exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CANCELOPT&&resultCode==CANCELOPT) {
			initViewEable(true);
			getDatas();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
