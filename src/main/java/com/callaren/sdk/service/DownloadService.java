/*
 * Bound service that downloads an update APK through UpdateAPKTask and reports progress,
 * completion and errors back to the dialog that bound it. initService must run before start. A new
 * start pauses the current task and replaces it, and listeners of a replaced task are ignored, so
 * only the current task reaches the dialog. A finished URL is remembered, so starting it again
 * hands the existing file to the dialog instead of downloading it again.
 */
package com.callaren.sdk.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.callaren.sdk.callback.DownloadListener;
import com.callaren.sdk.dialog.MrUpdateAPKDialog;
import com.callaren.sdk.model.forceupdate.UpdateAPKTask;
import com.callaren.sdk.utils.MrLogger;

import java.io.File;

/**
 * 强制更新时下载 apk 的服务（由 MrUpdateAPKDialog 绑定）
 * 下载交给 UpdateAPKTask：按已下载的文件长度用 Range 断点续传，进度、完成和出错回到弹窗
 */
public class DownloadService extends Service {

    /**
     * One binder for every client; getService returns this same service.
     */
    private final ServiceBinder mBinder = new ServiceBinder();

    /**
     * Used only to reach the main thread in showMes.
     */
    private Activity mAct;
    private MrUpdateAPKDialog mDialog;
    private File mDownloadDir;

    /**
     * 当前（或最近一次）的下载任务
     */
    private UpdateAPKTask mTask;

    /**
     * 本次已下载完成的地址和文件：再次 start 同一地址时直接交给弹窗安装
     */
    private String mFinishedUrl;
    private String mFinishedPath;

    public class ServiceBinder extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }

        /**
         * 开始或继续下载
         */
        public void start(String url) {
            startDownload(url);
        }

        /**
         * 暂停下载；没有下载在进行时什么也不做
         */
        public void pause() {
            pauseDownload();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * 绑定成功后由弹窗调用，告诉服务回调给谁、下载到哪个目录
     */
    public void initService(Activity act, MrUpdateAPKDialog dialog, File downloadDir) {
        this.mAct = act;
        this.mDialog = dialog;
        this.mDownloadDir = downloadDir;
    }

    private void startDownload(final String url) {
        // Without initService there is no dialog to report to, so nothing starts.
        if (mDialog == null) {
            MrLogger.e("DownloadService start before initService");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            showMes("下载地址错误");
            return;
        }
        // The order of the checks matters: mFinishedPath is null until a download finishes, and
        // url.equals(null) is false, so new File never gets null. A deleted file falls through to
        // a fresh download.
        if (url.equals(mFinishedUrl) && new File(mFinishedPath).isFile()) {
            MrLogger.d("DownloadService already finished: " + mFinishedPath);
            mDialog.onTaskFinish(mFinishedPath);
            return;
        }
        // The directory is created when missing. A failed mkdirs stops the start with a message.
        if (mDownloadDir == null || (!mDownloadDir.exists() && !mDownloadDir.mkdirs())) {
            showMes("存储空间不可用，无法下载更新");
            return;
        }
        // A task still reading stops at its next block; the new one runs after it on the serial
        // executor and resumes from the length the old one left on disk.
        pauseDownload();
        ServiceDownloadListener listener = new ServiceDownloadListener(url);
        mTask = new UpdateAPKTask(listener, mDownloadDir);
        // Set before execute, so the first callback can already compare its task with mTask.
        listener.task = mTask;
        MrLogger.d("DownloadService start " + url);
        mTask.execute(url);
    }

    private void pauseDownload() {
        if (mTask != null) {
            // Only sets the flag; the task itself checks it and stops.
            mTask.isPause = true;
        }
    }

    /**
     * 可在任意线程调用，在主线程提示
     */
    private void showMes(final String mes) {
        // Read once into a local, so onDestroy clearing mAct between the check and the call cannot
        // cause a null dereference.
        Activity act = mAct;
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable, because the dialog may be cleared before it
                // runs.
                if (mDialog != null) {
                    mDialog.showMes(mes);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the task first. With the references cleared, later callbacks find no dialog and do
        // nothing.
        pauseDownload();
        mDialog = null;
        mAct = null;
        super.onDestroy();
    }

    /**
     * progress/finish run on the main thread (AsyncTask), pause is reported from the download
     * thread. Only the current task reaches the dialog: a replaced task that still ends is ignored.
     */
    private class ServiceDownloadListener implements DownloadListener {

        private final String url;
        private UpdateAPKTask task;

        ServiceDownloadListener(String url) {
            this.url = url;
        }

        @Override
        public void before() {
            MrLogger.d("DownloadService download begins: " + url);
        }

        @Override
        public void progress(int progress) {
            // Progress from a replaced task is dropped.
            if (task == mTask && mDialog != null) {
                mDialog.updateProgressbar(progress);
            }
        }

        @Override
        public void pause(int pauseProgress) {
            // Only logged; the dialog is not told.
            MrLogger.d("DownloadService paused at " + pauseProgress + "%");
        }

        @Override
        public void finish(String filePath) {
            MrLogger.d("DownloadService finished: " + filePath);
            if (task != mTask) {
                return;
            }
            // Recorded even when the dialog is gone, so a later start with the same URL reuses the
            // file.
            mFinishedUrl = url;
            mFinishedPath = filePath;
            if (mDialog != null) {
                mDialog.onTaskFinish(filePath);
            }
        }

        @Override
        public void error(String err_msg) {
            // Not filtered by task: an error from any task is shown.
            showMes(err_msg);
        }
    }
}
