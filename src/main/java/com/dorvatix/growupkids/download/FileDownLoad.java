/*
 * Keeps one shared registry of download tasks, each keyed by an id from
 * StringUtil.getRandomNumbers(5), and drives DownLoadService through "start" and "cancel" intents.
 * enqueue checks the URL, works out the file name and the local path under FileUtil.CLIENT_ROOT,
 * and stores the task. executeDownload then starts it. executeDownload relies on the Context saved
 * by an earlier enqueue, so enqueue must run first. The service and the UI find each other through
 * this singleton: a task's finished flag tells whether it is running, and observers are looked up
 * by the same file id.
 */
package com.dorvatix.growupkids.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.utils.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileDownLoad {

	/**
	 * The holder class is loaded only on the first getInstance call, so the JVM builds INSTANCE
	 * lazily and exactly once, with no explicit locking.
	 */
	private static class FileDownLoadHolder {
		static final FileDownLoad INSTANCE = new FileDownLoad();
	}
	
	public static FileDownLoad getInstance() {
		return FileDownLoadHolder.INSTANCE;
	}
	
	/**
	 * Set by the most recent enqueue call. executeDownload and delete build their service intents
	 * from it, and delete sends nothing while it is still null.
	 */
	private Context context;
	
	/**
	 * Task id to task info. Entries stay here after delete; only deleteAll and init remove them.
	 */
	private Map<String, FileDownInfo> filesMap = new HashMap<String, FileDownInfo>();
	
	/**
	 * One observer per file id; registering again for the same id replaces the earlier observer.
	 */
	private static Map<String, DownLoadObserver> downLoadObservers = new HashMap<String, DownLoadObserver>();
	
	/**
	 * Clears both maps but keeps the saved context.
	 */
	public void init() {
		filesMap.clear();
		downLoadObservers.clear();
	}
	
	/**
	 * 返回改fileid对应下载文件的在本地存放的绝对路径
	 * @param fileid
	 * @return
	 */
	public String getFilepath(String fileid) {
		// An unknown id yields "" rather than null; getFilename and getUrl follow the same rule.
		return filesMap.get(fileid) == null ? "" : filesMap.get(fileid).filepath;
	}
	
	/**
	 * 返回改fileid对应下载文件的在本地存放的文件名(带扩展名，无路径)
	 * @param fileid
	 * @return
	 */
	public String getFilename(String fileid) {
		return filesMap.get(fileid) == null ? "" : filesMap.get(fileid).filename;
	}
	
	/** 获取文件信息 */
	public FileDownInfo getFileDownInfo(String fileid) {
		return filesMap != null ? filesMap.get(fileid) : null;
	}
	
	/** 该fileid对应的下载任务是否正在进行 */
	public boolean query(String fileid) {
		// True only for a known task whose finished flag is false, which executeDownload sets and
		// updateStatus(id, true) or delete clears.
		return filesMap.get(fileid) != null && filesMap.get(fileid).finished == false ? true : false;
	}
	
	/**
	 * 返回改fileid对应的下载url
	 * @param fileid
	 * @return
	 */
	public String getUrl(String fileid) {
		return filesMap.get(fileid) == null ? "" : filesMap.get(fileid).url;
	}
	
	/**
	 * 更新下载任务的状态
	 * @param fileid
	 * @param finished
	 */
	public void updateStatus(String fileid, boolean finished) {
		// Unknown ids are ignored.
		if(filesMap.get(fileid) != null)
			filesMap.get(fileid).finished = finished;
	}
	
	/**
	 * 删除改task对应的下载任务
	 * @param fileid
	 */
	public void delete(String fileid) {
		// Ids that StringUtil.isEmpty rejects are ignored. Otherwise the task is marked finished
		// and its observer dropped before the cancel intent goes out, but the map entry is kept.
		if(!StringUtil.isEmpty(fileid)) {
			updateStatus(fileid, true);
			unregisterObserver(fileid);
			if (context != null) {
				Intent it = new Intent(context, DownLoadService.class);
				it.putExtra("fileid", fileid);
				it.setAction("cancel");
				context.startService(it);
			}
		}
	}
	
	/**
	 * 删除全部下载任务
	 */
	public void deleteAll() {
		// Removing through the iterator avoids ConcurrentModificationException; delete itself only
		// changes the observer map and the finished flag, not filesMap.
		Iterator<Map.Entry<String, FileDownInfo>> it = filesMap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, FileDownInfo> pairs = it.next();
			delete(pairs.getKey());
			it.remove();
		}
	}
	
	public void registerObserver(String fileid, DownLoadObserver downLoadObserver) {
		FileDownLoad.downLoadObservers.put(fileid, downLoadObserver);
	}
	
	public void unregisterObserver(String fileid) {
		FileDownLoad.downLoadObservers.remove(fileid);
	}

	public DownLoadObserver getObserver(String fileid) {
		return FileDownLoad.downLoadObservers.get(fileid);
	}
	
	
	/**
	 * 接受一个下载url，加入下载队列，并返回下载id号。
	 * @param context
	 * @param downInfo
	 * @return
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public String enqueue(Context context, FileDownInfo downInfo) {
		this.context = context;
		String urlString = downInfo.url;
		if(urlString == null) {
			throw new NullPointerException("urlString is null");
		}

		// Only http and https pass; a URL with no scheme, such as "host/a.apk", has a null scheme
		// and throws.
		Uri mUri = Uri.parse(urlString);
		String scheme = mUri.getScheme();
		if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
			throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + urlString);
		}

		// 生成下载id并从url中解析文件名
		String fileid = StringUtil.getRandomNumbers(5);
		if(urlString.indexOf("=") > 0)
			downInfo.filename = urlString.split("=")[urlString.split("=").length - 1];
		else
			downInfo.filename = urlString.split("/")[urlString.split("/").length - 1];

		File fileDir = new File(FileUtil.CLIENT_ROOT);


		// The root directory is created on demand; the result of mkdirs is not checked.
		if (!fileDir.exists())
			fileDir.mkdirs();


		// 本地保存路径
		downInfo.filepath = FileUtil.CLIENT_ROOT + "/"+ downInfo.filename;
		filesMap.put(fileid, downInfo);
		
		return fileid;
	}
	
	/**
	 * 开启任务下载
	 * @param fileid
	 */
	public void executeDownload(String fileid) {
		Intent it = new Intent(this.context, DownLoadService.class);
		it.putExtra("fileid", fileid);
		it.setAction("start");
		this.context.startService(it);
		updateStatus(fileid, false);
	}
	
	public static class FileDownInfo {
		public String url;			// 下载链接
		public String filename;		// 文件名称(无路径，带扩展名)
		public String filepath;		// 绝对路径
		/**
		 * Defaults to true, so a task that is queued but not yet started reads as not running in
		 * query.
		 */
		public boolean finished = true;		// 是否下载完成
		public boolean notificationVisibility = false;		// 是否在通知栏显示
		public int notifyIcon = 0;
        public String notifyText = "";     // 通知栏notification文字
	}
	
}
