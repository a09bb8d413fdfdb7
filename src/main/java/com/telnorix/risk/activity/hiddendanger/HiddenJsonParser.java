/*
 * value is one static field shared by all callers, so getValue returns whatever the most recent
 * JsonParser call left there.
 */
package com.telnorix.risk.activity.hiddendanger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the hiddenRectify services' reply [{errcode, resp}], where resp is a JSON array written
 * as text. JsonParser returns the errcode and keeps resp for getValue.
 */
public class HiddenJsonParser {

	private static JSONArray value;

	public static int JsonParser(JSONArray jsonArray) throws JSONException {
		// Cleared first, so a non-success errcode or a thrown exception leaves getValue returning
		// null.
		value = null;
		// Only the first element is read; an empty array throws JSONException.
		JSONObject jsonObject = jsonArray.getJSONObject(0);
		int errcode = jsonObject.getInt("errcode");
		if (errcode == HiddenHttpKit.SUCCESS) {
			value = new JSONArray(jsonObject.getString("resp"));
		}
		return errcode;
	}

	public static JSONArray getValue() {
		return value;
	}
}
