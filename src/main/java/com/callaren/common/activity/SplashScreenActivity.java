package com.callaren.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.callaren.common.CommonMrSdk;
import com.callaren.sdk.utils.ResourceUtil;

public class SplashScreenActivity extends Activity {
	private static String LOG_TAG = "MR SplashActivity";

	// 程序启动后保存一个新建的主窗口，防止多个窗口被启动的情况
	private static Activity mActivity = null;

	private String mMainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 配置基本属性
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResourceUtil
				.getLayoutIdentifier(this, "mr_splash_layout"));

		// 从xml配置中获取当前启动的主activity
		try {
			// Reads the com.callaren.common.main meta-data from this activity's manifest entry; its
			// value names the activity started after the splash.
			ActivityInfo ai = getPackageManager().getActivityInfo(
					getComponentName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				mMainActivity = ai.metaData.getString("com.callaren.common.main");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 启动的主activity存在异常
		if (mMainActivity == null) {
			// Without that entry there is nothing to hand off to, so startup fails at once rather
			// than after the delay.
			throw new RuntimeException(
					"Fail to get the main activity meta data");
		}

		// A second splash instance on top of a running start only forwards its intent to the SDK
		// and closes, so the SDK is set up just once. A splash that is its task's root has no
		// game beneath it (the game was closed) and starts it again.
		if (mActivity != null && (!mActivity.equals(this)) && !isTaskRoot()) {
			Log.d(LOG_TAG,
					"Warning!Reduplicate game activity was detected.Activity will finish immediately.");
			CommonMrSdk.getInstance().handleIntent(getIntent(), this);
			finish();
			return;
		}
		// 先处理自身逻辑
		CommonMrSdk.getInstance().onCreate(this);
		// 处理启动时传的intent
		CommonMrSdk.getInstance().handleIntent(getIntent(), this);

		// Recorded after SDK setup, so any later instance on top of this start is treated as a
		// duplicate.
		mActivity = this;

		// 执行3秒钟表示闪屏
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startRealMainAndKillSelf();
			}
		}, 3000);
	}

	// 屏蔽退出事件
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e(LOG_TAG, "onNewIntent");
		super.onNewIntent(intent);
		CommonMrSdk.getInstance().handleIntent(intent, this);
	}

	private void startRealMainAndKillSelf() {
		Intent intent = new Intent();
		try {
			// 接受SDK传入的活动配置来启动主窗口
			intent.setClass(getApplicationContext(), Class.forName(mMainActivity));
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(
					"Fail to get the main activity of the game "
							+ mMainActivity);
		}

		finish();
	}

}
