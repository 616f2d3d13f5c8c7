/*
 * Collects image files (.jpg, .jpeg, .png, judged by name) into ImageObject lists, either from the
 * public DCIM folder or from one task's folder under Config.TAKE_DIR, sorted newest first. It also
 * deletes file trees, copies files and saves bytes. Each public scanner creates a list, lets the
 * recursive scan fill it, then sorts it in place. The stream helpers close their streams through
 * closeQuietly in finally blocks.
 */
package com.dorvatix.growupkids.utils;

import android.content.Context;
import android.os.Environment;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.album.ImageObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {

	/** 日志目录 */
	public static final String LOG_ROOT = Config.BASE_DIR + "/log";
	/** 下载文件（升级包）目录 */
	public static final String CLIENT_ROOT = Config.BASE_DIR + "/download";

	/**
	 * 手机相册（DCIM）中的照片，按拍照时间从新到旧
	 */
	public static List<ImageObject> scanCamera(Context context) {
		List<ImageObject> images = new ArrayList<ImageObject>();
		// The camera scan passes a null task id, so every ImageObject it returns has task_id null.
		scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), null, images);
		return sortByDate(images);
	}

	/**
	 * 该任务拍的照片：TAKE_DIR/任务id
	 */
	public static List<ImageObject> scanTaskCamera(Context context, String taskId) {
		List<ImageObject> images = new ArrayList<ImageObject>();
		scan(new File(Config.TAKE_DIR, String.valueOf(taskId)), taskId, images);
		return sortByDate(images);
	}

	/**
	 * 该任务是否有拍过的照片
	 */
	public static boolean isTakePic(String taskId) {
		// Only the folder's direct entries are checked, not subfolders as in scan. A missing
		// folder makes list() return null, which yields false.
		String[] names = new File(Config.TAKE_DIR, String.valueOf(taskId)).list();
		if (names != null) {
			for (String name : names) {
				if (isImage(name)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void scan(File dir, String taskId, List<ImageObject> images) {
		// listFiles returns null for a missing path or a non-directory, so such a dir adds
		// nothing.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Depth first: images in subfolders are added as they are met, and directoryName
				// is always the name of the immediate parent folder.
				scan(file, taskId, images);
			} else if (isImage(file.getName())) {
				ImageObject io = new ImageObject();
				io.name = file.getName();
				io.setPath(file.getAbsolutePath());
				io.directoryName = dir.getName();
				// dateTaken is the file's last-modified time, which is also the sort key in
				// sortByDate.
				io.dateTaken = file.lastModified();
				io.size = file.length();
				io.localid = file.getAbsolutePath();
				io.task_id = taskId;
				images.add(io);
			}
		}
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase();
		// The suffix test ignores case, so "A.JPG" counts.
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
	}

	private static List<ImageObject> sortByDate(List<ImageObject> images) {
		Collections.sort(images, new Comparator<ImageObject>() {
			@Override
			public int compare(ImageObject a, ImageObject b) {
				// b before a gives descending order: a file modified at 2000 ms comes before one
				// modified at 1000 ms.
				return Long.compare(b.dateTaken, a.dateTaken);
			}
		});
		return images;
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because a directory is removed only when empty. For a plain file
		// listFiles returns null and the loop is skipped.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * 把文件复制到目录下，文件名不变
	 */
	public static void copyFile(File src, File destDir) {
		destDir.mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// A file of the same name already in destDir is overwritten.
			out = new FileOutputStream(new File(destDir, src.getName()));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static void saveFile(byte[] data, String path) {
		File file = new File(path);
		// Missing parent folders are created first; an existing file at path is replaced.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
