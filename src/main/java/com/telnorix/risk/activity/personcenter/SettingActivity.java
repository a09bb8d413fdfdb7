/*
 * Settings screen with two actions: opening the password-change web page and logging out, which
 * clears stored user data and returns to the login screen.
 */
package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.util.AppManager;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.LoginActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.UserInfo;

import java.util.HashSet;

/**
 * 设置界面，修改密码，退出系统
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_settting, "设置");
		showPage();
	}

	@OnClick({ R.id.settting_modifypwd, R.id.setting_quit })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.settting_modifypwd:
			// The page address goes to NewWebActivity in the url extra.
			Intent intent = new Intent(this,NewWebActivity.class);
			intent.putExtra("url", "https://app.example/phone/password.action");
			startActivity(intent);
			break;

		case R.id.setting_quit:
			// 在应用退出时清空Tag和Alias
			JPushInterface.setAliasAndTags(this, "", new HashSet<String>());
			// The photo is read before removeUserInfo clears the stored user data and written back
			// afterwards, so the last photo is kept through logout.
			String lastpic=UserInfo.getUserPhoto(this);
			UserInfo.removeUserInfo(this);
			
			JavaScriptInterfaceObject.MainActivityLoadURL("logoutforphone.action");
			
			UserInfo.setLastPhoto(this, lastpic);
			// LoginActivity is opened before this screen finishes and before the app manager is
			// asked to finish the other activities, so it keeps a screen on display.
			openActivity(LoginActivity.class);
			finish();
			AppManager.getAppManager().finishOthersActivity(LoginActivity.class);
			break;
		}
	}
}
