/*
 * Starts photo capture or gallery picking from a chooser dialog, and shows images by trying a
 * thumbnail first. The camera is started with request code PHOTOHRAPH and saves to a temp file
 * under CACHEDIR; the gallery uses PHOTOZOOM. The calling Activity's onActivityResult therefore
 * has to handle both codes. onThumbDisplay first loads the URL with _thumb inserted before the
 * extension, and loads the full URL if that fails.
 */
package com.telnorix.risk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.bravotix.android.common.util.ToastUtils;
import com.telnorix.parentrisk.R;

import java.io.File;

/**
 * 图片选择与显示工具类
 * 
 */
public class PhotoUtils {
	public static final String IMAGE_UNSPECIFIED = "image/*";

	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 11;// 拍照
	public static final int PHOTOZOOM = 21; // 缩放
	public static final int PHOTORESOULT = 31;// 结果

	/**
	 * 上传图片
	 *
	 * @param context
	 */
	public static void doPickPhotoAction(final Activity context) {
		Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Holo_Light_NoActionBar);
		String cancel = "";
		String[] choices = {
				context.getString(R.string.menu_tvPhotograph),
				context.getString(R.string.menu_tvGallery) };
		final ListAdapter adapter = new ArrayAdapter<>(dialogContext, android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("上传图片");
		// -1 preselects no item. which is the tapped index in choices order: 0 for the camera and
		// 1 for the gallery.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
					case 0: {
						// The camera needs mounted external storage; without it, only a toast is
						// shown and nothing starts.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							doTakePhoto(context);
						} else {
							ToastUtils.show(context, "没有SD卡");
						}
						break;
					}
					case 1: {
						doPickPhotoFromGallery(context);
						break;
					}
					case 2:
						dialog.dismiss();
						break;
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/*************************************************
	 * 从相机获取
	 * 
	 **************************************************/
	private static void doTakePhoto(Activity context) {
		try {
			// Launch camera to take photo for selected contact
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Without an SD card the camera still starts, but without EXTRA_OUTPUT, so the photo
			// comes back only in the camera's result intent, not in the temp file.
			if (com.bravotix.android.common.http.utils.FileUtils.checkSDcard()) {
				// Every capture uses the same file name, temp, in the CACHEDIR save path, so each
				// new photo replaces the previous one.
				File file = com.bravotix.android.common.http.utils.FileUtils.getSaveFile(
						com.bravotix.android.common.http.utils.FileUtils.getSavePath(Constant.CACHEDIR), "temp");
				Uri imgUri = Uri.fromFile(file);
				// 将拍照的结果保存到外部指定的文件
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
			} else {
				ToastUtils.show(context, "请插入sd卡");
			}
			context.startActivityForResult(intent, PHOTOHRAPH);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(context, "无法打开相机");
		}
	}

	/*************************************************
	 * 从相册获取
	 * 
	 **************************************************/
	private static void doPickPhotoFromGallery(Activity context) {
		try {
			// Launch picker to choose photo for selected contact
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			// Limits the picker to images in external media; the result arrives under PHOTOZOOM.
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			context.startActivityForResult(intent, PHOTOZOOM);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(context, "没有发现相册");
		}
	}


	/*************************************************
	 * 选择图片/拍照完毕图片显示
	 *
	 **************************************************/
	public static void onThumbDisplay(final String url, final ImageView imageView, final int dafaultImage) {
		// For a/b/pic.jpg this tries a/b/pic_thumb.jpg first. A blank url gives an empty string,
		// which shows the default image through showImageForEmptyUri.
		final String thumb = thumb(url);
		DisplayImageOptions options = initDisplayImageOptions(dafaultImage);
		ImageLoader.getInstance().displayImage(thumb, imageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Falls back to the original url with the same options but no listener, so a
				// second failure does not retry.
				DisplayImageOptions options = initDisplayImageOptions(dafaultImage);
				ImageLoader.getInstance().displayImage(url, imageView, options);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * The default image is shown while loading and for an empty URI. RGB_565 uses two bytes per
	 * pixel, half the memory of ARGB_8888.
	 */
	public static DisplayImageOptions initDisplayImageOptions(int dafaultImage){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(dafaultImage) // resource or drawable
				.showImageForEmptyUri(dafaultImage) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private static String thumb(String url) {
		String thumb;
		if (com.bravotix.android.common.util.StringUtils.isBlank(url)) {
			thumb ="";
		}else{
			// Splitting at the last dot keeps the dot with the extension, so pic.tar.gz becomes
			// pic.tar_thumb.gz.
			int postionX = url.lastIndexOf(".");
			if (postionX < 0) {
				// 没有扩展名时直接使用原图地址
				thumb = url;
			} else {
				String bigPath = url.substring(0, postionX);
				String smallePath = url.substring(postionX, url.length());
				thumb = bigPath + "_thumb" + smallePath;
			}
		}
		return thumb;
	}
}
