/*
 * Static front for one shared Logger created when this class loads: each level method takes either
 * a tag string or an object whose class name becomes the tag, then forwards to that logger.
 * Warnings are routed through w(String, String), which splits text longer than 1000 characters
 * into 1000-character pieces first. printRequestXml feeds a multi-line XML string through that
 * warning path one line at a time, and only when Config.IS_LOG_OUT is set.
 */
package com.dorvatix.growupkids.utils.log;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 分别调用系统中的不同的方法执行日志的输出

 */
public class LogUtil {
    /**
     * Built once on class load, so the Logger constructor runs then and all calls here share its
     * file and background thread.
     */
    private static final Logger logger = new Logger();

    public static void i(String TAG, String STRING) {
        logger.i(TAG, STRING);
    }

    public static void i(Object who, String STRING) {
        String TAG = getTag(who);
        i(TAG, STRING);
    }

    public static void d(String TAG, String STRING) {
        logger.d(TAG, STRING);
    }

    public static void d(Object who, String STRING) {
        String TAG = getTag(who);
        d(TAG, STRING);
    }

    public static void w(Object obj, String STRING) {
        String TAG = getTag(obj);
        w(TAG, STRING);
    }

    public static void e(String TAG, String STRING) {
        logger.e(TAG, STRING);
    }

    public static void e(Object obj, String STRING) {
        String TAG = getTag(obj);
        e(TAG, STRING);
    }

    /**
     * obj must be non-null. getSimpleName is empty for anonymous classes, so the fallback takes
     * the last dotted segment and cuts at the first '$', e.g. "a.b.Outer$1" gives "Outer$1" and
     * then "Outer".
     */
    private static String getTag(Object obj) {
        String TAG = obj.getClass().getSimpleName();
        if (StringUtil.isEmpty(TAG)) {
            String[] strings = obj.getClass().getName().split("\\.");
            String complex = strings[strings.length - 1];
            TAG = complex.split("\\$")[0];
        }
        return TAG;
    }

    public static void printRequestXml(String strXml) {
        if(Config.IS_LOG_OUT){
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new StringReader(strXml));
                String line;
                while ((line = reader.readLine()) != null) {
                    // The first argument is a String, so the String overload is chosen and the tag
                    // is this literal, not a class name.
                    w("request xml:", "request xml:" + line);
                }
            } catch (IOException ex) {
                e("LOG_TAG", ex.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
        }
    }

    public static void w(String TAG, String STRING) {
        // Longer text is logged in slices: for length 2500, k runs 0 to 2, giving [0,1000),
        // [1000,2000) and [2000,2500).
        if(STRING.length() <= 1000){
            logger.w(TAG, STRING);
        }else{
            int MAX_LOG_SIZE = 1000;
            for(int k = 0; k <= (STRING.length() / MAX_LOG_SIZE); k++){
                int start = k * MAX_LOG_SIZE;
                int end = ((k + 1) * MAX_LOG_SIZE) > STRING.length() ? STRING.length() : ((k + 1) * MAX_LOG_SIZE);
                String logPart = STRING.substring(start, end);
                logger.w(TAG, logPart);
            }
        }
    }
}
