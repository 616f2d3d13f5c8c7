/*
 * Sends each log entry to Android's logcat and also, asynchronously, appends it to a text file.
 * The constructor creates the log directory, starts a dedicated HandlerThread and names the file
 * after the creation time, so every Logger instance writes its own file. Each level method checks
 * Config.IS_LOG_OUT, logs to Log, then writeLog formats a line with time, level letter and tag and
 * posts it to the handler. LogHandler runs on the background looper and appends messages one by
 * one in the order they were posted, so callers never wait on file I/O.
 */
package com.dorvatix.growupkids.utils.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.utils.DateUtil;
import com.dorvatix.growupkids.utils.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 定义系统调用的日志方法
 * 1.按级别输出日志
 * 2.日志同时输出到控制台和日志文件
 */

public class Logger {
    private Handler handler;
    private final static String LOG_TAG = "Logger";

    public Logger() {
        File root = new File(FileUtil.LOG_ROOT);
        if (!root.exists()) {
            root.mkdirs();
        }
        HandlerThread logThread = new HandlerThread(LOG_TAG);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        logThread.start();
        Looper looper = logThread.getLooper();
        File file = new File(root, DateUtil.getCurrent("yyyy-MM-dd-HH-mm-ss")
                + ".txt");
        handler = new LogHandler(looper, file);
    }

    private void writeLog(String TAG, String level, String STRING) {
        Message message = new Message();
        // The whole formatted line is built on the caller's thread so its timestamp is the time of
        // the call, not of the write.
        message.obj = DateUtil.getCurrentTime() + ":  " + level + "/" + TAG + ":  " + STRING;
        handler.sendMessage(message);
    }

    public void i(String TAG, String STRING) {
        if (Config.IS_LOG_OUT) {
            Log.i(TAG, STRING);
            writeLog(TAG, "I", STRING);
        }
    }

    public void d(String TAG, String STRING) {
        if (Config.IS_LOG_OUT) {
            Log.d(TAG, STRING);
            writeLog(TAG, "D", STRING);
        }
    }

    public void w(String TAG, String STRING) {
        if (Config.IS_LOG_OUT) {
            Log.w(TAG, STRING);
            writeLog(TAG, "W", STRING);
        }
    }

    public void e(String TAG, String STRING) {
        if (Config.IS_LOG_OUT) {
            Log.e(TAG, STRING);
            writeLog(TAG, "E", STRING);
        }
    }

    static class LogHandler extends Handler {
        private File file;

        public LogHandler(Looper looper, File file) {
            super(looper);
            this.file = file;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no file, messages are consumed and dropped.
            if (null != file) {
                String temp = msg.obj.toString();
                BufferedWriter bufferedWriter = null;
                try {
                    // Opened in append mode for each message, so earlier lines survive and no
                    // writer is held between messages.
                    bufferedWriter = new BufferedWriter(new FileWriter(file, true), 1024);
                    bufferedWriter.write(temp);
                    bufferedWriter.newLine();
                } catch (IOException e) {
                    Log.e(LOG_TAG, e.toString());
                } finally {
                    FileUtil.closeQuietly(bufferedWriter);
                }
            }
        }
    }
}
