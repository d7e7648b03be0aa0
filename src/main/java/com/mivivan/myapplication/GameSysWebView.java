/*
 * Runs a game page in a WebView, exposes a JSBridge to its scripts, and serves the game's
 * resources itself instead of always going to the network. Every constructor creates the bridge
 * and then applies the settings and clients, so the bridge exists before any page loads. Each
 * resource request goes through shouldInterceptRequest, which picks a cached file in storage, a
 * bundled asset, or a queued background download through WebViewUrlProtocol. Returning null lets
 * the WebView fetch that URL itself. Version keys kept through GameUtils (gameVer, dataVer,
 * proto2Ver) decide whether cached main.js and data.ss files are reused or their folders are
 * deleted. A failed load of the index page shows a dialog that either reloads the page or exits.
 */
package com.mivivan.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;
import com.brirobex.csjs1.R;

import java.io.File;
import java.io.InputStream;

public class GameSysWebView extends WebView implements IGameWebView {
    /**
     * Created by initSysWebView in every constructor and registered with the page under the name
     * "native".
     */
    public JSBridge jsBridge;
    private Handler mHandler;
    private Context mContext;

    public GameSysWebView(Context context) {
        super(context);
        jsBridge = null;
        mHandler = null;
        mContext = context;
        initSysWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        jsBridge = null;
        mHandler = null;
        mContext = context;
        initSysWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        jsBridge = null;
        mHandler = null;
        mContext = context;
        initSysWebView(context);
    }

    @Override
    public void setHandler(Handler handler) {
        // The handler is stored only when the bridge exists, which the constructors ensure once
        // construction finishes.
        if(jsBridge != null) {
            mHandler = handler;
            jsBridge.setHandler(handler);
        }
    }

    @Override
    public Handler getHandler() {
        // Returns the bridge's handler rather than the one View keeps for itself.
        return jsBridge.getHandler();
    }
    public GameSysWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        jsBridge = null;
        mHandler = null;
        mContext = context;
        initSysWebView(context);
    }

    private void initSysWebView(Context context) {
        // The bridge must be created before initSettings, because addJavascriptInterface registers
        // this exact instance.
        jsBridge = new JSBridge(context);
        initSettings();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initSettings() {
        this.getSettings().setDisplayZoomControls(true);
        this.getSettings().setBlockNetworkImage( false );
        this.getSettings().setLoadsImagesAutomatically(true);
        this.getSettings().setDefaultTextEncodingName("utf-8");
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.getSettings().setSupportZoom(false);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setAllowContentAccess(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setSupportMultipleWindows(false);
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)){
            getSettings().setMixedContentMode(getSettings().getMixedContentMode());
        }
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setGeolocationEnabled(true);
        this.getSettings().setLoadWithOverviewMode(true);
        // Remote debugging of the page's contents follows the Gloable.debug flag.
        setWebContentsDebuggingEnabled(Gloable.debug);
        this.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        this.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The WebView's own HTTP cache is bypassed, so reuse of files depends on the storage cache
        // handled in shouldInterceptRequest.
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        this.getSettings().setAllowFileAccessFromFileURLs(false);
        // Page scripts reach the bridge through the global name "native".
        this.addJavascriptInterface(jsBridge, "native");
        this.getSettings().setJavaScriptEnabled(true);

        this.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The request-based overload carries a URL only from API 23 on. Only failures
                // whose URL matches the game index page open the dialog, so a failed sub-resource
                // never does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isIndexRequset(request.getUrl().toString())) {
                        GameUtils.log("onReceivedError : retry to load index.html ");
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String tip = mContext.getResources().getString(R.string.game_load_fail);
                                showReconnectTip(mContext, tip);
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Covers responses that arrive with an HTTP error status, again only for the
                    // index page.
                    if(isIndexRequset(request.getUrl().toString())) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GameUtils.log("onReceivedHttpError : retry to load index.html ");
                                String tip = mContext.getResources().getString(R.string.game_load_fail);
                                showReconnectTip(mContext, tip);
                            }
                        });
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                /*若url中包含data.ss字符串，则按protoVer判断缓存版本*/
                if(url.contains("data.ss")) {
                    // A data.ss URL without the current protoVer string goes through the proto2Ver
                    // cache below. One that contains it first has stale folders pruned by
                    // handleOld2DataFile and then takes the general path.
                    if(url.contains(Gloable.appinfo.get("protoVer")) == false) {
                        String protoPath = WebViewUrlProtocol.getCodeAndData(url);
                        String cachePath = WebViewUrlProtocol.getCachePath(protoPath);
                        File dataSSFile = new File(cachePath);
                        // With no cached copy, the parent folder is created and a download is
                        // queued. Returning null lets the WebView load this request from the
                        // network meanwhile.
                        if (dataSSFile.exists() == false) {
                            mkDir(cachePath);
                            WebViewUrlProtocol.addAsyncTask(url, cachePath);
                            return null;
                        }

                        /*读取文件*/
                        InputStream dataSSInputStream = null;
                        String mimeType = WebViewUrlProtocol.getMIMEType(url);
                        String oldPath = GameUtils.getCodeAndData(mContext, "proto2Ver");
                        // The cached file is served only when the stored proto2Ver value equals
                        // this URL's code-and-data path. Any other value means the cache holds a
                        // different version.
                        if (oldPath.equals(WebViewUrlProtocol.getCodeAndData(url))) {
                            dataSSInputStream = WebViewUrlProtocol.getInputStreamFromStorage(cachePath);
                            return new WebResourceResponse(mimeType, "utf-8", dataSSInputStream);
                        }
                        else
                        {
                            /*删除旧版本文件夹*/
                            if(oldPath != null && !oldPath.isEmpty()) {
                                File oldDataSSFile = new File(WebViewUrlProtocol.getCachePath(oldPath));
                                if (oldDataSSFile.exists()) {
                                    // The whole folder of the old version is removed, and the key
                                    // is cleared so the removal is not repeated.
                                    WebViewUrlProtocol.deleteDir(oldDataSSFile.getParent());
                                    /*将版本信息提交*/
                                    GameUtils.setCodeAndData(mContext, "proto2Ver", "");
                                }
                            }

                            // After pruning, the new version is downloaded into a fresh folder and
                            // this request falls back to the network.
                            mkDir(cachePath);
                            WebViewUrlProtocol.addAsyncTask(url, cachePath);
                            return null;
                        }

                    }
                    else
                    {
                        handleOld2DataFile();
                    }
                }
                String filePath = WebViewUrlProtocol.urlStr2FilePath(url);
                // isResFile decides the source: 3 skips interception entirely. 2 uses a cached
                // file whenever one exists. 1 uses it only when handleCodeAndData confirms the
                // version. Any other value goes straight to the assets.
                int isRes = WebViewUrlProtocol.isResFile(filePath);
                if(isRes == 3) {
                    return null;
                }
                boolean isDownload = true;
                String cachePath = null;
                if(filePath != null) {
                    // cachePath stays null when the URL gives no file path.
                    cachePath = WebViewUrlProtocol.getCachePath(filePath);
                }

                InputStream is = null;

                /*isRes为2时，沙箱中存在该文件则直接读取*/
                if(filePath != null && isRes == 2) {
                    /*判断沙箱是否存在该文件*/
                    File cacheFile = new File(cachePath);
                    if(cacheFile.exists() == true) {
                        is = WebViewUrlProtocol.getInputStreamFromStorage(cachePath);
                    }

                }

                /*isRes为1时，沙箱中存在该文件且版本一致才读取*/
                else if(filePath != null && isRes == 1) {
                    /*判断沙箱是否存在该文件*/
                    File cacheFile = new File(cachePath);
                    if(cacheFile.exists() == true) {

                        // handleCodeAndData returns 0 only when the stored version key equals this
                        // file path, so a stale cached file is ignored.
                        if(0 == handleCodeAndData(mContext, url, filePath)) {
                            is = WebViewUrlProtocol.getInputStreamFromStorage(cachePath);
                        }
                    }

                }


                /*若沙箱无该文件，去asset获取文件*/
                if(is == null) {
                    AssetManager am = mContext.getAssets();
                    try {
                        // main.js and data.ss are opened from the asset root and every other file
                        // under res/, so "x/y.png" is looked up as "res/x/y.png".
                        if(filePath.contains("main.js") || filePath.contains("data.ss")) {
                            is = am.open(filePath);
                        }
                        else {
                            is = am.open("res/" + filePath);
                        }
                        /*若读取成功，说明是asset资源文件*/
                        if (is != null) {
                            // A file found in the assets needs no download.
                            isDownload = false;
                        }
                    } catch (Exception e) {
                        /*若读取失败，说明沙箱和asset都没有，需要下载*/
                        if (is != null) {
                            // When open throws, the assignment never happens and is stays null, so
                            // isDownload stays true and the file is downloaded.
                            isDownload = false;
                        }
                    }
                }
                if(is != null) {
                    // The MIME type comes from the URL, and the stream is always labelled utf-8.
                    String mimeType = WebViewUrlProtocol.getMIMEType(url);
                    return new WebResourceResponse(mimeType,"utf-8", is);
                }
                else if(isDownload) {
                    /*若沙箱和asset都没有url对应的资源文件，需要下载新增*/
                    mkDir(cachePath);
                    // The file is fetched into storage for later requests, while this one is
                    // loaded by the WebView from the network.
                    WebViewUrlProtocol.addAsyncTask(url, cachePath);
                    return null;
                }
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有游戏自身的页面在本视图（带 native 接口）中加载，其他地址交给系统
                if (GameUtils.isGameOrigin(url)) {
                    // Only game pages load in this view, where the "native" bridge is available.
                    // Returning true marks every navigation as handled here or outside.
                    view.loadUrl(url);
                } else {
                    GameUtils.openOutside(mContext, url);
                }
                return true;
            }
        });
        // Page progress updates are received and ignored.
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /*根据main.js和data.ss每个文件的Code和Data编号规则来判断文件是否需要更新*/
    public int handleCodeAndData(Context context, String url, String fileName) {
        /*判断正在处理的文件是否是main.js*/
        if(fileName.contains("main.js")) {
            // Returns 0 when the cached file may be used and 1 when it must be fetched. An empty
            // or missing key gives 1, which also covers the first run.
            String oldPath = GameUtils.getCodeAndData(context, "gameVer");
            if(oldPath == null || oldPath.isEmpty()) {
                return 1;
            }
            /*沙箱中没有新版本文件，需要进行新增*/
            if (!fileName.equals(oldPath)) {
                /*新增前删除旧版本文件夹*/
                File oldCodeFile = new File(WebViewUrlProtocol.getCachePath(oldPath));
                if (oldCodeFile != null  && oldCodeFile.exists() == true) {
                    // A stored version that differs from this file and still exists on disk has
                    // its parent folder deleted and its key cleared. If that old file is already
                    // gone, the method falls through to the final return 1.
                    WebViewUrlProtocol.deleteDir(oldCodeFile.getParent());
                    /*将版本信息提交*/
                    GameUtils.setCodeAndData(context, "gameVer", "");
                    return 1;
                }

            }
            /*沙箱中有新版本文件，直接使用*/
            else{
                // The stored key equals this file path, so the cached copy is current.
                return 0;
            }
        }

        /*判断正在处理的文件是否是data.ss*/
        else if(fileName.contains("data.ss")) {
            // Same rules as for main.js, kept under the dataVer key.
            String oldPath = GameUtils.getCodeAndData(context, "dataVer");
            if(oldPath == null || oldPath.isEmpty()) {
                return 1;
            }
            /*沙箱中没有新版本文件，需要进行新增*/
            if (!fileName.equals(oldPath)) {
                /*新增前删除旧版本文件夹*/
                File oldDataSSFile = new File(WebViewUrlProtocol.getCachePath(oldPath));
                if (oldDataSSFile != null && oldDataSSFile.exists() == true) {
                    WebViewUrlProtocol.deleteDir(oldDataSSFile.getParent());
                    /*将版本信息提交*/
                    GameUtils.setCodeAndData(context, "dataVer", "");
                    return 1;
                }

            }
            /*沙箱中有新版本文件，直接使用*/
            else{
                return 0;
            }
        }

        // Files that are neither main.js nor data.ss are never reported as current.
        return 1;
    }

    /*处理旧版本的data.ss文件*/
    public void handleOld2DataFile() {
        // Compares the version held in the stored proto2Ver path with the current protoVer. When
        // diffVersion reports a difference, the old data.ss folder is deleted.
        String protoDataVer = GameUtils.getDataVerByChars(Gloable.appinfo.get("protoVer"));
        String oldPath = GameUtils.getCodeAndData(mContext, "proto2Ver");
        if (oldPath == null || oldPath.isEmpty()) {
            return;
        }
        // With a limit of 3, "x/y/z/w" splits into "x", "y" and "z/w". The version is read from
        // the second part, so a path with fewer than three parts is left alone.
        String[] oldPathParts = oldPath.split("/", 3);
        if(oldPathParts.length <= 2) {
            return;
        }

        String oldDataVer = GameUtils.getDataVerByChars(oldPathParts[1]);
        // Both versions must contain a dot before they are compared. If either lacks one, nothing
        // is deleted.
        if (oldDataVer.contains(".") == false) {
            return;
        }
        if (protoDataVer.contains(".") == false) {
            return;
        }
        boolean diffResult = GameUtils.diffVersion(oldDataVer, protoDataVer);
        /*若diffVersion判定需要更新，则删除旧版本文件夹*/
        if(diffResult) {
            File oldDataSSFile = new File(WebViewUrlProtocol.getCachePath(oldPath));
            if (oldDataSSFile.exists() == true) {
                // The parent folder of the old file is removed and proto2Ver is cleared, so the
                // next data.ss request downloads again.
                WebViewUrlProtocol.deleteDir(oldDataSSFile.getParent());
                /*将版本信息提交*/
                GameUtils.setCodeAndData(mContext, "proto2Ver", "");
            }
        }
    }

    public boolean isIndexRequset(String url) {
        // A URL counts as the index request when it contains the configured gameUrl.
        return url.contains(Gloable.appinfo.get("gameUrl"));
    }

    public void showReconnectTip(Context context, String message) {
        // The OK button dismisses the dialog and reloads the current page. The other button
        // dismisses it, finishes the Activity and ends the process.
        ConnectNetTip connectNetTip = new ConnectNetTip(context, message);
        connectNetTip.setYesOnclickListener(new ConnectNetTip.onOkClickListener() {
            @Override
            public void onOKClick() {
                connectNetTip.dismiss();
                reload();
            }
        });
        connectNetTip.setNoOnclickListener(new ConnectNetTip.onNoClickListener() {
            @Override
            public void onNoClick() {
                connectNetTip.dismiss();
                ((Activity) context).finish();
                // Ends the whole process, not only the Activity.
                System.exit(0);
            }
        });
        connectNetTip.show();
    }

    public void mkDir(String filePath) {
        /*文件不存在时创建其父目录*/
        File cacheFile = new File(filePath);
        // Only the missing parent directories are created. The file itself is left for the
        // download task to write.
        if (cacheFile.exists() == false) {
            File cacheFileParent = new File(cacheFile.getParent());
            if (cacheFileParent.exists() == false) {
                cacheFileParent.mkdirs();
            }
        }
    }


    @Override
    public void runJavascript(String js) {
        // The script runs in the page and its returned value is received and ignored. As with any
        // WebView call, this must run on the UI thread.
        evaluateJavascript(js,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        //此处为 js 返回的结果
                    }
                });
    }
}
