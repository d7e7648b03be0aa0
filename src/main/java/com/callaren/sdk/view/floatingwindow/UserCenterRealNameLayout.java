/*
 * Real-name authentication page shown inside the user center dialog: it puts its layout into the
 * dialog's container, checks a real name and an ID card number, and submits them through
 * MrRealnamePresent. Each input has a MrEditTextView.State holding its content, error key and
 * focus; the checks write into that state and then call display, so each widget is redrawn from
 * its state. initView must run before clicks, focus callbacks or restoreState, because it looks up
 * the widgets, and initPresenter attaches this page so the presenter's results come back here.
 * When the result's state is non-zero, the dialog moves on to the success page with the submitted
 * values.
 */
package com.callaren.sdk.view.floatingwindow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.callaren.sdk.dialog.MrUserCenterDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseRealnameData;
import com.callaren.sdk.present.realname.MrRealnamePresent;
import com.callaren.sdk.utils.RegExpUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditTextView;

/**
 * 实名认证页面
 */
public class UserCenterRealNameLayout extends MrBaseLayout implements MrEditTextView.OnEtFocusChangeListener{

    /**
     * Hosting dialog, used as the view container and to switch to the mine page or the success
     * page.
     */
    private MrUserCenterDialog mrUserCenterDialog;
    /**
     * Resource ids are looked up by name once and cached here; zero means not yet resolved.
     */
    private int mLayoutId;
    private int mBackId;
    private int mOkId;
    private int mRealNameId;
    private int mIdentityCardNumId;

    /**
     * Inflated once and reused, so showing the page again keeps the same widgets and any typed
     * text.
     */
    private View mLayoutView;
    private View mBack;
    private Button mOkBtn;
    private MrEditTextView mRealNameEt;
    private MrEditTextView mIdentityCardNumEt;
    /**
     * Per-field state (content, error key, focus), created lazily in restoreState and kept across
     * initView calls.
     */
    private MrEditTextView.State mRealNameState;
    private MrEditTextView.State mIdentityCardNumState;
    private MrRealnamePresent mrRealnamePresent;
    /**
     * Captured at submit time so onPresentSuccess passes exactly the submitted values to the
     * success page.
     */
    private String idcardnum;
    private String realname;
    /**
     * True from saveState until the next initView; while set, losing focus does not trigger
     * validation.
     */
    private boolean isSaving;

    public UserCenterRealNameLayout(Activity activity, MrUserCenterDialog mrUserCenterDialog ) {
        super(activity);
        this.mrUserCenterDialog = mrUserCenterDialog;
    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    protected void initView() {
        // Cleared so that focus-loss validation works again after an earlier saveState.
        isSaving = false;
        if (mLayoutId == 0){
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx,"mr_user_center_real_name_authentication");
        }
        if (mLayoutView == null){
            mLayoutView = LayoutInflater.from(mCtx).inflate(mLayoutId,null);
        }

        //设置布局
        mrUserCenterDialog.setViewContainerContent(mLayoutView);

        if (mBackId == 0) {
            mBackId = ResourceUtil.getIdIdentifier(mCtx,"user_center_real_name_back");
        }

        if (mRealNameId == 0) {
            mRealNameId = ResourceUtil.getIdIdentifier(mCtx,"real_name_et");
        }

        if (mIdentityCardNumId == 0) {
            mIdentityCardNumId = ResourceUtil.getIdIdentifier(mCtx,"identity_card_num_et");
        }

        if (mOkId == 0) {
            mOkId = ResourceUtil.getIdIdentifier(mCtx,"ok_btn");
        }

        mBack = mLayoutView.findViewById(mBackId);
        mRealNameEt = (MrEditTextView) mLayoutView.findViewById(mRealNameId);
        mIdentityCardNumEt = (MrEditTextView) mLayoutView.findViewById(mIdentityCardNumId);
        mOkBtn = (Button) mLayoutView.findViewById(mOkId);

        mBack.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        mRealNameEt.setOnEtFocusChangeListener(this);
        mIdentityCardNumEt.setOnEtFocusChangeListener(this);


        // Runs last because it needs the widgets found above; it redraws both fields from their
        // states, bringing back text kept by saveState.
        restoreState();

    }

    @Override
    protected void initPresenter() {
        // Presenter is created once per page, but attached on every call so its callbacks reach
        // this page.
        if (mrRealnamePresent == null) {
            mrRealnamePresent = new MrRealnamePresent(mCtx);
        }
        mrRealnamePresent.attachView(this);
    }

    @Override
    public void onClick(View v) {
        if (mBack == v) {
            mrUserCenterDialog.showMine();
        } else if(mOkBtn == v) {
            // The single & runs both checks even when the first fails, so both fields show their
            // errors together; the request is sent only when both pass.
            if (checkIdentityCardNum() & checkRealName()) {
                // User id and username are read from shared preferences and sent with the trimmed
                // inputs.
                String uid = SharedPreferenceUtil.getUserId(mCtx);
                String name = SharedPreferenceUtil.getUsername(mCtx);
                idcardnum = mIdentityCardNumEt.getInputText().trim();
                realname = mRealNameEt.getInputText().trim();
                mrRealnamePresent.doRealnameAuth(uid,name,idcardnum,realname);
            }
        }
    }

    /**
     * 检查身份证号码
     */
    private boolean checkIdentityCardNum() {
        // Trimmed input goes into the state first; blank input gets one error key, a number
        // rejected by RegExpUtil another, and a valid one clears the error with an empty key.
        boolean flag = false;
        String input = mIdentityCardNumEt.getInputText().trim();
        mIdentityCardNumState.setContent(input);
        if (TextUtils.isEmpty(input)) {
            mIdentityCardNumState.setErrContent("mr_input_real_name_empty");
        } else {
            if (RegExpUtil.matchIdentityCardNum(input)) {
                flag = true;
                mIdentityCardNumState.setErrContent("");
            } else {
                mIdentityCardNumState.setErrContent("mr_input_identity_card_error");
            }
        }
        mIdentityCardNumEt.display(mIdentityCardNumState);
        return flag;
    }

    /**
     * 检查真实姓名
     */
    private boolean checkRealName() {
        // Only blankness is checked here, so any non-blank trimmed name passes.
        boolean flag = false;
        String input = mRealNameEt.getInputText().trim();
        mRealNameState.setContent(input);
        if (TextUtils.isEmpty(input)) {
            mRealNameState.setErrContent("mr_input_real_name_error");
        } else {
            flag = true;
            mRealNameState.setErrContent("");
        }
        mRealNameEt.display(mRealNameState);
        return flag;
    }

    @Override
    public void onPresentError(int requestCode, MrError error) {
        // A fixed message is shown when the error carries none.
        String msg = error.getMsg();
        if(TextUtils.isEmpty(msg)){
            msg = "实名失败";
        }
        ToastUtil.showRawMsg(mCtx,msg);

    }

    @Override
    public void onPresentSuccess(int requestCode, ResponseData data) {
        // Assumes the realname request delivers a ResponseRealnameData; state 0 shows the server
        // message and keeps the user on this page, any other value opens the success page.
        ResponseRealnameData responseRealnameData = (ResponseRealnameData)data;
        int state = responseRealnameData.getState();
        if (state == 0){
            ToastUtil.showRawMsg(mCtx,responseRealnameData.getMsg());
        }else {
            mrUserCenterDialog.showRealNameAuthSuccess(realname, idcardnum);
        }
    }

    @Override
    protected void saveState() {
        // Copies the current trimmed text into both states so restoreState can show it again
        // later.
        isSaving = true;
        mRealNameState.setContent(mRealNameEt.getInputText().trim());
        mIdentityCardNumState.setContent(mIdentityCardNumEt.getInputText().trim());
    }

    @Override
    protected void restoreState() {
        if (mRealNameState == null)
            mRealNameState = new MrEditTextView.State();
        if (mIdentityCardNumState == null)
            mIdentityCardNumState = new MrEditTextView.State();
        mRealNameEt.display(mRealNameState);
        mIdentityCardNumEt.display(mIdentityCardNumState);
    }

    @Override
    public void onEtFocusChange(View v, boolean hasFocus) {
        // Gaining focus marks this field focused and the other one not; losing focus validates
        // this field at once unless the page is being saved.
        if (mRealNameEt == v) {
            if (hasFocus) {
                mRealNameState.setHasFocus(true);
                mIdentityCardNumState.setHasFocus(false);
            } else {
                if (!isSaving) {
                    mRealNameState.setHasFocus(false);
                    checkRealName();
                }
            }

        } else if (mIdentityCardNumEt == v) {
            if (hasFocus) {
                mRealNameState.setHasFocus(false);
                mIdentityCardNumState.setHasFocus(true);
            } else {
                if (!isSaving) {
                    mIdentityCardNumState.setHasFocus(false);
                    checkIdentityCardNum();
                }
            }
        }
    }

}
