/*
 * Expanded floating menu that opens from the small icon. The constructor inflates the layout by
 * resource name and binds the back icon, user center, customer service, VIP and red-dot views. It
 * places the panel at the small window's y, docked to whichever half of the visible frame holds
 * that window's x. Each entry is shown only when the caller's flag agrees with cached settings in
 * DataCacheHandler or with manifest metadata. Tapping back, or releasing a touch outside the
 * panel, brings back the small window and removes this one through FloatingWindowManager, while
 * the other entries open the user center, customer service or a VIP request.
 */
package com.callaren.sdk.view.floatingwindow;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.callaren.sdk.entity.request.RequestQQVipData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.model.gift.MrQQVipModel;
import com.callaren.sdk.present.gift.MrQQVipPresent;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.windowmanager.FloatingWindowManager;

/**
 * 描述: 悬浮窗大窗口
 */
public class FloatingWindowBigView extends FrameLayout implements View.OnClickListener {
    private Activity mAct;
    /**
     * These statics are shared by every instance, so they hold the size from the last panel that
     * was built.
     */
    public static int viewWidth;
    public static int viewHeight;
    private View bigView;
    private View back; // 悬浮窗icon
    private View user_center; // 个人中心
    private View customer_service; // 客服
    private View vip_open; //开通VIP
    private ImageView newMsgRedDotIv; // 小红点

    public FloatingWindowBigView(Activity context, WindowManager.LayoutParams params) {
        super(context);
        mAct = context;
        // 获取R2布局资源ID
        int layoutID = ResourceUtil.getLayoutIdentifier(mAct, "mr_floating_window_big_view");
        LayoutInflater.from(mAct).inflate(layoutID, this);
        // 获取R2 XML中大悬浮窗容器资源ID
        int bigViewID = ResourceUtil.getIdIdentifier(mAct, "floating_big_view");
        bigView = findViewById(bigViewID);
        // These sizes come from the declared layout params, not from measurement, so a
        // match_parent or wrap_content layout stores the negative platform constant here.
        viewWidth = bigView.getLayoutParams().width;
        viewHeight = bigView.getLayoutParams().height;
        // 获取R2 XML中悬浮窗icon资源ID
        int backID = ResourceUtil.getIdIdentifier(mAct, "floating_big_icon_back");
        back = findViewById(backID);
        setBackIcon();
        // 获取R2 XML中个人中心资源ID
        int userCenterID = ResourceUtil.getIdIdentifier(mAct, "floating_big_user_center");
        user_center = findViewById(userCenterID);
        // 获取R2 XML中客服资源ID
        int customerServiceID = ResourceUtil.getIdIdentifier(mAct, "floating_big_customer_service");
        customer_service = findViewById(customerServiceID);

        // 开通VIP
        int vipId = ResourceUtil.getIdIdentifier(mAct, "floating_big_vip_open");
        vip_open = findViewById(vipId);

        int newMsgRedDotID = ResourceUtil.getIdIdentifier(mAct, "floating_big_new_msg_iv");
        newMsgRedDotIv = (ImageView) findViewById(newMsgRedDotID);

        // Each setter is passed true here, so the first visibility of every entry depends only on
        // its cached or metadata condition.
        setVipIconVisible(true);
        setCenterVisible(true);
        setCustomerServiceVisible(true);
        // 点击返回按钮将缩小悬浮窗
        back.setOnClickListener(this);
        vip_open.setOnClickListener(this);
        // 点击用户中心打开用户中心
        user_center.setOnClickListener(this);
        // 点击客服打开客服窗口
        customer_service.setOnClickListener(this);

        // 大悬浮窗根据小悬浮窗的位置靠左或靠右显示
        if (params != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bigView.getLayoutParams();
            // The panel's top edge lines up with the small window's y position.
            layoutParams.topMargin = params.y;
            Rect rect = new Rect();
            mAct.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The choice compares x with the midpoint of the visible frame: for a frame from 0 to
            // 1080 the midpoint is 540, so a small window at x=100 docks the panel on the left and
            // one at x=900 docks it on the right.
            if (params.x < (rect.left + rect.right) / 2) {
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            } else {
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            }
            // Margin and gravity were changed on the existing params object, so a new layout pass
            // is requested to apply them.
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int mX = (int) event.getX();
        int mY = (int) event.getY();
        int action = event.getAction();
        // Only the release is checked, so a drag that starts inside the panel and ends outside it
        // still collapses the menu.
        if (action == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            bigView.getGlobalVisibleRect(rect);
            // A release outside the panel creates the small window first, then removes this one,
            // and consumes the event.
            if (!rect.contains(mX, mY)) {
                FloatingWindowManager.uiThreadCreateSmallWindow(mAct);
                FloatingWindowManager.removeBigWindow(mAct.getApplicationContext());
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 根据配置，设置悬浮按钮icon
     */
    private void setBackIcon() {
        String floatName = DataCacheHandler.getFloatName();
        String icon = "mr_vip_icon";
        // Only the exact float name "mr_vip_hidden" swaps in the mr_vip_open drawable, and any
        // other value, including null or empty, keeps mr_vip_icon.
        if (!TextUtils.isEmpty(floatName) && floatName.equals("mr_vip_hidden")) {
            icon = "mr_vip_open";
        }
        int resID = ResourceUtil.getDrawableIdentifer(mAct, icon);
        back.setBackgroundResource(resID);
    }

    private void openQQVip() {
        // Each tap builds a new request, presenter and model and starts the task, with the result
        // handled by the presenter.
        RequestQQVipData qqVipData = new RequestQQVipData(mAct);
        MrQQVipPresent qqVipPresent = new MrQQVipPresent(mAct);
        MrQQVipModel qqVipModel = new MrQQVipModel(qqVipPresent, qqVipData);
        qqVipModel.executeTask();
    }

    public void setVipIconVisible(boolean isVisible) {
        boolean isVip = DataCacheHandler.isGiftOpen();
        // The entry is shown only when the gift feature is on, the caller allows it and the user
        // is logged in; if any one is false it is GONE.
        isVisible = isVip && isVisible && DataCacheHandler.isLogin();
        int vipVisiblity = isVisible ? VISIBLE : GONE;
        vip_open.setVisibility(vipVisiblity);

    }

    public void setCenterVisible(boolean isVisible) {
        // && binds tighter than ?:, so the entry is VISIBLE only when the cached center flag and
        // isVisible are both true.
        int centerVisible = DataCacheHandler.isCenterOpen() && isVisible ? VISIBLE : GONE;
        user_center.setVisibility(centerVisible);
    }

    public void setCustomerServiceVisible(boolean isVisible) {
        String showCustomer = MetadataHelper.getMrShowCustomerService(mAct);
        boolean canShow = false;
        // The metadata value must be exactly "True", case-sensitive; any other value keeps the
        // entry GONE whatever isVisible is.
        if (!TextUtils.isEmpty(showCustomer) && showCustomer.equals("True")) {
            canShow = isVisible;
        }
        int customer_service_visible = canShow ? VISIBLE : GONE;
        customer_service.setVisibility(customer_service_visible);
    }

    public void setRedDotVisibility(boolean isVisible) {
        int redDotVisibility = isVisible ? VISIBLE : GONE;
        newMsgRedDotIv.setVisibility(redDotVisibility);
    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            FloatingWindowManager.uiThreadCreateSmallWindow(mAct);
            FloatingWindowManager.removeBigWindow(mAct.getApplicationContext());
        } else if (view == vip_open) {
            openQQVip();
            // The cache flag is set as soon as the request starts, not when its result arrives.
            DataCacheHandler.setIsOpenQQVip(true);
        } else if (view == user_center) {
            // The user center replaces the menu, while the customer service branch leaves the menu
            // window in place.
            FloatingWindowManager.uiThreadShowUserCenterWindow(mAct);
            FloatingWindowManager.removeBigWindow(mAct.getApplicationContext());
        } else if (view == customer_service) {
            FloatingWindowManager.uiThreadShowCustomerServiceWindow(mAct);
        }
    }
}
