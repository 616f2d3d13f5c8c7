/*
 * Checks whether a string may be used as a push tag or alias.
 */
package com.dorvatix.growupkids.utils;

import java.util.regex.Pattern;

public class PushUtils {

	/** Tag为大小写字母，数字，下划线，中文 */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_]+$");

	public static boolean isValidTagAndAlias(String s) {
		// matches() needs the whole string to fit, and the + quantifier rejects the empty string.
		return TAG_ALIAS.matcher(s).matches();
	}
}
