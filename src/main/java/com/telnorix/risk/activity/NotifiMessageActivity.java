/*
 * Handles a tapped notification without staying on screen. It marks itself finished, rebroadcasts
 * a non-empty "path" extra under the message action, and deletes the message named by the "id"
 * extra on the server in a background task. onCreate stores messageid before starting MyTask,
 * which reads it in doInBackground.
 */
package com.telnorix.risk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.telnorix.parentrisk.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NotifiMessageActivity extends Activity {
	private String messageid;

	private MyTask myTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);
		// finish only schedules the close, so the rest of onCreate still runs.
		this.finish();
		Intent intent = getIntent();
		this.messageid = intent.getStringExtra("id");

		final String androidUrl = intent.getStringExtra("path");
		if (androidUrl != null && !"".equals(androidUrl)) {
			Intent mintent = new Intent("com.telnorix.risk.message");
			mintent.putExtra("path", androidUrl);
			sendBroadcast(mintent);
		}
		myTask=new MyTask();
		myTask.execute();
	}

	/**
	 * Sends a GET with the id appended as a query parameter and returns the body read as UTF-8. It
	 * returns null when the request fails with an I/O or protocol error, and MyTask ignores the
	 * result either way.
	 */
	public String deletaMessage(String messageId) {
		String processURL = "http://yeaq.riskapp.example/phone/deleteMessage.action?";
		String result = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			processURL += "id=" + messageId;
			HttpGet request = new HttpGet(processURL);

			request.addHeader("Accept", "text/json");

			HttpResponse response = httpclient.execute(request);

			result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			deletaMessage(messageid);
			return null;
		}
	}
}
