/*
 * Callback that receives the background result on the main thread.
 */
package com.callaren.sdk.utils.async;

/**
 * CustomAsyncTask 的主线程部分
 */
public interface AsyncTaskResult<R> {

	void onPostExecute(R result);
}
