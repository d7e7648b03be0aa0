/*
 * Drives a full-screen dialog that runs a web-based payment flow. On start it asks the presenter
 * for the product by id, and on success loads a remote pay page with the product's name,
 * description and price as query parameters. The page talks back through custom URL schemes that
 * PayWebViewClient intercepts. One scheme asks for an order on a chosen channel; the order goes
 * through the presenter, and its pay data URL is loaded back into the same WebView. Another scheme
 * reports the final result to the dialog. Presenter replies are routed by mCurrentTask, so only
 * one request may be outstanding at a time.
 */
package com.callaren.sdk.view.pay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callaren.sdk.dialog.MrPayWebViewDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrProduct;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponsePlaceOrderData;
import com.callaren.sdk.entity.response.ResponseQueryItemData;
import com.callaren.sdk.handler.MrPayOrderDBHandler;
import com.callaren.sdk.present.pay.MrPayPresent;
import com.callaren.sdk.utils.HttpUtil;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrPayIconView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 跳转到充值界面
 */
public class MrPayWebViewLayout extends MrBaseLayout implements MrPayIconView.OnIconClickListener{

    private static final String TAG = "MrPayWebViewLayout";
	private MrPayWebViewDialog mrPayWebViewDialog;
    private Context mContext;
    private ViewGroup mParent;
    private WebView mWebView;
    private ImageView mCloseBtn;
    private TextView mTitleTxt;
    private MrPayPresent mMrPayPresent;
    /**
     * Task codes stored in mCurrentTask; close() relies on their numeric order and treats any task
     * above QUERY as past the query step.
     */
    public final static int QUERY = 4001;
    public final static int ORDER = 4002;
    public final static int PAY =   4003;
    /**
     * Set just before each presenter request and read when the reply comes back, because the reply
     * callbacks dispatch on this value rather than on their own type argument.
     */
    private int mCurrentTask;
    /**
     * Null until an order succeeds, and cleared again at each new order, so it shows whether the
     * current order has been placed.
     */
    private ResponsePlaceOrderData mResponsePlaceOrderData;
    private Button mBackBtn;
    /**
     * Product from the last successful query; kept so restoreState can redraw the page without
     * querying again.
     */
    private MrProduct mMrProduct;

    public MrPayWebViewLayout(MrPayWebViewDialog dialog, Activity activity) {
        super(activity);
        mrPayWebViewDialog = dialog;
        mContext = dialog.getContext();
    }

    @Override
    protected void initView() {

        int mainId = ResourceUtil.getLayoutResource(mContext, "mr_webview_page");
        View mainView = ResourceUtil.inflateById(mContext, mainId);
        mParent = (ViewGroup) mainView;
        // The inflated layout becomes the dialog's content, and the window is then stretched to
        // fill the screen over a white background.
        mrPayWebViewDialog.setContentView(mainView);
        mrPayWebViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mrPayWebViewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initDialog(mainView);
        // Must follow initDialog, since mCloseBtn is only bound there.
        mCloseBtn.setOnClickListener(this);
    }

    private void initDialog(View view) {
        // Views are looked up by resource name through ResourceUtil; the casts assume the layout
        // holds these widget types.
        mWebView = ((WebView) ResourceUtil.findViewByName(view, "mr_webview"));
        mCloseBtn = ((ImageView) ResourceUtil.findViewByName(view, "mr_close"));
        mTitleTxt = ((TextView) ResourceUtil.findViewByName(view, "mr_webview_title"));
        initWebView(mWebView);
    }

    private void initWebView(WebView webView) {
        WebSettings ws = webView.getSettings();
        // JavaScript and DOM storage are turned on for the pay page; the custom client set below
        // keeps every navigation inside this view.
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setWebViewClient(new PayWebViewClient());
    }

    class PayWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
        {
            // Each branch that hands a URL to another app returns true whether or not the launch
            // worked. A failed startActivity, such as when no app handles the scheme, is
            // swallowed, so the WebView never tries to load the scheme itself.
            logD(paramString);
            if ((paramString.startsWith("alipays:")) || (paramString.startsWith("alipay"))) {
                try
                {
                    mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(paramString)));
                }
                catch (Exception localException3)
                {

                }
                return true;
            }
            if (paramString.startsWith("mqqapi://")) {
                try
                {
                    mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(paramString)));
                }
                catch (Exception localException2)
                {

                }
                return true;
            }
            if ((paramString.startsWith("weixin:")) || (paramString.startsWith("weixin"))) {
                try
                {
                    mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(paramString)));
                }
                catch (Exception localException1)
                {

                }
                return true;
            }
            // The page requests an order, and the text after the prefix is the channel, so
            // "mrgamepay:abc" gives channel "abc". It is saved on the pay entity and sent to the
            // presenter; the reply arrives in onPresentSuccess and leads to onOrderSuccess.
            if (paramString.startsWith("mrgamepay:")) {
                String channel = paramString.replace("mrgamepay:", "");
                mrPayWebViewDialog.getMrPayEntity().setChannel(channel);
                doPlaceOrder(channel);
                return true;
            }
            // The page reports the end of payment. Exactly "success" calls the dialog's success
            // callback; any other text becomes an error with code -1 and that text as its message.
            // Control then still reaches the loadUrl below.
            if (paramString.startsWith("mrgamepayover:")) {
                String state = paramString.replace("mrgamepayover:", "");
                if(state.equals("success")) {
                    MrLogger.d("充值回到成功");
                    mrPayWebViewDialog.callbackOnSuccess();
                } else {
                    MrLogger.d("充值失败" + state);
                    mrPayWebViewDialog.callbackOnError(new MrError(-1, state));
                }
            }
            // Any other URL is loaded in this same WebView and true is returned, so navigation
            // never leaves the dialog.
            paramWebView.loadUrl(paramString);
            return true;
        }

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView paramWebView, WebResourceRequest paramWebResourceRequest){
            // Newer platform overload; it passes the request's URL to the String version so both
            // paths share one set of rules.
            return shouldOverrideUrlLoading(paramWebView, paramWebResourceRequest.getUrl().toString());
        }
    }

    private void loadUrl(String url){
        mWebView.loadUrl(url);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Appends the map as a query string built by HttpUtil.buildParams. If building it throws, the
     * trace is printed and nothing is loaded, but the WebView is still made visible.
     */
    private void loadUrl(String url, Map<String, String> h) {
        try {
            String params = HttpUtil.buildParams(h, true);
            logD(url + "?" + params);
            mWebView.loadUrl(url + "?" + params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Public hook for the owning dialog; it only clears the page and sends no callback.
     */
    public void dismiss() {
        // 清空页面内容
        mWebView.loadData("", "", "utf8");
    }

    @Override
    protected void initPresenter() {
        // The presenter is created once and reused. attachView directs its replies to this
        // layout's onPresentSuccess and onPresentError, and restoreState then starts or redraws
        // the flow.
        if(mMrPayPresent == null){
            mMrPayPresent = new MrPayPresent(mGameAct);
        }
        mMrPayPresent.attachView(this);
        restoreState();
    }

    /**
     * 查询商品信息
     */
    private void doQueryItemInfo(){
        MrLogger.d("doQueryItemInfo() is called");
        // QUERY must be set before the request so the reply is routed to the query handlers.
        mCurrentTask = QUERY;
        String productid = mrPayWebViewDialog.getMrPayEntity().getProductid();
        mMrPayPresent.queryItemInfo(productid);
        logD("查询商品信息开始！");
    }

    /**
     * 下单
     */
    private void doPlaceOrder(String channel){
        MrLogger.d("doPlaceOrder() is called");
        // ORDER is set and the previous order data cleared before the request. The reply then goes
        // to the order handlers, and close() reports a cancel until this order succeeds.
        mCurrentTask = ORDER;
        // 存放下单返回数据
        mResponsePlaceOrderData = null;
        mMrPayPresent.placeOrder(mrPayWebViewDialog.getMrPayEntity(), channel);
        logD("下单开始！");
    }

    @Override
    protected void restoreState() {
        // With no cached product a query is sent; otherwise the pay page is rebuilt from the
        // cached product without a network call.
        if(mMrProduct == null){
            doQueryItemInfo();
        }
        else{
            showInfoView(mMrProduct);
        }
    }

	private void showInfoView(MrProduct mrProduct) {
        // Needs mWebView from initView. Builds the pay page query from the product plus fixed
        // keys; for a product named "A" priced "6", the map holds productName=A and price=6
        // alongside the fixed entries.
        Map<String, String> h = new HashMap<String, String>();
        h.put("s", "PayApi.webPayView");
        h.put("productName", mrProduct.getName());
        h.put("productDesc", mrProduct.getDesc());
        h.put("price", mrProduct.getCharge());
        h.put("clineVersion", "v2.0.1");
        String payurl = "https://phalapi.sdkvendor.example/";
        loadUrl(payurl, h);
    }

    @Override
    public void onClick(View view) {
        if(mCloseBtn == view){
             close();
        }
    }

    @Override
    public void onIconClick(View view) {
    }

    @Override
    public void onPresentError(int type, MrError error) {
        // The type argument is not consulted; mCurrentTask alone picks the handler, and an error
        // under any other task value is only logged.
        MrLogger.e("pay error, error = " + error);
        if(QUERY == mCurrentTask){
            // 查询商品错误
            onQueryError(error);
        } else if(ORDER == mCurrentTask){
            // 下单错误
            onOrderError(error);
        }
    }

    @Override
    public void onPresentSuccess(int type, ResponseData responseData) {
        MrLogger.e("pay present success");
        // Same routing as for errors; the response is cast to the type that matches the current
        // task.
        if(QUERY == mCurrentTask){
            logD("查询商品信息结束!");
            // 商品查询成功
            onQuerySuccess((ResponseQueryItemData)responseData);
        } else if (ORDER == mCurrentTask){
            logD("下单结束!");
            // 下单成功
            onOrderSuccess((ResponsePlaceOrderData) responseData);

        }
    }

    /**
     * 查询商品成功
     */
    private void onQuerySuccess(ResponseQueryItemData responseQueryItemData) {
        List<MrProduct> mrProductList = responseQueryItemData.getR2ProductList();
        // Exactly one product is accepted. A null list, an empty list or several products all go
        // to onQueryError with code -7001, which also ends the dialog with an error callback.
        if(mrProductList != null && mrProductList.size() == 1){
            mMrProduct = mrProductList.get(0);
            // 查询到商品，展示给用户
            showInfoView(mMrProduct);
        } else {
            MrLogger.e("the item queryed error : " + mrProductList);
            onQueryError(new MrError(-7001, "item queryed error"));
        }
    }

    /**
     * 下单成功
     */
    private void onOrderSuccess(ResponsePlaceOrderData responsePlaceOrderData) {
        mResponsePlaceOrderData = responsePlaceOrderData;
        // 保存此笔订单
        String userId = SharedPreferenceUtil.getUserId(mContext);
        String cno = mResponsePlaceOrderData.getCno();
        MrPayOrderDBHandler.PayOrderEntity entity = new MrPayOrderDBHandler.PayOrderEntity(userId, cno);
        new MrPayOrderDBHandler(mContext).insertPayOrder(entity);
        loadUrl(responsePlaceOrderData.getPaydata());
    }

    /**
     * 查询商品错误
     */
    private void onQueryError(MrError error) {
        int code = error.getCode();
        // Only the toast depends on the code; whatever it is, the dialog then receives the error
        // and the query flow ends.
        switch (code){
            case -3000:
                // 网路异常
                ToastUtil.show(mCtx, "r2_err_network");
                break;
            case -3001:
                // 用户取消
                MrLogger.e("user cancelled the query task");
                break;
            default:
                ToastUtil.show(mCtx, "r2_err_query_item");
        }
        mrPayWebViewDialog.callbackOnError(error);
    }

    /**
     * 下单错误
     */
    private void onOrderError(MrError error) {
        int code = error.getCode();
        // Unlike a query error, an order error is not passed to the dialog, so the page stays open
        // and the user can pick a channel again or close.
        switch (code){
            case -3000:
                // 网路异常
                ToastUtil.show(mCtx, "r2_err_network");
                break;
            case -3001:
                // 用户取消
                MrLogger.e("user cancelled the place order task");
                break;
            default:
                ToastUtil.show(mCtx, "r2_err_place_order");
        }
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    private void logD(String s) {
        // Prefixes each message with the current time in milliseconds, for timing the query and
        // order steps.
        Log.d(TAG, "time: " + System.currentTimeMillis() + "  " + s);
    }

    public void close() {
        // Success is reported once an order reply has been stored. After doPlaceOrder,
        // mCurrentTask is 4002, above QUERY's 4001, and onOrderSuccess sets the order data, so
        // closing then calls callbackOnSuccess. Closing during the query, or before the order
        // reply, reports an error with code -1.
        if (mCurrentTask > QUERY && mResponsePlaceOrderData != null) {
            mrPayWebViewDialog.callbackOnSuccess();
        } else {
            mrPayWebViewDialog.callbackOnError(new MrError(-1, "取消支付"));
        }
    }
}
