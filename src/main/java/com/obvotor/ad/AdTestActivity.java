/*
 * Builds a full-screen test layout with four stacked buttons, each asking one ad helper to load
 * and show an ad, and exposes public load methods that forward to the interstitial, reward video,
 * banner and full-screen video helpers. onCreate first lays out the container, then initialises
 * the ad SDK, starts the background availability check and creates the helpers. It hands the same
 * container to the banner helper, so banners added later are drawn over the buttons. Every load
 * method dereferences a helper field, so initAds must have run before any of them is called.
 */
package com.obvotor.ad;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obvotor.ad.util.AdUtil;
import com.obvotor.ad.util.BannerAdUtil;
import com.obvotor.ad.util.CheckAdUtil;
import com.obvotor.ad.util.FullScreenVideoUtil;
import com.obvotor.ad.util.InterstitialAdUtil;
import com.obvotor.ad.util.RewardVideoUtil;
import com.unity3d.player.UnityPlayer;

public class AdTestActivity extends Activity{

    /**
     * Used only by the no-argument initAds(), which hosts banners in it instead of the button
     * container.
     */
    protected UnityPlayer mUnityPlayer;

    private InterstitialAdUtil mInterstitialAdUtil;
    private RewardVideoUtil mRewardVideoUtil;
    private BannerAdUtil mBannerAdUtil;
    private FullScreenVideoUtil mFullScreenVideoUtil;
    /**
     * Full-screen root view that holds the test buttons and, through BannerAdUtil, any banner
     * being shown.
     */
    FrameLayout container;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Runs after initView because container is only assigned there, and the banner helper
        // keeps a reference to it.
        initAds(container);
    }

    private void initView() {
        container = new FrameLayout(this);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(container);

        FrameLayout.LayoutParams lp_interstitial = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams lp_reward = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams lp_banner = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams lp_full = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        // FrameLayout places every child at the top-left, so these 100 to 400 pixel top margins
        // are what keep the four buttons from overlapping.
        lp_interstitial.topMargin = 100;
        lp_reward.topMargin = 200;
        lp_banner.topMargin = 300;
        lp_full.topMargin = 400;

        Button btn_interstitial = new Button(this);
        btn_interstitial.setText("插屏");
        btn_interstitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInterstitialAd(0);
            }
        });


        Button btn_reward = new Button(this);
        btn_reward.setText("视屏");
        btn_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRewardVideoAd(0);
            }
        });


        Button btn_banner = new Button(this);
        btn_banner.setText("banner");
        btn_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 only becomes the banner's recorded position text, since the placement id
                // itself comes from the manifest, and this overload places the banner at the top.
                loadBannerAd(-1);
            }
        });

        Button btn_full = new Button(this);
        btn_full.setText("全屏视频");
        btn_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -2 likewise only becomes the recorded position text, and the placement id is
                // read from the manifest.
                loadFullScreenVideoAd(-2);
            }
        });

        container.addView(btn_interstitial, lp_interstitial);
        container.addView(btn_reward, lp_reward);
        container.addView(btn_banner, lp_banner);
        container.addView(btn_full, lp_full);
    }



    private void initAds(FrameLayout container) {
        // The SDK is initialised before any helper is created. The availability check returns at
        // once and sets CheckAdUtil.isAdAvail later from a worker thread, so loads gated by a
        // manifest switch are refused until the server answers.
        AdUtil.init(AdTestActivity.this);
        CheckAdUtil.checkAdAvail(AdTestActivity.this);
        mInterstitialAdUtil = new InterstitialAdUtil(AdTestActivity.this);
        mRewardVideoUtil = new RewardVideoUtil(AdTestActivity.this);
        mBannerAdUtil = new BannerAdUtil(AdTestActivity.this, container);
        mFullScreenVideoUtil = new FullScreenVideoUtil(AdTestActivity.this);

    }

    /**
     * Alternative setup that skips SDK initialisation and the server check and hosts banners in
     * mUnityPlayer.
     */
    @SuppressWarnings("unused")
    private void initAds() {
        mInterstitialAdUtil = new InterstitialAdUtil(AdTestActivity.this);
        mRewardVideoUtil = new RewardVideoUtil(AdTestActivity.this);
        mBannerAdUtil = new BannerAdUtil(AdTestActivity.this, mUnityPlayer);
        mFullScreenVideoUtil = new FullScreenVideoUtil(AdTestActivity.this);

    }

    public void loadInterstitialAd(int adId) {
        mInterstitialAdUtil.loadAd(adId);
    }

    @SuppressWarnings("unused")
    public void loadInterstitialAdByPosition(String adPosition) {
        mInterstitialAdUtil.loadAd(adPosition);
    }

    public void loadRewardVideoAd(int adId) {
        mRewardVideoUtil.loadAd(adId);
    }

    @SuppressWarnings("unused")
    public void loadRewardVideoAdByPosition(String adPosition) {
        mRewardVideoUtil.loadAd(adPosition);
    }

    public void loadBannerAd(int adId) {
        mBannerAdUtil.loadAd(adId);
    }

    /**
     * type 0 pins the banner to the top centre and 1 to the bottom centre; any other value leaves
     * the layout's default gravity.
     */
    public void loadBannerAd(int adId, int type) {
        mBannerAdUtil.loadAd(adId,type);
    }

    @SuppressWarnings("unused")
    public void loadBannerAdByPosition(String adPosition, int type) {
        mBannerAdUtil.loadAd(adPosition,type);
    }

    public void loadFullScreenVideoAd(int adId) {
        mFullScreenVideoUtil.loadAd(adId);
    }

    /**
     * Replaces the helper created in initAds with a new instance before starting the repeating
     * load.
     */
    public void startInterstitialAdCircle() {
        mInterstitialAdUtil = new InterstitialAdUtil(AdTestActivity.this);
        mInterstitialAdUtil.loadAdCircle();
    }

    @SuppressWarnings("unused")
    public void hideBanner() {
        mBannerAdUtil.removeAdView();
    }
}
