/*
 * Collects the baby's and parent's details to finish activating an account, then logs in and opens
 * the main screen. onCreate reads the parent id, phone and password from the launching intent and
 * asks the presenter for the parent's class info. getInfoSuccess stores the class id, which the OK
 * button later sends to saveInfo along with the form values. The presenter answers through the
 * PerfectInfoInterface callbacks: saveSuccess starts a login with the stored phone and password,
 * loginSuccess saves the user and registers push alias and tags, and a failed login or network
 * error returns the user to LoginActivity.
 */
package com.telnorix.risk.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.util.AppManager;
import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.presenter.personcenter.PerfectInfoInterface;
import com.telnorix.risk.presenter.personcenter.PerfectInfoPresenter;
import com.telnorix.risk.utils.UserInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInfoActivity extends BaseActivity implements
		PerfectInfoInterface {
	@ViewInject(R.id.etBabyName)
	private EditText etBabyName;

	@ViewInject(R.id.etParentName)
	private EditText etParentName;

	@ViewInject(R.id.etParentNickName)
	private EditText etParentNickName;

	@ViewInject(R.id.tvBirthday)
	private TextView tvBirthday;

	@ViewInject(R.id.tvClassInfo)
	private TextView tvClassInfo;

	@ViewInject(R.id.rbBoy)
	private RadioButton rbBoy;

	@ViewInject(R.id.rbGirl)
	private RadioButton rbGirl;

	@ViewInject(R.id.rbMom)
	private RadioButton rbMom;

	@ViewInject(R.id.rbDad)
	private RadioButton rbDad;

	@ViewInject(R.id.rgBabySex)
	private RadioGroup rgBabySex;

	@ViewInject(R.id.rgParentType)
	private RadioGroup rgParentType;

	@ViewInject(R.id.btnOK)
	private Button btnOK;

	/** 小孩所在班级ID */
	private String classid;

	/** 家长ID */
	private String parentid;

	/** 手机号 */
	private String phone;

	/** 密码 */
	private String pwd;

	private PerfectInfoPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_perfectinfo,
				R.string.perfectinfo_title);
		disableBack();
		showPage();
		Intent intent = this.getIntent();
		this.parentid = intent.getStringExtra("parentid");
		this.phone = intent.getStringExtra("phone");
		this.pwd = intent.getStringExtra("pwd");
		// Must be created before initView, which calls the presenter straight away.
		this.presenter = new PerfectInfoPresenter(this);
		initView(parentid);
	}

	private void initView(String parentid) {
		// Boy and dad start checked, which matches the "1" values onClick sends when neither girl
		// nor mom is checked.
		this.rbBoy.setChecked(true);
		this.rbDad.setChecked(true);
		// 加载家长及班级信息
		this.presenter.getParentInfo(parentid);
	}

	@OnClick({ R.id.tvBirthday, R.id.btnOK })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvBirthday:
			this.showDatePicker();
			break;
		case R.id.btnOK:
			// classid is set only once getInfoSuccess has run, so a save made before the info
			// loads passes null.
			String babyName = this.etBabyName.getText().toString();
			String birthday = this.tvBirthday.getText().toString();
			String babySex = "1";
			if (this.rbGirl.isChecked()) {
				babySex = "2";
			}
			String parentType = "1";
			if (this.rbMom.isChecked()) {
				parentType = "2";
			}
			String parentName = this.etParentName.getText().toString();
			String parentNickName = this.etParentNickName.getText().toString();

			// 调用保存接口
			this.presenter.saveInfo(babyName, birthday, babySex, parentType,
					parentName, parentNickName, this.parentid, this.classid);
			break;
		default:
			break;
		}
	}

	private void showDatePicker() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);

		// An existing birthday seeds the picker. It is split on "-" into year, month and day, and
		// the month is lowered by one because Calendar and DatePicker count months from zero. With
		// empty text the picker opens on today.
		String birthday = this.tvBirthday.getText().toString();
		if (!StringUtils.isBlank(birthday)) {
			year = Integer.valueOf(birthday.split("-")[0]);
			month = Integer.valueOf(birthday.split("-")[1]) - 1;
			date = Integer.valueOf(birthday.split("-")[2]);
		}

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				0,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The month is turned back to one-based and zero-padded, but the day is
						// not, so month index 2 and day 7 give text ending in "-03-7".
						// showDatePicker reads this back, since Integer.valueOf("03") is 3.
						String month = (monthOfYear + 1) + "";
						if (monthOfYear + 1 < 10) {
							month = "0" + (monthOfYear + 1);
						}
						PerfectInfoActivity.this.tvBirthday.setText(year + "-"
								+ month + "-" + dayOfMonth);
						PerfectInfoActivity.this.tvBirthday.setEnabled(true);
					}
				}, year, month, date);
		// Dates after the current moment cannot be picked.
		datePickerDialog.getDatePicker().setMaxDate(
				new Date().getTime());
		datePickerDialog.show();
	}

	@Override
	public void getInfoSuccess(JSONArray array) {
		try {
			// Only the first row is read, and an empty array makes getJSONObject throw
			// JSONException, which shows the toast below. classid is stored before the other keys
			// are read, so it is kept even if a later key is missing.
			JSONObject jo = array.getJSONObject(0);
			this.classid = jo.getString("CLASSID");
			String parentname = jo.getString("PARENTNAME");
			String classname = jo.getString("CLASSNAME");
			String orgname = jo.getString("ORGNAME");
			String username = jo.getString("USERNAME");
			this.tvClassInfo.setText(orgname + "\n" + classname + " 老师:"
					+ username);
			this.etParentName.setText(parentname);
		} catch (JSONException e) {
			showToast("加载失败，请稍后再试。");
			e.printStackTrace();
		}
	}

	@Override
	public void getInfoFailed() {
		showToast("加载失败，请稍后再试。");
	}

	@Override
	public void illegalParameter(int code) {
		// Any code other than these six leaves the message empty and still shows a toast.
		String errmsg = "";
		if (code == 10) {
			errmsg = "请填写宝宝姓名";
		} else if (code == 11) {
			errmsg = "请填写宝宝生日";
		} else if(code == 12){
			errmsg = "宝宝生日不能晚于当前日期，请您重新输入";
		} else if (code == 20) {
			errmsg = "请填写家长姓名";
		} else if (code == 21) {
			errmsg = "请填写家长昵称";
		}else if(code == 22){
			errmsg = "昵称已被注册，请您重新输入";
		}
		showToast(errmsg);
	}

	@Override
	public void saveSuccess() {
		// Login uses the phone and password from the launching intent, and its result arrives in
		// loginSuccess or loginFailed.
		showToast("激活成功");
		//登录
		this.presenter.login(this.phone, this.pwd);
	}

	@Override
	public void saveFailed() {
		showToast("激活失败，请稍后再试");
	}

	@Override
	public void loginSuccess(String userinfo) {
		// 保存用户信息
		UserInfo.saveUserInfo(PerfectInfoActivity.this, userinfo);
		// 设置极光推送
		Set<String> tag = new HashSet<String>();
		// The tags are the class and org ids read back from the user info saved just above, and
		// the alias is its user id, so saveUserInfo must run first.
		tag.add(UserInfo.getClassId(getApplicationContext()));
		tag.add(UserInfo.getOrgId(getApplicationContext()));
		JPushInterface.setAliasAndTags(getApplicationContext(),
				UserInfo.getUserId(getApplicationContext()), tag);
		openActivity(MainActivity.class);
		defaultFinish();
	}

	@Override
	public void loginFailed() {
		showToast("网络异常，请稍后尝试登录");
		startActivity(new Intent(this, LoginActivity.class));
		defaultFinish();
	}

	@Override
	public void netError() {
		showToast("网络异常，请稍后尝试登录");
		startActivity(new Intent(this, LoginActivity.class));
		defaultFinish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		// Every key press returns false without calling the superclass handler; the back key only
		// feeds the double-press exit.
		return false;
	}
	/**
	 * Static, so all instances share one flag. It is true only during the 2000 ms after a first
	 * back press.
	 */
	private static Boolean isExit = false;

	/**
	 * A first press sets the flag, shows a hint and schedules a timer that clears it after 2000
	 * ms. A second press inside that window exits the whole app through AppManager.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			showToast("再按一次退出程序");
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					// Ends the timer's thread once its one task has run.
					tExit.cancel();
				}
			}, 2000);
		} else {
			AppManager.getAppManager().AppExit(PerfectInfoActivity.this);
		}
	}
}
