/*
 * Shows a confirmation page for a bound phone number with its middle digits masked, plus a back
 * control that returns the dialog to its main page. The number is read only when initView builds
 * the text, and the layout sends no requests, so its presenter, loading and result callbacks do
 * nothing.
 */
package com.callaren.sdk.view.floatingwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.callaren.sdk.dialog.MrUserCenterDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.view.MrBaseLayout;

public class UserCenterBindPhoneSuccessLayout extends MrBaseLayout {
    private int mLayoutId;
    private View mLayoutView;

    private View mBack;
    private int mBackId;
    private TextView mBindedPhoneNumTv;
    private int mBindedPhoneNumId;
    private MrUserCenterDialog mrUserCenterDialog;
    /**
     * Must be non-null and at least 2 characters long by the time initView runs, or the masking
     * throws.
     */
    private String bindedPhoneNum;

    public UserCenterBindPhoneSuccessLayout(Activity mCtx, MrUserCenterDialog mrUserCenterDialog,String phoneNum) {
        super(mCtx);
        this.mrUserCenterDialog = mrUserCenterDialog;
        this.bindedPhoneNum = phoneNum;
    }

    /**
     * Takes effect on the next initView call, since the text is built there.
     */
    public void setBindedPhoneNum(String phoneNum) {
        this.bindedPhoneNum = phoneNum;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        if (mLayoutId == 0) {
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_user_center_bind_phone_success");
        }
        if (mLayoutView == null) {
            // Inflated once and reused on later calls.
            mLayoutView = LayoutInflater.from(mCtx).inflate(mLayoutId, null);
        }
        mrUserCenterDialog.setViewContainerContent(mLayoutView);

        if (mBackId == 0) {
            mBackId = ResourceUtil.getIdIdentifier(mCtx, "user_center_bind_phone_success_back");
        }
        mBack = mLayoutView.findViewById(mBackId);

        if (mBindedPhoneNumId == 0) {
            mBindedPhoneNumId = ResourceUtil.getIdIdentifier(mCtx, "mr_binded_phone_num_tv");
        }
        mBindedPhoneNumTv = (TextView) mLayoutView.findViewById(mBindedPhoneNumId);

        mBack.setOnClickListener(this);

        // mask the middle digits of the bound phone number
        StringBuilder b = new StringBuilder(bindedPhoneNum);
        // replace(2, 9, ...) swaps indices 2 through 8 for seven asterisks, so 13812345678 becomes
        // 13*******78. Shorter input is cut at its end: 12345 becomes 12*******.
        b.replace(2,9,"*******");
        mBindedPhoneNumTv.setText(b.toString());
    }

    @Override
    protected void restoreState() {

    }

    @Override
    protected void saveState() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onClick(View v) {
        if (mBack == v) {
            // Back returns the dialog to its main user-center page.
            mrUserCenterDialog.showMine();
        }
    }

    @Override
    public void onPresentError(int taskId, MrError error) {

    }

    @Override
    public void onPresentSuccess(int taskId, ResponseData data) {

    }
}
