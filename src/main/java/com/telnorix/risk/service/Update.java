/*
 * Checks the version service. When the server's version code is higher than the installed one, it
 * keeps that AppInfo so toUpdate can open the confirm screen with its name, version name and URL.
 * checkModifyAPK must run first; until it has found a newer version, toUpdate does nothing.
 */
package com.telnorix.risk.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.activity.ConfirmDailogActivity;
import com.telnorix.risk.model.AppInfo;
import com.telnorix.risk.utils.CommonUtil;
import com.telnorix.risk.utils.Version;

import org.json.JSONArray;

/**
 * 网页发起的版本检测和升级：从项目信息服务读取最新版本，比本机新时经确认后下载安装
 */
public class Update {

	private Context context;
	private AppInfo appInfo;

	public Update(Context context) {
		this.context = context;
	}

	/**
	 * 检测新版本
	 *
	 * @param appVersionPath 网页给出的安装包地址，为空时用服务端的地址
	 * @param activity       显示提示的界面
	 * @param modify         有新版本时是否直接提示更新
	 * @return 新版本的版本名称，已是最新或检测失败返回""
	 */
	public String checkModifyAPK(String appVersionPath, Activity activity, boolean modify) {
		// The activity replaces the constructor's context, so the dialogs and the confirm screen
		// that follow start from it.
		this.context = activity;
		final JSONArray[] info = new JSONArray[1];
		// 网络请求不能在主线程执行
		Thread thread = new Thread(new Runnable() {
			public void run() {
				info[0] = Version.getProjectInfo();
			}
		});
		thread.start();
		try {
			// join makes the caller wait until the reply is in. The one-slot array lets the
			// Runnable hand its result back.
			thread.join();
		} catch (InterruptedException e) {
			return "";
		}
		if (info[0] == null || info[0].length() == 0) {
			return "";
		}
		AppInfo app = new AppInfo().parseJson(info[0]);
		// Example: installed 12 and server 12 return ""; server 13 goes on to the update steps.
		if (CommonUtil.getAppVersionCode(context) >= app.getVersion()) {
			return "";
		}
		if (!StringUtils.isBlank(appVersionPath)) {
			app.setUrl(appVersionPath);
		}
		// Stored only when the version is newer, so a failed or up-to-date check leaves any
		// earlier appInfo in place.
		appInfo = app;
		if (modify) {
			toUpdate();
		}
		return app.getVersionName();
	}

	/**
	 * 提示已是最新版本
	 */
	public void ShowNewestAlert() {
		new AlertDialog.Builder(context).setMessage("当前已是最新版本")
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 确认后下载更新
	 */
	public void toUpdate() {
		if (appInfo != null) {
			confirm(context, appInfo);
		}
	}

	/**
	 * 打开更新确认界面，版本信息随intent交给UpdateService
	 */
	public static void confirm(Context context, AppInfo appInfo) {
		Intent intent = new Intent(context, ConfirmDailogActivity.class);
		intent.putExtra("appname", appInfo.getAppName());
		intent.putExtra("versionname", appInfo.getVersionName());
		intent.putExtra("url", appInfo.getUrl());
		context.startActivity(intent);
	}
}
