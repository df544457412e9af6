/*
 * Loads a full-screen video ad through the SDK's unified interstitial API and shows it one second
 * after the SDK reports it received, sending analytics events for the request, success and
 * failure. Each load first closes and destroys the previous ad, then creates a new one, applies
 * video options and starts the load. Callbacks other than receive and failure only log.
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

/**
 * 全屏视频广告
 */
public class FullScreenVideoUtil extends AdUtilParent implements UnifiedInterstitialADListener {

    private UnifiedInterstitialAD mInterstitialAd;

    private Timer mTimer;


    public FullScreenVideoUtil(Activity activity) {
        super(activity);
        // The Handler binds to the looper of the constructing thread, so the delayed show in
        // onADReceive runs there. The activity builds this helper in onCreate, on the main thread.
        mHandler = new Handler();
    }


    public void loadAd(int adId) {
        // A load is refused only when the server has not answered "1" and
        // GA_NEED_CHECK_FULL_SCREEN_VIDEO_AD is "1".
        if (!CheckAdUtil.isAdAvail && CheckAdUtil.isNeedCheckFullScreenVideoAdSwitch(mActivity)) {
            LogUtil.i("请求全屏视频广告关闭");
            return;
        }

        if (isLoadAd()) {
            LogUtil.i("loadFullScreenVideoAd ---" + adId);
            UmEventUtil.sendEvent(mActivity, "req_interstitial");
            // The previous ad is closed and destroyed before mInterstitialAd is replaced, so at
            // most one full-screen ad object is held.
            removeAdView();

            mAdPosition = "" + adId;
            mInterstitialAd = new UnifiedInterstitialAD(mActivity, AdUtil.getFullScreenVideoAd(mActivity), this);
            setVideoOption();
            mInterstitialAd.loadFullScreenAD();
        } else {
            LogUtil.i("loadFullScreenVideoAd ---loading=" + mAdPosition);
        }

    }

    private void setVideoOption() {
        VideoOption option = new VideoOption.Builder().setAutoPlayMuted(true)
                .setAutoPlayPolicy(1)
                .setDetailPageMuted(false).build();
        mInterstitialAd.setVideoOption(option);
        mInterstitialAd.setVideoPlayPolicy(1);
    }

    @Override
    protected void toastLoadingAd() {

    }

    @Override
    public void onADReceive() {
        LogUtil.i("FullScreenVideoAd onADReceive");
        UmEventUtil.sendEvent(mActivity, "show_success_interstitial");
        isAdLoading = false;
        // The show is delayed by 1000 ms and skipped if removeAdView has cleared the ad in the
        // meantime.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null) {
                    mInterstitialAd.showFullScreenAD(mActivity);
                }
            }
        }, 1000L);
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtil.i("FullScreenVideoAd onAdFailed:errMsg=" + adError.getErrorMsg());
        UmEventUtil.sendEvent(mActivity, "show_fail_interstitial");
        isAdLoading = false;
    }

    @Override
    public void onADOpened() {
        LogUtil.i("onADOpened");
    }

    @Override
    public void onADExposure() {
        LogUtil.i("onADExposure");
    }

    @Override
    public void onADClicked() {
        LogUtil.i("onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        LogUtil.i("onADLeftApplication");
    }

    @Override
    public void onADClosed() {
        // Closing only logs; the closed ad is released by removeAdView at the start of the next
        // load.
        LogUtil.i("onADClosed");
    }

    @Override
    public void onVideoCached() {
        LogUtil.i("onVideoCached");
    }

    public void removeAdView() {
        if (mInterstitialAd != null) {
            mInterstitialAd.close();
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }


}
