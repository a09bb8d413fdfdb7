package com.telnorix.risk.utils.webservices;

import org.json.JSONArray;

/**
 * 请求服务器数据的接口，由具体的方式进行实现。
 * 	
 */
public interface INetworkComm {

	/**
	 * 请求服务器数据
	 * 
	 * @param classPath
	 *            请求数据的类路径
	 * @param jSONArray
	 *            请求参数
	 * @return 返回数据
	 */
	public JSONArray execute(String classPath, JSONArray jSONArray);
}
