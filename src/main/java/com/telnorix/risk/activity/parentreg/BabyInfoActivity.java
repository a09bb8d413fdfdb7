/*
 * Collects a baby's name, birthday and sex plus whether the user is the father or mother, then
 * hands them to ParentInfoActivity. On creation it asks a server service for the current date in
 * the background; the birthday validation uses that date, or the device date if none has arrived.
 * Tapping the birthday field opens a date picker whose text is rewritten with dashes. Pressing
 * either parent button runs the checks in CheckRegstInfo, records which parent was chosen and
 * starts the next screen. Any result returned from it closes this screen too.
 */
package com.telnorix.risk.activity.parentreg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.DateTimePickDialogUtil;
import com.telnorix.risk.utils.DateTimePickDialogUtil.DialogListenerInterface;
import com.telnorix.risk.utils.StringUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyInfoActivity extends Activity {

	private ImageView iv_back;

	private EditText et_babyname;
	private TextView et_babybirthday;

	private ImageView iv_boy;
	private ImageView iv_girl;
	private LinearLayout ll_boy;
	private LinearLayout ll_girl;
	private Button btn_father;
	private Button btn_mother;

	/**
	 * Baby sex code sent as "babysex": 1 is boy (the default), 2 is girl.
	 */
	private int sex = 1;
	/**
	 * Parent code sent as "psex": 1 for father, 2 for mother; set only when a parent button passes
	 * validation.
	 */
	private int parent = 1;

	/**
	 * Server date as returned under "currentdate"; stays empty until the reply arrives, and
	 * CheckDate fills it from the device clock if still empty.
	 */
	private String systemCurrentDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentreg_babyinfo);

		initView();
		setControlsListeners();

		setCurrentDate();
	}

	/**
	 * Sends an empty JSON array to the date service; only the first object of the reply is read,
	 * and any parse failure leaves the field as it was.
	 */
	private void setCurrentDate() {
		AsyncTaskUtils task = new AsyncTaskUtils() {

			@Override
			public void getResult(JSONArray jsonarr) {
				if (null != jsonarr && jsonarr.length() != 0) {
					try {
						JSONObject jsonObject = jsonarr.getJSONObject(0);
						systemCurrentDate = jsonObject.getString("currentdate");
					} catch (Exception e) {

					}
				}
			}
		};

		task.execute("com.telnorix.parent.badaycourse.GetWeekDateService", new JSONArray().toString());
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_common_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		ImageView share_btn = (ImageView) findViewById(R.id.iv_common_share);
		TextView tv_action = (TextView) findViewById(R.id.tv_common_action);

		et_babyname = (EditText) findViewById(R.id.et_babyname);
		et_babybirthday = (TextView) findViewById(R.id.et_babybirthday);

		iv_boy = (ImageView) findViewById(R.id.iv_boy);
		iv_girl = (ImageView) findViewById(R.id.iv_girl);
		ll_boy = (LinearLayout) findViewById(R.id.ll_boy);
		ll_girl = (LinearLayout) findViewById(R.id.ll_girl);

		btn_father = (Button) findViewById(R.id.btn_imfather);
		btn_mother = (Button) findViewById(R.id.btn_immother);

		share_btn.setVisibility(View.GONE);
		tv_action.setVisibility(View.GONE);
		tv_title.setText("宝贝信息");
	}

	private void setControlsListeners() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_babybirthday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disabled until the picker reports it is shown, so a second tap cannot open
				// another dialog in the meantime.
				et_babybirthday.setEnabled(false);
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(BabyInfoActivity.this, 0);
				dateTimePicKDialog.dateTimePicKDialog(et_babybirthday, 0, 0, new DialogListenerInterface() {

					@Override
					public void afterSetTime() {
						try{
							// Turns the picker's year, month and day characters into dashes, so
							// the text can later be stripped to digits in CheckDate.
							et_babybirthday.setText(et_babybirthday.getText().toString().replace("年", "-").replace("月", "-").replace("日", ""));
						}catch(Exception ex){
							
						}
					}

					@Override
					public void afterDialogShow() {
						et_babybirthday.setEnabled(true);
					}
				});

			}
		});

		ll_boy.setOnClickListener(new sexImageClickImpl());
		ll_girl.setOnClickListener(new sexImageClickImpl());
		btn_father.setOnClickListener(new ParentClickImpl());
		btn_mother.setOnClickListener(new ParentClickImpl());
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast and focus on the
	 * offending field: name present and not equal to its hint, name at most 64 characters,
	 * birthday chosen, birthday not after the current date, then no illegal characters. Returns
	 * true only if every check passes.
	 */
	private boolean CheckRegstInfo() {
		boolean checkResult = false;

		if (et_babyname.getText() != null && !"".equals(et_babyname.getText().toString())
				&& !et_babyname.getText().toString().equals(et_babyname.getHint().toString())) {
			if (et_babyname.getText().toString().length() > 64) {
				ShowToast("当前宝贝姓名" + et_babyname.getText().toString().length() + "位,不能超过64位。");
				et_babyname.requestFocus();
				return checkResult;
			}
			if (et_babybirthday.getText() == null || "".equals(et_babybirthday.getText().toString())
					|| et_babybirthday.getText().toString().equals(et_babybirthday.getHint().toString())) {
				ShowToast("请选择宝贝生日。");
				et_babybirthday.requestFocus();
				return checkResult;
			} else {
				if (CheckDate(et_babybirthday.getText().toString())) {
					ShowToast("宝贝生日" + et_babybirthday.getText().toString() + "，不能在当前时间" + systemCurrentDate
							+ "之后。");
					et_babybirthday.requestFocus();
					return checkResult;
				}
			}
		} else {
			ShowToast(et_babyname.getHint().toString());
			et_babyname.requestFocus();
			return checkResult;
		}

		// An empty string back from the checker means no illegal characters were found; anything
		// else is shown to the user.
		String tempResult = StringUtils.CheckIllegalCharacter(et_babyname.getText().toString());
		if (!"".equals(tempResult)) {
			ShowToast("宝贝姓名含有非法字符：" + tempResult + "，请重新输入。");
			et_babyname.requestFocus();
			return checkResult;
		}

		checkResult = true;

		return checkResult;
	}

	// Returns true when the given date lies after the current date
	private boolean CheckDate(String date) {
		boolean result = true;

		// Falls back to the device date, zero-padding month and day; for 7 March 2015 this stores
		// "2015-03-07" in the field, so later calls reuse it unless the server reply overwrites
		// it.
		if (systemCurrentDate == null || "".equals(systemCurrentDate) || systemCurrentDate.length() == 0) {
			Calendar c = Calendar.getInstance();
			String month = "";
			if (c.get(Calendar.MONTH) + 1 < 10) {
				month = "0" + (c.get(Calendar.MONTH) + 1);
			} else {
				month = (c.get(Calendar.MONTH) + 1) + "";
			}
			String day = c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + c.get(Calendar.DAY_OF_MONTH)
					: c.get(Calendar.DAY_OF_MONTH) + "";
			systemCurrentDate = c.get(Calendar.YEAR) + "-" + month + "-" + day;
		}

		// Stripping dashes from a padded yyyy-MM-dd date gives an eight-digit number whose order
		// follows date order, e.g. 2015-03-07 becomes 20150307.
		String birthDate = date.replace("-", "");
		String systemDate = systemCurrentDate.replace("-", "");

		try {
			int birthDate_int = Integer.valueOf(birthDate);
			int systemDate_int = Integer.valueOf(systemDate);

			if (birthDate_int > systemDate_int) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Text that does not parse as an integer counts as not in the future, so the date
			// check passes.
			result = false;
		}

		return result;
	}

	private void ShowToast(String showString) {
		Toast.makeText(this, showString, Toast.LENGTH_SHORT).show();
	}

	private void toRegParentInfo() {

		Intent parentIntent = new Intent(BabyInfoActivity.this, ParentInfoActivity.class);

		parentIntent.putExtra("babyname", et_babyname.getText().toString());
		parentIntent.putExtra("babybirthday", et_babybirthday.getText().toString());
		parentIntent.putExtra("babysex", sex + "");
		// Both codes travel as strings, not ints.
		parentIntent.putExtra("psex", parent + "");

		startActivityForResult(parentIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent, whatever the request or result code, closes this screen as well.
		if (data != null) {
			finish();
		}
	}

	/**
	 * Switches between boy and girl; tapping the row that is already selected changes nothing.
	 */
	public class sexImageClickImpl implements OnClickListener {

		@Override
		public void onClick(View clickView) {
			if (sex == 1) {
				if (clickView == ll_girl) {
					iv_girl.setImageResource(R.drawable.selected);
					iv_boy.setImageResource(R.drawable.select);
					sex = 2;
				}
			} else if (sex == 2) {
				if (clickView == ll_boy) {
					iv_girl.setImageResource(R.drawable.select);
					iv_boy.setImageResource(R.drawable.selected);
					sex = 1;
				}
			}
		}
	}

	/**
	 * Validation runs before the parent code is set, so a failed check leaves parent unchanged and
	 * no screen opens.
	 */
	public class ParentClickImpl implements OnClickListener {

		@Override
		public void onClick(View clickView) {
			if (CheckRegstInfo()) {
				if (clickView == btn_father) {
					parent = 1;
				} else if (clickView == btn_mother) {
					parent = 2;
				}

				toRegParentInfo();
			}
		}
	}
}
