/*
 * Routes requests to the server. connectWebService picks an INetworkComm implementation from
 * Constant_NetWork.NETWORK and hands it a class path plus JSON parameters, and the SQL helpers
 * encrypt a statement and send it the same way. URL is the shared base address: WebserviceComm
 * reads it on every call, and getServiceIp parses its host part. accessWebService is a standalone
 * SOAP call that logs failures and returns null.
 */
package com.telnorix.risk.utils.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telnorix.risk.service.Constant_NetWork;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServicesTools {

	/** 存放当前项目webservice的基础地址 */
	public static String URL = "http://service.example";

	private static String TAG = WebServicesTools.class.getName();

	/**
	 * 获取服务端地址的IP地址
	 * 
	 * @param content
	 * @return
	 */
	public static String getServiceIp(Context content) {
		String ip = URL;
		if (ip.length() > 0) {
			int i = ip.indexOf(":", 5);
			if (i != -1) {
				ip = ip.substring(7, i);
			} else {
				ip = ip.substring(7, ip.length());
			}
		}
		return ip;
	}

	/**
	 * 获取服务端地址的IP地址
	 * 
	 * @return
	 */
	public static String getServiceIp() {
		String ip = "";
		if (URL.length() > 0) {
			int i = URL.indexOf(":", 5);
			if (i != -1) {
				ip = URL.substring(7, i);
			} else {
				ip = URL.substring(7, URL.length());
			}
		}
		return ip;
	}

	/**
	 * 请求服务器数据
	 * 
	 * @param classPath
	 *            请求数据的类路径
	 * @param jSONArray
	 *            请求参数
	 * @return 返回数据
	 */
	public static JSONArray connectWebService(String classPath,
			JSONArray jSONArray, Context context) {
		INetworkComm comm = new WebserviceComm();
		// "s" in any case selects SocketComm; every other value keeps the WebserviceComm built
		// above.
		if (Constant_NetWork.NETWORK.equalsIgnoreCase("s")) {
			comm = new SocketComm();
			((SocketComm) comm).setContext(context);
		} else {
			((WebserviceComm) comm).setContext(context);
		}
		return comm.execute(classPath, jSONArray);
	}

	/**
	 * 请求服务器数据
	 * 
	 * @param classPath
	 *            请求数据的类路径
	 * @param jSONArray
	 *            请求参数
	 * @return 返回数据
	 */
	public static JSONArray connectWebService(String classPath,
			JSONArray jSONArray) {
		INetworkComm comm = new WebserviceComm();
		if (Constant_NetWork.NETWORK.equalsIgnoreCase("s")) {
			// This overload sets no context on either implementation.
			comm = new SocketComm();
		}
		return comm.execute(classPath, jSONArray);
	}

	/**
	 * 调用webService发送请求，返回webService返回的信息
	 * 
	 * @param rpc
	 *            加了参数的请求实例对象
	 * @param serviceUrl
	 *            对应的webService路径
	 * @return 返回SoapObject，失败返回null
	 */
	public static SoapObject accessWebService(SoapObject rpc, String serviceUrl) {
		SoapObject returnSo = null;
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = false;

			HttpTransportSE ht = new HttpTransportSE(serviceUrl, 5000);

			ht.call("", envelope);
			if (envelope.getResponse() != null) {
				returnSo = (SoapObject) envelope.bodyIn;
			}
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return returnSo;
	}

	/**
	 * 数据库执行查询语句
	 * 
	 * @param sql
	 * @return
	 */
	public static JSONArray executionSqlQuery(String sql) {
		JSONArray paramJsonArray = new JSONArray();
		paramJsonArray.put(EncryptionDecryption.encrypt(sql));
		return connectWebService(
				"com.wd.tools.ExecutionSqlQueryCuai", paramJsonArray);
	}

	/**
	 * 数据库执行插入，修改等语句
	 * 
	 * @param sql
	 * @return 服务端返回的第一个值，请求失败返回-1
	 */
	public static int executionSql(String sql, Context context) {
		int returnIndex = -1;
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"set_server", Context.MODE_PRIVATE);
			// userId comes from the set_server file, defaulting to "", and is sent as the second
			// parameter after the encrypted statement.
			String userId = preferences.getString("userId", "");
			JSONArray paramJsonArray = new JSONArray();
			paramJsonArray.put(EncryptionDecryption.encrypt(sql));
			paramJsonArray.put(userId);
			// Goes through the overload without a context, so context is used here only to read
			// preferences.
			JSONArray returnJsonArray = connectWebService(
					"com.wd.tools.ExecutionSqlCuai", paramJsonArray);
			// Returns the first element as an int, or -1 for a null response. An empty array or a
			// non-numeric first value throws JSONException, which also leaves -1.
			returnIndex = returnJsonArray != null ? returnJsonArray.getInt(0)
					: -1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnIndex;
	}

}
