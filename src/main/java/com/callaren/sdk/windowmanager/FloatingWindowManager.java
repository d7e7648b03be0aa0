/*
 * Keeps one small floating icon window and one full-screen panel window in static fields, and adds
 * or removes them through a WindowManager taken from the current activity. Opening the icon closes
 * the panel first. The icon's layout params outlive the icon unless finish asks for a cleanup, and
 * the panel is built from those same params. Removal requests are posted to the view's own queue
 * and end in synchronized finish methods that check for null and clear the fields, so repeated or
 * late removals do nothing. The create and show methods touch views directly; their uiThread
 * variants wrap them in runOnUiThread.
 */
package com.callaren.sdk.windowmanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.callaren.sdk.dialog.MrUserCenterDialog;
import com.callaren.sdk.entity.request.RequestAccountInfoData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.model.userinfo.MrQueryAccountInfoModel;
import com.callaren.sdk.plugin.MrQiyuSdk;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrLoginTokenUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.view.floatingwindow.FloatingWindowBigView;
import com.callaren.sdk.view.floatingwindow.FloatingWindowSmallView;

public class FloatingWindowManager {
    private static WindowManager mWindowManager;
    /**
     * Set before addView and cleared by finishSmallWindow after removeView; the null checks use it
     * to decide whether to create or remove.
     */
    private static FloatingWindowSmallView smallWindow;
    private static FloatingWindowBigView bigWindow;
    /**
     * Survives finishSmallWindow when cleanParams is false, so the next createSmallWindow skips
     * computing flags and start position; it is also handed to the big view's constructor.
     */
    private static WindowManager.LayoutParams smallWindowParams;
    /**
     * finishBigWindow clears this together with bigWindow.
     */
    private static WindowManager.LayoutParams bigWindowParams;

    /**
     * Each activity passed in replaces the cached WindowManager, so windows are added through the
     * activity that shows them. Other contexts (the removals) reuse the cached one.
     */
    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null || context instanceof Activity) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Only affects an open panel, and one flag drives both the VIP icon and the center entry; with
     * no panel the call is dropped and nothing is kept for the next one.
     */
    public static void setVipIconVisible(boolean isVisible) {
        if (bigWindow != null) {
            bigWindow.setVipIconVisible(isVisible);
            bigWindow.setCenterVisible(isVisible);
        }
    }

    /**
     *
     * @param activity
     * 须在UI线程调用，非UI线程使用uiThreadCreateSmallWindow
     */
    public static void createSmallWindow(final Activity activity) {
        WindowManager windowManager = getWindowManager(activity);
        // Opening the icon closes the panel; finishBigWindow runs synchronously here rather than
        // being posted.
        if (bigWindow != null) {
            finishBigWindow(activity);
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Height of the visible frame, which leaves out areas such as the status bar; for example
        // top 72 and bottom 2340 give 2268, and a start y of 378.
        int phoneHeight = frame.bottom - frame.top;

        // A second call while the icon exists changes nothing.
        if (smallWindow == null) {
            smallWindow = new FloatingWindowSmallView(activity);
            // Params are computed only the first time; kept params keep their earlier flags, size
            // and position.
            if (smallWindowParams == null) {
                smallWindowParams = new WindowManager.LayoutParams();
                smallWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                smallWindowParams.format = PixelFormat.RGBA_8888;
                // getFloatName must not return null here, or equals throws; only this name gets
                // FLAG_LAYOUT_NO_LIMITS, which lets the icon extend past the screen edges.
                if(DataCacheHandler.getFloatName().equals("mr_vip_icon")){
                    smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                }else{
                    smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }
                smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallWindowParams.width = FloatingWindowSmallView.viewWidth;
                smallWindowParams.height = FloatingWindowSmallView.viewHeight;
                // Starts at the left edge of the view's safe area, one sixth of the way down the
                // visible frame.
                smallWindowParams.x = smallWindow.getWindowSafeArea().left;
                smallWindowParams.y = phoneHeight / 6;
            }
            // The view gets the same params object that is added below, not a copy.
            smallWindow.setParams(smallWindowParams);
            // Kept params still carry the token of the activity they were first added under; the
            // window manager fills in this activity's token when it is null.
            smallWindowParams.token = null;
            windowManager.addView(smallWindow, smallWindowParams);
            // Marked only after addView returns, so an exception from addView leaves the flag
            // unset.
            smallWindow.setAttachedToWindow(true);
        }
    }

    public static void uiThreadCreateSmallWindow(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createSmallWindow(activity);
            }
        });
    }

    /**
     * Posting to the view's queue runs the removal on the UI thread; cleanParams false keeps the
     * params for the next icon. If no icon exists, nothing is posted.
     */
    public static void removeSmallWindow(final Context context) {
        if (smallWindow != null) {
            smallWindow.post(new Runnable() {
                @Override
                public void run() {
                    finishSmallWindow(context, false);
                }
            });
        }
    }

    /**
     *
     * @param activity
     * 须在UI线程调用，非UI线程使用uiThreadCreateBigWindow
     */
    public static void createBigWindow(final Activity activity) {
        WindowManager windowManager = getWindowManager(activity);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // If the panel is already shown, only its red dot is refreshed.
        if (bigWindow == null) {
            // smallWindowParams may be null here if no icon was ever created or finish cleared the
            // params.
            bigWindow = new FloatingWindowBigView(activity, smallWindowParams);
            if (bigWindowParams == null) {
                bigWindowParams = new WindowManager.LayoutParams();
                bigWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                bigWindowParams.format = PixelFormat.RGBA_8888;
                bigWindowParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN;
                bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                // Full screen at the origin, so the panel covers the activity.
                bigWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                bigWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                bigWindowParams.x = 0;
                bigWindowParams.y = 0;
            } else if (smallWindowParams != null) {
                bigWindowParams.x = 0;
                bigWindowParams.y = 0;
            }
            // The red dot follows the cached new-message flag each time the panel opens.
            bigWindow.setRedDotVisibility(DataCacheHandler.getHasNewMsg());
            windowManager.addView(bigWindow, bigWindowParams);
        } else {
            bigWindow.setRedDotVisibility(DataCacheHandler.getHasNewMsg());
        }
    }

    public static void uiThreadCreateBigWindow(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createBigWindow(activity);
            }
        });
    }

    public static void removeBigWindow(final Context context) {
        if (bigWindow != null) {
            bigWindow.post(new Runnable() {
                @Override
                public void run() {
                    finishBigWindow(context);
                }
            });
        }
    }

    public static void showUserCenterWindow(final Activity activity) {
        int styleId = ResourceUtil.getStyleIdentifer(activity, "userCenterDialogStyle");
        MrUserCenterDialog userCenterDialog = new MrUserCenterDialog(activity, styleId);
        userCenterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String token = MrLoginTokenUtil.getToken(activity);
                // The platform name from metadata chooses the login check: for mrgame a non-empty
                // stored token, otherwise the cached login flag.
                if(MetadataHelper.getMrPlatform(activity).equals("mrgame")){
                    if(!TextUtils.isEmpty(token)){
                        // The dismiss callback runs on the UI thread, so the direct call meets the
                        // UI-thread rule.
                        createSmallWindow(activity);
                    }
                }else{
                    boolean isUserLogined = DataCacheHandler.isUserLogined();
                    if (isUserLogined) {
                        createSmallWindow(activity);
                    }
                }
            }
        });
        userCenterDialog.show();
    }

    public static void uiThreadShowUserCenterWindow(final Activity activity){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                showUserCenterWindow(activity);
            }
        });
    }

    public static void showCustomerServiceWindow(final Activity activity, String totalPay){
        MrQiyuSdk.getInstance().showCustomerServiceWindow(activity, totalPay);
    }

    /**
     * Does not open the window itself. It only starts an account-info query for the stored user
     * id, with null as the second argument.
     */
    public static void uiThreadShowCustomerServiceWindow(final Activity activity){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                String userId = SharedPreferenceUtil.getUserId(activity);
                RequestAccountInfoData requestAccountInfoData = new RequestAccountInfoData(activity, userId);

                MrQueryAccountInfoModel mrQueryAccountInfoModel = new MrQueryAccountInfoModel(activity, null, requestAccountInfoData);
                mrQueryAccountInfoModel.executeTask();
            }
        });
    }

    /**
     * Full teardown: both removals are posted, and the icon also drops its params so the next
     * createSmallWindow recomputes them. The null checks happen now, but the removals run later on
     * each view's queue.
     */
    public static void finish(final Context context) {
        if (smallWindow != null) {
            smallWindow.post(new Runnable() {
                @Override
                public void run() {
                    finishSmallWindow(context, true);
                }
            });
        }
        if (bigWindow != null) {
            bigWindow.post(new Runnable() {
                @Override
                public void run() {
                    finishBigWindow(context);
                }
            });
        }

    }

    /**
     * The class lock covers the check, remove and clear sequence. removeView uses the cached
     * manager unless context is an Activity; the view's finish runs after it is detached, and a
     * null field makes repeated calls no-ops.
     */
    public synchronized static void finishSmallWindow(Context context, boolean cleanParams) {
        if (smallWindow != null) {
            getWindowManager(context).removeView(smallWindow);
            smallWindow.finish();
            smallWindow = null;
            if (cleanParams) {
                smallWindowParams = null;
            }
        }
    }

    public synchronized static void finishBigWindow(Context context) {
        if (bigWindow != null) {
            // Unlike finishSmallWindow, this always discards the params too, so the next
            // createBigWindow builds fresh ones.
            getWindowManager(context).removeView(bigWindow);
            bigWindow = null;
            bigWindowParams = null;
        }
    }

}
