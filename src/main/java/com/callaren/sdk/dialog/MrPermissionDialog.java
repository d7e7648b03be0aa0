/*
 * A fragment dialog that holds the game back until three permissions are granted: external storage
 * write, phone state and network state. handlePermission reports success at once when all three
 * are granted. Otherwise it shows an explanation that cannot be cancelled, with two choices: quit
 * the game or open the app's permission settings. When the fragment resumes after the user
 * returns, the check runs again, and if the permissions are now granted the dialog closes and
 * success is reported.
 */
package com.callaren.sdk.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.utils.MrAppUtil;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.permissions.XXPermissions;

public class MrPermissionDialog extends DialogFragment {
    /**
     * Set only by handlePermission, which must run before the view is created because onCreateView
     * looks up resources through it.
     */
    private Context context;
    /**
     * Set when the dialog is shown, so onResume re-checks only in that case.
     */
    private boolean isShowed;
    private MrCallback<Void> mrCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        //加载布局
        View view = inflater.inflate(ResourceUtil.getLayoutResource(context, "mr_permission_dialog"), null);

        TextView msgView = (TextView) view.findViewById(ResourceUtil.getIdIdentifier(context, "mr_permission_dialog_msg"));
        // The explanation string takes the app name through its format slot.
        msgView.setText(String.format(ResourceUtil.findStringByName(context, "r2_permission_explain"),
                ResourceUtil.findStringByName(context, "app_name")));

        TextView cancelView = (TextView) view.findViewById(ResourceUtil.getIdIdentifier(context, "mr_permission_dialog_cancel"));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel dismisses and then exits the game process; no failure callback is sent.
                MrAppUtil.exitGameProcess(context);
            }
        });

        TextView confirmView = (TextView) view.findViewById(ResourceUtil.getIdIdentifier(context, "mr_permission_dialog_confirm"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm leaves the dialog up; the result is picked up in onResume once the user
                // comes back.
                XXPermissions.gotoPermissionSettings(context);
            }
        });

        // Not cancelable, so back presses or taps outside cannot skip the check.
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    public void handlePermission(Context context, MrCallback<Void> callback) {
        this.context = context;
        this.mrCallback = callback;
        if (checkMrNecessaryPermissions()) {
            mrCallback.onSuccess(null);
        } else {
            isShowed = true;
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException here.
            show(((Activity) context).getFragmentManager(), "MrDialogFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShowed) {
            if (checkMrNecessaryPermissions()) {
                // The dialog is dismissed before the callback, so it is already gone when the
                // caller continues.
                dismiss();
                mrCallback.onSuccess(null);
            }
        }
    }

    private boolean checkMrNecessaryPermissions() {
        return XXPermissions.isHasPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

}
