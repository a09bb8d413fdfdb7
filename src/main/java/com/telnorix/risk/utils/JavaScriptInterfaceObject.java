/*
 * Bridges script in a WebView page to native screens and checks. The page calls the
 * @JavascriptInterface methods on a thread other than the UI thread, so nearly every method posts
 * its work to mHandler. Navigation methods start activities on mContext, and replies to the page
 * go back through mWebView.loadUrl with a javascript: URL. The update checks and FinishActivity
 * cast mContext to Activity, so the bridge must be built with an Activity. Several methods send
 * users with no organisation ID to the bind-result flow instead of the requested screen.
 */
package com.telnorix.risk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.telnorix.risk.activity.BabyCourseActivity;
import com.telnorix.risk.activity.ClassMembersActivity;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.PlayVideoActivity;
import com.telnorix.risk.activity.VideoGameListActivity;
import com.telnorix.risk.activity.attendance.StudentAttendanceActivity;
import com.telnorix.risk.activity.community.TopicTypeActivity;
import com.telnorix.risk.activity.parentreg.BabyInfoActivity;
import com.telnorix.risk.activity.parentreg.TurnToBindResult;
import com.telnorix.risk.massage.MyReceiver;
import com.telnorix.risk.service.Update;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

public class JavaScriptInterfaceObject {

	/**
	 * Static, so it is shared by every instance: each constructor call replaces it, and the static
	 * MainActivityLoadURL uses whichever WebView was set last.
	 */
	private static WebView mWebView;
	private Handler mHandler;
	private Context mContext;
	/**
	 * Holds the latest update-check result. It is written on the UI thread and read by the page's
	 * thread once the latch is released.
	 */
	private String appInfo = "";
	private String isNeedHelp = "false";

	public JavaScriptInterfaceObject(Handler hanlder, Context context,
									 WebView webView) {
		this.mHandler = hanlder;
		this.mContext = context;
		this.mWebView = webView;
	}

	@JavascriptInterface
	public void setFilePathForInput(final String filePath) {
		mHandler.post(new Runnable() {
			public void run() {
				mWebView.loadUrl("javascript:setFilePath('" + filePath
						+ "')");
			}
		});
	}

	@JavascriptInterface
	public void loadGoBack() {
		mHandler.post(new Runnable() {
			public void run() {
				mWebView.loadUrl("javascript:loadGoBack()");
			}
		});
	}

	/**
	 *  查询未读信息
	 */
	@JavascriptInterface
	public void queryMessage(final String message) {
		mHandler.post(new Runnable() {
			public void run() {
				JSONArray ja = null;
				try {
					// Each backslash in message becomes a double quote before parsing, so input
					// written with backslashes for quotes parses as normal JSON. Each element must
					// have content, androidurl, pushid and messagrtype; a missing key throws
					// JSONException, which ends the loop for the remaining elements.
					ja = new JSONArray(message.replace("\\", "\""));
					if(ja!=null && ja.length()>0){
						for(int i=0;i<ja.length();i++){
							JSONObject jo = ja.getJSONObject(i);
							// A new final bundle per element lets each delayed runnable show its
							// own message. The i-th notification is posted 1500*i ms later, so
							// three messages appear at 0, 1500 and 3000 ms.
							final Bundle bundle = new Bundle();
							bundle.putString(JPushInterface.EXTRA_TITLE, jo.getString("content"));//title 
							bundle.putString(JPushInterface.EXTRA_MESSAGE, jo.getString("androidurl"));//url
							bundle.putString(JPushInterface.EXTRA_MSG_ID, jo.getString("pushid"));//pushid
							// The extra is JSON object text holding messagrtype under the key
							// type; for example, messagrtype 3 gives {"type":"3"}.
							bundle.putString(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + jo.getString("messagrtype")+"\"}");//messagrtype

							// 1.5 s apart, posted rather than slept on the UI thread.
							mHandler.postDelayed(new Runnable() {
								public void run() {
									new MyReceiver().initMesaageNotification(mContext,bundle);
								}
							}, 1500L * i);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 升级操作. 
	 */
	@JavascriptInterface
	public String ModifyApk(final String appVersionPath) {
		// A new latch per call blocks the page's thread until the posted check has stored appInfo.
		// If the waiting thread is interrupted, the method returns whatever appInfo holds at that
		// moment.
		final CountDownLatch checked = new CountDownLatch(1);
		mHandler.post(new Runnable() {
			public void run() {
				Update update = new Update(mContext);
				appInfo = update.checkModifyAPK(appVersionPath,
						(Activity) mContext, true);
				checked.countDown();
			}
		});
		// The page's thread waits for the check on the UI thread, so it gets this check's result.
		await(checked);
		return appInfo;
	}

	/**
	 * 检测版本. 
	 */
	@JavascriptInterface
	public String ChedckApkVersion(final String appVersionPath) {
		final CountDownLatch checked = new CountDownLatch(1);
		mHandler.post(new Runnable() {
			public void run() {
				Update update = new Update(mContext);
				appInfo = update.checkModifyAPK(appVersionPath,
						(Activity) mContext, false);
				// The latch is released before a dialog is chosen, so the page gets appInfo
				// without waiting for ShowNewestAlert or toUpdate. A null or empty appInfo shows
				// ShowNewestAlert; any other value calls toUpdate.
				checked.countDown();
				if (appInfo == null || "".equalsIgnoreCase(appInfo)) {
					update.ShowNewestAlert();
				} else {
					update.toUpdate();
				}
			}
		});
		await(checked);
		return appInfo;
	}

	/**
	 * Restores the interrupt flag rather than dropping it, so the calling thread still sees the
	 * interrupt after returning.
	 */
	private static void await(CountDownLatch checked) {
		try {
			checked.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 显示帮助. 
	 */
	@JavascriptInterface
	public void IsShowHelp(final String versionId) {
		mHandler.post(new Runnable() {
			public void run() {
				// isNeedHelp starts as "false" until the first check. The string result is passed
				// to the page's ShowResult function in quotes.
				isNeedHelp = new GuideHelp(versionId, mContext).isShow();
				mWebView.loadUrl("javascript:ShowResult('" + isNeedHelp
						+ "')");
			}
		});
	}

	/**
	 * 播放视频
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void PlayVideo(final String url, final String detailUrl,
			final String buyStr) {
		mHandler.post(new Runnable() {
			public void run() {
				// PlayVideoActivity reads the three page strings under the keys path, detailurl
				// and buy.
				Intent intent = new Intent(mContext, PlayVideoActivity.class);
				intent.putExtra("path", url);
				intent.putExtra("detailurl", detailUrl);
				intent.putExtra("buy", buyStr);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * 主界面跳转·
	 */
	@JavascriptInterface
	public static void MainActivityLoadURL(String url) {
		// Static and not posted to mHandler, so loadUrl runs on whatever thread calls this. url is
		// a path relative to SERVER_COMMON_URL, such as USERCENTER_URL.
		mWebView.loadUrl(Constant.SERVER_COMMON_URL + url);
	}

	/**
	 * webview页面打开宝宝课程界面(本地)
	 */
	@JavascriptInterface
	public void StartBabyCourse() {
		mHandler.post(new Runnable() {
			public void run() {
				// The organisation ID counts as missing when it is null, empty or the text "null".
				// In that case, the name of this method is passed on as the activity type for the
				// bind-result flow.
				if (UserInfo.getOrgId(mContext) == null
						|| "".equals(UserInfo.getOrgId(mContext))
						|| "null".equals(UserInfo.getOrgId(mContext))) {
					toBindResultActivity("StartBabyCourse");
				} else {
					Intent intent = new Intent(mContext, BabyCourseActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * webview页面打开视频游戏界面(本地)
	 */
	@JavascriptInterface
	public void StartVideoGame() {
		mHandler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(mContext, VideoGameListActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * webview页面打开话题界面(本地)
	 */
	@JavascriptInterface
	public void StartTopicCircle() {
		mHandler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(mContext,TopicTypeActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * 注册页面
	 */
	@JavascriptInterface
	public void openReg() {
		mHandler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(mContext, BabyInfoActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * 关闭当前activity
	 */
	@JavascriptInterface
	public void FinishActivity() {
		mHandler.post(new Runnable() {
			public void run() {
				((Activity)mContext).finish();
			}
		});
	}

	/**
	 * 学生考勤
	 */
	@JavascriptInterface
	public void StartStudentKQ() {
		mHandler.post(new Runnable() {
			public void run() {
				if (UserInfo.getOrgId(mContext) == null
						|| "".equals(UserInfo.getOrgId(mContext))
						|| "null".equals(UserInfo.getOrgId(mContext))) {
					toBindResultActivity("StartStudentKQ");
				} else {
					Intent intent = new Intent(mContext,
							StudentAttendanceActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}

	@JavascriptInterface
	public void StartBindSchool(final String actionUrl) {
		mHandler.post(new Runnable() {
			public void run() {
				if (UserInfo.getOrgId(mContext) == null
						|| "".equals(UserInfo.getOrgId(mContext))
						|| "null".equals(UserInfo.getOrgId(mContext))) {
					// Here the raw actionUrl, not a method name, is passed as the type. When an
					// organisation ID exists, actionUrl is appended to SERVER_COMMON_URL and
					// opened in NewWebActivity.
					toBindResultActivity(actionUrl);
				} else {
					Intent intent = new Intent(mContext, NewWebActivity.class);
					intent.putExtra("url", Constant.SERVER_COMMON_URL + actionUrl);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * webview页面打开班级成员界面(本地)
	 */
	@JavascriptInterface
	public void StartClassMembers() {
		mHandler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(mContext,ClassMembersActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * 跳转到绑定结果界面
	 */
	private void toBindResultActivity(String activityType) {
		// Shared by the three organisation-ID guards. It passes the context, this bridge and
		// activityType, which is either a method name such as StartStudentKQ or, from
		// StartBindSchool, an action path.
		new TurnToBindResult().initBindReuslt(mContext, this, activityType);
	}

	/**********************************************************
	 * 通知webview 调用refreshIndex()方法
	 * orgId 机构ID
	 **********************************************************/
	@JavascriptInterface
	public void refreshIndex(final String orgId) {
		mHandler.post(new Runnable() {
			public void run() {
				// Unlike most methods here, this one calls into the page: it runs the page's
				// refreshIndex function with orgId as a quoted string.
				mWebView.loadUrl("javascript:refreshIndex('" + orgId + "')");
			}
		});
	}
}
