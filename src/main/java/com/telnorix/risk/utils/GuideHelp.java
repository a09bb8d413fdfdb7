/*
 * Records, per version id in the guidehelp preferences, that the help layer has been shown. The
 * answer is the text "true" or "false", not a boolean.
 */
package com.telnorix.risk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 帮助层：每个版本只在第一次显示
 */
public class GuideHelp {

	private final String versionId;
	private final Context context;

	public GuideHelp(String versionId, Context context) {
		this.versionId = versionId;
		this.context = context;
	}

	/** 该版本第一次询问时返回"true"，之后返回"false" */
	public String isShow() {
		SharedPreferences preferences = context.getSharedPreferences("guidehelp", Context.MODE_PRIVATE);
		if (preferences.getBoolean(versionId, false)) {
			return "false";
		}
		// The flag is written before "true" is returned, so a second call gets "false" even right
		// away. commit writes synchronously.
		preferences.edit().putBoolean(versionId, true).commit();
		return "true";
	}
}
