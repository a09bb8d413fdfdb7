/*
 * Converts the timetable's weekday and lesson labels to and from digit strings through CHINESE,
 * where each character's index is its digit; label-to-digit methods cut out one character and look
 * up its index.
 */
package com.telnorix.risk.utils;

import java.util.Arrays;

/**
 * 课程表的星期、节次与数字之间的转换
 */
public class WeekUtils {
	/** 上午或下午最多的课程节数 */
	public static final int NUMBER = 4;

	/**
	 * Index equals value, so only 零 to 十 (0 to 10) can be converted either way.
	 */
	private static final String[] CHINESE = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** "周一" → "1" */
	public static String week_dayNameToDiagital(String dayName) {
		// Only the last character is used, so "周一" gives "1"; a character not in CHINESE gives
		// "-1".
		return chineseToDiagital(dayName.substring(dayName.length() - 1));
	}

	/** "1" → "一" */
	public static String week_DiagitalToChinese(String diagital) {
		// Accepts 0 to 10 after trimming; a larger number falls outside CHINESE and throws.
		return CHINESE[Integer.parseInt(diagital.trim())];
	}

	/** "第一节" → "1" */
	public static String week_NobeNumberToDiagital(String nobeNumber) {
		// Drops the first and last characters, so "第十节" gives "10"; a two-character number in the
		// middle is not found and gives "-1".
		return chineseToDiagital(nobeNumber.substring(1, nobeNumber.length() - 1));
	}

	private static String chineseToDiagital(String chinese) {
		return String.valueOf(Arrays.asList(CHINESE).indexOf(chinese));
	}
}
