/*
 * Requests interstitial ads through UnifiedInterstitialAD and shows each one a second after it
 * arrives, acting as its own listener. Either loadAd overload, or the repeating timer set up by
 * loadAdCircle, starts a request. The SDK then calls onADReceive or onNoAD, and both clear the
 * shared isAdLoading flag. Every path that creates a new ad object first calls removeAdView, so
 * mInterstitialAd holds at most one instance, which the load paths, the delayed show and the timer
 * task all read. destroy tears down both the ad and the timer.
 */
package com.obvotor.ad.util;

import android.app.Activity;
import android.os.Handler;

import com.obvotor.um.UmEventUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdUtil extends AdUtilParent implements UnifiedInterstitialADListener {

	/**
	 * The one live ad: replaced on each load, nulled by removeAdView, and checked for null by the
	 * delayed show and the timer task.
	 */
	private UnifiedInterstitialAD mInterstitialAd;
	/**
	 * Created lazily by loadAdCircle, and cancelled and nulled by destroy.
	 */
	private Timer mTimer;

	public InterstitialAdUtil(Activity activity) {
		super(activity);
		// Handler() binds to the constructing thread's looper, so the delayed show in onADReceive
		// runs on that thread.
		mHandler = new Handler();
	}

	public void loadAd(int adPosition) {
		// Because of short-circuit evaluation the switch is consulted only when
		// CheckAdUtil.isAdAvail is false, and the request is dropped only when both conditions
		// hold.
		if (!CheckAdUtil.isAdAvail && CheckAdUtil.isNeedCheckInterstitialAdSwitch(mActivity)) {
			LogUtil.i("请求插屏广告关闭");
			return;
		}
		// When isLoadAd() returns false no request is made, and only the position already stored
		// is logged.
		if (isLoadAd()) {
			LogUtil.i("loadInterstitialAdd ---" + adPosition);
			UmEventUtil.sendEvent(mActivity, "req_interstitial");
			// Closes and destroys the previous ad before replacing it, so a new load never leaves
			// an old instance alive.
			removeAdView();
			// The int is kept as text, e.g. 3 becomes "3"; the placement id comes from
			// AdUtil.getInterstitialAd, not from the position.
			this.mAdPosition = adPosition + "";
			mInterstitialAd = new UnifiedInterstitialAD(mActivity, AdUtil.getInterstitialAd(mActivity),
					this);
			// Options are applied to the new object before loadAD is called.
			setVideoOption();
			mInterstitialAd.loadAD();
		} else {
			LogUtil.i("loadInterstitialAdd ---loading=" + mAdPosition);
		}
	}

	public void loadAd(String adPosition) {
		if (!CheckAdUtil.isAdAvail && CheckAdUtil.isNeedCheckInterstitialAdSwitch(mActivity)) {
			LogUtil.i("请求插屏广告关闭");
			return;
		}
		if (isLoadAd()) {
			LogUtil.i("loadInterstitialAdd ---" + adPosition);
			UmEventUtil.sendEvent(mActivity, "req_interstitial");
			removeAdView();
			this.mAdPosition = adPosition;
			// Unlike the int overload, the position string itself is passed as the placement id.
			mInterstitialAd = new UnifiedInterstitialAD(mActivity, mAdPosition, this);
			setVideoOption();
			mInterstitialAd.loadAD();
		} else {
			LogUtil.i("loadInterstitialAdd ---loading=" + mAdPosition);
		}
	}

	/**
	 * 一分钟后开始，每两分钟循环加载一次插屏广告
	 */
	public void loadAdCircle() {
		LogUtil.i("loadAdCircle start");
		if (mTimer == null)
			mTimer = new Timer();
		removeAdView();
		// Unlike loadAd, this path does not consult the switches or isLoadAd; every timer tick
		// reuses whatever object the field holds.
		mInterstitialAd = new UnifiedInterstitialAD(mActivity, AdUtil.getInterstitialAd(mActivity), this);
		// The first load comes after 60000 ms (one minute), then every 120000 ms (two minutes).
		// The task runs on the Timer thread and reads the field once per tick, so ticks after
		// removeAdView do nothing.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				UnifiedInterstitialAD interstitialAd = mInterstitialAd;
				LogUtil.i("loadAdCircle loading--" + (interstitialAd == null));
				if (interstitialAd != null) {
					interstitialAd.loadAD();
				}
			}
		}, 60000, 120000);

	}

	private void setVideoOption() {
		// Autoplays muted, while the detail page plays with sound.
		VideoOption videoOption = new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(1)
				.setDetailPageMuted(false).build();
		mInterstitialAd.setVideoOption(videoOption);
		mInterstitialAd.setVideoPlayPolicy(1);
	}

	@Override
	protected void toastLoadingAd() {
	}

	/**
	 * 广告加载成功，可在此回调中进行广告展示
	 */
	@Override
	public void onADReceive() {
		LogUtil.i("Interstitial onADReceive");
		UmEventUtil.sendEvent(mActivity, "show_success_interstitial");
		isAdLoading = false;
		// Shows one second (1000 ms) after the ad arrives; the null check covers removeAdView or
		// destroy having run in that gap.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mInterstitialAd != null) {
					mInterstitialAd.show();
				}
			}
		}, 1000);

	}

	@Override
	public void onNoAD(AdError error) {
		LogUtil.i("Interstitial onAdFailed:errMsg=" + error.getErrorMsg());
		UmEventUtil.sendEvent(mActivity, "show_fail_interstitial");
		// Clears the loading flag just as onADReceive does, so failure and success leave the flag
		// in the same state.
		isAdLoading = false;
	}

	/**
	 * 插屏广告展开的时候被调用
	 */
	@Override
	public void onADOpened() {
		LogUtil.i("onADOpened");
	}

	/**
	 * 插屏广告曝光的时候被调用
	 */
	@Override
	public void onADExposure() {
		LogUtil.i("onADExposure");
	}

	/**
	 * 插屏广告当用户点击的时候被调用
	 */
	@Override
	public void onADClicked() {
		LogUtil.i("onADClicked");
	}

	@Override
	public void onADLeftApplication() {

		LogUtil.i("onADLeftApplication");
	}

	/**
	 * 插屏广告被关闭的时候调用
	 */
	@Override
	public void onADClosed() {
		LogUtil.i("onADClosed");
	}

	/**
	 * 视频广告素材缓存完成回调
	 */
	@Override
	public void onVideoCached() {
		LogUtil.i("onVideoCached");
	}

	/**
	 * 移除广告view
	 */
	public void removeAdView() {
		if (mInterstitialAd != null) {
			// Closes any showing ad, then releases the SDK object; nulling the field stops later
			// shows and timer ticks from using it.
			mInterstitialAd.close();
			mInterstitialAd.destroy();
			mInterstitialAd = null;
		}
	}

	/**
	 * 此方法时销毁广告和定时器组件
	 */
	public void destroy() {
		removeAdView();
		if (mTimer != null) {
			// A cancelled Timer cannot schedule again, so the field is nulled and loadAdCircle
			// makes a fresh one next time.
			mTimer.cancel();
			mTimer = null;
		}
	}



}
