/*
 * Requests runtime permissions through XXPermissions and keeps prompting until all are granted or
 * the game process exits. When all are granted, the callback's onPermissions runs. A normal denial
 * shows a blocking dialog: "申请" runs request again and "取消" exits the game. A permanent denial
 * hands over to GuidanceDialogFragment, which sends the user to system settings and checks the
 * permissions again in onResume. The fragment takes its denied list and callback from static
 * fields that showGotoSetting fills in, so only one guidance flow can be active at a time.
 */
package com.callaren.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.callaren.sdk.callback.MrPermsCallback;
import com.callaren.sdk.utils.MrAppUtil;
import com.callaren.sdk.utils.permissions.OnPermission;
import com.callaren.sdk.utils.permissions.Permission;
import com.callaren.sdk.utils.permissions.XXPermissions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionGuidanceUtil {

    public static void request(final Activity act, final String[] perms,
                               final MrPermsCallback mrPermsCallback) {
        XXPermissions.with(act)
                .permission(perms)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // A partial grant does nothing here; the permissions still denied are
                        // reported through noPermission.
                        if (all) {
                            mrPermsCallback.onPermissions();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // When never is true, the system will not show its prompt again, so asking
                        // again cannot help and the user has to grant the permissions in settings.
                        if (never) {
                            GuidanceDialogFragment.showGotoSetting(act, denied, mrPermsCallback);
                        } else {
                            new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT)
                                    .setCancelable(false)
                                    .setTitle("权限申请")
                                    .setMessage("游戏运行需要一些必要的权限，请给予授权")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MrAppUtil.exitGameProcess(act);
                                        }
                                    })
                                    .setPositiveButton("申请", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Restarts the whole request with the same permission
                                            // array and callback. The loop ends only when every
                                            // permission is granted, when the user cancels and the
                                            // game exits, or when a denial becomes permanent.
                                            PermissionGuidanceUtil.request(act, perms, mrPermsCallback);
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                });
    }

    /**
     * Shows a non-cancelable dialog that lists the denied permission groups and stays open until
     * onResume finds that all of them are granted.
     */
    public static class GuidanceDialogFragment extends DialogFragment {

        //引导失败权限列表
        private static List<String> mFailList;
        /**
         * Static and shared by every instance; each showGotoSetting call overwrites this field and
         * mFailList.
         */
        private static MrPermsCallback mrPermsCallback;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //获取失败权限名，便于说明
            final String failedName = getFailedName();
            //创建dialog
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                    .setCancelable(false)
                    .setTitle("权限申请")
                    .setMessage(failedName + "权限被拒绝，请前往设置－>权限管理，设置允许后才能正常运行游戏")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MrAppUtil.exitGameProcess(getActivity());
                        }
                    })
                    .setPositiveButton("去设置", null)
                    .create();
            // The positive button's click listener is replaced after the dialog is shown, so
            // tapping "去设置" opens settings without closing the dialog. getButton only returns the
            // button once the dialog has been shown, which is why this is done in onShow.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                              @Override
                                              public void onShow(DialogInterface dialog) {
                                                  alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          XXPermissions.gotoPermissionSettings(getActivity());
                                                      }
                                                  });
                                              }
                                          }
            );
            return alertDialog;
        }

        private String getFailedName() {
            // Maps each denied permission to the name of the first permissionMap group whose array
            // contains it. A permission found in no group adds nothing, and the Set merges
            // permissions that share a group into one name.
            Set<String> mFailedNameSet = new HashSet<>();
            for (String failed : mFailList) {
                for (Map.Entry<String, String[]> entry : Permission.permissionMap.entrySet()) {
                    if (Arrays.asList(entry.getValue()).contains(failed)) {
                        mFailedNameSet.add(entry.getKey());
                        // Stops at the first matching group, so a permission listed under several
                        // groups is reported under only one name.
                        break;
                    }
                }
            }
            // Removes the brackets from the Set's toString: a set holding A and B prints as "[A,
            // B]", which becomes "A, B", and an empty set gives "". The order follows HashSet
            // iteration.
            return mFailedNameSet.toString().substring(1, mFailedNameSet.toString().length() - 1);
        }

        @Override
        public void onResume() {
            super.onResume();
            // A null callback means showGotoSetting was never called, so there is nothing to
            // report.
            if (mrPermsCallback != null) {
                //判断是否被打开
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Returns at the first permission that is still denied, which leaves the
                    // dialog open. The check runs again on the next resume, for example when the
                    // user comes back from settings. Below API 23 this check is skipped and the
                    // dialog stays open.
                    for (String each : mFailList) {
                        //判断全部都成功了
                        if (getActivity().checkSelfPermission(each) == PackageManager.PERMISSION_DENIED)
                            return;

                    }
                    // The callback runs before dismiss, and only after every permission in
                    // mFailList is no longer denied.
                    mrPermsCallback.onPermissions();
                    dismiss();
                }
            }
        }

        public static void showGotoSetting(Activity activity, List<String> failList, MrPermsCallback mrPermsCallback) {
            mFailList = failList;
            GuidanceDialogFragment.mrPermsCallback = mrPermsCallback;
            GuidanceDialogFragment fragment = new GuidanceDialogFragment();
            // Being non-cancelable means the back key cannot close the dialog; it closes only when
            // the user taps "取消" or every permission is granted.
            fragment.setCancelable(false);
            fragment.show(activity.getFragmentManager(), "showGotoSetting");
        }
    }
}
