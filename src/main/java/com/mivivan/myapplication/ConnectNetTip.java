/*
 * Shows a dialog with a message and two buttons, built from the connect_tip layout when it is
 * first shown. The message is read in onCreate, and both listeners are read only at click time, so
 * they can be set any time before a tap. A button with no listener just dismisses the dialog; with
 * a listener, closing is up to that listener.
 */
package com.mivivan.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.callaren.sdk.utils.ResourceUtil;

/**
 * 网络连接失败提示框：重试 / 退出
 * Shown when the game page fails to load. It cannot be cancelled with back or an outside touch,
 * since that would leave a blank game; the listeners decide what each button does.
 */
public class ConnectNetTip extends Dialog {
    /**
     * May be null, and then the layout's own text stays.
     */
    private String messageStr;
    private onOkClickListener yesOnclickListener;
    private onNoClickListener noOnclickListener;

    public ConnectNetTip(Context context, String message) {
        super(context);
        messageStr = message;
    }

    /**
     * 重试按钮的监听
     */
    public void setYesOnclickListener(onOkClickListener onOkClickListener) {
        yesOnclickListener = onOkClickListener;
    }

    /**
     * 退出按钮的监听
     */
    public void setNoOnclickListener(onNoClickListener onNoClickListener) {
        noOnclickListener = onNoClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutIdentifier(getContext(), "connect_tip"));
        // The layout draws its own rounded background.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The id names must match the connect_tip layout exactly as spelled here.
        TextView messageTv = (TextView) findViewById(ResourceUtil.getIdIdentifier(getContext(), "tipConten"));
        Button yes = (Button) findViewById(ResourceUtil.getIdIdentifier(getContext(), "btn_ok"));
        Button no = (Button) findViewById(ResourceUtil.getIdIdentifier(getContext(), "btn_no"));

        if (messageStr != null) {
            messageTv.setText(messageStr);
        }

        // Without a listener a button only closes the dialog.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    // The dialog stays open after this returns, so the listener must dismiss it if
                    // it should close.
                    yesOnclickListener.onOKClick();
                } else {
                    dismiss();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    public interface onOkClickListener {
        void onOKClick();
    }

    public interface onNoClickListener {
        void onNoClick();
    }
}
