/*
 * Sends one file in a single POST: a random boundary, a path field holding remoteDir, the file
 * part under fileName, then the closing boundary. Any status other than 200 throws IOException.
 * Otherwise the reply body is read back as UTF-8 text.
 */
package com.telnorix.risk.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 以multipart/form-data方式上传文件
 */
public class UploadUtil {

	/**
	 * @param remoteDir 服务器上的保存目录
	 * @return 服务器的应答
	 */
	public static String uploadFile(File file, String requestUrl, String remoteDir, String fileName)
			throws IOException {
		// A random UUID makes it unlikely that the boundary appears inside the file's bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
		// Ten seconds to connect and ten for each read; a timeout comes out as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Both streams close at the end of this block, which completes the request body before the
		// status is read.
		try (DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				InputStream in = new FileInputStream(file)) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\n"
					+ remoteDir + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			// The boundary with a trailing "--" marks the last part, as multipart/form-data
			// defines.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		// getResponseCode sends the request if it has not gone yet and waits for the status line.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("upload failed: " + conn.getResponseCode());
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
		}
		return reply.toString("UTF-8");
	}
}
