/*
 * Builds the entry screen of the login dialog: one button does one-key login, guest login or quick
 * registration, and other controls switch the dialog to code login, account login or phone
 * registration. One-key login goes through a ShanYan module that is found by class name and called
 * only by reflection, so nothing here refers to it statically and a missing class is caught and
 * printed. The main button acts as one-key login only when the phone-state permission is granted,
 * app metadata enables ShanYan and the module instance exists; otherwise it runs a guest login
 * through MrLoginPresent. The presenter's results return through onPresentSuccess, which hands
 * login data to the dialog, and onPresentError, which maps error codes to toasts.
 */
package com.callaren.sdk.view.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.dialog.MrLoginDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.present.login.MrLoginPresent;
import com.callaren.sdk.utils.LocalFlagUtil;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;
import com.callaren.sdk.widget.MrEditTextView;
import com.callaren.sdk.widget.MrTitleView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MrLoginLayout extends MrBaseLayout implements MrTitleView.OnCloseListener, MrEditTextView.OnEtFocusChangeListener {
    /**
     * Task ids kept in currentTask so onLoadingDialogCancel can tell the presenter which request
     * to cancel.
     */
    public final static int USERNAME_LOGIN = 1;
    public final static int GUEST_LOGIN = 2;
    public final static int FREE_LOGIN = 3;
    public final static int REQUIRE_CODE = 4;

    private MrLoginDialog    mR2Dialog;
    private int              mLayoutId;
    private int              mCloseId;
    private MrTitleView      mCloseMrTitleView;
    private int              mAccountLoginId;
    private TextView         mAccountLoginTv;

    private MrLoginPresent   mMrLoginPresent;

    private int              currentTask;

    private int mGuestOrOneKeyLoginId;
    private Button mGuestOrOneKeyLoginBtn;

    private int mMsgLoginId;
    private int mPhoneRegisterId;
    private Button mMsgLoginBtn;
    // 手机号或用户名
    private String populatedUsername;
    // 密码
    private String populatedPassword;
    // 判断是否获取了手机状态权限
    private boolean isPermissionGranted = false;
    // 闪验sdk
    private Object shanYanSdk = null;

    public MrLoginLayout(MrLoginDialog dialog, Activity act) {
        super(act);
        mR2Dialog = dialog;

        // The prefill prefers the stored phone and falls back to the stored username when that is
        // empty; the password comes from the same preferences.
        String populatedUsername = SharedPreferenceUtil.getPhone(act);
        if (TextUtils.isEmpty(populatedUsername)) {
            populatedUsername = SharedPreferenceUtil.getUsername(act.getApplicationContext());
        }
        this.populatedUsername = populatedUsername;
        this.populatedPassword = SharedPreferenceUtil.getPassword(act.getApplicationContext());
    }

    @Override
    public void init() {
        super.init();
        // Auto guest login happens once while the saved flag persists: the flag's stored value is
        // compared with the key itself, and the key is saved before the login starts, so later
        // inits skip it even if this login fails.
        if(MetadataHelper.isAutoGuestLogin(mCtx)){
            final String key = MrConstants.AUTO_GUEST_LOGIN_FLAG;
            String count = LocalFlagUtil.getFlag(mCtx,key);
            if(!TextUtils.equals(key,count)){
                //确保游客登陆仅触发一次
                LocalFlagUtil.saveFlag(mCtx,key,key);
                MrLogger.d("开始自动游客登陆....");
                mGameAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MrLogger.d("自动游客登陆....");
                        doGuestLogin();
                    }
                });

            }
        }
    }

    @Override
    protected void initView() {
        MrLogger.d("LoginLayout begin init");

        // The permission is rechecked on every initView, so a grant given later enables one-key
        // login on the next display.
        isPermissionGranted = ActivityCompat.checkSelfPermission(mGameAct, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        // The module is created at most once, with the application context.
        if (isPermissionGranted && MetadataHelper.isShanYanEnable(mCtx)  && shanYanSdk == null) {
            initShanYan(mGameAct.getApplicationContext()); // 初始化闪验sdk
        }
        if (mLayoutId == 0) {
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_login");
        }

        mR2Dialog.setContentView(mLayoutId);
        if (mCloseId == 0) {
            mCloseId = ResourceUtil.getIdIdentifier(mCtx, "r2_login_title_close_img");
        }
        mCloseMrTitleView = (MrTitleView)mR2Dialog.findViewById(mCloseId);
        mCloseMrTitleView.setOnCloseListener(this);

        // 一键登录或者游客登录
        if (mGuestOrOneKeyLoginId == 0) {
            mGuestOrOneKeyLoginId = ResourceUtil.getIdIdentifier(mCtx, "guest_or_one_key_login_btn");
        }
        mGuestOrOneKeyLoginBtn = (Button)mR2Dialog.findViewById(mGuestOrOneKeyLoginId);
        mGuestOrOneKeyLoginBtn.setOnClickListener(this);
        // Uses the same three conditions as onClick, so the button's label matches the action it
        // will take.
        if (isPermissionGranted && MetadataHelper.isShanYanEnable(mCtx) && shanYanSdk != null) {
            mGuestOrOneKeyLoginBtn.setText("一键登录");
        } else {
            mGuestOrOneKeyLoginBtn.setText("快速注册");
        }

        //短信验证码登录
        if (mMsgLoginId ==  0) {
            mMsgLoginId = ResourceUtil.getIdIdentifier(mCtx,"msg_code_login_btn");
        }
        mMsgLoginBtn = (Button)mR2Dialog.findViewById(mMsgLoginId);
        mMsgLoginBtn.setOnClickListener(this);

        if (mAccountLoginId == 0) {
            mAccountLoginId = ResourceUtil.getIdIdentifier(mCtx,"account_login_tv");
        }
        mAccountLoginTv = (TextView)mR2Dialog.findViewById(mAccountLoginId);
        mAccountLoginTv.setOnClickListener(this);

        if (mPhoneRegisterId == 0) {
            mPhoneRegisterId = ResourceUtil.getIdIdentifier(mCtx, "r2_phone_register");
        }
        // This view is not cached; onClick recognises it by its resolved id.
        mR2Dialog.findViewById(mPhoneRegisterId).setOnClickListener(this);

        restoreState();
    }

    @Override
    protected void initPresenter() {
        if (mMrLoginPresent == null) {
            mMrLoginPresent = new MrLoginPresent(mCtx);
        }
        mMrLoginPresent.attachView(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares the clicked view's id with the ids resolved in initView.
        int viewId = v.getId();
        if (mGuestOrOneKeyLoginId == viewId) {
           if (isPermissionGranted && MetadataHelper.isShanYanEnable(mCtx) && shanYanSdk != null) {
               doFreeLogin(); // 一键登录
           } else {
               doGuestLogin(); // 游客登录
           }
        } else if(mMsgLoginId == viewId){
            mR2Dialog.displayCodeLogin();
        } else if (mAccountLoginId == viewId) {
            mR2Dialog.displayR2AccountLogin();
        } else if (mPhoneRegisterId == viewId) {
            mR2Dialog.displayR2PhoneRegister();
        }
    }

    public void setPopulatedUsername(String populatedUsername) {
        this.populatedUsername = populatedUsername;
    }

    public void setPopulatedPassword(String populatedPassword) {
        this.populatedPassword = populatedPassword;
    }

    private void doFreeLogin() {
        // currentTask is set even when the module is missing and nothing is sent.
        currentTask = FREE_LOGIN;
        try {
            if (shanYanSdk == null) {
                MrLogger.d("闪验未初始化");
                return ;
            }
            // The class and method are looked up by name on every call; any reflection failure is
            // only printed and no login request is made.
            Class<?> shanyanClass = Class.forName("com.callaren.sdk.shanyan.ShanYanSdk");
            Method shanyanSdkMethod = shanyanClass.getMethod("doFreeLogin", MrLoginPresent.class);
            shanyanSdkMethod.invoke(shanYanSdk, mMrLoginPresent);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        if (shanYanSdk == null) {
            MrLogger.d("闪验未初始化");
            return ;
        }
        try {
            Class<?> shanyanClass = Class.forName("com.callaren.sdk.shanyan.ShanYanSdk");
            // Hands the game activity and this dialog to the module; called at the end of
            // initShanYan.
            Method shanyanSdkMethod = shanyanClass.getMethod("initListener", Activity.class, MrLoginDialog.class);
            shanyanSdkMethod.invoke(shanYanSdk, mGameAct, mR2Dialog);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void initShanYan(Context context) {
        Method shanyanSdkMethod = null;
        try {
            Class<?> shanyanClass = Class.forName("com.callaren.sdk.shanyan.ShanYanSdk");
            shanyanSdkMethod = shanyanClass.getMethod("initSYSDK", Context.class, String.class, String.class);
            // shanYanSdk is assigned right after construction, before initSYSDK runs, so it stays
            // non-null even if that call throws; initListener below runs whatever happened here.
            shanYanSdk = shanyanClass.newInstance();
            // 初始化闪验sdk
            shanyanSdkMethod.invoke(shanYanSdk, context, MetadataHelper.getShanYanAppId(context), MetadataHelper.getShanYanAppKey(context));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        initListener();
    }
    /**
     * 游客登录
     */
    private void doGuestLogin() {
        MrLogger.d("doGuestLogin() is called");
        currentTask = GUEST_LOGIN;
        // The presenter reports back through onPresentSuccess or onPresentError.
        mMrLoginPresent.guestLogin();
    }

    @Override
    public void onClose() {
        Toast.makeText(mCtx, "Close Img Clicked", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onLoadingDialogCancel() {
        mMrLoginPresent.cancelTask(currentTask);
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {

    }

    @Override
    public void onEtFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onPresentError(int taskId, MrError err) {
        MrLogger.d("login layout error, " + err);
        MrLogger.d("current thread = " + Thread.currentThread().getId());

        // Codes 109, 110 and 111 show fixed toasts by string key, -3000 shows a network toast, and
        // unlisted codes show the raw code and message.
        int errCode = err.getCode();
        if (109 == errCode) {
            ToastUtil.show(mCtx, "r2_err_account_or_password_null");
        } else if (110 == errCode) {
            ToastUtil.show(mCtx, "r2_err_login_error_multi");
        } else if (111 == errCode) {
            ToastUtil.show(mCtx, "r2_err_account_abnormal");
        } else if (-3000 == errCode) {
            ToastUtil.show(mCtx, "r2_err_network");
        } else if (-3001 == errCode) {

        } else {
            ToastUtil.showRawMsg(mCtx, err.getCode() + " : " + err.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int taskId, ResponseData rspData) {
        MrLogger.d("login success");
        MrLogger.d("current thread = " + Thread.currentThread().getId());

        // Every success here is cast to login data and passed to the dialog's success callback,
        // whichever task produced it.
        ResponseLoginData responseLoginData = (ResponseLoginData)rspData;
        mR2Dialog.callbackOnSuccess(responseLoginData);
    }
}
