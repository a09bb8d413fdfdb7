/*
 * compressImage writes a shrunk JPEG next to the source, named by adding ".compress.jpg" to the
 * path, and reuses that name on each call. deleteFile returns false for null or for a delete that
 * fails.
 */
package com.telnorix.risk.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 */
public class ImageUtils {

	/** 按比例缩小图片并压缩为jpg，返回压缩后的临时文件 */
	public static File compressImage(String path) {
		Bitmap bitmap = CommonUtil.imageZoom(path);
		File file = new File(path + ".compress.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}
}
