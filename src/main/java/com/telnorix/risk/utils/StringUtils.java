/*
 * CheckIllegalCharacter scans text against a fixed set of characters, and isMobile matches a
 * compiled mobile pattern. Neither keeps any state.
 */
package com.telnorix.risk.utils;

import java.util.regex.Pattern;

/**
 * Checks of the registration forms.
 */
public class StringUtils {

	/** Characters that names and passwords may not hold: quotes, markup, escapes and the ";" that separates the fields of the login record. */
	private static final String ILLEGAL_CHARACTERS = "'\"<>\\&%;";

	/**
	 * A 1, then a digit from 3 to 9, then nine more digits: 11 digits in all.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Returns "" when the text is clean, otherwise each illegal character it holds, once.
	 */
	public static String CheckIllegalCharacter(String text) {
		StringBuilder found = new StringBuilder();
		for (char c : text.toCharArray()) {
			// The second check keeps each character only once, so "a;b;<" gives ";<".
			if (ILLEGAL_CHARACTERS.indexOf(c) != -1 && found.indexOf(String.valueOf(c)) == -1) {
				found.append(c);
			}
		}
		return found.toString();
	}

	/**
	 * An eleven-digit mainland mobile number.
	 */
	public static boolean isMobile(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}
}
