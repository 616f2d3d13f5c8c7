/*
 * Date formatting helpers using the Chinese locale. getCurrent builds a fresh formatter per call,
 * while FORMAT_DATE is one shared instance. getCurrentTime gives year-month-day plus 24-hour time
 * with seconds.
 */
package com.dorvatix.growupkids.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** 按天分组的日期格式 */
	public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public static String getCurrent(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	public static String getCurrentTime() {
		return getCurrent("yyyy-MM-dd HH:mm:ss");
	}
}
