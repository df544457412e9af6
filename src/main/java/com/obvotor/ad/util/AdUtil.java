/*
 * Static helpers that initialise the ad SDK with the app id from the manifest and read ad
 * placement ids and texts from the application's meta-data. Each getter goes through
 * getMetaDataByName, which never returns null, and all but getUnityCallbackClassName then remove
 * the GA_ID_ marker.
 */
package com.obvotor.ad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.Toast;

import com.qq.e.comm.managers.GDTADManager;

public class AdUtil {
	
	@SuppressWarnings("unused")
	public static final int VIDEO_DURATION_SETTING_MIN = 5;
	@SuppressWarnings("unused")
	public static final int VIDEO_DURATION_SETTING_MAX = 60;

	public static void init(Context context) {
		// Reads the GA_TX_AD_APP_ID entry; if it is missing, the SDK is initialised with an empty
		// id.
		GDTADManager.getInstance().initWith(context, getAdAppId(context));
	}

	public static String getUnityCallbackClassName(Context context) {
		return getMetaDataByName(context, "unity_callback_class_name");
	}

	public static String getAdAppId(Context context) {
		// replace drops every occurrence of GA_ID_, not only a leading one. A bare numeric
		// manifest value is kept as an integer, for which getString yields null, so such an entry
		// comes back here as an empty string.
		return getMetaDataByName(context, "GA_TX_AD_APP_ID").replace("GA_ID_", "");
	}

	public static String getSplashAdId(Context context) {
		return getMetaDataByName(context, "ga_splash_id").replace("GA_ID_", "");
	}

	public static String getLandSplashAdId(Context context) {
		return getMetaDataByName(context, "ga_land_splash_id").replace("GA_ID_", "");
	}

	public static String getInterstitialAd(Context context) {
		return getMetaDataByName(context, "ga_interstitial_id").replace("GA_ID_", "");
	}

	public static String getRewardAd(Context context) {
		return getMetaDataByName(context, "ga_reward_id").replace("GA_ID_", "");
	}

	public static String getBannerAd(Context context) {
		return getMetaDataByName(context, "ga_banner_id").replace("GA_ID_", "");
	}

	public static String getFullScreenVideoAd(Context context) {
		return getMetaDataByName(context, "ga_full_video_id").replace("GA_ID_", "");
	}

	public static String getSplashAdTitle(Context context) {
		return getMetaDataByName(context, "ga_splash_title").replace("GA_ID_", "");
	}

	public static String getSplashAdContent(Context context) {
		return getMetaDataByName(context, "ga_splash_content").replace("GA_ID_", "");
	}

	public static int getDp(Context context, float dp) {
		Resources r = context.getResources();
		// applyDimension multiplies by the display density and the cast truncates, so 10 dp at
		// density 1.5 gives 15 px and 65.625 dp at density 2 gives 131 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}

	public static String getMetaDataByName(Context context, String metaDataName) {
		String name = null;
		try {
			PackageManager pm = context.getPackageManager();
			// Any failure, including a missing meta-data bundle, is caught and logged. A missing
			// or failed entry is returned as an empty string.
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			name = appInfo.metaData.getString(metaDataName);
		} catch (Exception e) {
			LogUtil.e("get metadata fail=" + metaDataName);
		}
		if (name == null) {
			name = "";
		}
		LogUtil.i(metaDataName + "=" + name);
		return name;
	}

	public static void toast(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
}
