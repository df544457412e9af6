/*
 * Requests a rewarded express video through ExpressRewardVideoAD and shows it as soon as it loads,
 * reporting the outcome to Unity with the stored position. Either loadAd overload starts a
 * request, and the SDK then calls onAdLoaded, onReward or onError on this listener. Success
 * reaches Unity only through onReward. Both failure paths go through callbackFail, which also
 * clears the isAdLoading flag and tells the user no ad is available.
 */
package com.obvotor.ad.util;

import android.app.Activity;

import com.obvotor.um.UmEventUtil;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class RewardVideoUtil extends AdUtilParent implements ExpressRewardVideoAdListener {

	/**
	 * Replaced on each load and read by onAdLoaded when the SDK reports the ad is ready.
	 */
	private ExpressRewardVideoAD mRewardVideoAd;

	public RewardVideoUtil(Activity activity) {
		super(activity);
	}

	public void loadAd(int adPosition) {
		// The request is dropped only when ads are unavailable and the reward switch says to
		// check; otherwise isLoadAd decides.
		if (!CheckAdUtil.isAdAvail && CheckAdUtil.isNeedCheckRewardAdSwitch(mActivity)) {
			LogUtil.i("请求激励广告关闭");
			return;
		}
		if (isLoadAd()) {
			LogUtil.i("loadRewardVideoAd ---" + adPosition);
			UmEventUtil.sendEvent(mActivity, "req_video");
			// The position becomes text for the Unity callback, e.g. 7 is sent as "7"; the
			// placement id comes from AdUtil.getRewardAd.
			this.mAdPosition = adPosition + "";
			mRewardVideoAd = new ExpressRewardVideoAD(mActivity, AdUtil.getRewardAd(mActivity), this);
			mRewardVideoAd.loadAD();
		} else {
			LogUtil.i("loadRewardVideoAd ---loading=" + mAdPosition);
		}
	}

	public void loadAd(String adPosition) {
		if (!CheckAdUtil.isAdAvail && CheckAdUtil.isNeedCheckRewardAdSwitch(mActivity)) {
			LogUtil.i("请求激励广告关闭");
			return;
		}
		if (isLoadAd()) {
			LogUtil.i("loadRewardVideoAd ---" + adPosition);
			UmEventUtil.sendEvent(mActivity, "req_video");
			this.mAdPosition = adPosition;
			// Here the position string is also the placement id.
			mRewardVideoAd = new ExpressRewardVideoAD(mActivity, mAdPosition, this);
			mRewardVideoAd.loadAD();
		} else {
			LogUtil.i("loadRewardVideoAd ---loading=" + mAdPosition);
		}
	}

	@Override
	protected void toastLoadingAd() {
		// Unlike the interstitial version, this hook warns the user that an ad is already loading.
		AdUtil.toast(mActivity, "广告正在加载中，请不要频繁操作。。");
	}

	/**
	 * 广告加载成功，可在此回调中进行广告展示
	 */
	@Override
	public void onAdLoaded() {
		isAdLoading = false;
		// An ad that has already been shown is not shown again and is reported as a failure
		// instead.
		if (!mRewardVideoAd.hasShown()) {
			UmEventUtil.sendEvent(mActivity, "show_success_video");
			mRewardVideoAd.showAD(mActivity);
		} else {
			callbackFail("已经展示");
		}
	}

	@Override
	public void onVideoCached() {

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onExpose() {

	}

	@Override
	public void onReward(Map<String, Object> map) {
		LogUtil.i("onReward");
		// Unity hears of success only when the reward is granted, not when the video shows or
		// closes.
		UnityPlayer.UnitySendMessage(unityCallbackName, "OnShowAdSuccess", "" + mAdPosition);
	}

	@Override
	public void onClick() {

	}

	@Override
	public void onVideoComplete() {

	}

	@Override
	public void onClose() {
	}

	@Override
	public void onError(AdError error) {
		// Joins message and code into one string, e.g. message "x" with code 1 gives "x---code=1".
		callbackFail(error.getErrorMsg() + "---code=" + error.getErrorCode());
	}

	private void callbackFail(String errMsg) {
		LogUtil.i("onAdFailed:errMsg=" + errMsg);
		UmEventUtil.sendEvent(mActivity, "show_fail_video");
		isAdLoading = false;
		AdUtil.toast(mActivity, "暂无广告");
		// Unity's OnShowAdFail receives the same position that the load stored, so the caller can
		// match the failure to its request.
		UnityPlayer.UnitySendMessage(unityCallbackName, "OnShowAdFail", "" + mAdPosition);
	}

}
