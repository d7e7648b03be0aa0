/*
 * Full-screen dialog that shows a broadcast notice as HTML and closes when the confirm button is
 * pressed. If the not-show-again box is ticked at that moment, it first sends a hide-notice
 * request with the stored user id and the notice id. It then dismisses without waiting for that
 * request's result.
 */
package com.callaren.sdk.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.callaren.sdk.entity.request.RequestHideNoticeData;
import com.callaren.sdk.model.message.MrHideNoticeModel;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;

public class MrGameBroadcastDialog extends MrBaseDialog {
    public MrGameBroadcastDialog(@NonNull final Context context, String message, final String id) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(ResourceUtil.getLayoutIdentifier(context, "mr_broadcast_dialog"));

        //初始化布局
        WebView broadcastContent = (WebView) findViewById(ResourceUtil.getIdIdentifier(context, "mr_broadcast_dialog_webview"));
        // message is raw HTML, loaded as it is: with a base URL, a '#' or '%' in it is not read as
        // part of a URL.
        broadcastContent.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);

        // Declared final so the click listener reads the checked state at the moment the button is
        // pressed, not when the dialog is built.
        final CheckBox notShowAgain = (CheckBox) findViewById(ResourceUtil.getIdIdentifier(context, "is_show_next_time"));

        //确认按钮
        Button confirm = (Button) findViewById(ResourceUtil.getIdIdentifier(context, "mr_broadcast_confirm"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (notShowAgain.isChecked()){
                    String userId = SharedPreferenceUtil.getUserId(context);
                    RequestHideNoticeData requestHideNoticeData = new RequestHideNoticeData(context, userId, id);
                    // The model is built with null as its first argument and run without waiting;
                    // nothing here looks at its outcome.
                    MrHideNoticeModel model = new MrHideNoticeModel(null, requestHideNoticeData);
                    model.executeTask();

                }
                // Confirm always dismisses, whether or not the box is ticked.
                dismiss();
            }
        });
    }
}
