/*
 * Callback contract for one download: a before hook, progress and pause updates, then finish with
 * a file path or an error message.
 */
package com.callaren.sdk.callback;

public interface DownloadListener {
	/**
	 * 下载进度
	 */
	public void progress(int progress);

	/**
	 * 暂停下载
	 */
	public void pause(int pauseProgress);

	/**
	 * 下载完成
	 */
	public void finish(String filePath);

	/**
	 * 下载前的操作
	 */
	public void before();

	/**
	 * 下载异常
	 */
	public void error(String err_msg);
}
