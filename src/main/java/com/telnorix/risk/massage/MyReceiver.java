/*
 * Handles JPush broadcasts: a received custom message is shown as a local notification. Opening a
 * notification reports the message as deleted to the server, then opens a screen chosen from the
 * push extras. The notification built here carries the original extras under the opened action, so
 * a tap comes back into onReceive with the same bundle. Routing reads the type field of the JSON
 * extra and the message text.
 */
package com.telnorix.risk.massage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.bravotix.android.common.http.HttpUtils;
import com.bravotix.android.common.http.StringCallBack;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.attendance.StudentLeaveActivity;
import com.telnorix.risk.activity.parentreg.BindSchoolActivity;
import com.telnorix.risk.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Other actions are ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        	initMesaageNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	// For notifications built here, this bundle holds the extras copied in
        	// initMesaageNotification.
        	String msg_id = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        	String userid = UserInfo.getUserId(context);
        	// The delete request is sent before navigating, and its reply is not used.
        	deletaMessage(msg_id, userid);
        	toActivity(context, bundle);
        }
        
	}

	private void toActivity(Context context,Bundle bundle) {
		// The message text, used to allow the bind screen and to form the web page URL.
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		Intent intent = null;
 		String type=null;
     	String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
      	
      	// A blank or malformed extra leaves type null, so only the web-page branch can run.
      	if(!StringUtils.isBlank(extra)){
      		  try {
					JSONObject objectextra = new JSONObject(extra);
					// optString gives an empty string when type is absent, which matches neither
					// code and falls through to the web-page branch.
					type = objectextra.optString("type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
      	}
		// Type "12" opens StudentLeaveActivity whatever the message. Type "10" opens
		// BindSchoolActivity only with a non-blank message; otherwise it falls through to the
		// web-page check.
		if(type != null && type.equals("12")){
			intent = new Intent(context, StudentLeaveActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context.
			// SINGLE_TOP avoids a second copy when the activity is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		}else if(type!=null && type.equals("10") && !StringUtils.isBlank(message)){
			intent = new Intent(context, BindSchoolActivity.class);
			// puuid carries the user's key read from UserInfo.
			intent.putExtra("puuid", UserInfo.getPkey(context));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		}else if(message != null && !"".equals(message) && !"安Q".equals(message)){
			
			// The message is appended to the page base URL as is. An empty message, or one equal
			// to the notification title 安Q, opens nothing.
			String url = "http://app.example/phone/"+message;
			intent = new Intent(context, NewWebActivity.class);
			intent.putExtra("url", url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		}
	}
	
	public void initMesaageNotification(Context context, Bundle bundle){
		
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The broadcast this notification fires: the same extras, the package name as category,
        // and the opened action handled in onReceive.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.addCategory(context.getPackageName());
        intent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The message id becomes the notification id, so each message gets its own notification.
		// If it is not numeric, the first five characters are dropped and the rest parsed, e.g.
		// "abcde123" gives 123; an id that is still no int (too long, or missing) gives its hash.
		int msg_id;
		try{
			 msg_id = Integer.valueOf(bundle.getString(JPushInterface.EXTRA_MSG_ID)) ;
		}catch(Exception e){
			try{
				 msg_id = Integer.valueOf(bundle.getString(JPushInterface.EXTRA_MSG_ID).substring(5)) ;
			}catch(Exception e2){
				 msg_id = String.valueOf(bundle.getString(JPushInterface.EXTRA_MSG_ID)).hashCode();
			}
		}
        // The notification id is also the request code, so each notification keeps its own extras.
        final PendingIntent contentIntent =PendingIntent.getBroadcast(context, msg_id, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		// The title is fixed as 安Q and the push title becomes the body text. Auto-cancel removes
		// the notification once tapped, and DEFAULT_ALL uses the default sound, vibration and
		// lights.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("安Q")
        .setContentText(title)
        .setContentIntent(contentIntent)
        .setTicker("安Q有一条新的消息").setWhen(System.currentTimeMillis()).setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(R.drawable.icon);
		// Posting with an id that is already shown replaces that notification instead of adding
		// one.
		notificationManager.notify(msg_id, mBuilder.build());
	}
	
	/**
	 * Tells the server the message was handled, sending msg_id and userid as query parameters of a
	 * POST. The empty callback ignores the reply.
	 */
	public void deletaMessage(final String msg_id, String userid){
		String processURL="http://app.example/phone/deleteMessage.action?msgid="+ msg_id+ "&userid="+ userid;
		HttpUtils httputils = new HttpUtils();
		httputils.post(processURL, new StringCallBack() {
			@Override
			public void onSuccess(String t) {

			}
		});	
	}
}
