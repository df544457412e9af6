/*
 * Shows the splash image for two seconds, then starts the launch activity named in the manifest
 * meta-data. If the user has not yet agreed to the protocol, ProtocolActivity opens instead. The
 * delay is posted in onResume and removed in onPause, and the isPause flag read by the runnable
 * stops a jump from happening while the activity is in the background.
 */
package com.obvotor.gamecenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.obvotor.protocol.ProtocolActivity;
import com.obvotor.protocol.SharedInfoService;

public class GaSplashActivity extends Activity {
	private Handler mHandler = new Handler();
	/** 是否退到后台 */
	private boolean isPause = false;
	/**
	 * Finishes only after jumping; while paused it does nothing, and onResume posts it again.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (!isPause) {
				jump();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		View view = new View(this);
		// The drawable is looked up by name at runtime; getIdentifier returns 0 when no such
		// resource exists.
		int identifier = getResources().getIdentifier("unity_static_splash", "drawable", this.getPackageName());
		view.setBackgroundResource(identifier);
		setContentView(view);
		SharedInfoService siService = SharedInfoService.getInstance(this);
		// Without agreement the splash ends here and ProtocolActivity takes over.
		if (!siService.getIsAgreeProtocol()) {
			Intent intent = new Intent(this, ProtocolActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		// Each resume restarts the full 2000 ms wait.
		mHandler.postDelayed(runnable, 2000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		// Removing the callback means leaving the app cancels the pending jump instead of running
		// it in the background.
		mHandler.removeCallbacks(runnable);

	}

	private void jump() {
		String defaultLauncher = "";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// The meta-data value is the class name of the activity to start; if the lookup
			// throws, the error is logged and the initial value is used.
			defaultLauncher = appInfo.metaData.getString("ga_launchActivity");
		} catch (Exception e) {
			LogUtil.e("Get ga_launchActivity error");
		}
		Intent intent = new Intent();
		ComponentName comp = new ComponentName(getPackageName(), defaultLauncher);
		intent.setComponent(comp);
		startActivity(intent);
		finish();
	}

}
