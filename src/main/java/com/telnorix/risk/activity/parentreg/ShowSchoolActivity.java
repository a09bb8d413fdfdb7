/*
 * Shows a parent the school and class of a pending class application and lets them withdraw it.
 * Intent extras fill the fields that later steps reuse: the phone and password for logging in
 * again, and the parent and class ids for the revoke request. The back icon and the back key share
 * one path. With a stored user id, it points the main page at the org screen and closes. Otherwise
 * it logs in again through LoginPresenter, whose callbacks save the user info, register push tags
 * and open MainActivity. Confirming the revoke dialog posts the ids to the revoke service and
 * routes on its reply.
 */
package com.telnorix.risk.activity.parentreg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.util.SystemUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.presenter.login.LoginInterface;
import com.telnorix.risk.presenter.login.LoginPresenter;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.UserInfo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowSchoolActivity extends BaseActivity implements LoginInterface {
	private Button mButtonShowSchoolRevoke;
	/**
	 * Start empty so the revoke request has a value even before initView runs; an absent extra
	 * later replaces them with null.
	 */
	private String puuid = "";
	private String classId = "";
	private LoginPresenter loginPresenter;
	/**
	 * Used with phone for a fresh login on the back paths, and handed on to BindSchoolActivity
	 * after a successful revoke.
	 */
	private String password;
    private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentreg_showschool);

		// Created before initView because the back listener installed there calls it.
		loginPresenter = new LoginPresenter(this);
		initView();
	}

	private void initView() {
		if (getIntent() != null) {
			// All values come from the launching intent's extras, so every key read here must be
			// supplied by the caller.
			String cname = getIntent().getExtras().getString("cname");
			String address = getIntent().getExtras().getString("address");
			String sname = getIntent().getExtras().getString("sname");
			phone = getIntent().getExtras().getString("phone");
			password=getIntent().getExtras().getString("password");
			puuid = getIntent().getExtras().getString("puuid");
			classId = getIntent().getExtras().getString("classid");

			ImageView iv_back = (ImageView) findViewById(R.id.iv_common_back);
			TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
			ImageView share = (ImageView) findViewById(R.id.iv_common_share);
			TextView tv_action = (TextView) findViewById(R.id.tv_common_action);
			mButtonShowSchoolRevoke = (Button) findViewById(R.id.btn_showschoolrevoke);
			share.setVisibility(View.GONE);
			tv_action.setVisibility(View.GONE);
			tv_title.setText(cname);

			iv_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no stored user id, the saved phone and password are used to log in, and
					// the answer comes back through loginSuccess or loginFailed. Otherwise the
					// main page loads tosetorg.action with the user params and app version, and
					// this screen closes.
					String userid = UserInfo.getUserId(ShowSchoolActivity.this);
					try {
						if (userid == null || "".equals(userid)){
							loginPresenter.login(phone,password);
						}else {
							JavaScriptInterfaceObject.MainActivityLoadURL("tosetorg.action?struserinfo="
		                                + UserInfo.getLoginUserParams(ShowSchoolActivity.this) + "&ad_version="
		                                + SystemUtils.getAppVersion(ShowSchoolActivity.this));
							finish();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
				}
			});
			// Revoking always goes through a confirmation dialog before any request is sent.
			mButtonShowSchoolRevoke
					.setOnClickListener(new RevokeRegisterSchoolImpl());
			TextView tv_address = (TextView) findViewById(R.id.tv_scholl_address_end);
			TextView tv_schoolClass = (TextView) findViewById(R.id.tv_school_class);
			tv_address.setText(address);
			// Example: sname "A School" and cname "Class 2" show as "A School Class 2", while the
			// title shows only "Class 2".
			tv_schoolClass.setText(sname + " " + cname);
		} else {
			ShowToast("获取参数失败。");
		}
	}

	/**
	 * 系统返回键方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs the same logic as the back icon, but only for the back key; false is returned for
		// every key.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			String userid = UserInfo.getUserId(this);
			try {
				if (userid == null || "".equals(userid)){
					loginPresenter.login(phone,password);
				}else {
					JavaScriptInterfaceObject.MainActivityLoadURL("tosetorg.action?struserinfo="
                                + UserInfo.getLoginUserParams(this) + "&ad_version="
                                + SystemUtils.getAppVersion(this));
					finish();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	private void ShowToast(String value) {
		Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
	}

	public class RevokeRegisterSchoolImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the confirm button sends the revoke request; both buttons dismiss the dialog.
			new AlertDialog.Builder(ShowSchoolActivity.this)
					.setTitle("撤销提示")
					.setMessage("您确定要撤销申请吗？")
					.setPositiveButton(" 确 定 ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									executeDeleteSchool();
									dialog.dismiss();
								}
							})
					.setNegativeButton(" 取 消 ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	// 请求后台撤销申请
	private void executeDeleteSchool() {
		// The request body is a one-element array holding {parentid, classid} taken from the
		// intent extras.
		JSONArray mJSONArray = new JSONArray();
		try {
			JSONObject mJSONObject = new JSONObject();
			mJSONObject.put("parentid", puuid);
			mJSONObject.put("classid", classId);
			mJSONArray.put(mJSONObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray array) {
				// A null or empty reply is reported as a network failure; otherwise only the first
				// element decides the outcome.
				if (array != null && array.length() != 0) {
					try {
						// toString turns the first element into text, so a reply of [2] or ["2"]
						// both give "2". A reply of "2" sends the parent back to
						// BindSchoolActivity with the same puuid, phone and password. "1" means
						// the application was already approved. Any other value only shows a
						// failure toast.
						String result = array.get(0).toString();
						if (result.equals("2")) {// 可以撤销申请
							Intent mIntent = new Intent(
									ShowSchoolActivity.this,
									BindSchoolActivity.class);
							mIntent.putExtra("puuid", puuid);
							mIntent.putExtra("phone", phone);
							mIntent.putExtra("password", password);
							startActivity(mIntent);
							finish();
						} else if (result.equals("1")) {// 申请已经通过
							ShowToast("您的申请已经通过，不能进行撤销操作。");
							// The reload has its own try so that finish still runs if building the
							// URL throws.
							try {
								JavaScriptInterfaceObject.MainActivityLoadURL("tosetorg.action?struserinfo="
			                                + UserInfo.getLoginUserParams(ShowSchoolActivity.this) + "&ad_version="
			                                + SystemUtils.getAppVersion(ShowSchoolActivity.this));
							} catch (Exception e) {
								e.printStackTrace();
							}
							finish();
						} else {// 申请失败
							ShowToast("撤销失败，请稍后再试。");
						}
					} catch (Exception e) {
						ShowToast("撤销申请失败，请稍后再试。");
					}
				} else {
					ShowToast("网络连接失败，请稍后再试。");
				}

			}

		}.execute("com.telnorix.parent.parentreg.RevokeClassService",
				mJSONArray.toString());
	}

	/**
	 * 登陆失败
	 */
	@Override
	public void loginFailed() {
		// Reached after the login started by the back icon or back key is rejected.
		showToast("请检查用户名密码是否输入正确");
	}

	/**
	 * 无网络时
	 */
	@Override
	public void netError() {
		showToast(R.string.no_net);
	}

	/**
	 * 输入有误时
	 */
	@Override
	public void inputError(int resId) {
		
	}

	/**
	 * 登录成功
	 */
	@Override
	public void loginSuccess(String userinfo) {
		// Closes this screen first, then stores the returned user info. It registers the class id
		// and org id as push tags with the user id as alias, then opens MainActivity. An exception
		// in these steps is only printed.
		finish();
		
		try {
			UserInfo.saveUserInfo(this, userinfo);
			Set<String> tag = new HashSet<String>();
	       tag.add(UserInfo.getClassId(getApplicationContext()));
	       tag.add(UserInfo.getOrgId(getApplicationContext()));
	       JPushInterface.setAliasAndTags(getApplicationContext(),UserInfo.getUserId(getApplicationContext()), tag);
	       openActivity(MainActivity.class);
			defaultFinish();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
