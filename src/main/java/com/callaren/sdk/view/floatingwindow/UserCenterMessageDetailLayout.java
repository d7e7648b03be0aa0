/*
 * Shows one message of the user center: a back button, a web view for messages of type 0 and a
 * block of text views for gift messages of type 1. initView inflates the layout once, puts it in
 * the dialog and hides both the web view and the gift block; initPresenter attaches the message
 * presenter. A caller then asks for a message through showMessageDetail, and the answer arrives in
 * onPresentSuccess, which reveals the block matching the message type and fills it. The copy
 * button puts the shown activation code on the clipboard, and back returns to the message list.
 */
package com.callaren.sdk.view.floatingwindow;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.callaren.sdk.dialog.MrUserCenterDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseMessageDetailData;
import com.callaren.sdk.present.message.MrMessagePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心 详情页
 *
 */
public class UserCenterMessageDetailLayout extends MrBaseLayout {

    //layout
    private MrUserCenterDialog mrUserCenterDialog;
    /**
     * Identifier fields stay 0 until first resolved by name, then are reused on every later visit.
     */
    private int mLayoutId;
    private View mLayoutView;
    private int mTitleBackId;
    private View mTitleBackView;
    private int mSystemTypeWebViewId;
    private WebView mSystemTypeWebView;
    private int mGiftTypeViewId;
    private View mGiftTypeView;
    private int mGiftContentId;
    private TextView mGiftContentTv;
    private int mGiftExchangeWayId;
    private TextView mGiftExchangeWayTv;
    private int mGiftExchangeDeadlineId;
    private TextView mGiftExchangeDeadlineTv;
    private int mGiftActivationCodeId;
    private TextView mGiftActivationCodeTv;
    private int mCopyGiftActivationCodeId;
    private Button mCopyGiftActivationCodeBtn;


    //presenter
    private MrMessagePresent mrMessagePresent;


    public UserCenterMessageDetailLayout(MrUserCenterDialog mrUserCenterDialog, Activity act) {
        super(act);
        this.mrUserCenterDialog = mrUserCenterDialog;
    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void restoreState() {
    }

    @Override
    protected void initView() {

        MrLogger.d("message detail Layout begin");

        if (mLayoutId == 0) {
            MrLogger.d("message detail list called");
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_user_center_message_detail");
        }

        // Inflated only once; later visits reuse the same tree and set it into the dialog again.
        if (mLayoutView == null) {
            mLayoutView = LayoutInflater.from(mCtx).inflate(mLayoutId, null);
        }

        mrUserCenterDialog.setViewContainerContent(mLayoutView);

        if (mTitleBackId == 0) {
            mTitleBackId = ResourceUtil.getIdIdentifier(mCtx, "user_center_message_detail_back");
        }
        // Found through the dialog, so this works only after the layout above is its content.
        mTitleBackView = mrUserCenterDialog.findViewById(mTitleBackId);
        mTitleBackView.setOnClickListener(this);

        if (mSystemTypeWebViewId == 0) {
            mSystemTypeWebViewId = ResourceUtil.getIdIdentifier(mCtx, "mr_system_message_detail_webview");
        }
        mSystemTypeWebView = (WebView) mrUserCenterDialog.findViewById(mSystemTypeWebViewId);
        // initial as gone
        mSystemTypeWebView.setVisibility(View.GONE);

        if (mGiftTypeViewId == 0) {
            mGiftTypeViewId = ResourceUtil.getIdIdentifier(mCtx, "mr_gift_message_detail_view");
        }
        mGiftTypeView = mrUserCenterDialog.findViewById(mGiftTypeViewId);
        // Both blocks start hidden on every visit, so a message type other than 0 or 1 leaves the
        // page showing neither.
        mGiftTypeView.setVisibility(View.GONE);

        if (mGiftContentId == 0) {
            mGiftContentId = ResourceUtil.getIdIdentifier(mCtx, "gift_content_tv");
        }
        mGiftContentTv = (TextView) mrUserCenterDialog.findViewById(mGiftContentId);

        if (mGiftExchangeWayId == 0) {
            mGiftExchangeWayId = ResourceUtil.getIdIdentifier(mCtx, "exchange_way_tv");
        }
        mGiftExchangeWayTv = (TextView) mrUserCenterDialog.findViewById(mGiftExchangeWayId);

        if (mGiftExchangeDeadlineId == 0) {
            mGiftExchangeDeadlineId = ResourceUtil.getIdIdentifier(mCtx, "exchange_deadline_tv");
        }
        mGiftExchangeDeadlineTv = (TextView) mrUserCenterDialog.findViewById(mGiftExchangeDeadlineId);

        if (mGiftActivationCodeId == 0) {
            mGiftActivationCodeId = ResourceUtil.getIdIdentifier(mCtx, "activation_code_tv");
        }
        mGiftActivationCodeTv = (TextView) mrUserCenterDialog.findViewById(mGiftActivationCodeId);


        if (mCopyGiftActivationCodeId == 0) {
            mCopyGiftActivationCodeId = ResourceUtil.getIdIdentifier(mCtx, "copy_activation_code_btn");
        }
        mCopyGiftActivationCodeBtn = (Button) mrUserCenterDialog.findViewById(mCopyGiftActivationCodeId);
        //register listener
        mCopyGiftActivationCodeBtn.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        if (mrMessagePresent == null) {
            // Created once and attached on each visit, so callbacks come back to this layout.
            mrMessagePresent = new MrMessagePresent(mCtx);
        }
        mrMessagePresent.attachView(this);
    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    /**
     * Requests one message for the saved user id; the answer comes back through onPresentSuccess
     * or onPresentError. It needs initPresenter to have run first, since it calls the presenter
     * created there.
     */
    public void showMessageDetail(int messageId, int type) {

        String user_id = SharedPreferenceUtil.getUserId(mCtx);
        mrMessagePresent.getMessageDetail(user_id, messageId, type);


    }


    @Override
    public void onPresentError(int requestCode, MrError error) {
        switch (requestCode) {
            case MrMessagePresent.GET_MESSAGE_DETAIL:
                // Shows the error as the code, a colon and the message, for example 5 : text.
                ToastUtil.showRawMsg(mCtx, error.getCode() + " : " + error.getMsg());
                break;
            default:

        }
    }

    @Override
    public void onPresentSuccess(int requestCode, ResponseData data) {
        // The request code is not checked here; every success payload is read as a message detail.
        ResponseMessageDetailData responseMessageDetailData = (ResponseMessageDetailData) data;
        // The title is used only in the gift branch, where it fills the gift content line.
        String title = responseMessageDetailData.getTitle();


        int type = responseMessageDetailData.getMessageType();
        if (type == 0) {
            mSystemTypeWebView.setVisibility(View.VISIBLE);
            String content = responseMessageDetailData.getContent();
            // The content is raw HTML, loaded as it is: with a base URL, a '#' or '%' in it is not
            // read as part of a URL.
            mSystemTypeWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else if (type == 1) {
            mGiftTypeView.setVisibility(View.VISIBLE);
            String content = responseMessageDetailData.getContent();

            try {
                // Gift content is a JSON object; with detail d, start_time a, end_time b and cdk
                // c, the page shows d, then a 至 b, then c.
                JSONObject jo = new JSONObject(content);

                // optString gives an empty string for a missing key, so absent detail or times
                // show as blanks.
                String content_way = jo.optString("detail", "");
                String start_time = jo.optString("start_time");
                String end_time = jo.optString("end_time");
                // getString throws when cdk is missing, and the JSONObject constructor throws when
                // content is not JSON; both happen before any setText, so the gift views keep
                // their earlier text and the catch only prints the trace.
                String cdk = jo.getString("cdk");

                mGiftContentTv.setText(title);

                mGiftExchangeWayTv.setText(content_way);

                mGiftExchangeDeadlineTv.setText(start_time + " 至 " + end_time);

                mGiftActivationCodeTv.setText(cdk);


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onClick(View view) {
        if (view == mTitleBackView) {
            mrUserCenterDialog.showMessageList();
        } else if (view == mCopyGiftActivationCodeBtn) {
            ClipboardManager clipboardManager = (ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
            // The code is trimmed before copying, and the clip label is empty.
            ClipData clipData = ClipData.newPlainText("", mGiftActivationCodeTv.getText().toString().trim());
            clipboardManager.setPrimaryClip(clipData);
            ToastUtil.showRawMsg(mCtx, "复制成功");
        }
    }
}
