/*
 * Shows the user-center panel pinned to the screen's top-left corner and swaps pages inside one
 * FrameLayout container. The constructor sizes the window by orientation, inflates the shell
 * layout, finds the container and opens the mine page. Each show method creates its page object
 * once, passing the activity and this dialog, and calls its init on every visit.
 * setViewContainerContent is the public hook that puts a single view into the container. Page
 * instances live as long as the dialog, so values given to their constructors stay fixed after
 * first creation unless a setter refreshes them.
 */
package com.callaren.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.utils.DensityUtil;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.view.floatingwindow.UserCenterBindLayout;
import com.callaren.sdk.view.floatingwindow.UserCenterBindPhoneLayout;
import com.callaren.sdk.view.floatingwindow.UserCenterBindPhoneSuccessLayout;
import com.callaren.sdk.view.floatingwindow.UserCenterFollowWxLayout;
import com.callaren.sdk.view.floatingwindow.UserCenterMessageDetailLayout;
import com.callaren.sdk.view.floatingwindow.UserCenterMessageListLayout;
import com.callaren.sdk.view.floatingwindow.UserCenterMineLayout;
import com.callaren.sdk.view.floatingwindow.UserCenterModifyPasswordLayout;
import com.callaren.sdk.view.floatingwindow.UserCenterRealNameLayout;
import com.callaren.sdk.view.floatingwindow.UserCenterRealNameSuccessLayout;

public class MrUserCenterDialog extends MrBaseDialog {

    /**
     * Holds exactly one view at a time, placed there through setViewContainerContent.
     */
    private FrameLayout viewContainer;

    /**
     * Activity passed to every page and to the logout AlertDialog.
     */
    private Activity act;

    /**
     * Cached page objects: null until first shown, then reused on later visits.
     */
    private UserCenterMineLayout userCenterMineLayout;
    private UserCenterModifyPasswordLayout userCenterModifyPasswordLayout;
    private UserCenterBindLayout userCenterBindLayout;
    private UserCenterMessageDetailLayout userCenterMessageDetailLayout;
    private UserCenterMessageListLayout userCenterMessageListLayout;
    private UserCenterFollowWxLayout userCenterFollowWxLayout;
    private UserCenterRealNameLayout userCenterRealNameLayout;
    private UserCenterRealNameSuccessLayout userCenterRealNameSuccessLayout;
    private UserCenterBindPhoneLayout userCenterBindPhoneLayout;
    private UserCenterBindPhoneSuccessLayout userCenterBindPhoneSuccessLayout;

    public MrUserCenterDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.act = context;
        //让左顶点在屏幕最左上角
        Window window = getWindow();
        // Top-left gravity, zero decor padding and zero offsets put the panel's corner exactly at
        // the screen's corner.
        window.setGravity(Gravity.TOP|Gravity.LEFT);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;

        // Portrait fixes only the height at 380 dp and landscape only the width at 330 dp; the
        // other dimension keeps the value already in the window attributes.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            params.height = DensityUtil.dip2px(context,380);
        }else{
            params.width = DensityUtil.dip2px(context,330);
        }
        // The layout and container ids are looked up by resource name at runtime.
        int userCenterViewLayoutId = ResourceUtil.getLayoutIdentifier(getContext(),"mr_user_center_view");
        //获得根布局
        View rootView = LayoutInflater.from(getContext()).inflate(userCenterViewLayoutId, null);
        //获得创建好的FrameLayout
        viewContainer = (FrameLayout) rootView.findViewById(ResourceUtil.getIdIdentifier(context, "user_center_content_container"));
        // The content view must be set before showMine, so the container exists when the first
        // page is shown.
        setContentView(rootView);
        showMine();
    }
    public void setViewContainerContent(View view){
        // Clearing first keeps a single page visible; addView throws IllegalStateException if the
        // view already has another parent.
        viewContainer.removeAllViews();
        viewContainer.addView(view);
    }
    //我的
    public void showMine(){
        if (userCenterMineLayout == null){
            userCenterMineLayout = new UserCenterMineLayout(act,this);
        }
        // init is called on every show, including when a cached page is reused.
        userCenterMineLayout.init();
    }
    //修改密码
    public void showModifyPassword(String bindedPhoneNum){
        if (userCenterModifyPasswordLayout == null){
            // The phone number goes to the constructor only on first creation; the setter below
            // refreshes it on every call, before init.
            userCenterModifyPasswordLayout = new UserCenterModifyPasswordLayout(act,this,bindedPhoneNum);
        }
        userCenterModifyPasswordLayout.setBindedPhoneNum(bindedPhoneNum);
        userCenterModifyPasswordLayout.init();
    }
    //注销
    public void showLogout(String entryPoint){
        // The confirmation is built on the activity rather than this dialog, and is made
        // non-cancellable so only its two buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage("确定注销当前账号吗？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The logout listener is read from DataCacheHandler each time; without one,
                // confirming only logs and closes the panel.
                MrCallback<Void> mrCallback = DataCacheHandler.getLogoutListener();
                if (mrCallback != null){
                    MrLogger.d("已注册注销监听");
                    mrCallback.onSuccess(null);
                }else{
                    MrLogger.d("未注册注销监听");
                }

                // Closes the user center after any listener returns, whether or not one was
                // registered.
                MrUserCenterDialog.this.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the confirmation and returns to the mine page.
                dialog.dismiss();
                //关闭注销弹窗，回到我的页面
                showMine();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    //绑定
    public void showBind(){
        if (userCenterBindLayout == null){
            userCenterBindLayout = new UserCenterBindLayout(act,this);
        }
        userCenterBindLayout.init();
    }

    //实名认证
    public void showRealNameAuth(){
        if (userCenterRealNameLayout == null){
            userCenterRealNameLayout = new UserCenterRealNameLayout(act,this);
        }
        userCenterRealNameLayout.init();
    }
    //绑定手机号
    public void showBindPhone(){
        if (userCenterBindPhoneLayout == null){
            userCenterBindPhoneLayout = new UserCenterBindPhoneLayout(act,this);
        }
        userCenterBindPhoneLayout.init();
    }

    //实名认证成功
    public void showRealNameAuthSuccess(String name,String idCard){
        if (userCenterRealNameSuccessLayout == null){
            // name and idCard reach the page only when it is first created. A later call with
            // other values reuses the instance built with the first ones, whereas
            // showBindPhoneSuccess refreshes its phone every time.
            userCenterRealNameSuccessLayout = new UserCenterRealNameSuccessLayout(act,this,name,idCard);
        }
        userCenterRealNameSuccessLayout.init();
    }
    //绑定手机号成功
    public void showBindPhoneSuccess(String phone){
        if (userCenterBindPhoneSuccessLayout == null){
            userCenterBindPhoneSuccessLayout = new UserCenterBindPhoneSuccessLayout(act,this,phone);
        }
        userCenterBindPhoneSuccessLayout.setBindedPhoneNum(phone);
        userCenterBindPhoneSuccessLayout.init();
    }

    //关注微信
    public void showWxCode(){
        if (userCenterFollowWxLayout == null){
            // This page and the two message pages take the dialog first and the activity second,
            // the reverse of the other pages.
            userCenterFollowWxLayout = new UserCenterFollowWxLayout(this,act);
        }
        userCenterFollowWxLayout.init();
    }

    //消息列表
    public void showMessageList(){
        if (userCenterMessageListLayout == null){
            userCenterMessageListLayout = new UserCenterMessageListLayout(this,act);
        }
        userCenterMessageListLayout.init();
    }


    //消息详情
    public void showMessageDetail(int type,int messageId){
        if (userCenterMessageDetailLayout == null){
            userCenterMessageDetailLayout = new UserCenterMessageDetailLayout(this,act);
        }
        // init runs before showMessageDetail; messageId is passed first and type second, the
        // reverse of this method's parameter order.
        userCenterMessageDetailLayout.init();
        userCenterMessageDetailLayout.showMessageDetail(messageId,type);
    }
}
