/*
 * Shows the terms page inside the login dialog. initView puts a layout with a web view and a back
 * image into the dialog. startUp asks the presenter for the terms info, and onPresentSuccess loads
 * the returned address into the web view. startUp needs initPresenter to have run, and a success
 * needs initView to have set up the web view. Back returns the dialog to code login.
 */
package com.callaren.sdk.view.login;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.callaren.sdk.dialog.MrLoginDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseTermsData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.present.login.MrTermsPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.view.MrBaseLayout;

public class MrTermsLayout extends MrBaseLayout {

    private MrLoginDialog mR2Dialog;
    private int mLayoutId;
    private int mWebViewId;
    private WebView mWebView;
    private int mBackId;
    private ImageView mBackIv;
    private MrTermsPresent mMrTermsPresent;
    private String mFlag;

    public MrTermsLayout(MrLoginDialog r2Dialog, Activity activity) {
        super(activity);
        mR2Dialog = r2Dialog;
    }

    public void setFlag(String flag){
        mFlag = flag;
    }

    @Override
    protected void initView() {
        // Resource ids are cached; 0 means not yet looked up.
        if(mLayoutId == 0){
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_term");
        }
        mR2Dialog.setContentView(mLayoutId);
        // 获取页面标签
        if(mWebViewId == 0){
            mWebViewId = ResourceUtil.getIdIdentifier(mCtx, "r2_term_content_wv");
        }
        mWebView = (WebView) mR2Dialog.findViewById(mWebViewId);
        if(mBackId == 0){
            mBackId = ResourceUtil.getIdIdentifier(mCtx, "r2_title_back_img");
        }
        mBackIv = (ImageView) mR2Dialog.findViewById(mBackId);
        mBackIv.setOnClickListener(this);
        mWebView.setBackgroundColor(0); // 背景透明
    }

    /**
     * @param type 业务类型
     * @param responseData 返回数据
     */
    @Override
    public void onPresentSuccess(int type, ResponseData responseData) {
        // Throws ClassCastException if the presenter delivers another response type.
        ResponseTermsData termsData = (ResponseTermsData) responseData;
        String url = termsData.getUrl();

        // 隐藏主体时使用固定的条款地址
        if (DataCacheHandler.isHideSubject()) {
            url = "https://ldp.sdkvendor.example/terms/terms_of_service2.html";
        }

        mWebView.loadUrl(url);
    }

    @Override
    public void onPresentError(int type, MrError error) {

    }

    @Override
    public void onClick(View view) {
        if(mBackIv == view) {
            // Back does not close the dialog; it switches it to the code login view.
            mR2Dialog.displayCodeLogin();
        }
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {

    }

    @Override
    protected void initPresenter() {
        // Unlike the switch layout, this makes a new presenter on every call.
        mMrTermsPresent = new MrTermsPresent(mCtx);
        mMrTermsPresent.attachView(this);
    }

    @Override
    protected void onLoadingDialogCancel() {
        // 取消协议查询请求
        mMrTermsPresent.cancelTask(1);
    }

    /**
     * 打开协议时需要从服务器获取协议的URL地址
     */
    public void startUp(){
        MrLogger.d("MrTermsLayout startUp() is called");
        // Any result arrives in onPresentSuccess; errors end in onPresentError, which does
        // nothing.
        mMrTermsPresent.queryTermsInfo();
    }
}
