/*
 * Shows a native payment sheet with the product's name and price and a row of payment channels. On
 * start the product is fetched through the presenter. Tapping a supported channel shows a loading
 * panel, checks that the matching client app is installed and places an order, whose pay data URL
 * is then loaded into a WebView. Links to payment apps are opened with startActivityForResult
 * after a MyPayBack is registered in DataCacheHandler, and when that callback runs, isNeedClose
 * decides whether the order counts as paid. Presenter replies are routed by mCurrentTask.
 */
package com.callaren.sdk.view.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.callaren.sdk.callback.MrPayBack;
import com.callaren.sdk.dialog.MrYsdkPayDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrProduct;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponsePlaceOrderData;
import com.callaren.sdk.entity.response.ResponseQueryItemData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.handler.MrPayOrderDBHandler;
import com.callaren.sdk.present.pay.MrPayPresent;
import com.callaren.sdk.utils.MrDeviceIdUtil;
import com.callaren.sdk.utils.MrGifViewUtil;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrPayIconView;

import java.util.List;

public class MrYsdkPayLayout extends MrBaseLayout implements MrPayIconView.OnIconClickListener{
	public static final int QUERY = 4001;
	public static final int ORDER = 4002;
	public static final int PAY = 4003;
	/**
	 * Request code passed to startActivityForResult when a payment app is launched from the
	 * WebView.
	 */
	public static final int PAY_REQUEST = 4004;
	/**
	 * Set before each presenter request; the reply handlers and isNeedClose both read it.
	 */
	private int mCurrentTask;
	private MrPayPresent mMrPayPresent;
	private MrProduct mMrProduct;

	private TextView mProductName;
	private TextView mProductPrice;
	private ImageView mCloseBtn;
	private TextView loadingInfoTv;
	private WebView mWebView;
	private View weChatItem;
	private View qqWalletItem;
	private View qqCoinItem;
	private View qqCardItem;
	private View phoneCardItem;
	/**
	 * The channel panel and the loading panel are swapped by showPayLayout and showLoadingLayout,
	 * so one is visible at a time.
	 */
	private View payLayout;
	private View loadingLayout;
	
	private MrYsdkPayDialog mrYsdkPayDialog;
	private Context mContext;
	/**
	 * Null until an order succeeds and cleared at each new order; isNeedClose and close depend on
	 * it.
	 */
	private ResponsePlaceOrderData mResponsePlaceOrderData;
	
	public MrYsdkPayLayout(MrYsdkPayDialog mrYsdkPayDialog, Activity activity) {
		super(activity);
		this.mrYsdkPayDialog = mrYsdkPayDialog;
		this.mContext = mrYsdkPayDialog.getContext();
	}

	@Override
	protected void initView() {
		int layoutId = ResourceUtil.getLayoutResource(mContext, "mr_ysdk_pay");
		View layoutView = ResourceUtil.inflateById(mContext, layoutId);
		mrYsdkPayDialog.setContentView(layoutView);
		initDialog(layoutView);
		// Listeners are set only after initDialog has bound the views. All five channel rows share
		// onClick, which tells them apart by identity.
		mCloseBtn.setOnClickListener(this);
		weChatItem.setOnClickListener(this);
		qqWalletItem.setOnClickListener(this);
		qqCoinItem.setOnClickListener(this);
		qqCardItem.setOnClickListener(this);
		phoneCardItem.setOnClickListener(this);
	}
	
	private void initDialog(View rootView) {
		mWebView = (WebView) ResourceUtil.findViewByName(rootView, "mr_webview");
		mCloseBtn = (ImageView) ResourceUtil.findViewByName(rootView, "mr_ysdk_dialog_title_bar_button_close");
		mProductName = (TextView) ResourceUtil.findViewByName(rootView, "mr_ysdk_pay_game_product");
		mProductPrice = (TextView) ResourceUtil.findViewByName(rootView, "mr_ysdk_pay_rmb_price");
		
		weChatItem = ResourceUtil.findViewByName(rootView, "mr_ysdk_pay_part_layout_weichat");
		qqWalletItem = ResourceUtil.findViewByName(rootView, "mr_ysdk_pay_part_layout_qqwallet");
		qqCoinItem = ResourceUtil.findViewByName(rootView, "mr_ysdk_pay_part_layout_qqcoin");
		qqCardItem = ResourceUtil.findViewByName(rootView, "mr_ysdk_pay_part_layout_qqcard");
		phoneCardItem = ResourceUtil.findViewByName(rootView, "mr_ysdk_pay_part_layout_phonecard");
		
		loadingInfoTv = (TextView) ResourceUtil.findViewByName(rootView, "mr_ysdk_pay_loading_info");

		payLayout = ResourceUtil.findViewByName(rootView, "mr_ysdk_pay_frame_part_2");
		loadingLayout = ResourceUtil.findViewByName(rootView, "mr_ysdk_pay_frame_part_3");
		
		initWebView(mWebView);
	}
	private void initWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the pay pages loaded from order data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        // 强制开启Dom storage API支持
        webSettings.setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
		webView.setWebViewClient(new PayWebViewClient());
	}
	
	class PayWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For the two app schemes, the callback is registered before the launch so it is in
            // place when the result returns. The launch goes through the game activity, so that
            // activity receives the result. A failed launch is swallowed and true is still
            // returned.
            logD(url);
            if (url.startsWith("mqqapi://")) {//强制调起
            	try {
					//采用startActivityForResult跳转
					DataCacheHandler.setMrPayBack(new MyPayBack());
					mGameAct.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PAY_REQUEST);
				} catch (Exception e) {
				}
				return true;
            } else if (url.startsWith("weixin:") || url.startsWith("weixin")) {
            	try {
            		//采用startActivityForResult跳转
            		DataCacheHandler.setMrPayBack(new MyPayBack());
            		mGameAct.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PAY_REQUEST);
            	} catch(Exception e) {
            	}
            	return true;
            } else if (url.startsWith("mrgamepayover:")) {
            	// Ends the flow. Exactly "success" calls the dialog's success callback; any other
            	// text becomes an error with code -1. Control then falls through to loading the
            	// URL below.
            	String result = url.replace("mrgamepayover:", "");
            	if (result.equals("success")) {
            		MrLogger.d("充值回到成功");
            		mrYsdkPayDialog.callbackOnSuccess();
            	} else {
            		MrLogger.d("充值失败" + result);
            		mrYsdkPayDialog.callbackOnError(new MrError(-1, result));
            	}
            }
            view.loadUrl(url);
        return true;// 所有链接都由当前WebView自行加载
		}
	 }
	
	/**
	 * Runs after a launched payment app returns. It reports success only once an order has been
	 * placed; otherwise it does nothing and the dialog stays open.
	 */
	class MyPayBack implements MrPayBack {
		@Override
		public void onPayBack() {
			if (isNeedClose()) {
				mrYsdkPayDialog.callbackOnSuccess();
			}
		}
	}
	
	/**
	 * Clears the WebView's page; no callback is sent to the dialog.
	 */
	public void dismiss() {
		mWebView.loadData("", "", "utf8");
	}
	
	@Override
	protected void initPresenter() {
		// The presenter is created once and reused; attachView routes its replies here before
		// restoreState sends the first query.
		if (mMrPayPresent == null) {
			mMrPayPresent = new MrPayPresent(mGameAct);
		}
		mMrPayPresent.attachView(this);
		restoreState();
	}
	
	private void doQueryItemInfo() {
		MrLogger.d("doQueryItemInfo() is called");
		mCurrentTask = QUERY;
		String productid = mrYsdkPayDialog.getMrPayEntity().getProductid();
		mMrPayPresent.queryItemInfo(productid);
		logD("查询商品信息开始！");
	}

	private void doPlaceOrder(String channel) {
		MrLogger.d("doPlaceOrder() is called");
		mCurrentTask = ORDER;
		// Clearing the old order data, and recording the channel on the pay entity, before the
		// request means close() and isNeedClose report no order until this one succeeds.
		mResponsePlaceOrderData = null;
		mrYsdkPayDialog.getMrPayEntity().setChannel(channel);
		mMrPayPresent.placeOrder(mrYsdkPayDialog.getMrPayEntity(), channel);
		logD("下单开始！");
	}

	@Override
	protected void restoreState() {
		// A cached product is redrawn without a new query.
		if (mMrProduct == null) {
			doQueryItemInfo();
		} else {
			showInfoView(mMrProduct);
		}
	}

	private void showInfoView(MrProduct product) {
		mProductName.setText(product.getName());
		// The price is the charge string prefixed with a yuan sign; charge "6" shows as ￥6.
		mProductPrice.setText("￥" + product.getCharge());
	}
	
	@Override
	protected void saveState() {
		
	}

	@Override
	protected void onLoadingDialogCancel() {
	}
	
	private void showLoadingLayout(String info) {
		// Switches to the loading panel; INVISIBLE rather than GONE keeps the hidden panel's space
		// in the layout.
		loadingInfoTv.setText(info);
		loadingLayout.setVisibility(View.VISIBLE);
		payLayout.setVisibility(View.INVISIBLE);
	}
	
	private void showPayLayout() {
		loadingLayout.setVisibility(View.INVISIBLE);
		payLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Left empty; this layout shows loading with its own panels instead.
	 */
	@Override
	public void showLoading() {
		
	}

	@Override
	public void dismissLoading() {
	
	}

	@Override
	public void onIconClick(View view) {
		
	}

	@Override
	public void onClick(View view) {
		if (view == mCloseBtn) {
			close();
		} else if (view == weChatItem) {
			showLoadingLayout("正在进入微信支付");
			if (MrDeviceIdUtil.isWeixinAvilible(mContext)) {
				doPlaceOrder(PayType.WEIXIN);
			} else {
				MrGifViewUtil.showTencentPayWarn(mGameAct, "抱歉，你未安装微信客户端");
				showPayLayout();
			}
		} else if (view == qqWalletItem) {
			showLoadingLayout("正在进入QQ钱包支付");
			if (MrDeviceIdUtil.isQQClientAvailable(mContext)) {
				doPlaceOrder(PayType.QQWALLET);
			} else {
				MrGifViewUtil.showTencentPayWarn(mGameAct, "抱歉，QQ未安装或版本太低");
				showPayLayout();
			}
		} else if (view == qqCoinItem) {
			// These three channels only show a fixed warning message; no order is placed.
			MrGifViewUtil.showTencentPayWarn(mGameAct, "系统繁忙:(100-100-20101)");
		} else if (view == qqCardItem) {
			MrGifViewUtil.showTencentPayWarn(mGameAct, "系统繁忙:(100-100-20101)");
		} else if (view == phoneCardItem) {
			MrGifViewUtil.showTencentPayWarn(mGameAct, "系统繁忙:(100-100-20101)");
		}
	}

	/**
	 * Channel codes sent with the order request and stored on the pay entity.
	 */
	interface PayType {
		String WEIXIN = "swxpay";
		String QQWALLET = "qqpay";
		String ALIPAY = "alipay";
	}
	
	@Override
	public void onPresentError(int taskCode, MrError error) {
		MrLogger.e("pay error, error = " + error);
		if (QUERY == mCurrentTask) {
			onQueryError(error);
		} else if (ORDER == mCurrentTask) {
			onOrderError(error);
		}
	}

	@Override
	public void onPresentSuccess(int taskCode, ResponseData responseData) {
		MrLogger.e("pay present success");
		if (QUERY == mCurrentTask) {
			logD("查询商品信息结束!");
			onQuerySuccess((ResponseQueryItemData) responseData);
		} else if (ORDER == mCurrentTask) {
			logD("下单结束!");
			onOrderSuccess((ResponsePlaceOrderData) responseData);
		}
	}

	private void onQuerySuccess(ResponseQueryItemData responseQueryItemData) {
		List<MrProduct> products = responseQueryItemData.getR2ProductList();
		// Exactly one product is accepted. Null, empty or several products go to onQueryError with
		// code -7001, which ends the dialog with an error.
		if (products != null && products.size() == 1) {
			mMrProduct = products.get(0);
			showInfoView(mMrProduct);
		} else {
			MrLogger.e("the item queryed error : " + products);
			onQueryError(new MrError(-7001, "item queryed error"));
		}
	}

	private void onOrderSuccess(ResponsePlaceOrderData responsePlaceOrderData) {
		mResponsePlaceOrderData = responsePlaceOrderData;
		// The order number is saved with the current user id before the pay data URL is loaded
		// into the WebView.
		String userId = SharedPreferenceUtil.getUserId(mContext);
		String orderId = mResponsePlaceOrderData.getCno();
		MrPayOrderDBHandler.PayOrderEntity orderEntity = new MrPayOrderDBHandler.PayOrderEntity(userId, orderId);
		new MrPayOrderDBHandler(mContext).insertPayOrder(orderEntity);
		String paydata = responsePlaceOrderData.getPaydata();
		mWebView.loadUrl(paydata);
	}

	private void onQueryError(MrError error) {
		int code = error.getCode();
		// Only the message depends on the code; in every case the dialog then receives the error.
		if (-3000 == code) {
			ToastUtil.show(mCtx, "r2_err_network");
		} else if (-3001 == code) {
			MrLogger.e("user cancelled the query task");
		} else {
			ToastUtil.show(mCtx, "r2_err_query_item");
		}
		mrYsdkPayDialog.callbackOnError(error);
	}

	private void onOrderError(MrError error) {
		// An order error is not passed to the dialog, so the user can still close or choose
		// another channel.
		int code = error.getCode();
		if (-3000 == code) {
			ToastUtil.show(mCtx, "r2_err_network");
		} else if (-3001 == code) {
			MrLogger.e("user cancelled the place order task");
		} else {
			ToastUtil.show(mCtx, "r2_err_place_order");
		}
	}
	
	private void logD(String text) {
		// Logs under the same tag text as MrPayWebViewLayout's TAG, with each line prefixed by the
		// time in milliseconds.
		Log.d("MrPayWebViewLayout", "time: " + System.currentTimeMillis() + "  " + text);
	}

	public void close() {
		// Same test as isNeedClose. With an order placed (task 4002, above 4001, and order data
		// set), closing reports success; otherwise it reports an error with code -1.
		if (mCurrentTask > QUERY && mResponsePlaceOrderData != null) {
			mrYsdkPayDialog.callbackOnSuccess();
		} else {
			mrYsdkPayDialog.callbackOnError(new MrError(-1, "取消支付"));
		}
	}

	public boolean isNeedClose() {
		// True once an order reply has been stored for the current order; MyPayBack uses it after
		// a payment app returns.
		return mCurrentTask > QUERY && mResponsePlaceOrderData != null;
	}
}
