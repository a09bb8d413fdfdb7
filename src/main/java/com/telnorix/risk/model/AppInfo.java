/*
 * Holds the newest app version as the version service describes it. parseJson fills every field
 * from the first row of the reply and returns the same object, so it can be chained after the
 * constructor. The update code then compares getVersion with the installed version code.
 */
package com.telnorix.risk.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用版本信息：版本号、名称、更新说明和安装包地址
 */
public class AppInfo {

	/**
	 * Stays 0 when parseJson finds no first object, because an int field starts at 0.
	 */
	private int version;
	private String appName = "";
	private String versionName = "";
	private String description = "";
	private String url = "";

	/**
	 * 读取版本接口返回的第一条记录，读取失败时各项保持默认值
	 */
	public AppInfo parseJson(JSONArray array) {
		JSONObject jo = array.optJSONObject(0);
		if (jo != null) {
			// optInt and optString give 0 and "" for a missing or mismatched key, so a partial row
			// fills what it can and never throws.
			version = jo.optInt("version");
			appName = jo.optString("appname");
			versionName = jo.optString("versionname");
			description = jo.optString("description");
			url = jo.optString("url");
		}
		return this;
	}

	public int getVersion() {
		return version;
	}

	public String getAppName() {
		return appName;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
