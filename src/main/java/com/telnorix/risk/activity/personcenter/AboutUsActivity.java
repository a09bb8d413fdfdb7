/*
 * Shows the about page, with a version line filled in by a remote version check that runs once on
 * open and again on each tap of the update row. The check sends a JSON argument array to a named
 * service through AsyncTaskUtils. Its callback hands any non-empty reply to appVersionInfo, which
 * compares the parsed AppInfo version with the installed version code. Only the tap path, marked
 * by when == 1, goes on to show the update dialog; the automatic path with 2 only updates the
 * text.
 */
package com.telnorix.risk.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravotix.android.common.viewinject.annotation.ViewInject;
import com.bravotix.android.common.viewinject.annotation.event.OnClick;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.model.AppInfo;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;

import org.json.JSONArray;

public class AboutUsActivity extends BaseActivity {
	/**
	 * 版本
	 */
	@ViewInject(R.id.aboutus_text_update)
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewItem(R.layout.activity_aboutus, R.string.aboutus);
		showPage();
		// Passing 2 refreshes the version text without opening the update dialog.
		checkUpdate(2);
	}

	@OnClick({R.id.aboutus_intro, R.id.aboutus_update, R.id.aboutus_text_service})
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_intro:
			Intent introIntent = new Intent(AboutUsActivity.this, NewWebActivity.class);
			introIntent.putExtra("url", "http://app.example/phone/about.action");
			startActivity(introIntent);
			break;
		case R.id.aboutus_update:
			checkUpdate(1);
			break;
		case R.id.aboutus_text_service:
			Intent serviceIntent = new Intent(AboutUsActivity.this, NewWebActivity.class);
			serviceIntent.putExtra("url", "http://app.example/agreement");
			serviceIntent.putExtra("title", "软件许可及服务协议");
			startActivity(serviceIntent);
			break;
		}
	}
	
	private void checkUpdate(final int when){
		final JSONArray jsonArray = new JSONArray();
		jsonArray.put(2);
		
		AsyncTaskUtils util = new AsyncTaskUtils(this, when) {
			
			@Override
			public void getResult(JSONArray result) {
				// A null or empty reply leaves the version text as laid out, and no error is
				// shown.
				if (result != null && result.length()>0)
					appVersionInfo(result, when);
			}
		};
		
		util.execute("com.telnorix.common.CheckVersionService", jsonArray.toString());
	}

	/**
	 * 获取应用更新信息
	 * @param jsonArray
	 * @param when
	 */
	protected void appVersionInfo(JSONArray jsonArray, int when) {
		AppInfo app = new AppInfo().parseJson(jsonArray);

		// Example: installed code 5 against server version 6 reports a new version, while 6
		// against 6 reports up to date.
		if(CommonUtil.getAppVersionCode(this) < app.getVersion()){
			versionText.setText("有新版本 "+app.getAppName());

			if (when == 1) {
				//提示版本更新
				CommonUtil.showVersionUpdateDialog(this, app);
			}
		}else{
			versionText.setText("已是最新 " + app.getAppName());
		}
	}

}
