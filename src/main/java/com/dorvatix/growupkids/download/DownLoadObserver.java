/*
 * Listener that a download reports to with a status code, an error message on failure, and a
 * percentage of progress.
 */
package com.dorvatix.growupkids.download;

/**
 * 下载状态监听：300 下载中(progress为百分比)，200 成功，500 失败，400 已取消
 */
public interface DownLoadObserver {

	void onChange(int status, String errorMsg, int progress);
}
