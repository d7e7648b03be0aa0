/*
 * Shows a full-screen forced-update prompt that the back key cannot close, built from a
 * ResposeIsForceUpdate response. The constructor first strips the download URL, then inflates the
 * layout and fills in the notice text and a download label showing the file size. Tapping the
 * label or the progress bar hands the response's unmodified URL to whatever app handles
 * ACTION_VIEW. The connectivity receiver, the service binder and the isRunning flag share state:
 * the receiver pauses and resumes the service as the network drops and returns. updateProgressbar,
 * showMes and onTaskFinish are public entry points for the download side, and onTaskFinish
 * installs the finished file.
 */
package com.callaren.sdk.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResposeIsForceUpdate;
import com.callaren.sdk.service.DownloadService;
import com.callaren.sdk.utils.DensityUtil;
import com.callaren.sdk.utils.Installer;
import com.callaren.sdk.utils.NetworkInfoUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.widget.RxProgressBar;

import java.io.File;

/**
 * 下载apk弹窗
 */
public class MrUpdateAPKDialog extends MrBaseDialog implements View.OnClickListener{
    /**
     * Cast from the ResponseData passed in; it supplies the URL, the notice text and the file
     * size.
     */
    private ResposeIsForceUpdate resposeIsForceUpdate;
    /**
     * Set only in onServiceConnected; every start and pause call on it assumes the connection
     * already exists, otherwise it throws NullPointerException.
     */
    private DownloadService.ServiceBinder serviceBinder;
    private DownloadService downloadService;
    /**
     * Download address after parseURL has removed backslashes and any query string; passed only to
     * service starts.
     */
    private String remoteURL;
    private RxProgressBar rxProgressBar;
    private TextView mNotificationTV,mDownOrPauseTV;
    /**
     * Resource ids looked up by name at runtime; zero means not yet resolved.
     */
    private int mNotification_TV_id,mDownOrPause_TV_id,mProgressbar_id,mLayoutId;
    private Activity mAct;
    /**
     * App-specific external downloads directory handed to the service in initService; it can be
     * null when external storage is unavailable.
     */
    private File downloadPath;
    //广播是否是第一次监听回调
    private boolean isFirstRecBroadcast = true;
    //broadcast是否解除注册（未注册时也为 true）
    private boolean isBroadcastUnregist = true;
    //下载service是否在运作
    private int isRunning = -1;

    public MrUpdateAPKDialog(Activity context, ResponseData response) {
        // The full-screen translucent theme leaves init to set a centered 334 x 280 dp size on the
        // window attributes.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mAct = context;
        downloadPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Throws ClassCastException if the response is any other ResponseData subtype.
        this.resposeIsForceUpdate = (ResposeIsForceUpdate) response;
        // parseURL reads resposeIsForceUpdate, so the cast above must come first.
        parseURL();
        init();
    }

    private void registerBroadcast(){
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mAct.registerReceiver(broadcastReceiver,intentFilter);
        isBroadcastUnregist = false;
    }

    private void bindService(){
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                serviceBinder = (DownloadService.ServiceBinder)binder;
                downloadService = serviceBinder.getService();
                downloadService.initService(mAct,MrUpdateAPKDialog.this,downloadPath);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(mAct,DownloadService.class);
        mAct.bindService(intent,connection,Context.BIND_AUTO_CREATE);
    }

    private void parseURL(){
        remoteURL = resposeIsForceUpdate.getUrl().replace("\\","");
        if (remoteURL.contains("?")){
            remoteURL = remoteURL.substring(0,remoteURL.lastIndexOf("?"));
        }
    }

    private void init() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        //指定弹出框的宽度和高度
        params.width = DensityUtil.dip2px(mAct,334);
        params.height = DensityUtil.dip2px(mAct,280);

        // Each id is looked up only while it is still zero; init runs only from the constructor,
        // so each lookup happens once.
        if (mLayoutId == 0){
            mLayoutId = ResourceUtil.getLayoutIdentifier(mAct,"mr_update_apk");
        }
        setContentView(mLayoutId);
        if (mNotification_TV_id == 0){
            mNotification_TV_id = ResourceUtil.getIdIdentifier(mAct,"update_notification_tv");
        }
        mNotificationTV = findViewById(mNotification_TV_id);
        mNotificationTV.setText(resposeIsForceUpdate.getContent());
        if (mProgressbar_id == 0){
            mProgressbar_id = ResourceUtil.getIdIdentifier(mAct,"update_rxprogressbar");
        }
        rxProgressBar = findViewById(mProgressbar_id);
        // The bar starts full, at 100.
        rxProgressBar.setProgress(100);
        rxProgressBar.setOnClickListener(this);
        if (mDownOrPause_TV_id == 0){
            mDownOrPause_TV_id = ResourceUtil.getIdIdentifier(mAct,"update_downOrpause_tv");
        }
        mDownOrPauseTV = findViewById(mDownOrPause_TV_id);
        mDownOrPauseTV.setOnClickListener(this);
        // Shows the raw byte count from the response, so a size of 1048576 gives 下载(1048576B).
        mDownOrPauseTV.setText("下载("+resposeIsForceUpdate.getFileSize()+"B)");
    }

    public void updateProgressbar(int progress){
        rxProgressBar.setProgress(progress);
    }
    /**
     * Pauses the service and records state 2 (finished), which the receiver's branches for 0 and 1
     * never act on. Then it drops the connectivity receiver if it is still registered and passes
     * the file path to Installer.
     */
    public void onTaskFinish(String fullPathName){
        serviceBinder.pause();
        isRunning = 2;
        rxProgressBar.setFinish();
        if (!isBroadcastUnregist){
            mAct.unregisterReceiver(broadcastReceiver);
            isBroadcastUnregist = true;
        }
        Installer.install(mAct, fullPathName);
    }

    /**
     * Left empty so the back key never closes the forced-update dialog.
     */
    @Override
    public void onBackPressed() {
        //强制更新不让点击返回键
    }

    @Override
    public void onClick(View v) {
        if (v != mDownOrPauseTV && v != rxProgressBar){
            if (v == mDownOrPauseTV || v == rxProgressBar){
                if (NetworkInfoUtil.isNetworkActive(mAct)){
                    if (isRunning == 1){
                        serviceBinder.pause();
                        isRunning = -1;
                        rxProgressBar.setStop(true);
                    }else{
                        serviceBinder.start(remoteURL);
                        if (isRunning == 2){
                            return;
                        }
                        isRunning = 1;
                        //点击开始下载，就刷新
                        rxProgressBar.reset();
                    }
                    mDownOrPauseTV.setVisibility(View.GONE);
                }else{
                    ToastUtil.showRawMsg(mAct,"当前没有网络连接，请确保你已经打开网络");
                }
            }
            return;
        }
        //点击下载按钮或进度条，交给浏览器打开下载地址
        String url = resposeIsForceUpdate.getUrl();
        // Taps on the download label or the progress bar end here. The raw response URL, query
        // string and backslashes included, opens in an external app; startActivity throws
        // ActivityNotFoundException if nothing handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        mAct.startActivity(intent);
    }

    public void showMes(String mes){
        ToastUtil.showRawMsg(mAct,mes);
    }
    @Override
    public void dismiss() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // flag makes this method and onTaskFinish unregister at most once.
        if (!isBroadcastUnregist){
            mAct.unregisterReceiver(broadcastReceiver);
            isBroadcastUnregist = true;
        }
        super.dismiss();
    }

    /**
     * isRunning states seen here: 1 downloading, 0 paused because the network dropped, -1 initial,
     * 2 finished.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkInfoUtil.isNetworkActive(context)){
                //第一次回调不处理
                if (isFirstRecBroadcast){
                    isFirstRecBroadcast = false;
                }else{
                    // Only a download paused by a lost network (0) is resumed automatically;
                    // states -1 and 2 are left as they are.
                    if (isRunning == 0){
                        showMes("网络已连接，继续下载");
                        serviceBinder.start(remoteURL);
                        rxProgressBar.setStop(false);
                        isRunning = 1;
                    }else if (isRunning == 1){
                        // The network reappears while the download is running, so the service is
                        // paused and started again with the same URL.
                        serviceBinder.pause();
                        serviceBinder.start(remoteURL);
                    }
                }
            }else{
                // Losing the network while running pauses the service and records 0, so the next
                // connected event resumes it.
                if (isRunning == 1){
                    showMes("当前没有网络连接，请确保你已经打开网络");
                    serviceBinder.pause();
                    rxProgressBar.setStop(true);
                    isRunning = 0;
                }
            }
        }
    };
}
