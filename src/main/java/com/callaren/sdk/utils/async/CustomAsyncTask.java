/*
 * Runs an AsyncTaskRun callback on the background thread and passes its result to an
 * AsyncTaskResult callback on completion. Either callback may be null, and a null callback is
 * skipped.
 */
package com.callaren.sdk.utils.async;

import android.os.AsyncTask;

public class CustomAsyncTask<P, R> extends AsyncTask<P, Void, R> {

	private AsyncTaskRun<P, R> _taskRun;

	private AsyncTaskResult<R> _taskResult;

	public CustomAsyncTask(AsyncTaskRun<P, R> taskRun,
			AsyncTaskResult<R> taskResult) {
		_taskRun = taskRun;
		_taskResult = taskResult;
	}

	@Override
	protected R doInBackground(P[] params) {
		if (_taskRun == null) {
			// With no run callback the task yields null, and that null still goes to
			// onPostExecute.
			return null;
		} else {
			return _taskRun.doInBackground(params);
		}

	}

	@Override
	protected void onPostExecute(R result) {
		if (_taskResult == null)
			return;
		_taskResult.onPostExecute(result);
	}

}
