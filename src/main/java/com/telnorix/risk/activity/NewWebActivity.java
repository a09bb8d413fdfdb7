/*
 * Shows a web page from the "url" extra in a ProgressWebView with the user's session parameters
 * appended, and lets the page ask for a photo that is uploaded and handed back. A page call to
 * MyBrowserAPI.CapturePhoto stores the name and opens SelectPicPopupWindow, whose buttons start
 * the camera or the gallery with request code 1. onActivityResult resolves the image path, and
 * UpLoadTask compresses and uploads it off the main thread. onPostExecute then calls the page's
 * changepath function with the uploaded image's address. fullFileName, fileName and isGrallery
 * carry state across these steps.
 */
package com.telnorix.risk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.SystemUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.base.BaseActivity;
import com.telnorix.risk.utils.FileUtils;
import com.telnorix.risk.utils.ImageUtils;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.SelectPicPopupWindow;
import com.telnorix.risk.utils.UploadUtil;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.ProgressWebView;

import java.io.File;

public class NewWebActivity extends BaseActivity {

	private SelectPicPopupWindow menuWindow;
	private ProgressWebView webView;
	private JavaScriptInterfaceObject jsInterface;
	/**
	 * Path of the image to upload. TakePhoto fills it in advance, while an empty value tells
	 * onActivityResult that the image came from the gallery and must be looked up.
	 */
	public String fullFileName = null;
	private String fileName;
	private UpLoadTask upLoadTask;
	private Handler mHandler = new Handler();
	/**
	 * Set when the path came from the gallery lookup; UpLoadTask clears it after uploading.
	 */
	private boolean isGrallery = false;
	public String appInfo = "";


	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewItem(R.layout.commom_web, null);
		showPage();
		showProgressDialog();
		final String strUserinfo = UserInfo.getUserInfo(this);

		String url = "";
		if (getIntent() != null) {
			url = getIntent().getStringExtra("url");
			String title = getIntent().getStringExtra("title");
			// The session goes before any fragment. For example, "page?a=1#top" becomes
			// "page?a=1&struserinfo=x&ad_version=y#top", while a page with no query gets "?"
			// instead of "&".
			String session = "struserinfo=" + strUserinfo+"&ad_version="+SystemUtils.getAppVersion(this);
			if (url.contains("#")) {
				String[] split = url.split("#");
				session = url.contains("?") ? "&" + session : "?" + session;
				url = split[0] + session + "#" + split[1];
			} else {
				session = url.contains("?") ? "&" + session : "?" + session;
				url = url + session;
			}
			if (!StringUtils.isBlank(title)) {
				 makeTitle(title);
			}else{
				hideTitle();
			}
		}

		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		webView = (ProgressWebView) findViewById(R.id.webview);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String session = "struserinfo=" + strUserinfo+"&ad_version="+SystemUtils.getAppVersion(NewWebActivity.this);
				String target = url;
				Uri link = Uri.parse(url), page = Uri.parse(getIntent().getStringExtra("url"));
				// The session goes only to links on the opened page's own scheme and host, and only once.
				if (StringUtils.isEquals(link.getScheme() + "://" + link.getHost(), page.getScheme() + "://" + page.getHost())
						&& !url.contains("struserinfo=")) {
					if (url.contains("#")) {
						String[] split = url.split("#");
						session = url.contains("?") ? "&" + session : "?" + session;
						target = split[0] + session + "#" + split[1];
					} else {
						session = url.contains("?") ? "&" + session : "?" + session;
						target = url + session;
					}
				}
				 // Returning true after loading the target here keeps every navigation inside this
				 // WebView, with the session added where the host check allows it.
				 webView.loadUrl(target);

				return true;
			}
			

			@Override
			public void onPageFinished(WebView view, String url) {

				dismissLoadingDialog();
				super.onPageFinished(view, url);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Any load error swaps in a bundled error page; goBack closes the activity from
				// that page instead of returning to the failed one.
				view.loadUrl("file:///android_asset/www/404.html");
			}

		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSavePassword(true);
		
		final Handler mHandler = new Handler();

		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String CapturePhoto(final String filename) {
				mHandler.post(new Runnable() {

					public void run() {
						// Posted through the handler because JavaScript interface calls arrive on
						// a WebView background thread, while the popup must be shown on the UI
						// thread. Clearing fullFileName marks that no camera path is known yet, so
						// a gallery pick is detected later.
						fileName = filename;
						PopupMenu();
						fullFileName = "";
					}
				});
				return fullFileName;
			}
		}, "MyBrowserAPI");

		jsInterface = new JavaScriptInterfaceObject(mHandler, this, webView);

		webView.addJavascriptInterface(jsInterface, "rpe");

		webView.loadUrl(url);

	}

	// 监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// Back closes the activity on pages whose address contains one of these path fragments,
		// and on the error page; elsewhere it walks back through history until none remains.
		if (webView.canGoBack()) {
			if (webView.getUrl().contains("/wdyey")
					|| webView.getUrl().contains("/hdangerDiscoverPh")
					|| webView.getUrl().contains("/recipesforphone")
					|| webView.getUrl().contains("/dangerphone")
					|| webView.getUrl().contains("/unsafeForPhone")
					|| webView.getUrl().contains("/sgal.action")
					|| webView.getUrl().contains("/examPlanForPhone")
					|| webView.getUrl().contains("/toVideoList.action")
					|| webView.getUrl().contains(
							"/toSafetyKnownLedgesList.action")
					|| webView.getUrl().contains("/toSafetyCoursesList.action")
					|| webView.getUrl().contains("/toAidsList.action")
					|| webView.getUrl().contains("/identifyList")
					|| webView.getUrl().contains("/evalList")
					|| webView.getUrl().contains("/otherList")
					|| webView.getUrl().contains("/safeHiddenRects_list_phone")
					|| webView.getUrl().contains("/hDangerChartPhone")) {
				finish();
			} else {
				if (webView.getUrl().contains("www/404")) {
					finish();
				} else {
					if (!webView.canGoBack()) {
						finish();
					} else {
						webView.goBack();
					}

				}
			}

		} else {
			finish();
		}
	}

	public void TakePhoto(String filename) {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(Intent.EXTRA_TITLE, "拍照");
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		String sd_path = null;
		if (sdCardExist) {
			sd_path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}

		// Recorded before the camera starts, so onActivityResult skips the gallery lookup and
		// uploads this file; the camera writes to the same file through EXTRA_OUTPUT.
		fullFileName = sd_path + "/risk/" + filename;

		i.putExtra("mime_type", "image/jpeg");
		i.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtils.createFile(sd_path + "/risk/", filename)));
		startActivityForResult(i, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// An empty path means the gallery was used, so the picked content Uri is queried for
			// its DATA column to get a file path. Any exception or empty result turns the outcome
			// into RESULT_CANCELED.
			if (fullFileName == null || fullFileName.equalsIgnoreCase("")) {
				try {
					if (data != null) {
						Uri selectedImage = data.getData();

						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null, null);
						try {
							cursor.moveToFirst();
							int columnIndex = cursor
									.getColumnIndex(filePathColumn[0]);
							fullFileName = cursor.getString(columnIndex);
						} finally {
							cursor.close();
						}
					}

				} catch (Exception e) {
					resultCode = RESULT_CANCELED;
				}

				if (fullFileName == null || fullFileName.equalsIgnoreCase("")) {
					resultCode = RESULT_CANCELED;
				} else {
					isGrallery = true;
				}
			}

			// The upload starts only for a successful result with a known path, and resultCode is
			// then forwarded to super as canceled.
			if (resultCode == RESULT_OK && fullFileName != null) {
				resultCode = RESULT_CANCELED;
				upLoadTask = new UpLoadTask();
				upLoadTask.execute();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	public void PopupMenu() {

		SystemUtils.hideKeyBoard(this);
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.photograph:
				TakePhoto(fileName);
				break;
			case R.id.gallery:
				TakeGallery(fileName);
				break;
			default:
				break;
			}

		}
	};

	public void TakeGallery(String filename) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra(Intent.EXTRA_TITLE, "图库");
		// Shares request code 1 with the camera; onActivityResult tells the two apart by whether
		// fullFileName was already filled.
		startActivityForResult(intent, 1);
	}

	class UpLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			// The compressed copy is what gets uploaded, and it is deleted afterwards; any
			// exception yields "", so onPostExecute does nothing.
			File file = ImageUtils.compressImage(fullFileName);
			String result;
			try {
				if (!isGrallery) {
					result = UploadUtil.uploadFile(file,
							"http://admin.riskapp.example/FileServlet", "/files/app/",
							fileName);
				} else {
					result = UploadUtil.uploadFile(file,
							"http://admin.riskapp.example/FileServlet", "/files/app/", fileName);
					isGrallery = false;
					// Setting fullFileName to the page-given name makes onPostExecute build the
					// address from the same name used in the upload, just as the camera path
					// already ends in it.
					fullFileName = fileName;
				}
				ImageUtils.deleteFile(file);
			} catch (Exception e) {
				result = "";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed upload ("") hands the page no path.
			if (StringUtils.isBlank(result)) {
				return;
			}
			File file = new File(fullFileName);

			final String imgsrc = "http://admin.riskapp.example/files/app/" + file.getName();
			// Calls the page's changepath function with the uploaded image's address, built from
			// the server's file folder and the file name.
			webView.loadUrl("javascript:changepath('" + imgsrc + "')");
		}
	}
}
