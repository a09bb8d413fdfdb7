/*
 * Runs the parent step of registration: it takes baby details and the parent's sex from the
 * launching intent, checks the parent's phone, verification code, password, nickname and name, and
 * submits everything to a save service. Tapping the code button runs isPhone, then an SMS request
 * through AsyncTaskUtils, and on success starts a TimeCount countdown that holds the button
 * disabled. Tapping the create button runs CreateFamilyImpl, then CheckRegParentInfo,
 * toRegInvitation and finally toInvitation, which opens FamilyActivity and closes this page. Each
 * button is disabled while its work runs and is re-enabled on the failure paths; the agree flag
 * and the intent values are shared by the handlers.
 */
package com.telnorix.risk.activity.parentreg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

// 注册-家长信息
public class ParentInfoActivity extends Activity {
	private ImageView iv_back;
	private TextView tv_protocol;
	private EditText et_cellPhone,et_code,et_passWord,et_nikeName,mEditText_parentName;
	private Button btn_getidentifycode,btn_family;
	private ImageView iv_agreeprotocol;
	/**
	 * Agreement checkbox state: 1 means ticked (selected2 image) and is the starting value, 2
	 * means unticked; CheckRegParentInfo refuses to submit while it is 2.
	 */
	private int agree = 1;
	/**
	 * Empty until getIntentParams fills them; they are sent unchanged in the save request and
	 * passed on to FamilyActivity.
	 */
	private String babyName = "",babyBirthday = "",babySex = "",parentSex = "";
	/**
	 * Set on each successful code request and kept so onDestroy can cancel the running countdown.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentreg_parentinfo);
		// Must run before initView, which reads parentSex to build the title.
		getIntentParams();
		initView();
		setControlsListeners();
	}

	@Override
	protected void onDestroy() {
		// A countdown still running would go on updating this finished page.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Copies the four string extras "babyname", "babybirthday", "babysex" and "psex" into fields
	 * used later by the title, the save payload and the next screen.
	 */
	private void getIntentParams() {
		if (getIntent() != null) {
			babyName = getIntent().getExtras().getString("babyname");
			babyBirthday = getIntent().getExtras().getString("babybirthday");
			babySex = getIntent().getExtras().getString("babysex");
			parentSex = getIntent().getExtras().getString("psex");
		} else {
			ShowToast("获取参数失败，请稍后再试。");
		}
	}
	private void initView() {
		iv_back = (ImageView)findViewById(R.id.iv_common_back);
		TextView tv_title = (TextView)findViewById(R.id.tv_common_title);
		ImageView share = (ImageView)findViewById(R.id.iv_common_share);
		TextView tv_action = (TextView)findViewById(R.id.tv_common_action);
		
		et_cellPhone = (EditText)findViewById(R.id.et_imcellphone);
		et_code = (EditText)findViewById(R.id.et_identifycode);
		et_passWord = (EditText)findViewById(R.id.et_password);
		et_nikeName = (EditText)findViewById(R.id.et_nikename);
		mEditText_parentName = (EditText)findViewById(R.id.et_reg_parentname);
		btn_getidentifycode = (Button)findViewById(R.id.btn_getidentifycode);
		iv_agreeprotocol = (ImageView)findViewById(R.id.iv_agreeprotocol);
		tv_protocol = (TextView)findViewById(R.id.tv_protocol);
		btn_family = (Button)findViewById(R.id.btn_family);
		
		share.setVisibility(View.GONE);
		tv_action.setVisibility(View.GONE);
		
		// A parentSex of "1" selects the father title; any other value selects the mother title.
		tv_title.setText("我是"+(parentSex.equals("1")?"爸爸":"妈妈"));
		
		// 设置 下划线
		tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void setControlsListeners() {
		// 返回按钮
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获取验证码按钮
		btn_getidentifycode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so repeated taps cannot send several SMS requests; every failure
				// path below re-enables it, while success leaves it disabled until
				// TimeCount.onFinish.
				btn_getidentifycode.setEnabled(false);
				sendParentMessage();
			}
		});
		// 是否同意按钮
		iv_agreeprotocol.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips agree between 1 and 2 and swaps the checkbox image to match.
				if (agree == 1) {
					iv_agreeprotocol.setImageResource(R.drawable.select2);
					agree = 2;
				} else if (agree == 2) {
					iv_agreeprotocol.setImageResource(R.drawable.selected2);
					agree = 1;
				}
			}
		});
		// 协议文本
		tv_protocol.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ParentInfoActivity.this, NewWebActivity.class);
				// The agreement page address and its title are handed to NewWebActivity as extras.
				intent.putExtra("url", "http://portal.example/agreement");
				intent.putExtra("title", "软件许可及服务协议");
				startActivity(intent);
			}
		});
		// 创建家庭按钮
		btn_family.setOnClickListener(new CreateFamilyImpl());
	}

	// *******************************判断数据******************************************************

	/**
	 * 获取验证码 判断手机号是否为空、
	 */
	private void sendParentMessage() {
		// isPhone shows its own toast and focuses the field when it fails, so this method only
		// needs to re-enable the button in that case.
		if (isPhone()) {
			JSONArray jsonArray = new JSONArray();
			try {
				jsonArray.put(et_cellPhone.getText().toString());
				// Request body is a two-element array: the entered phone number followed by a
				// fixed "2".
				jsonArray.put("2");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 请求发送短信验证码
			new AsyncTaskUtils() {
				@Override
				public void getResult(JSONArray jsonArray) {
					try {
						String code = jsonArray.getString(0);
						if (code.equals("0")) {
							ShowToast("发送短信验证码失败，请稍后重试！");
							btn_getidentifycode.setEnabled(true);
						} else if(code.equals("2")){
							ShowToast("手机号码已被注册，请重新输入！");
							btn_getidentifycode.setEnabled(true);
						}
						else {
							// 开启倒计时
							ShowToast("验证码已发送至您的手机，请您尽快注册。");
							// Counts down 60000 ms in 1000 ms steps, so the button label runs down
							// from about 60 seconds and is restored when the count ends.
							timeCount = new TimeCount(60000, 1000);
							timeCount.start();
						}
					} catch (Exception e) {
						// A reply that cannot be read, such as an empty array, also re-enables the
						// button.
						e.printStackTrace();
						btn_getidentifycode.setEnabled(true);
					}
				}
			}.execute(new String[] { "com.telnorix.common.SendCaptchaService",
					jsonArray.toString() });
		} else {
			btn_getidentifycode.setEnabled(true);
		}
	}

	/**
	 * 判断手机号码
	 */
	private boolean isPhone() {
		// Rejects three cases, each with a toast and focus: empty text, text equal to the field's
		// hint (treated as not filled in), and a number that StringUtils.isMobile refuses.
		boolean isCellPhone = false;
		if (et_cellPhone.getText() != null
				&& !"".equals(et_cellPhone.getText().toString())) {
			if (et_cellPhone.getText().toString()
					.equals(et_cellPhone.getHint().toString())) {
				ShowToast(et_cellPhone.getHint().toString());
				et_cellPhone.requestFocus();
			} else {
				if (StringUtils.isMobile(et_cellPhone.getText().toString())) {
					isCellPhone = true;
				} else {
					ShowToast("您输入的手机号码不正确，请重新输入。");
					et_cellPhone.requestFocus();
				}
			}
		} else {
			ShowToast(et_cellPhone.getHint().toString());
			et_cellPhone.requestFocus();
		}
		return isCellPhone;
	}

	/**
	 * 注册时的判断
	 */
	private boolean CheckRegParentInfo() {
		// Checks fields in a fixed order and stops at the first failure with a toast and focus:
		// phone, code, password, nickname, name, agreement, then illegal characters in password,
		// nickname and name; only when all pass does it return true.
		boolean go = false;
		if (et_cellPhone.getText() != null
				&& !"".equals(et_cellPhone.getText().toString())) {
			if (et_cellPhone.getText().toString()
					.equals(et_cellPhone.getHint().toString())) {
				ShowToast(et_cellPhone.getHint().toString());
				et_cellPhone.requestFocus();
			} else {
				if (StringUtils.isMobile(et_cellPhone.getText().toString())) {
					if (et_code.getText() != null
							&& !"".equals(et_code.getText().toString())) {
						if (et_code.getText().toString()
								.equals(et_code.getHint().toString())) {
							ShowToast(et_code.getHint().toString());
							et_code.requestFocus();
						} else {
							if (et_passWord.getText() != null
									&& !"".equals(et_passWord.getText()
											.toString())) {
								if (et_passWord
										.getText()
										.toString()
										.equals(et_passWord.getHint().toString())) {
									ShowToast(et_passWord.getHint().toString());
									et_passWord.requestFocus();
								} else {
									// 密码长度验证
									if (et_passWord.getText().toString()
											.length() < 6
											|| et_passWord.getText().toString()
													.length() > 20) {
										ShowToast("当前密码"
												+ et_passWord.getText()
														.toString().length()
												+ "位。"
												+ et_passWord.getHint()
														.toString());
										et_passWord.requestFocus();
									} else {
										// 昵称验证
										if (et_nikeName.getText() != null
												&& !"".equals(et_nikeName
														.getText().toString())) {
											if (et_nikeName
													.getText()
													.toString()
													.equals(et_nikeName
															.getHint()
															.toString())) {
												ShowToast(et_nikeName.getHint()
														.toString());
												et_nikeName.requestFocus();
											} else {
												// Up to 60 characters pass; 61 fails and the toast
												// reports the current length.
												if (et_nikeName.getText()
														.toString().length() > 60) {
													ShowToast("当前昵称"
															+ et_nikeName
																	.getText()
																	.toString()
																	.length()
															+ "位，不能超过60位。");
													et_nikeName.requestFocus();
												} else {
													// 姓名判断
													if (mEditText_parentName
															.getText() != null
															&& !"".equals(mEditText_parentName
																	.getText()
																	.toString())) {
														if (mEditText_parentName
																.getText()
																.toString()
																.equals(mEditText_parentName
																		.getHint()
																		.toString())) {
															ShowToast(mEditText_parentName
																	.getHint()
																	.toString());
															mEditText_parentName
																	.requestFocus();
														} else {
															if (mEditText_parentName
																	.getText()
																	.toString()
																	.length() > 60) {
																ShowToast("当前姓名"
																		+ mEditText_parentName
																				.getText()
																				.toString()
																				.length()
																		+ "位，不能超过60位。");
																mEditText_parentName
																		.requestFocus();
															} else {
																// 是否同意 软件许可及服务协议
																if (agree == 2) {
																	ShowToast("请您先阅读《软件许可及服务协议》。");
																} else {
																	// *********密码/昵称/姓名
																	// 非法字符****************
																	String passWordCharacter = StringUtils.CheckIllegalCharacter(et_passWord.getText()
																					.toString());
																	if (!"".equals(passWordCharacter)) {
																		ShowToast("密码含有非法字符："
																				+ passWordCharacter
																				+ "，请重新输入。");
																		et_passWord.requestFocus();
																	} else {
																		String nikeNameCharacter = StringUtils.CheckIllegalCharacter(et_nikeName.getText()
																						.toString());
																		if (!"".equals(nikeNameCharacter)) {
																			ShowToast("昵称含有非法字符："
																					+ nikeNameCharacter
																					+ "，请重新输入。");
																			et_nikeName.requestFocus();
																		} else {
																			String parentCharacter = StringUtils
																					.CheckIllegalCharacter(mEditText_parentName
																							.getText()
																							.toString());
																			if (!"".equals(parentCharacter)) {
																				ShowToast("姓名含有非法字符："
																						+ parentCharacter
																						+ "，请重新输入。");
																				mEditText_parentName.requestFocus();
																			} else {
																				go = true;
																			}
																		}
																	}
																}
															}
														}
													} else {
														ShowToast(mEditText_parentName
																.getHint()
																.toString());
														mEditText_parentName
																.requestFocus();
													}
												}
											}
										} else {
											ShowToast(et_nikeName.getHint()
													.toString());
											et_nikeName.requestFocus();
										}
									}
								}
							} else {
								ShowToast(et_passWord.getHint().toString());
								et_passWord.requestFocus();
							}
						}
					} else {
						ShowToast(et_code.getHint().toString());
						et_code.requestFocus();
					}
				} else {
					ShowToast("您输入的手机号码不正确，请重新输入。");
					et_cellPhone.requestFocus();
				}
			}
		} else {
			ShowToast(et_cellPhone.getHint().toString());
			et_cellPhone.requestFocus();
		}
		return go;
	}

	// *******************************创建家庭******************************************************
	/**
	 * 创建家庭
	 */
	public class CreateFamilyImpl implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Disabled before validation; on success it stays disabled until the save reply
			// arrives, where toRegInvitation re-enables it.
			btn_family.setEnabled(false);
			if (CheckRegParentInfo()) {
				toRegInvitation();
			} else {
				btn_family.setEnabled(true);
			}
		}
	}

	// *******************************链接数据**************************************************************

	/**
	 * 注册保存数据
	 */
	private void toRegInvitation() {
		// Payload is an array holding one object with nine keys: the three baby values, the
		// parent's sex, phone, password, nickname, name and the verification code.
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bname", babyName);
			jsonObject.put("bbirthday", babyBirthday);
			jsonObject.put("bsex", babySex);
			jsonObject.put("pcellphone", et_cellPhone.getText().toString());
			jsonObject.put("ppassword", et_passWord.getText().toString());
			jsonObject.put("pnikename", et_nikeName.getText().toString());
			jsonObject.put("username", mEditText_parentName.getText().toString());
			jsonObject.put("code", et_code.getText().toString());
			jsonObject.put("psex", parentSex);
			jsonArray.put(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			btn_family.setEnabled(true);
		}
		
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray jsonArray) {
				try {
					// Reply checks run in order, each in its own try: org.json's getString throws
					// when a key is absent, so a missing key just skips to the next check. A
					// non-empty "coderesult" means a wrong code.
					String code = jsonArray.getJSONObject(0).getString("coderesult");
					if (code != null && !"".equals(code)) {
						ShowToast("验证码错误，请重新输入。");
						et_code.requestFocus();
						btn_family.setEnabled(true);
						return;
					}
				} catch (Exception e) {
				}
				try {
					String cellPhone = jsonArray.getJSONObject(0).getString("cellonly");
					// A "cellonly" of "false" means the phone number is already taken.
					if (cellPhone.equals("false")) {
						ShowToast("手机号码重复，请重新输入。");
						et_cellPhone.requestFocus();
						btn_family.setEnabled(true);
						return;
					}
				} catch (Exception e) {
				}
				try {
					String nikeName = jsonArray.getJSONObject(0).getString("nikeresult");
					if (nikeName == null || "".equals(nikeName)) {
					} else {
						// A "nikeresult" of "false" means the nickname is taken; an empty value
						// passes.
						if(nikeName.equals("false")){
							ShowToast("昵称重复，请重新输入。");
							et_nikeName.requestFocus();
							btn_family.setEnabled(true);
							return;
						}
					}
					
				} catch (Exception e) {
				}
				try {
					// Both ids are needed; if either key is missing the catch shows the
					// save-failed toast instead of moving on.
					String puuid = jsonArray.getJSONObject(0).getString("puuid");
					String buuid = jsonArray.getJSONObject(0).getString("buuid");
					if (puuid != null && !"".equals(puuid)) {
						toInvitation(puuid,buuid);
					} else {
						ShowToast("保存数据失败，请稍后再试。");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowToast("保存数据失败，请稍后再试。");
				}
				// Reached after the id step whether it succeeded or failed; the earlier rejections
				// return before it after re-enabling the button themselves.
				btn_family.setEnabled(true);
			}
		}.execute(new String[] { "com.telnorix.parent.parentreg.SaveParentBabyService",jsonArray.toString() });
		
	}
	
	
	/**
	 * 跳转到邀请页面 puuid 家长homeuuid,buuid 宝贝homeuuid
	 */
	private void toInvitation(String puuid,String buuid) {
		// Passes both ids, both sexes, the baby's name, the phone and password to FamilyActivity;
		// "pname" carries the nickname field, not the parent-name field.
		Intent intent = new Intent(ParentInfoActivity.this,FamilyActivity.class);
		intent.putExtra("psex", parentSex);
		intent.putExtra("bsex", babySex);
		intent.putExtra("puuid", puuid);
		intent.putExtra("buuid", buuid);
		intent.putExtra("bname", babyName);
		intent.putExtra("pname",et_nikeName.getText().toString());
		intent.putExtra("phone",et_cellPhone.getText().toString());
		intent.putExtra("password", et_passWord.getText().toString());
		startActivity(intent);
		Intent backIntent = new Intent();
		backIntent.putExtra("result", "ok");
		// Reports result code 100 with "result" set to "ok" to whoever started this page before it
		// closes.
		setResult(100, backIntent);
		finish();
		btn_family.setEnabled(true);
	}
	private void ShowToast(String content){
		// Short-duration toast shown in this activity's context.
		Toast.makeText(ParentInfoActivity.this, content, Toast.LENGTH_SHORT).show();
	}
	
	/** 倒计时 */
	class TimeCount extends CountDownTimer {
		/**
		 * Arguments are total duration and tick interval in milliseconds, passed straight to
		 * CountDownTimer.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕的方法
			// Restores the code button's label and enables it again once the countdown ends.
			btn_getidentifycode.setEnabled(true);
			btn_getidentifycode.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the remainder, so 59400 ms left shows 59 seconds.
			btn_getidentifycode.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}
	}

}
