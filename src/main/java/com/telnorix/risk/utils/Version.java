/*
 * Holds the app's project identity constants and fetches the project's update information from a
 * fixed SOAP endpoint. getProjectInfo builds a getProjectInfo request carrying PROJECT_ID and
 * PROJECT_SERVER_TAG, sends it through accessWebService, and parses the "return" property as a
 * JSON array. Every failure along the way yields null.
 */
package com.telnorix.risk.utils;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Version {

	/**
	 * 项目版本号
	 */
	public static String PROJECT_VERSION_NUMBER = "1.6.2";

	/**
	 * 项目名称
	 */
	public static final String PROJECT_NAME = "安Q";

	/**
	 * 项目id
	 */
	public static final String PROJECT_ID = "risk";

	/**
	 * 服务器标识
	 */
	public static String PROJECT_SERVER_TAG = "01";

	/**
	 * 获取项目信息的webservice地址
	 */
	private final static String WEBSERVICE_UPDATE_URL = "http://update.example:9988/axis2/services/RedXml";
	/**
	 * 判断是否显示帮助层
	 */
	public static boolean isShowHelp() {
		// Always false; nothing is consulted to decide it.
		return false;
	}

	/**
	 * @return 服务端返回的项目信息json数组，失败返回null
	 */
	public static JSONArray getProjectInfo() {
		JSONArray returnJsonArray = null;
		try {
			SoapObject rpc = new SoapObject("http://ws.apache.org/axis2",
					"getProjectInfo");
			rpc.addProperty("can0", PROJECT_ID);
			rpc.addProperty("can1", PROJECT_SERVER_TAG);
			SoapObject so = accessWebService(rpc, WEBSERVICE_UPDATE_URL);
			if (so != null) {
				Object ob = so.getProperty("return");
				if (ob != null) {
					// The returned text must be a JSON array. A JSON object or any other text
					// throws, the exception is caught, and null is returned.
					returnJsonArray = new JSONArray(ob.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJsonArray;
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

			// 5000 ms timeout; the call below sends an empty SOAPAction.
			HttpTransportSE ht = new HttpTransportSE(serviceUrl, 5000);

			ht.call("", envelope);
			if (envelope.getResponse() != null) {
				returnSo = (SoapObject) envelope.bodyIn;
			}
		} catch (Exception e) {
		}
		// Any exception from the call or the cast leaves returnSo null, and nothing is logged in
		// this variant.
		return returnSo;
	}
}
