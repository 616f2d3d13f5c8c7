/*
 * Provides blank, mobile-number and e-mail checks and builds random digit strings.
 */
package com.dorvatix.growupkids.utils;

import java.util.Random;
import java.util.regex.Pattern;

public class StringUtil {

	/** 11位手机号，1开头 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Random RANDOM = new Random();

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, so " " is empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isMobileNO(String mobile) {
		// Example: "13812345678" matches; "12812345678" fails on its second digit.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 指定位数的随机数字串
	 */
	public static String getRandomNumbers(int length) {
		// Each digit is drawn separately, so leading zeros occur; a length of 0 or less gives an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
