/*
 * Static helpers for the screens that keep no state: input checks, the installed version code, the
 * network type, the new-version dialog, and picture steps. For a picked picture, imageZoom shrinks
 * the file while it decodes, readPictureDegree reads its EXIF rotation, and rotateBitmap turns it
 * upright. bmpToByteArray turns a bitmap into PNG bytes, and photoZoom sizes an avatar.
 */
package com.telnorix.risk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.model.AppInfo;
import com.telnorix.risk.service.Update;

public class CommonUtil {

	/**
	 * 11位手机号码
	 */
	public static boolean matchPhone(String phone) {
		// matches needs the whole string to fit, so 12345678901 passes and any 12-digit number
		// fails.
		return phone.matches("1\\d{10}");
	}

	/**
	 * 6到20位密码
	 */
	public static boolean matchPwd(String pwd) {
		// Only the length in chars is checked, not which characters are used.
		return pwd.length() >= 6 && pwd.length() <= 20;
	}

	/**
	 * 本机安装的版本号，读取失败返回0
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Update then treats any server version above 0 as newer.
			return 0;
		}
	}

	/**
	 * 网络类型：0 无网络，4 wifi，1 移动网络
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, so both null and a network
		// that is not connected give 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every connected type other than wifi counts as 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 1;
	}

	/**
	 * 提示新版本；选择暂不更新后，本版本不再提示
	 */
	public static void showVersionUpdateDialog(final Activity activity, final AppInfo appInfo) {
		View view = activity.getLayoutInflater().inflate(R.layout.update_layout, null);
		((TextView) view.findViewById(R.id.update_codename)).setText(appInfo.getAppName() + " " + appInfo.getVersionName());
		((TextView) view.findViewById(R.id.update_codedes)).setText(appInfo.getDescription());
		new AlertDialog.Builder(activity).setTitle("发现新版本").setView(view)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Update.confirm opens the confirm screen with this AppInfo.
						Update.confirm(activity, appInfo);
					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Passes the activity as the context for UserInfo.CancelUpdate.
						UserInfo.CancelUpdate(activity);
					}
				}).show();
	}

	/**
	 * 位图转为PNG字节数组，needRecycle为true时回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycled only after compress, once the bytes are in the stream; the caller must not
			// use bmp after this.
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 按比例缩小图片，长边不超过800像素
	 */
	public static Bitmap imageZoom(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the size, so no pixels are allocated on this first pass.
		BitmapFactory.decodeFile(path, options);
		int size = 1;
		// The sample size doubles until the long side fits. Example: 3000 px gives 1500 at size 2
		// and 750 at size 4, where the loop stops.
		while (Math.max(options.outWidth, options.outHeight) / size > 800) {
			size *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = size;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取图片EXIF中的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached for any other orientation and when the file cannot be read.
		return 0;
	}

	/**
	 * 裁剪后的头像缩放到200像素见方
	 */
	public static Bitmap photoZoom(Bitmap bitmap) {
		// The result is exactly 200 by 200 whatever the input's proportions.
		return Bitmap.createScaledBitmap(bitmap, 200, 200, true);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// Returns the same object when nothing needs to turn, so the caller must not recycle both.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// For 90 or 270 degrees, width and height swap in the new bitmap; true turns on filtering.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
