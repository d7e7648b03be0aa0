/*
 * Builds the "mine" page of the user-center dialog. initView inflates the layout once, places it
 * in the dialog's container and wires six menu rows to this class as both click and touch
 * listener. initPresenter then fills the name, id and version labels and asks whether there are
 * unread messages. Account details arrive asynchronously in onPresentSuccess, which stores
 * username, uid and phone, and onClick later reads phone to choose between the bind page and the
 * password page. Presenter errors other than the unread-message check dismiss the whole dialog.
 * initView must run before initPresenter, because initPresenter writes to the labels that initView
 * looks up.
 */
package com.callaren.sdk.view.floatingwindow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.callaren.sdk.dialog.MrUserCenterDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseGetBindPhoneData;
import com.callaren.sdk.entity.response.ResponseMessageHasNewData;
import com.callaren.sdk.entity.response.ResponseQueryUserInfoData;
import com.callaren.sdk.present.bind.MrGetBindPhonePresent;
import com.callaren.sdk.present.loading.MrQueryUserDetailInfoPresent;
import com.callaren.sdk.present.message.MrMessagePresent;
import com.callaren.sdk.present.realname.MrQueryRealnameStatePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;

public class UserCenterMineLayout extends MrBaseLayout implements View.OnClickListener, View.OnTouchListener {
    View mLayoutView;
    private int mLayoutId;
    private MrUserCenterDialog mrUserCenterDialog;
    private MrGetBindPhonePresent mrGetBindPhonePresent;
    private MrQueryUserDetailInfoPresent mrQueryUserDetailInfoPresent;
    /**
     * Bound phone taken from the last user-detail reply; it is null until that reply arrives and
     * empty for a guest, and onClick treats null and empty the same way by sending the password
     * and safety rows to the bind page.
     */
    private String phone;
    private int user_name_id;
    private int user_id;
    private int version_code_id;
    /**
     * Seeded from shared preferences in initPresenter and replaced by the user-detail reply;
     * passed on to the real-name lookup and to logout.
     */
    private String username;
    private String uid;
    private int modify_password_item_id;
    private int account_safe_item_id;
    private int real_name_item_id;
    private int news_id;
    private int logout_item_id;
    private int wx_id;
    private int red_dot_id;
    private Activity act;

    TextView mUserName;
    TextView mUserId;
    TextView mVersionCode;
    View mModifyPasswordItem;
    View mAccountSafeItem;
    View mRealNameItem;
    View mNewsItem;
    View mLogoutItem;
    View mWxItem;
    View mRedDot;

    public UserCenterMineLayout(Activity act,MrUserCenterDialog mrUserCenterDialog) {
        super(act);
        this.act = act;
        this.mrUserCenterDialog = mrUserCenterDialog;
    }

    @Override
    public void initView() {
        mLayoutId = ResourceUtil.getLayoutIdentifier(act, "mr_user_center_mine");
        // The inflated view is cached, so repeated calls reuse the same view tree and only repeat
        // the id lookups and listener wiring.
        if(mLayoutView==null) {
            mLayoutView = LayoutInflater.from(act).inflate(mLayoutId,null);
        }

        // Puts this page into the dialog's container before the rows are looked up and wired.
        mrUserCenterDialog.setViewContainerContent(mLayoutView);
        modify_password_item_id = ResourceUtil.getIdIdentifier(act,"user_center_modify_password_item");
        mModifyPasswordItem = mLayoutView.findViewById(modify_password_item_id);

        account_safe_item_id = ResourceUtil.getIdIdentifier(act,"user_center_account_safe_item");
        mAccountSafeItem = mLayoutView.findViewById(account_safe_item_id);

        real_name_item_id = ResourceUtil.getIdIdentifier(act,"user_center_real_name_item");
        mRealNameItem = mLayoutView.findViewById(real_name_item_id);

        news_id= ResourceUtil.getIdIdentifier(act,"user_center_news_item");

        mNewsItem = mLayoutView.findViewById(news_id);

        logout_item_id= ResourceUtil.getIdIdentifier(act,"user_center_logout_item");

        mLogoutItem = mLayoutView.findViewById(logout_item_id);

        wx_id = ResourceUtil.getIdIdentifier(act,"user_center_wechat_item");
        mWxItem = mLayoutView.findViewById(wx_id);

        red_dot_id = ResourceUtil.getIdIdentifier(mCtx, "news_red_dot");
        // Unlike the rows, the unread-message dot is found through the dialog's findViewById, so
        // it can sit outside this page's layout; onPresentSuccess shows or hides it.
        mRedDot = mrUserCenterDialog.findViewById(red_dot_id);


        user_name_id = ResourceUtil.getIdIdentifier(act,"user_center_username");
        user_id = ResourceUtil.getIdIdentifier(act,"user_center_userId");
        version_code_id = ResourceUtil.getIdIdentifier(act,"user_center_versionCode");

        mUserName = (TextView) mLayoutView.findViewById(user_name_id);
        mUserId = (TextView) mLayoutView.findViewById(user_id);
        mVersionCode = (TextView) mLayoutView.findViewById(version_code_id);

        // Each row gets both listeners: onTouch only scales the row and returns false, so the
        // press still goes on to onClick.
        mModifyPasswordItem.setOnClickListener(this);
        mAccountSafeItem.setOnClickListener(this);
        mLogoutItem.setOnClickListener(this);
        mRealNameItem.setOnClickListener(this);
        mWxItem.setOnClickListener(this);
        mNewsItem.setOnClickListener(this);

        mModifyPasswordItem.setOnTouchListener(this);
        mAccountSafeItem.setOnTouchListener(this);
        mLogoutItem.setOnTouchListener(this);
        mRealNameItem.setOnTouchListener(this);
        mWxItem.setOnTouchListener(this);
        mNewsItem.setOnTouchListener(this);

    }

    @Override
    protected void initPresenter() {
        if (mrQueryUserDetailInfoPresent == null) {
            mrQueryUserDetailInfoPresent = new MrQueryUserDetailInfoPresent(act);
        }
        mrQueryUserDetailInfoPresent.attachView(this);

        // An empty stored username is treated as a guest: no server query is made, a fixed guest
        // label is shown with the stored uid, and phone is set to empty so the menu treats the
        // account as unbound.
        username = SharedPreferenceUtil.getUsername(act);
        uid = SharedPreferenceUtil.getUserId(act);
        if(username.equals("")){
            mUserName.setText("游客");
            mUserId.setText(uid);
            phone = "";
            mVersionCode.setText("版本号  v2.0.1");
        }else {
            // For a named account the labels keep whatever they showed until the detail reply
            // reaches onPresentSuccess.
            mrQueryUserDetailInfoPresent.queryUserDetailInfo(username);
        }
        // A new message presenter is created on every call; a success toggles the red dot, and a
        // failure is ignored in onPresentError.
        MrMessagePresent present = new MrMessagePresent(mCtx);
        present.attachView(this);
        present.getMessageHasNew(SharedPreferenceUtil.getUserId(mCtx));
    }


    @Override
    public void onClick(View view) {
        if(view==mModifyPasswordItem){
            //判断是否绑定手机号，没有绑定不显示修改登录密码页面
            /**
             * 如果未绑定手机号，显示绑定手机页面，且Toast提示
             * */
            if(phone==null || phone.equals("")){
                ToastUtil.show(act,"mr_user_center_bind_phone_warm");
                mrUserCenterDialog.showBind();
            }else {
                mrUserCenterDialog.showModifyPassword(phone);
            }
        }else if(view==mAccountSafeItem){
            /**
             * 已绑定则提示已绑定，未绑定则显示绑定页面
             * */
            if(phone==null || phone.equals("")){
                mrUserCenterDialog.showBind();
            }else {
                ToastUtil.show(act,"mr_user_center_binded_phone");
            }
        }else if(view==mRealNameItem){
            // A fresh presenter is created on every tap and attached to the dialog rather than to
            // this layout; the stored uid and username identify the account.
            MrQueryRealnameStatePresent present = new MrQueryRealnameStatePresent(act);
            present.attachDialog(mrUserCenterDialog);
            present.doQueryRealnameState(MrQueryRealnameStatePresent.USERCENTER_QUERY_REALNAME_STATE_TASK,uid,username);
        }else if(view==mLogoutItem){
            mrUserCenterDialog.showLogout(username);
        }else if(view==mWxItem){
            mrUserCenterDialog.showWxCode();
        }else if(view==mNewsItem){
            mrUserCenterDialog.showMessageList();
        }
    }

    /**
     * Asks for the bound phone using the user id from shared preferences, not the uid field set by
     * the detail reply. The answer lands in onPresentSuccess: an empty phone opens the bind-phone
     * page, and a non-empty one opens the bound-success page with that number.
     */
    public void doGetBindPhone(){
        if(mrGetBindPhonePresent==null){
            mrGetBindPhonePresent = new MrGetBindPhonePresent(act);
        }
        mrGetBindPhonePresent.attachView(this);
        String user_id = SharedPreferenceUtil.getUserId(act);
        mrGetBindPhonePresent.doGetBindPhone(user_id);
    }


    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {

    }

    @Override
    public void onPresentError(int requestId, MrError e) {
        // message "has new" check fails silently
        if(requestId == MrMessagePresent.GET_MESSAGE_HAS_NEW){
            return;
        }
        // Any other failure, from the detail query or the bind-phone lookup, closes the whole
        // dialog and shows the raw error as "code : message".
        mrUserCenterDialog.dismiss();
        ToastUtil.showRawMsg(mCtx, e.getCode() + " : " + e.getMsg());
    }

    @Override
    public void onPresentSuccess(int requestId, ResponseData data) {
        if(requestId == MrQueryUserDetailInfoPresent.QUERY_USER_DETAIL_INFO){
            MrLogger.d("QUERY USER DETAILINFO PRESENT SUCCESS");
            // The cast relies on requestId to tell which response type arrived.
            ResponseQueryUserInfoData responseQueryUserInfoData = (ResponseQueryUserInfoData) data;
            username = responseQueryUserInfoData.getUsername();
            uid = responseQueryUserInfoData.getUid();
            phone = responseQueryUserInfoData.getPhone();
            // The name label prefers the phone: when the phone is empty the username is shown,
            // otherwise the phone number is shown in its place.
            if (TextUtils.isEmpty(phone)) {
                mUserName.setText(username);
            } else {
                mUserName.setText(phone);
            }
            mUserId.setText(uid);
            mVersionCode.setText("版本号  v2.0.1");

        }else if (requestId == MrGetBindPhonePresent.TASK_GET_BIND_PHONE) {
            MrLogger.d("GET BIND PHONE PRESENT SUCCESS");

            ResponseGetBindPhoneData bindPhoneData = (ResponseGetBindPhoneData)data;
            String response_phone = bindPhoneData.getPhone();
            if (TextUtils.isEmpty(response_phone)) {
                mrUserCenterDialog.showBindPhone();
            } else {
                mrUserCenterDialog.showBindPhoneSuccess(response_phone);
            }

        }else if(requestId == MrMessagePresent.GET_MESSAGE_HAS_NEW){
            ResponseMessageHasNewData hasNewData = (ResponseMessageHasNewData)data;
            // Only a hasNew value of exactly 1 shows the dot; any other value hides it.
            if(hasNewData.getHasNew()==1){
                mRedDot.setVisibility(View.VISIBLE);
            }else {
                mRedDot.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_DOWN shrinks the touched row to 80% on both axes, and the cases below set it back
        // to full size.
        switch (motionEvent.getAction()){ //得到event的类型值
            case MotionEvent.ACTION_DOWN:{
                if(view == mRealNameItem){
                    mRealNameItem.setScaleX(0.8f);
                    mRealNameItem.setScaleY(0.8f);
                }else if(view == mAccountSafeItem){
                    mAccountSafeItem.setScaleX(0.8f);
                    mAccountSafeItem.setScaleY(0.8f);
                }else if(view == mModifyPasswordItem){
                    mModifyPasswordItem.setScaleX(0.8f);
                    mModifyPasswordItem.setScaleY(0.8f);
                }else if(view == mWxItem){
                    mWxItem.setScaleX(0.8f);
                    mWxItem.setScaleY(0.8f);
                }else if(view == mNewsItem){
                    mNewsItem.setScaleX(0.8f);
                    mNewsItem.setScaleY(0.8f);
                }else if(view == mLogoutItem){
                    mLogoutItem.setScaleX(0.8f);
                    mLogoutItem.setScaleY(0.8f);
                }
                break;
            }
            // MOVE restores the scale too, so any finger movement after the press undoes the
            // shrink; so does a touch the system cancels.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            {
                if(view == mModifyPasswordItem){
                    mModifyPasswordItem.setScaleX(1f);
                    mModifyPasswordItem.setScaleY(1f);
                }else if(view == mAccountSafeItem){
                    mAccountSafeItem.setScaleX(1f);
                    mAccountSafeItem.setScaleY(1f);
                }else if(view == mRealNameItem){
                    mRealNameItem.setScaleX(1f);
                    mRealNameItem.setScaleY(1f);
                }else if(view == mLogoutItem){
                    mLogoutItem.setScaleX(1f);
                    mLogoutItem.setScaleY(1f);
                }else if(view == mWxItem){
                    mWxItem.setScaleX(1f);
                    mWxItem.setScaleY(1f);
                }else if(view == mNewsItem){
                    mNewsItem.setScaleX(1f);
                    mNewsItem.setScaleY(1f);
                }
                break;
            }
            default:
                break;

        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // and the tap can still reach onClick.
        return false;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dismissLoading() {

    }
}
