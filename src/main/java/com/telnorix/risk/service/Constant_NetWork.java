/*
 * Mutable static fields, so a change made anywhere applies to every later reader.
 */
package com.telnorix.risk.service;

/**
 * 网络通讯方式：“s”为Socket通讯，其他为webservice
 */
public class Constant_NetWork {

	public static String NETWORK = "w";

	/** Socket通讯端口 */
	public static int SOCKET_PORT = 9090;
}
