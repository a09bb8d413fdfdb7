/*
 * Base64-encodes text from its UTF-8 bytes on a single line, for SQL text sent to the database
 * service.
 */
package com.telnorix.risk.utils.webservices;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 传给数据库服务的sql文本编码
 */
public class EncryptionDecryption {

	public static String encrypt(String text) {
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
