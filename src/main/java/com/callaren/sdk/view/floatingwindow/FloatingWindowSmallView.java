/*
 * Small draggable floating icon shown through the WindowManager. The constructor inflates the
 * layout, binds the icon and the two red-dot markers, asks the message presenter whether there are
 * new messages, and reads the notch-adjusted screen offset and safe area. Dragging writes x and y
 * into mParams. On release, a gesture that stayed within 5 px opens the big window; otherwise the
 * icon bounces to the nearer safe-area edge and the side is stored in DataCacheHandler. When the
 * float name is "mr_vip_icon", a 3-second timer then spins the icon and slides it half off the
 * edge at half alpha. mParams must be set before the first touch, and finish stops the animators
 * and the timer and clears the attached flag.
 */
package com.callaren.sdk.view.floatingwindow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseMessageHasNewData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.present.message.MrMessagePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.notchScreenAdapt.BaseAdapter;
import com.callaren.sdk.view.MrBaseView;
import com.callaren.sdk.windowmanager.FloatingWindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述: 悬浮窗小窗口
 */
public class FloatingWindowSmallView extends LinearLayout implements MrBaseView {
    private Activity mAct;
    private WindowManager windowManager;
    /**
     * These are the params of the window that holds this view; they are set only through
     * setParams, and dragging, snapping and hiding write x or y into them before calling
     * updateViewLayout.
     */
    private WindowManager.LayoutParams mParams;
    private ImageView noNewGiftsIv; // 没有新手礼包领取
    private ImageView redDotToLeftIv; // 新消息椭圆标记在左
    private ImageView redDotToRightIv; // 新消息椭圆标记在右
    // 手指当前在屏幕上的横坐标
    private float xInScreen;
    // 手指当前在屏幕上的纵坐标
    private float yInScreen;
    // 手指按下时在屏幕上的横坐标
    private float xDownInScreen;
    // 手指按下时在屏幕上的纵坐标
    private float yDownInScreen;
    // 手指按下时以悬浮窗左上角为参考点的横坐标
    private float xInView;
    // 手指按下时以悬浮窗左上角为参考点的纵坐标
    private float yInView;
    // 小悬浮窗宽度
    public static int viewWidth;
    // 小悬浮窗高度
    public static int viewHeight;
    /**
     * Runs the spin and then the slide; on end it leaves the view at half alpha.
     */
    private AnimatorSet hiddenAnimator;
    private ValueAnimator mMoveToEdgeAnimator;
    private ObjectAnimator hiddenAnimatorStep01;
    private ValueAnimator hiddenAnimatorStep02;
    /**
     * This flag is kept by hand through setAttachedToWindow and finish, separate from
     * View.isAttachedToWindow(); presenter results and the hide slide are ignored while it is
     * false.
     */
    private boolean isAttachedToWindow;
    /**
     * Holds at most one pending hide task, because startTimer cancels the previous timer before it
     * schedules a new one.
     */
    private Timer timer;
    private ValueAnimator visibleAnimator;
    // 适配刘海屏方案后新增属性：screenOffset/windowSafeArea
    private int[] screenOffset; // 修复刘海屏裁剪部分的坐标
    /**
     * Bounds used to clamp the vertical drag and to choose the left or right edge for snapping,
     * hiding and opening the menu.
     */
    private Rect windowSafeArea; // 窗口安全区域
    private BaseAdapter notchScreenAdapter;
    /**
     * Running maxima of |dx| and |dy| for one gesture. They are reset to 0 after ACTION_UP.
     */
    private float maxDx = 0;// 保存最大移动的横穿
    private float maxDy = 0;// 保存最大移动的竖穿
    private static int statusBarHeight; // 状态栏高度

    public FloatingWindowSmallView(Activity context) {
        super(context);
        mAct = context;
        windowManager = (WindowManager) mAct.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // 获取R2布局资源ID
        int layoutID = ResourceUtil.getLayoutIdentifier(mAct, "mr_floating_window_small_view");
        LayoutInflater.from(mAct).inflate(layoutID, this);
        // At this point mParams is still null, so the window update inside showNoNewGiftsIcon is
        // skipped; the safe area that the delayed hide needs is read right after it.
        showNoNewGiftsIcon();
        notchScreenAdapter = BaseAdapter.getCurBaseAdapter(mAct);
        screenOffset = notchScreenAdapter.getScreenOffset();
        windowSafeArea = notchScreenAdapter.getWindowSafeArea();
    }

    public void setAttachedToWindow(boolean isAttachedToWindow) {
        // Callers mark the view as attached once it is in the window, which turns on handling of
        // presenter results and hide-slide updates.
        this.isAttachedToWindow = isAttachedToWindow;
    }

    /**
     * Cancels every animator and the timer that exist, then clears the attached flag, so a
     * presenter reply that arrives late no longer changes the red dots.
     */
    public void finish() {
        if (mMoveToEdgeAnimator != null) {
            mMoveToEdgeAnimator.cancel();
        }
        if (hiddenAnimatorStep01 != null) {
            hiddenAnimatorStep01.cancel();
        }
        if (hiddenAnimatorStep02 != null) {
            hiddenAnimatorStep02.cancel();
        }
        if (hiddenAnimator != null) {
            hiddenAnimator.cancel();
        }
        if (visibleAnimator != null) {
            visibleAnimator.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setAttachedToWindow(false);
    }

    // 显示没有新手礼包图标
    private void showNoNewGiftsIcon() {
        // 获取R2 XML中<vip>icon资源ID
        int noNewGiftsID = ResourceUtil.getIdIdentifier(mAct, "floating_small_vip");

        // The icon view is looked up only once, while the two red-dot views are looked up again on
        // every call.
        if (null == noNewGiftsIv) {
            noNewGiftsIv = (ImageView) findViewById(noNewGiftsID);
        }

        int newMsgRedDotID_left = ResourceUtil.getIdIdentifier(mAct, "floating_small_new_msg_iv_left");
        redDotToLeftIv = (ImageView) findViewById(newMsgRedDotID_left);

        int newMsgRedDotID_right = ResourceUtil.getIdIdentifier(mAct, "floating_small_new_msg_iv_right");
        redDotToRightIv = (ImageView) findViewById(newMsgRedDotID_right);

        // A new presenter is made on each call; its reply comes back through onPresentSuccess,
        // which drops it unless the view has been marked attached.
        MrMessagePresent messagePresent = new MrMessagePresent(mAct);
        messagePresent.attachView(this);
        messagePresent.getMessageHasNew(SharedPreferenceUtil.getUserId(mAct));
        noNewGiftsIv.setVisibility(View.VISIBLE);
        startTimer();

        String floatName = DataCacheHandler.getFloatName();
        String icon = "mr_vip_icon";
        // An empty float name keeps the default drawable; any other value is used directly as the
        // drawable's resource name.
        if (!floatName.equals("")) {
            icon = floatName;
        }
        int resID = ResourceUtil.getDrawableIdentifer(mAct, icon);
        noNewGiftsIv.setBackgroundResource(resID);
        // The window size comes from the icon's declared layout params and is stored in statics
        // that every instance shares.
        viewWidth = noNewGiftsIv.getLayoutParams().width;
        viewHeight = noNewGiftsIv.getLayoutParams().height;

        // This applies only when params already exist: the window width shrinks to the icon, and
        // FLAG_LAYOUT_NO_LIMITS lets the window sit partly off screen, as the half-hidden position
        // needs.
        if (mParams != null) {
            mParams.width = viewWidth;
            mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 只响应到小悬浮窗
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            windowManager.updateViewLayout(this, mParams);
        }
        // This call cancels the timer scheduled a few lines above and schedules a new one, so only
        // one hide is ever pending.
        startTimer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops every running motion: the bounce is cancelled where it is, and
                // the hide set is ended, which jumps the slide to its final x and fires
                // onAnimationEnd.
                if (mMoveToEdgeAnimator != null) {
                    mMoveToEdgeAnimator.cancel();
                    mMoveToEdgeAnimator = null;
                }
                if (hiddenAnimator != null) {
                    hiddenAnimator.end();
                    hiddenAnimator = null;
                }
                if (visibleAnimator != null) {
                    visibleAnimator.cancel();
                    visibleAnimator = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Ending the hide set just set alpha to 0.5 through its listener, so this restores
                // full opacity; the exact float compare works because 0.5f is the only other value
                // ever set.
                if (getAlpha() == 0.5f) {
                    setAlpha(1.0f);
                }
                // view坐标
                xInView = event.getX();
                yInView = event.getY();
                // down坐标
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                // 当前移动到坐标
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                // 适配刘海屏方案后新增：重新获取窗口安全区+屏幕坐标偏移数据，修复触摸事件对横屏、刘海屏等区域不适配问题
                screenOffset = notchScreenAdapter.getScreenOffset();
                windowSafeArea = notchScreenAdapter.getWindowSafeArea();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                // 当前移动距离
                final float dx = Math.abs(xInScreen - xDownInScreen);
                final float dy = Math.abs(yInScreen - yDownInScreen);
                //每次比较移动距离获取最大移动距离
                maxDx = maxDx > dx ? maxDx : dx;
                maxDy = maxDy > dy ? maxDy : dy;
                //更新窗口位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                // 当前移动距离
                final float upDx = Math.abs(xInScreen - xDownInScreen);
                final float upDy = Math.abs(yInScreen - yDownInScreen);
                maxDx = maxDx > upDx ? maxDx : upDx;
                maxDy = maxDy > upDy ? maxDy : upDy;
                //当最大的横穿、竖穿距离都小于等于5，认为是点击事件
                if (maxDx <= 5 && maxDy <= 5) {
                    openBigWindow();
                } else {
                    moveViewToEdge();
                }
                //释放maxDx，maxDy
                maxDx = 0;
                maxDy = 0;
                break;
            default:
                break;
        }
        // Every event is consumed, so this view receives the whole gesture from press to release.
        return true;

    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    public WindowManager.LayoutParams getParams() {
        return mParams;
    }

    /**
     * 更新小悬浮窗的位置
     */
    private void updateViewPosition() {
        // 纵向位置限制在窗口安全区域内
        mParams.x = (int) (xInScreen - screenOffset[0] - xInView);
        int tempY = (int) (yInScreen - screenOffset[1] - yInView);
        if (tempY < windowSafeArea.top) {
            tempY = windowSafeArea.top;
        } else if (tempY > windowSafeArea.bottom - viewHeight) {
            tempY = windowSafeArea.bottom - viewHeight;
        }
        mParams.y = tempY;
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * 吸附小悬浮窗
     */
    private void moveViewToEdge() {
        // The icon's centre is compared with half the safe-area width: with left 0, right 2000 and
        // width 100, a window at x=900 has its centre at 950, which is not above 1000, so it snaps
        // left and direction 0 is stored.
        int middleXInScreen = (int) (xInScreen - screenOffset[0] - xInView) + viewWidth / 2;
        final int startX = (int) (xInScreen - screenOffset[0] - xInView);
        final int endX;
        if (middleXInScreen <= (windowSafeArea.right - windowSafeArea.left) / 2) {
            endX = windowSafeArea.left;
            DataCacheHandler.setAttachedDirection(0);
        } else {
            endX = windowSafeArea.right - viewWidth;
            DataCacheHandler.setAttachedDirection(1);
        }

        // A 500 ms bounce from the release x to the chosen edge; each frame writes x into mParams
        // and updates the window.
        mMoveToEdgeAnimator = ValueAnimator.ofInt(startX, endX);
        mMoveToEdgeAnimator.setDuration(500);
        mMoveToEdgeAnimator.setInterpolator(new BounceInterpolator());
        mMoveToEdgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (int) animation.getAnimatedValue();
                mParams.x = x;
                windowManager.updateViewLayout(FloatingWindowSmallView.this, mParams);

            }
        });

        mMoveToEdgeAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After settling, the hide timer restarts and the red dot goes on the side away
                // from the edge, so docking left (direction 0) shows the right-hand dot.
                startTimer();
                if (DataCacheHandler.getHasNewMsg()) {
                    if (DataCacheHandler.getAttachedDirection() == 0) {
                        redDotToRightIv.setVisibility(View.VISIBLE);
                        redDotToLeftIv.setVisibility(View.GONE);
                    } else {
                        redDotToRightIv.setVisibility(View.GONE);
                        redDotToLeftIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    redDotToLeftIv.setVisibility(View.GONE);
                    redDotToRightIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        mMoveToEdgeAnimator.start();
    }

    /**
     * 隐藏小悬浮窗
     */
    private void small_window_hidden() {
        int startX;
        int endX;
        // The side is chosen from the current window x; the slide then moves half the icon past
        // that edge, for example from 0 to -60 when left is 0 and viewWidth is 120.
        if (mParams.x <= (windowSafeArea.right - windowSafeArea.left) / 2) {
            startX = windowSafeArea.left;
            endX = windowSafeArea.left - viewWidth / 2;
        } else {
            startX = windowSafeArea.right - viewWidth;
            endX = windowSafeArea.right - viewWidth / 2;
        }

        hiddenAnimator = new AnimatorSet();

        // The 600 ms rotation animator is made once and reused, but the slide is rebuilt each time
        // so it gets the current bounds.
        if (null == hiddenAnimatorStep01) {
            hiddenAnimatorStep01 = ObjectAnimator.ofFloat(this, "rotation", 0.0F, 360.0F).setDuration(600);
        }
        hiddenAnimatorStep02 = ValueAnimator.ofInt(startX, endX);
        hiddenAnimatorStep02.setDuration(300);
        hiddenAnimatorStep02.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Slide frames are skipped once the view is no longer marked attached, so the
                // window is not updated after finish.
                if (isAttachedToWindow) {
                    int x = (int) animation.getAnimatedValue();
                    mParams.x = x;
                    windowManager.updateViewLayout(FloatingWindowSmallView.this, mParams);
                }
            }
        });
        hiddenAnimator.playSequentially(hiddenAnimatorStep01, hiddenAnimatorStep02);
        hiddenAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Half alpha marks the hidden state; the next ACTION_DOWN sets it back to full.
                FloatingWindowSmallView.this.setAlpha(0.5f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        hiddenAnimator.start();

    }

    private void startTimer() {
        // The auto-hide is scheduled only when the float name is exactly "mr_vip_icon"; with any
        // other name the icon stays fully docked.
        if (DataCacheHandler.getFloatName().equals("mr_vip_icon")) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            // TimerTask runs on the timer's own thread, so the hide is posted to the UI thread,
            // where the animators and window updates must run.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            small_window_hidden();
                        }
                    });
                }
            }, 3 * 1000);
        }

    }

    // 打开大悬浮窗
    private void openBigWindow() {
        // Before the menu opens, x is snapped to the safe-area edge on the icon's half, using the
        // same half-width test as the snap and hide code.
        if (mParams.x <= (windowSafeArea.right - windowSafeArea.left) / 2) {
            mParams.x = windowSafeArea.left;
        } else {
            mParams.x = windowSafeArea.right - viewWidth;
        }

        //创建大悬浮窗
        FloatingWindowManager.uiThreadCreateBigWindow(mAct);
        //隐藏小悬浮窗
        FloatingWindowManager.removeSmallWindow(mAct.getApplicationContext());

    }

    /**
     * Returns the safe area as last refreshed, on construction, on touch down or on a
     * configuration change.
     */
    public Rect getWindowSafeArea() {
        return windowSafeArea;
    }

    /**
     * The small view shows no loading indicator, so both loading hooks do nothing.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void onPresentSuccess(int requestCode, ResponseData success) {
        MrLogger.d("smallWindowView is attached: " + isAttachedToWindow);
        // A reply that arrives while the view is not marked attached is dropped, and the cached
        // new-message flag stays as it was.
        if (!isAttachedToWindow) {
            return;
        }
        if (requestCode == MrMessagePresent.GET_MESSAGE_HAS_NEW) {
            ResponseMessageHasNewData hasNewData = (ResponseMessageHasNewData) success;
            int hasNew = hasNewData.getHasNew();
            // Only hasNew == 1 sets the cache flag and shows the dot opposite the docked side; any
            // other value clears the flag and hides both dots.
            if (hasNew == 1) {
                DataCacheHandler.setHasNewMsg(true);
                if (DataCacheHandler.getAttachedDirection() == 0) {
                    redDotToRightIv.setVisibility(View.VISIBLE);
                    redDotToLeftIv.setVisibility(View.GONE);
                } else {
                    redDotToLeftIv.setVisibility(View.VISIBLE);
                    redDotToRightIv.setVisibility(View.GONE);
                }
            } else {
                DataCacheHandler.setHasNewMsg(false);
                redDotToRightIv.setVisibility(View.GONE);
                redDotToLeftIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Errors are ignored, so the dots keep whatever state they had before.
     */
    @Override
    public void onPresentError(int requestCode, MrError error) {

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Offset and safe area are refreshed after a rotation, so the next drag or snap uses the
        // new screen bounds.
        screenOffset = notchScreenAdapter.getScreenOffset();
        windowSafeArea = notchScreenAdapter.getWindowSafeArea();
    }
}
