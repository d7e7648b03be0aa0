/*
 * Work that runs off the main thread and returns the result.
 */
package com.callaren.sdk.utils.async;

/**
 * CustomAsyncTask 的后台部分
 */
public interface AsyncTaskRun<P, R> {

	R doInBackground(P[] params);
}
