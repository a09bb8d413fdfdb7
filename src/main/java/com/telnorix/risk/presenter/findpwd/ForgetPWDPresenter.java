/*
 * Drives password recovery by phone: it requests an SMS verification code, shows a 90-second
 * countdown once the code is sent, then submits the phone, code and new password to a reset
 * service. Input is checked first and errors go to the view as string resources; valid input
 * becomes a JSON array sent through AsyncTaskUtils. The countdown timer is created on the first
 * valid request and reused afterward.
 */
package com.telnorix.risk.presenter.findpwd;

import android.os.CountDownTimer;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;

import org.json.JSONArray;

public class ForgetPWDPresenter {
	private ForgetPWDInerface forgetInterface;
	private TimeCount time;

	public ForgetPWDPresenter(ForgetPWDInerface forgetInterface){
		this.forgetInterface = forgetInterface;
	}
	

	/**
	 * Time of the last accepted code request; starting at 0 lets the first tap through.
	 */
	private long lastClick;

	public void getVerification(String phoneNo) {
		// Taps within 3000 ms of the last accepted one only show a wait message. The time is
		// stored before validation, so an invalid number also starts the window.
		if (System.currentTimeMillis() - lastClick <= 3 * 1000) {
			forgetInterface.inputError(R.string.waiting);
		} else {
			lastClick = System.currentTimeMillis();
			JSONArray json = verificationParams(phoneNo);
			if (json != null && json.length() > 0) {
				if (time == null) {
					time = new TimeCount(90 * 1000, 1000);
				}
				sendVerification(json);
			}
		}
	}

	private void sendVerification(JSONArray jsonArray) {
		AsyncTaskUtils task = new AsyncTaskUtils(forgetInterface, 2) {
			
			@Override
			public void getResult(JSONArray jsonArray) {
				try {
					// A reply of "2" means the number is not registered and no countdown starts;
					// any other first element counts as sent.
					if (jsonArray.getString(0).equals("2")) {
						forgetInterface.phoneNotRegister();
					} else {
						forgetInterface.getVerification();
						time.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		task.execute("com.telnorix.common.SendCaptchaService",jsonArray.toString());
	}

	/**
	 * 得到验证码参数
	 */
	private JSONArray verificationParams(String phoneNo) {
		JSONArray jsonArray = null;
		if (!StringUtils.isBlank(phoneNo)
				&& StringUtils.isPhoneNumberValid(phoneNo)) {
			jsonArray = new JSONArray();
			try {
				jsonArray.put(phoneNo);
				jsonArray.put("4");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			forgetInterface.inputError(R.string.usernameillegal);
		}
		return jsonArray;
	}

	/**
	 * Returns null as soon as one check fails, after reporting that field's error. Checks run
	 * phone, then code, then password, so only the first problem is shown.
	 */
	private String toForget(String phoneNum, String verification, String pwd) {
		String param = null;
		if (!StringUtils.isBlank(phoneNum)
				&& StringUtils.isPhoneNumberValid(phoneNum)) {
			if (StringUtils.isBlank(verification)) {
				forgetInterface.inputError(R.string.verificationisnull);
			} else {
				if (!StringUtils.isBlank(pwd) && CommonUtil.matchPwd(pwd)) {
					param = makeParams(phoneNum,verification,pwd);
				} else {
					forgetInterface.inputError(R.string.pwdillegal);
				}
			}
		} else {
			forgetInterface.inputError(R.string.usernameillegal);
		}

		return param;
	}
	
	/**
	 * The array puts the password before the code, unlike the parameter order.
	 */
	private String makeParams(String phoneNum,String verification, String pwd){
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(phoneNum);
		jsonArray.put(pwd);
		jsonArray.put(verification);
		jsonArray.put("4");
		return jsonArray.toString();
	}
	public void reset(String json){
		if (!StringUtils.isBlank(json)) {
			AsyncTaskUtils task = new AsyncTaskUtils(forgetInterface, 1) {
				
				@Override
				public void getResult(JSONArray jsonArray) {
					try {
						// -1 means a wrong code and a positive value means success; 0, other
						// negatives, or a reply that cannot be read as an int all report failure.
						int result = jsonArray.getInt(0);
						if (result == -1) {
							forgetInterface.CaptchaError();
						} else if (result > 0) {
							forgetInterface.findSuccess();
						} else {
							forgetInterface.findFailed();
						}
					} catch (Exception e) {
						forgetInterface.findFailed();
					}
				}
			};
			
			task.execute("com.telnorix.common.ResetPasswordService",json);
		}
	}

	public void findNow(String phoneNum,String verification, String pwd){
		reset(toForget(phoneNum,verification,pwd));
	}
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			forgetInterface.timeFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds left, for example 45999 ms shows "45".
			forgetInterface.onTicker(""+millisUntilFinished / 1000);
		}
	}
}
