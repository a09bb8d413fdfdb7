/*
 * Hosts a WebView page and exposes app actions to the page's script: photo capture, saving login
 * info, opening the attendance or hidden-danger screens, and the shared rpe bridge. A photo
 * request opens a picker popup, and the camera or gallery choice returns through onActivityResult
 * with request code 1. An UpLoadTask then compresses the file and posts it to the file server, and
 * on success the page's changepath function gets the hosted image address. The fields fileName,
 * fullFileName and isGrallery carry that state between the script call, the result callback and
 * the background upload. Clicked links either reload this WebView with user info and the app
 * version appended, or open in a separate NewWebActivity.
 */
package com.telnorix.risk.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravotix.android.common.util.StringUtils;
import com.bravotix.android.common.util.SystemUtils;
import com.telnorix.parentrisk.R;
import com.telnorix.risk.activity.NewWebActivity;
import com.telnorix.risk.activity.attendance.StudentAttendanceActivity;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.activity.parentreg.TurnToBindResult;
import com.telnorix.risk.utils.FileUtils;
import com.telnorix.risk.utils.ImageUtils;
import com.telnorix.risk.utils.JavaScriptInterfaceObject;
import com.telnorix.risk.utils.SelectPicPopupWindow;
import com.telnorix.risk.utils.UploadUtil;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.widget.CustomProgressDialog;

import java.io.File;

@SuppressLint( "NewApi" )
public class MainWebFragment extends Fragment {

	private SelectPicPopupWindow menuWindow;
	
	/**
	 * Start address loaded in onCreateView, and the one address that reloads inside this view when
	 * clicked again. The no-argument constructor leaves it null.
	 */
	private String url;
	
	/**
	 * Base name of the file the page asked for, set through baseName in CapturePhoto. It is used
	 * as the upload name and to build the returned image address.
	 */
	private String fileName;
	
	public MainWebFragment(){}
	
	public MainWebFragment(String url){
		this.url = url;
	}
	
	private WebView webView = null;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Local path of the image to upload. It is reset to empty when the picker opens, then set to
	 * the camera output path by TakePhoto or read from the gallery result. An empty value at
	 * result time means the gallery was used.
	 */
	public String fullFileName = null;
	private Handler mHandler = new Handler();
	/**
	 * True when fullFileName came from the gallery; UpLoadTask reads it and clears it.
	 */
	private boolean isGrallery = false;
	public String appInfo = "";

	private UpLoadTask upLoadTask;
	private JavaScriptInterfaceObject jsInterface;

	@SuppressLint( "SetJavaScriptEnabled" )
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.commom_web, null);
		webView = (WebView) rootView.findViewById(R.id.webview);

		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(getActivity(), getActivity().getString(R.string.loading));
		}
		// Stays up until onPageFinished dismisses it.
		customProgressDialog.show();

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// This local handler shadows the field. It is created on the main thread and shared by the
		// photo bridge and JavaScriptInterfaceObject, so script calls, which arrive on a WebView
		// background thread, can post UI work back to the main thread.
		final Handler mHandler = new Handler();

		//拍照
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String CapturePhoto(final String filename) {
				// The returned fullFileName is read when the script calls, before this runnable
				// runs. Showing the popup and resetting the path to empty happen later, on the
				// main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						fileName = baseName(filename);
						PopupMenu();
						fullFileName = "";
					}
				});
				return fullFileName;
			}
		}, "MyBrowserAPI");

		//jsInterface
		jsInterface = new JavaScriptInterfaceObject(mHandler, getActivity(), webView);
		webView.addJavascriptInterface(jsInterface, "rpe");

		//记录用户登录信息
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String SetLoginInfo(String para) {
				// An empty string saves nothing, and the page always gets an empty string back.
				if (!para.isEmpty()) {
					UserInfo.saveUserInfo(getActivity(), para);
				}
				return "";
			}
		}, "weblogin");

		//跳转到考勤报表
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String GoToAttendanceReport() {
				Intent intent = new Intent(getActivity(), StudentAttendanceActivity.class);
				startActivity(intent);
				return "";
			}
		}, "gotoattendancereport");


		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String gotoHiddenDanger() {
				// Same org-id rule as the home menu: null, empty or the text "null" sends the user
				// to the bind flow with the key hiddendanger.
				if (UserInfo.getOrgId(getActivity()) == null || "".equals(UserInfo.getOrgId(getActivity())) || "null".equals(UserInfo.getOrgId(getActivity()))) {//去绑定
					TurnToBindResult turnToBindResult = new TurnToBindResult();
					turnToBindResult.initBindReuslt(getActivity(), null, "hiddendanger");
				} else {
					Intent intent = new Intent(getActivity(), DangerFindActivity.class);
					startActivity(intent);
				}
				return "";
			}
		}, "gotohiddendanger");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every intercepted link carries the user info as struserinfo. For "a.action" the
				// separator is ?, and for "a.action?x=1" it is &. Because a query now always
				// exists, ad_version is joined with &.
				String session = "struserinfo=" + UserInfo.getUserInfo(getActivity());
				if (url.contains("?")) {
					session = "&" + session;
				} else {
					session = "?" + session;
				}

				// Only the start address, the parent index page and logout reload in this view;
				// any other link opens a new NewWebActivity. Returning true stops the WebView from
				// loading the original URL itself.
				if (StringUtils.isEquals(url, MainWebFragment.this.url) || url.contains("toparentindex.action") || url.contains("logoutforphone")) {
					webView.loadUrl("" + url + session + "&ad_version=" + SystemUtils.getAppVersion(getActivity()));
				} else {
					Intent intent = new Intent(getActivity(), NewWebActivity.class);
					intent.putExtra("url", url);
					getActivity().startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				if (customProgressDialog != null) {
					customProgressDialog.dismiss();
				}

				super.onPageFinished(view, url);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error replaces the page with a bundled error page from the app's
				// assets.
				view.loadUrl("file:///android_asset/www/404.html");
			}
		});

		// 加载WebView视图
		webView.loadUrl(url);
		return rootView;
	}
	
	/**
	 * Keeps only what follows the last / or \ in the name. For "dir\sub/pic.jpg" the last / is at
	 * 7 and the last \ at 3, so the result is "pic.jpg". With no separator the cut is -1 and the
	 * whole name is kept. "." and ".." become empty, and null stays null.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(cut + 1);
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	//拍照
		public void TakePhoto(String filename) { 
			// The camera writes into a risk folder under the external storage root, named after
			// the page's file name. fullFileName holds the same path, so onActivityResult can tell
			// this was a camera capture. Request code 1 is shared with the gallery.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			intent.putExtra(Intent.EXTRA_TITLE,"拍照"); 
			String sdDir = null;
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
			if(sdCardExist)   
			{                               
			    sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();//获取根目录
			}  
			fullFileName = sdDir + "/risk/" + filename;
			intent.putExtra("mime_type", "image/jpeg"); 
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.createFile(sdDir + "/risk/" , filename)));
			startActivityForResult(intent, 1); 
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// ok becomes false if the gallery lookup throws or yields no path. The upload starts
			// only when ok is true, the result is RESULT_OK and a path exists.
			boolean ok = true;
			
			switch (requestCode) {
			case 1: {
				// 没有拍照路径时从相册返回的数据中取图片路径
				if (fullFileName == null || fullFileName.equalsIgnoreCase("")) {
					try {
						// Gallery case: the picked content URI is resolved to a file path through
						// MediaStore's DATA column. Any exception here, including one from a pick
						// that returns no data, is caught and marks the result not ok.
						Uri selectedImage = data.getData();
	
						String[] filePathColumn = {MediaStore.Images.Media.DATA};
						Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						try {
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							fullFileName = cursor.getString(columnIndex);
						} finally {
							cursor.close();
						}
					} catch (Exception e) {
						ok = false;
					}
	
					if (fullFileName == null || fullFileName.equalsIgnoreCase("")) {
						ok = false;
					} else {
						isGrallery = true;
					}
				}
	
				if (ok && resultCode == Activity.RESULT_OK && fullFileName != null) {
					upLoadTask = new UpLoadTask();
					upLoadTask.execute();
				}
				break;
			}
			}
	
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
	     * UpLoad Async Task
	     */
	    class UpLoadTask extends AsyncTask< String, Integer, String > {
	
	        @Override
	        protected String doInBackground(String... params) {
	            String ret;
	            // Runs off the main thread. It compresses the image, uploads the compressed copy
	            // under fileName, then deletes that copy. Any exception becomes an empty result.
	            File file = ImageUtils.compressImage(fullFileName);
	            try {
	                if(!isGrallery){
	                    ret= UploadUtil.uploadFile(file, "http://files.example/FileServlet","/files/app/",fileName); 
	                }else{
	                    ret= UploadUtil.uploadFile(file, "http://files.example/FileServlet","/files/app/",fileName); 
	                    isGrallery = false;
	                    // After a gallery upload, fullFileName is replaced by fileName so that
	                    // onPostExecute builds the address from the uploaded name rather than the
	                    // gallery file's own name. The flag is cleared for the next pick.
	                    fullFileName = fileName;
	                }
	                ImageUtils.deleteFile(file);
	            }catch(Exception e){
	                ret = "";
	            }
	            return ret;
	        }
	        
	        @Override
	        protected void onPostExecute(String ret) {
	            // A failed upload ("") hands the page no path.
	            if (StringUtils.isBlank(ret)) {
	                return;
	            }
	            File file = new File(fullFileName);
	            // For the camera path ending in risk/b.jpg, or a gallery fullFileName set to
	            // b.jpg, getName gives b.jpg. That name is appended to the server's app folder
	            // address.
	            String imgsrc = "http://files.example/files/app/" + file.getName();
	            webView.loadUrl("javascript:changepath('"+imgsrc+"')");//调用js的changepath函数，将imgsrc传进去
	        }
	
	    }
	    
	  //跳转相册
		public void TakeGallery(String filename) { 
			// Leaves fullFileName empty, which is how onActivityResult tells this path from the
			// camera.
			Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
			i.putExtra(Intent.EXTRA_TITLE,"图库"); 
			startActivityForResult(i, 1); 
		}
		
		/**
		 * Runs on the main thread from the photo bridge and anchors the popup at the bottom centre
		 * of the WebView.
		 */
		public void PopupMenu() {
			menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
			menuWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
		private View.OnClickListener itemsOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes before either action runs. The camera or gallery then starts
				// with the fileName set by CapturePhoto.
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
}
