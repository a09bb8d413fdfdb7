/*
 * createFile creates the missing directories and an empty file, and returns the File even when
 * creation fails. Callers should check that the file exists.
 */
package com.telnorix.risk.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

	/** 在目录下创建文件（目录不存在时一并创建），返回该文件 */
	public static File createFile(String dirPath, String fileName) {
		File dir = new File(dirPath);
		dir.mkdirs();
		File file = new File(dir, fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
