/*
 * Runs one runtime permission request through a headless Fragment. newInstance stores the
 * permissions and the constant flag in the arguments, and prepareRequest keeps the callback and
 * adds the fragment. onCreate then sends the request once, and onRequestPermissionsResult sorts
 * the permissions into granted and denied before reporting to OnPermission. The fragment always
 * removes itself before it reports, and it also removes itself when nobody is left to report to.
 */
package com.callaren.sdk.utils.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 无界面的 Fragment，负责向系统申请权限并把结果交给 OnPermission
 */
public final class PermissionFragment extends Fragment {

	/**
	 * 请求的权限组
	 */
	private static final String PERMISSION_GROUP = "permission_group";

	/**
	 * 是否不断请求
	 */
	private static final String REQUEST_CONSTANT = "request_constant";

	/**
	 * 每个 Fragment 用自己的请求码，多个请求同时存在时不会混淆
	 */
	private static int sNextRequestCode = 1;

	/**
	 * Drawn once at construction and kept for the fragment's life, so a constant re-request reuses
	 * the same code.
	 */
	private final int mRequestCode = nextRequestCode();

	private OnPermission mCallBack;

	/**
	 * 是否已经发出过请求（系统重建时不会重复请求）
	 */
	private boolean mRequested;

	public static PermissionFragment newInstance(ArrayList<String> permissions, boolean constant) {
		PermissionFragment fragment = new PermissionFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(PERMISSION_GROUP, permissions);
		bundle.putBoolean(REQUEST_CONSTANT, constant);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Request codes cycle 1, 2, …, 255 and then back to 1; synchronized so that two fragments made
	 * at once get different codes.
	 */
	private static synchronized int nextRequestCode() {
		int code = sNextRequestCode;
		sNextRequestCode = sNextRequestCode >= 0xff ? 1 : sNextRequestCode + 1;
		return code;
	}

	/**
	 * 把自己加入 Activity，加入后即发出请求
	 */
	public void prepareRequest(Activity activity, OnPermission callback) {
		mCallBack = callback;
		// The tag includes the request code, so several pending requests can coexist.
		// commitAllowingStateLoss avoids an exception when the Activity has already saved its
		// state.
		activity.getFragmentManager().beginTransaction().add(this, getClass().getName() + mRequestCode).commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept across configuration changes, so the callback survives a rotation during the request.
		setRetainInstance(true);
		// mCallBack is only set by prepareRequest. A fragment restored from saved state without it
		// has no receiver, so it removes itself without asking.
		if (mCallBack == null) {
			// Recreated by the system after the process died: nobody waits for this result any more.
			detachFromActivity();
			return;
		}
		// With setRetainInstance, mRequested keeps its value across a configuration change, so the
		// request is not sent a second time.
		if (!mRequested) {
			mRequested = true;
			requestPermission();
		}
	}

	private void requestPermission() {
		ArrayList<String> permissions = getArguments().getStringArrayList(PERMISSION_GROUP);
		// Below Android 6.0 there is no runtime prompt, so every requested permission is reported
		// granted at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// 旧版权限系统安装时即已授予
			mCallBack.hasPermission(permissions, true);
			detachFromActivity();
			return;
		}
		// Results come back to onRequestPermissionsResult under this fragment's own request code.
		requestPermissions(permissions.toArray(new String[permissions.size()]), mRequestCode);
	}

	/**
	 * The outcome is read back from the granted state of each requested permission rather than from
	 * grantResults, which the system leaves empty when the request was interrupted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for another fragment's request code are left to that fragment.
		if (requestCode != mRequestCode) {
			return;
		}
		Activity activity = getActivity();
		// Held in a local because detachFromActivity clears mCallBack before the callbacks below
		// run.
		OnPermission callBack = mCallBack;
		if (activity == null || callBack == null) {
			detachFromActivity();
			return;
		}

		ArrayList<String> allPermissions = getArguments().getStringArrayList(PERMISSION_GROUP);
		List<String> deniedPermissions = PermissionUtils.getFailPermissions(activity, allPermissions);
		// getFailPermissions returns null both on the old permission system and when nothing was
		// denied; both cases count as all granted.
		if (deniedPermissions == null || deniedPermissions.isEmpty()) {
			// 全部授予
			detachFromActivity();
			callBack.hasPermission(allPermissions, true);
			return;
		}

		boolean quick = PermissionUtils.checkMoreThanOnceDenied(activity, deniedPermissions);
		// With the constant flag set, a plain denial leads straight to a new request. A permanent
		// denial would not show a prompt again, so it falls through to the report.
		if (getArguments().getBoolean(REQUEST_CONSTANT) && !quick) {
			// 恒定请求：只要还能再问，就重新申请
			requestPermission();
			return;
		}

		// Keeps the original order. For [CAMERA, RECORD_AUDIO, READ_CONTACTS] with RECORD_AUDIO
		// denied, the granted list is [CAMERA, READ_CONTACTS].
		List<String> grantedPermissions = new ArrayList<>();
		for (String permission : allPermissions) {
			if (!deniedPermissions.contains(permission)) {
				grantedPermissions.add(permission);
			}
		}

		// Removed before reporting, so a callback that starts a new request does not overlap with
		// this fragment.
		detachFromActivity();
		// 部分授予时先回调已授予的部分
		if (!grantedPermissions.isEmpty()) {
			callBack.hasPermission(grantedPermissions, false);
		}
		// Always called last, after any partial grant, with quick true when at least one
		// permission is set to never ask again.
		callBack.noPermission(deniedPermissions, quick);
	}

	private void detachFromActivity() {
		mCallBack = null;
		// getFragmentManager is null once the fragment is no longer added, in which case there is
		// nothing to remove.
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
