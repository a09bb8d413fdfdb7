/*
 * Sends a request to the server's generic doAction SOAP operation, passing the target class path
 * and the parameters as a JSON string. It then parses the "return" property back into a JSON
 * array. Any failure while building, sending or parsing is logged and yields null.
 */
package com.telnorix.risk.utils.webservices;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebserviceComm implements INetworkComm {

	private static String TAG = WebserviceComm.class.getName();

	/**
	 * Set by WebServicesTools before execute is called; execute itself never reads it.
	 */
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public JSONArray execute(String classPath, JSONArray jSONArray) {
		String serviceUrl = WebServicesTools.URL + "/services/CallWebService?wsdl";
		JSONArray result = null;
		try {
			SoapObject rpc = new SoapObject("http://ws.apache.org/axis2",
					"doAction");
			rpc.addProperty("classPath", classPath);
			String paramStr = null;
			if (jSONArray != null) {
				paramStr = jSONArray.toString();
			}
			// A null parameter array is sent as a null jsonStr property.
			rpc.addProperty("jsonStr", paramStr);
			SoapObject so = accessWebService(rpc, serviceUrl);
			if (so != null) {
				Object ob = so.getProperty("return");
				if (ob != null) {
					result = new JSONArray(ob.toString());
				}
			}
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return result;
	}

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
			// Logs only the message, which may be "null" for some exceptions, and returns null so
			// execute leaves its result null.
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return returnSo;
	}

}
