/*
 * Background download worker driven by start and cancel intents keyed by fileid. Each start looks
 * up the url and target path in FileDownLoad and streams the body to the file on its own thread.
 * Every status change is posted to the main thread, where it updates an optional notification and
 * the observer registered for that fileid. For a finished, failed or cancelled download,
 * FileDownLoad's status is updated before the last report is posted.
 */
package com.dorvatix.growupkids.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载服务："start" 在后台线程下载 fileid 对应的文件，"cancel" 停止它。
 * 状态在主线程通知给 FileDownLoad 中登记的 DownLoadObserver；设了 notificationVisibility 的下载也显示在通知栏。
 */
public class DownLoadService extends Service {

	private static final String CHANNEL_ID = "download";

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Synchronized because intents add ids on the main thread while download threads read them.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onCreate() {
		super.onCreate();
		// Android 8 起通知要有渠道
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String fileid = intent.getStringExtra("fileid");
			if ("start".equals(intent.getAction())) {
				// A fresh start clears any earlier cancel for the same id; otherwise it would stop
				// at its first chunk.
				cancelled.remove(fileid);
				new Thread(new Runnable() {
					@Override
					public void run() {
						download(fileid);
					}
				}).start();
			} else if ("cancel".equals(intent.getAction())) {
				cancelled.add(fileid);
			}
		}
		// Not sticky, so downloads are not restarted if the system kills the service.
		return START_NOT_STICKY;
	}

	private void download(String fileid) {
		FileDownLoad.FileDownInfo info = FileDownLoad.getInstance().getFileDownInfo(fileid);
		if (info == null) {
			return;
		}
		File file = new File(info.filepath);
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("下载失败：" + conn.getResponseCode());
			}
			// getContentLength returns -1 when the server sends no length. In that case progress
			// stays 0 until the final report of 100.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastProgress = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Cancel is checked only after each chunk is read. The partial file is then
				// deleted and status 400 is sent with the last reported progress.
				if (cancelled.contains(fileid)) {
					out.close();
					file.delete();
					finish(fileid, 400, null, lastProgress);
					return;
				}
				out.write(buffer, 0, len);
				done += len;
				// Example: 4096 of 8192 bytes gives 50. Reporting only on a change keeps it to
				// about one post per percent.
				int progress = total > 0 ? (int) (done * 100 / total) : 0;
				if (progress != lastProgress) {
					lastProgress = progress;
					report(fileid, 300, null, progress);
				}
			}
			out.close();
			finish(fileid, 200, null, 100);
		} catch (Exception e) {
			// Any failure, including a reply other than 200, deletes the partial file and reports
			// 500 with the exception message.
			file.delete();
			finish(fileid, 500, e.getMessage(), 0);
		} finally {
			FileUtil.closeQuietly(in);
			FileUtil.closeQuietly(out);
		}
	}

	private void finish(String fileid, int status, String errorMsg, int progress) {
		// updateStatus runs before the report is posted, so FileDownLoad already holds the new
		// flag when the observer runs.
		FileDownLoad.getInstance().updateStatus(fileid, true);
		report(fileid, status, errorMsg, progress);
	}

	private void report(final String fileid, final int status, final String errorMsg, final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showNotification(fileid, status, progress);
				// The observer is looked up when the post runs, so one registered after the
				// download started still gets later updates.
				DownLoadObserver observer = FileDownLoad.getInstance().getObserver(fileid);
				if (observer != null) {
					observer.onChange(status, errorMsg, progress);
				}
			}
		});
	}

	/** 通知栏：下载中显示进度，结束时同一条通知显示完成或失败，取消则去掉 */
	private void showNotification(String fileid, int status, int progress) {
		FileDownLoad.FileDownInfo info = FileDownLoad.getInstance().getFileDownInfo(fileid);
		if (info == null || !info.notificationVisibility) {
			return;
		}
		NotificationManagerCompat manager = NotificationManagerCompat.from(this);
		if (status == 400) {
			// fileid.hashCode() is the notification id, so each update replaces the same
			// notification and a cancel removes it.
			manager.cancel(fileid.hashCode());
			return;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(info.notifyIcon != 0 ? info.notifyIcon : getApplicationInfo().icon)
				.setContentTitle(StringUtil.isEmpty(info.notifyText) ? info.filename : info.notifyText)
				.setOngoing(status == 300);
		// The notification is ongoing only while status is 300, so the final done or failed notice
		// can be swiped away.
		if (status == 300) {
			builder.setProgress(100, progress, false).setContentText(progress + "%");
		} else {
			builder.setContentText(status == 200 ? "下载完成" : "下载失败");
		}
		manager.notify(fileid.hashCode(), builder.build());
	}
}
