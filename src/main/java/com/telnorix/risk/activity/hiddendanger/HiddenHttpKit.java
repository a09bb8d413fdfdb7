/*
 * Sends hidden-danger requests to named server actions through AsyncTaskUtils and routes every
 * reply to one registered listener. Each public request method puts its parameters in one
 * JSONObject, wraps it in a JSONArray and runs the task with two strings: the action name, then
 * the serialized array. Every task's getResult goes through HttpResponse. HttpResponse parses the
 * reply with HiddenJsonParser and passes either the parser's value or the error code to mCallback.
 * Register the listener before issuing a request, since replies are delivered only through
 * mCallback.
 */
package com.telnorix.risk.activity.hiddendanger;

import android.content.Context;

import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenHttpKit {
	/**
	 * Result codes compared with the value returned by HiddenJsonParser.JsonParser; only SUCCESS
	 * (0) leads to hiddenHttpSucc, and every other code is passed unchanged to hiddenHttpFail.
	 */
	public static final int PARAM_ERROR = 100001;// 参数错误
	public static final int DB_ERROR = 100002;// 数据库错误
	public static final int REPEATE_ERROR = 100003;
	public static final int SUCCESS = 0;// 成功
	public static final int ERROR_SYS = 999999;// 失败

	/**
	 * htype values; TYPE_UNHIDDEN (4) selects the non-danger branch of SendHiddenIdentify.
	 */
	private final int TYPE_HIDDEN = 0;//隐患
	private final int TYPE_UNHIDDEN = 4;//非隐患
	private final int TYPE_MUSIC = 1;//音乐
	private final int TYPE_PICTURE = 2;//图片
	
	/**
	 * Single listener shared by all requests from this instance; each call to
	 * setOnListenerHiddenHttpCallback replaces it.
	 */
	hiddenHttpCallBack mCallback = null;
	private Context mContext;
	/**
	 * Action names passed as the first task argument; UpdateTypeDatas and getHiddenDangerType both
	 * use mHiddenTypeServer and differ only by actiontype (0 versus 2).
	 */
	private final String mHiddenTypeServer = "com.telnorix.teacher.hiddenRectify.HiddenTypeUpdateAction";
	private final String mRectifyService = "com.telnorix.teacher.hiddenRectify.GetHDRectifyDataAction";
	private final String mIdentifyService = "com.telnorix.teacher.hiddenRectify.HiddenIdentifyAction";
	private final String mRectifingService = "com.telnorix.teacher.hiddenRectify.HiddenRectifingAction";
	private final String mRectifiedService = "com.telnorix.teacher.hiddenRectify.HiddenRectifiedAction";

	public HiddenHttpKit(Context context) {
		this.mContext = context;
	}

	public void setOnListenerHiddenHttpCallback(
			hiddenHttpCallBack callback) {
		this.mCallback = callback;
	}

	public static interface hiddenHttpCallBack {
		void hiddenHttpSucc(JSONArray response);

		void hiddenHttpFail(int errcode);
	}

	// 隐患主题库更新
	public void UpdateTypeDatas(String htname) {
		// The object is added to params only after every put succeeds, so if a put throws, the
		// exception is printed and the request still goes out with an empty array "[]".
		JSONArray params = new JSONArray();
		try {
			JSONObject jsonObjectParam = new JSONObject();
			jsonObjectParam.put("orgid", UserInfo.getOrgId(mContext));
			jsonObjectParam.put("actiontype", 0);
			jsonObjectParam.put("htname", htname);
			params.put(jsonObjectParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Anonymous task whose result is forwarded to the shared HttpResponse handler.
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray jsonArray) {
				HttpResponse(jsonArray);
			}
		}.execute(new String[] { mHiddenTypeServer, params.toString() });
	}

	// 从网络获取隐患信息
	public void getHDDatasFromNet(int htype, int currentPage) {

		// Paged query for the current organisation and user; htype filters the records and
		// currentPage selects the page.
		JSONArray params = new JSONArray();
		try {
			JSONObject jsonObjectParam = new JSONObject();
			jsonObjectParam.put("orgid", UserInfo.getOrgId(mContext));
			jsonObjectParam.put("userid", UserInfo.getUserId(mContext));
			jsonObjectParam.put("currentPage", currentPage);
			jsonObjectParam.put("htype", htype);
			params.put(jsonObjectParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray jsonArray) {
				HttpResponse(jsonArray);
			}
		}.execute(new String[] { mRectifyService, params.toString() });

	}

	// 获取隐患类型
	public void getHiddenDangerType() {
		JSONArray params = new JSONArray();
		try {
			JSONObject jsonObjectParam = new JSONObject();
			jsonObjectParam.put("orgid", UserInfo.getOrgId(mContext));
			jsonObjectParam.put("actiontype", 2);
			params.put(jsonObjectParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray jsonArray) {
				HttpResponse(jsonArray);
			}
		}.execute(new String[] { mHiddenTypeServer, params.toString() });

	}

	// 上传隐患认定结果
	public void SendHiddenIdentify(int htype, String hid,
			String uhiddencontent, String name, String htid) {
		JSONArray params = new JSONArray();
		try {
			JSONObject jsonObjectParam = new JSONObject();
			jsonObjectParam.put("orgid", UserInfo.getOrgId(mContext));
			jsonObjectParam.put("hid", hid);
			// For htype 4 the free-text content is sent, and the responsible name is the logged-in
			// user's; for any other htype the caller's name and htid are sent instead, and
			// uhiddencontent is ignored.
			if (htype == TYPE_UNHIDDEN) {
				jsonObjectParam.put("htcontent", uhiddencontent);
				jsonObjectParam.put("responUserName",
						UserInfo.getUserName(mContext));
				jsonObjectParam.put("userid", UserInfo.getUserId(mContext));
			} else {
				jsonObjectParam.put("responUserName", name);
				jsonObjectParam.put("userid", UserInfo.getUserId(mContext));
				jsonObjectParam.put("htid", htid);
			}
			jsonObjectParam.put("htype", htype);
			params.put(jsonObjectParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray jsonArray) {
				HttpResponse(jsonArray);
			}
		}.execute(new String[] { mIdentifyService, params.toString() });

	}

	// 获取整改信息
	public void getRectifyDatasFromNet(String gid) {

		// Only the gid is sent, to the rectified action.
		JSONArray params = new JSONArray();
		try {
			JSONObject jsonObjectParam = new JSONObject();
			jsonObjectParam.put("gid", gid);
			params.put(jsonObjectParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new AsyncTaskUtils() {
			@Override
			public void getResult(JSONArray jsonArray) {
				HttpResponse(jsonArray);
			}
		}.execute(new String[] { mRectifiedService, params.toString() });

	}

	/**
	 * Success hands the parser's value to the listener; errors thrown here, including from the
	 * listener, are caught and printed.
	 */
	private void HttpResponse(JSONArray jsonArray) {
		try {
			int errcode = HiddenJsonParser.JsonParser(jsonArray);
			if (errcode == SUCCESS) {
				mCallback.hiddenHttpSucc(HiddenJsonParser.getValue());
			} else {
				mCallback.hiddenHttpFail(errcode);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
