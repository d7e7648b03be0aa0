/*
 * Base for SDK screens built on a host activity. The constructor keeps the activity and its
 * application context, and init() runs the subclass's view setup and then its presenter setup. The
 * loading dialog is created on the first showLoading and reused after that, and any cancel of the
 * dialog is passed to the subclass through onLoadingDialogCancel.
 */
package com.callaren.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.widget.MrLoadingView;

public abstract class MrBaseLayout implements MrBaseView, View.OnClickListener {
    private MrLoadingView mR2LoadingDialog;

    protected Activity mGameAct;
    protected Context mCtx;

    public MrBaseLayout(Activity context) {
        mGameAct = context;
        mCtx = mGameAct.getApplicationContext();
    }

    /**
     * initView runs before initPresenter, so a subclass's presenter setup can rely on controls
     * that initView has already bound.
     */
    public void init() {
        initView();
        initPresenter();
    }

    /**
     * 保存Activity/Fragment/Widget状态
     */
    protected abstract void saveState();

    /**
     * 恢复Activity/Fragment/Widget状态
     */
    protected abstract void restoreState();

    /**
     * 初始化View层的控件
     */
    protected abstract void initView();

    /**
     * 子类实现，用于初始化Presenter层
     */
    protected abstract void initPresenter();

    /**
     * 加载对话框被取消时回调
     */
    protected abstract void onLoadingDialogCancel();

    /**
     * 显示加载动画
     */
    @Override
    public void showLoading() {
        MrLogger.d("showLoading is called");
        // The dialog is built only once, so the style and cancel listener chosen on the first call
        // stay in place for every later showLoading.
        if (mR2LoadingDialog == null) {
            // 设置加载动画样式
            int loadingStyleID = ResourceUtil.getStyleIdentifer(mCtx, "loadingDialogStyle");
            // The dialog is given the activity, while the style lookup uses the application
            // context.
            mR2LoadingDialog = new MrLoadingView(mGameAct, loadingStyleID);
            // Touches outside the dialog never cancel it, and any cancel that does happen is
            // reported to the subclass through the listener below.
            mR2LoadingDialog.setCanceledOnTouchOutside(false);
            mR2LoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onLoadingDialogCancel();
                }
            });
        }
        mR2LoadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        // Does nothing if showLoading has never been called, because the dialog does not exist
        // yet.
        if (null != mR2LoadingDialog) {
            mR2LoadingDialog.dismiss();
        }
    }
}
