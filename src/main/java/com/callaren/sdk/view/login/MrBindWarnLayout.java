/*
 * First screen of the bind-phone flow, drawn into an MrBindDialog. initView sets the dialog's
 * content and wires the two buttons. Clicks are routed back to the dialog: showBindLayout moves on
 * to the bind screen, and callbackOnCancel ends the flow. The screen makes no requests, so the
 * presenter, state and result hooks are empty.
 */
package com.callaren.sdk.view.login;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.callaren.sdk.dialog.MrBindDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.view.MrBaseLayout;

/**
 * 绑定手机提醒：第一屏。去绑定则显示绑定界面，继续游戏则取消绑定。
 */
public class MrBindWarnLayout extends MrBaseLayout {

    private MrBindDialog mR2Dialog;

    private int mLayoutId;
    private int mGoBindId;
    private int mContinueId;

    private Button mGoBindBtn;
    private Button mContinueBtn;

    public MrBindWarnLayout(Activity activity, MrBindDialog r2Dialog) {
        super(activity);
        mR2Dialog = r2Dialog;
    }

    @Override
    protected void initView() {
        // Resource ids are looked up by name only on the first initView and reused afterwards.
        if (mLayoutId == 0) {
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_bind_warn");
        }

        // Replaces the dialog's whole content, so the buttons are looked up again on every
        // initView.
        mR2Dialog.setContentView(mLayoutId);

        if (mGoBindId == 0) {
            mGoBindId = ResourceUtil.getIdIdentifier(mCtx, "mr_go_to_bind_phone_btn");
        }
        mGoBindBtn = (Button) mR2Dialog.findViewById(mGoBindId);

        if (mContinueId == 0) {
            mContinueId = ResourceUtil.getIdIdentifier(mCtx, "mr_continue_game_btn");
        }
        mContinueBtn = (Button) mR2Dialog.findViewById(mContinueId);

        // This layout is the click listener for both buttons, and onClick tells them apart.
        mGoBindBtn.setOnClickListener(this);
        mContinueBtn.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        // no request is made from this screen
    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void restoreState() {
    }

    @Override
    protected void onLoadingDialogCancel() {
    }

    @Override
    public void onClick(View v) {
        // Compared by identity against the buttons of the current content view.
        if (mGoBindBtn == v) {
            MrLogger.d("bind warn: go to bind phone");
            mR2Dialog.showBindLayout();
        } else if (mContinueBtn == v) {
            MrLogger.d("bind warn: continue game");
            // notifies the bindPhone caller (if any) of the cancel, then dismisses
            mR2Dialog.callbackOnCancel();
        }
    }

    @Override
    public void onPresentError(int taskId, MrError error) {
    }

    @Override
    public void onPresentSuccess(int taskId, ResponseData data) {
    }
}
