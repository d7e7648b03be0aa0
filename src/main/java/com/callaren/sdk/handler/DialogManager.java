/*
 * Queue of dialogs shown one at a time in the order they were added. Each dialog's dismiss
 * listener clears the current one and shows the next, so the queue drains without any further
 * call.
 */
package com.callaren.sdk.handler;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.LinkedList;

/**
 * 功能描述: 弹框队列，一次只显示一个，关闭后显示下一个
 *
 */
public class DialogManager {

    private static DialogManager instance;

    private final LinkedList<Dialog> mDialogs = new LinkedList<>();
    private Dialog mShowing;

    private DialogManager() {
    }

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * 加入队列，没有弹框显示时立即显示
     *
     * @param dialog 弹框
     */
    public void addDialog(Dialog dialog) {
        mDialogs.add(dialog);
        showDialogs();
    }

    /**
     * 没有弹框显示时显示队列中的下一个
     */
    public void showDialogs() {
        // A current dialog that is no longer showing counts as gone, so the next one is shown.
        if (mShowing != null && mShowing.isShowing()) {
            return;
        }
        // poll takes the head and returns null when the queue is empty.
        mShowing = mDialogs.poll();
        if (mShowing == null) {
            return;
        }
        // setOnDismissListener replaces any listener the dialog already had.
        mShowing.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mShowing = null;
                showDialogs();
            }
        });
        mShowing.show();
    }
}
