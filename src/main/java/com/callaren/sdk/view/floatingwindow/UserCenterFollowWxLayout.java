/*
 * Shows a user-center page with a code image fetched per user, a back button and a bind-phone
 * link. initView inflates the layout once, places it in the dialog's container and wires the
 * clicks. initPresenter then shows the image from a Base64 string cached per user id in a local
 * database, or, when nothing is cached, asks the server through the presenter while a spinner is
 * shown. The presenter answers through onPresentSuccess or onPresentError, and both remove the
 * spinner. A success decodes and shows the image and stores the string, so later visits take the
 * cache path; the view fields persist across visits, so their null state steers what initPresenter
 * does.
 */
package com.callaren.sdk.view.floatingwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callaren.sdk.dialog.MrUserCenterDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponeWxCodeData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.handler.MrWxBitmapDBHandler;
import com.callaren.sdk.present.loading.MrQueryUserDetailInfoPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;

/**
 * 用户中心 关注微信页
 */
public class UserCenterFollowWxLayout extends MrBaseLayout {

    //layout
    private MrUserCenterDialog mrUserCenterDialog;
    /**
     * Identifier fields stay 0 until first resolved by name, then are reused on later visits.
     */
    private int mLayoutId;
    private View mLayoutView;

    private int mTitleBackId;
    private View mTitleBackView;
    private int mLoadingCodeFrameLayoutId;
    private FrameLayout mLoadingCodeFrameLayout;
    private int mWxCodeId;
    private ImageView mWxCodeIv;
    /**
     * Spinner shown while the server query is out; it is non-null only between sending the query
     * and its answer.
     */
    private ProgressBar mLoadingProgressBar;

    private int mStepContentId;
    private TextView mStepContentTv;
    private int mBindPhoneId;
    private TextView mBindPhoneTv;


    //presenter
    private MrQueryUserDetailInfoPresent mrQueryUserDetailInfoPresent;
    /**
     * Local store of the image as a Base64 string keyed by user id, created with the activity in
     * the constructor.
     */
    private MrWxBitmapDBHandler mrWxBitmapDBHandler;


    public UserCenterFollowWxLayout(MrUserCenterDialog mrUserCenterDialog, Activity act) {
        super(act);
        this.mrUserCenterDialog = mrUserCenterDialog;
        mrWxBitmapDBHandler = new MrWxBitmapDBHandler(act);
    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void restoreState() {
    }

    @Override
    protected void initView() {

        MrLogger.d("follow wechat Layout begin");

        if (mLayoutId == 0) {
            MrLogger.d("follow wechat called");
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_user_center_follow_wx_layout");
        }

        // Inflated once with no parent and reused, so a revisit shows the same tree with any image
        // or spinner added earlier still in it.
        if (mLayoutView == null) {
            mLayoutView = LayoutInflater.from(mCtx).inflate(mLayoutId, null);
        }

        // The lookups below go through the dialog, so they find these views only once this layout
        // is its content.
        mrUserCenterDialog.setViewContainerContent(mLayoutView);

        if (mTitleBackId == 0) {
            mTitleBackId = ResourceUtil.getIdIdentifier(mCtx, "user_center_follow_wx_back");
        }
        mTitleBackView = mrUserCenterDialog.findViewById(mTitleBackId);

        if (mLoadingCodeFrameLayoutId == 0) {
            mLoadingCodeFrameLayoutId = ResourceUtil.getIdIdentifier(mCtx, "loading_Wx_code_frame_layout");
        }
        mLoadingCodeFrameLayout = (FrameLayout) mrUserCenterDialog.findViewById(mLoadingCodeFrameLayoutId);

        if (mStepContentId == 0) {
            mStepContentId = ResourceUtil.getIdIdentifier(mCtx, "step_content");
        }
        mStepContentTv = (TextView) mrUserCenterDialog.findViewById(mStepContentId);
        // highlight characters 15..19 of the step text in bold black
        SpannableString spannableString = new SpannableString(mStepContentTv.getText().toString());
        // setSpan throws unless the text has at least 19 characters; indices 15 to 18, four
        // characters, are styled, and the inclusive end lets text inserted at index 19 join the
        // span.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),15,19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),15,19,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mStepContentTv.setText(spannableString);

        if (mBindPhoneId == 0) {
            mBindPhoneId = ResourceUtil.getIdIdentifier(mCtx, "bind_phone");
        }
        mBindPhoneTv = (TextView) mrUserCenterDialog.findViewById(mBindPhoneId);

        mTitleBackView.setOnClickListener(this);
        mBindPhoneTv.setOnClickListener(this);


    }

    @Override
    protected void initPresenter() {

        if (mrQueryUserDetailInfoPresent == null) {
            mrQueryUserDetailInfoPresent = new MrQueryUserDetailInfoPresent(mGameAct);
        }
        mrQueryUserDetailInfoPresent.attachView(this);

        // The QR image view is only created once, so later visits skip both the cache lookup and
        // the server query; so does a visit while a query and its spinner are still out.
        if (mWxCodeIv == null && mLoadingProgressBar == null) {
            // Trace: a first visit with an empty cache sends the query and adds the spinner; if it
            // fails, the spinner is removed and nulled while the image stays null, so the next
            // visit queries again.
            String user_id = SharedPreferenceUtil.getUserId(mGameAct);
            String bitmap64String = mrWxBitmapDBHandler.getColumnBitmapString(user_id);
            if (TextUtils.isEmpty(bitmap64String)) {
                //nothing in DB,then,query from server
                mrQueryUserDetailInfoPresent.queryUserWXCode(user_id);

                mLoadingProgressBar = new ProgressBar(mCtx);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                flp.gravity = Gravity.CENTER;
                mLoadingCodeFrameLayout.addView(mLoadingProgressBar, flp);

            } else {
                //DB has the row ,then,use bitmap instead of Base64
                MrLogger.d("get wx bitmap from DB success");
                //remove the prefix
                String base64String = bitmap64String.split(",")[1];
                byte[] bitmapArray;
                // The stored string keeps a prefix up to its first comma, which is why both paths
                // take the part after index 0 of split(","); a string with no comma has no element
                // 1 and throws.
                bitmapArray = Base64.decode(base64String, Base64.NO_WRAP);
                // decodeByteArray returns null when the bytes are not a readable image, and the
                // view then shows nothing.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                mWxCodeIv = new ImageView(mCtx);
                mWxCodeIv.setImageBitmap(bitmap);

                FrameLayout.LayoutParams flp =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                flp.gravity = Gravity.CENTER;
                mLoadingCodeFrameLayout.addView(mWxCodeIv);
            }
        }
    }

    @Override
    protected void onLoadingDialogCancel() {
    }

    @Override
    public void onPresentError(int requestCode, MrError error) {
        switch (requestCode) {
            case MrQueryUserDetailInfoPresent.QUERY_USER_WX_CODE:
                // The null check covers an error arriving when no spinner is in the frame.
                if (mLoadingProgressBar != null) {
                    mLoadingCodeFrameLayout.removeView(mLoadingProgressBar);
                    mLoadingProgressBar = null;
                }
                // The image stays null here, so the next initPresenter call retries the query.
                ToastUtil.showRawMsg(mCtx, error.getMsg());
                break;
        }
    }

    @Override
    public void onPresentSuccess(int requestCode, ResponseData data) {
        switch (requestCode) {
            case MrQueryUserDetailInfoPresent.QUERY_USER_WX_CODE:
                MrLogger.d("QUERY USER WECHAT CODE PRESENT SUCCESS");

                if (mLoadingProgressBar != null) {
                    mLoadingCodeFrameLayout.removeView(mLoadingProgressBar);
                    mLoadingProgressBar = null;
                }
                //base 64
                ResponeWxCodeData responeWxCodeData = (ResponeWxCodeData) data;
                // This same prefixed string is what gets cached below, so cached and fresh strings
                // go through identical decoding.
                String bitmap64String = responeWxCodeData.getImage();
                //remove the prefix
                String base64String = bitmap64String.split(",")[1];
                byte[] bitmapArray;
                bitmapArray = Base64.decode(base64String, Base64.NO_WRAP);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                // A new image view is added next to where the spinner was; the frame then holds
                // only the image.
                mWxCodeIv = new ImageView(mCtx);
                mWxCodeIv.setImageBitmap(bitmap);

                FrameLayout.LayoutParams flp =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                flp.gravity = Gravity.CENTER;
                mLoadingCodeFrameLayout.addView(mWxCodeIv);


                // insert bitmap base64 string
                String user_id = SharedPreferenceUtil.getUserId(mCtx);
                // Keyed by the saved user id, so the next initPresenter for this user finds the
                // row and sends no query.
                mrWxBitmapDBHandler.insertBitmapString(user_id, responeWxCodeData.getImage());

                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mBindPhoneTv) {
            String phone = SharedPreferenceUtil.getPhone(mCtx);
            // A null or empty saved phone means none is bound, so the bind page opens; otherwise
            // only a toast is shown.
            if (phone == null || phone.equals("")) {
                //bind phone
                mrUserCenterDialog.showBind();
            } else {
                ToastUtil.show(mCtx, "mr_user_center_binded_phone");
            }
        } else if (view == mTitleBackView) {
            // Back returns the dialog to its mine page.
            mrUserCenterDialog.showMine();
        }
    }
}
