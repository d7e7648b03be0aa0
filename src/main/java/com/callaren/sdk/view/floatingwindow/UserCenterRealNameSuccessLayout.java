/*
 * Confirmation page shown after real-name authentication succeeds: it puts its layout into the
 * user center dialog and shows the name and a masked ID card number given to the constructor. The
 * back button is the only control and returns to the mine page; the presenter, loading and state
 * hooks are empty because this page sends no requests and holds no input.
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

/**
 * 认证成功页面
 */
public class UserCenterRealNameSuccessLayout extends MrBaseLayout{

    private MrUserCenterDialog mrUserCenterDialog;
    private int mLayoutId;
    private int mBackId;
    private int mIdentityCardNumId;
    private int mRealNameId;

    private View mLayoutView;
    private View mBack;
    private TextView mRealNameTv;
    private TextView mIdentityCardNumTv;
    /**
     * Supplied by the real-name page when it opens this one; the name is shown as is, the number
     * only masked.
     */
    private String realName;
    private String idCardNum;

    public UserCenterRealNameSuccessLayout(Activity activity, MrUserCenterDialog mrUserCenterDialog, String realName, String idCardNum) {
        super(activity);
        this.mrUserCenterDialog = mrUserCenterDialog;
        this.realName = realName;
        this.idCardNum = idCardNum;

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    protected void initView() {
        // Layout and view ids are resolved and inflated once per instance; later initView calls
        // reuse them.
        if (mLayoutId == 0) {
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx,"mr_user_center_real_name_success");
        }
        if (mLayoutView == null) {
            mLayoutView = LayoutInflater.from(mCtx).inflate(mLayoutId,null);
        }
        //设置布局
        mrUserCenterDialog.setViewContainerContent(mLayoutView);

        if (mBackId == 0) {
            mBackId = ResourceUtil.getIdIdentifier(mCtx,"user_center_realname_success_back");
        }
        mBack = mLayoutView.findViewById(mBackId);

        if (mRealNameId == 0) {
            mRealNameId = ResourceUtil.getIdIdentifier(mCtx,"mr_real_name_tv");
        }
        mRealNameTv = (TextView) mLayoutView.findViewById(mRealNameId);

        if (mIdentityCardNumId == 0) {
            mIdentityCardNumId = ResourceUtil.getIdIdentifier(mCtx,"mr_identity_card_num_tv");
        }
        mIdentityCardNumTv = (TextView) mLayoutView.findViewById(mIdentityCardNumId);

        mBack.setOnClickListener(this);
        mRealNameTv.setText(realName);
        // Replaces characters 1 to 16 with sixteen asterisks: an 18-character number keeps only
        // its first and last character. A shorter string has the end clamped to its length, so 15
        // characters become the first character plus sixteen asterisks, and an empty string makes
        // replace throw because start 1 is past its end.
        StringBuilder builder = new StringBuilder(idCardNum);
        builder.replace(1, 17, "****************");
        mIdentityCardNumTv.setText(builder.toString());

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        // Back goes to the mine page of the same dialog.
        if (mBack == v) {
            mrUserCenterDialog.showMine();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void onPresentError(int requestCode, MrError error) {

    }

    @Override
    public void onPresentSuccess(int requestCode, ResponseData data) {

    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {

    }

}
