/*
 * Makes one request per call over a new socket to the service address and SOCKET_PORT. It writes
 * the class path on one line and the JSON array on the next, with an empty line for null, then
 * reads one reply line and parses it as a JSON array. Any failure, including no reply within the
 * 5-second read timeout, is logged and returns null.
 */
package com.telnorix.risk.utils.webservices;

import android.content.Context;
import android.util.Log;

import com.telnorix.risk.service.Constant_NetWork;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * Socket方式请求服务器数据：发送类路径和参数各一行，读回一行json数组
 */
public class SocketComm implements INetworkComm {

	private static String TAG = SocketComm.class.getName();

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public JSONArray execute(String classPath, JSONArray jSONArray) {
		try (Socket socket = new Socket(WebServicesTools.getServiceIp(), Constant_NetWork.SOCKET_PORT)) {
			socket.setSoTimeout(5000);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			out.write(classPath + "\n" + (jSONArray == null ? "" : jSONArray.toString()) + "\n");
			out.flush();
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			// An empty or absent reply also gives null, so callers cannot tell "no data" from a
			// failed call.
			return line == null || line.length() == 0 ? null : new JSONArray(line);
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
		return null;
	}
}
