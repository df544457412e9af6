/*
 * Loads a banner ad through the SDK and, once the SDK reports it received, places it in the
 * supplied FrameLayout at the top or bottom centre. Each load replaces mBannerAd with a new view.
 * onADReceive first removes every banner already in the container and then adds the new one, while
 * onADClosed, onADLeftApplication and the public removeAdView take the current banner out and
 * destroy it. Loads are skipped when the server switch is off and the manifest asks for the check,
 * or when isLoadAd() refuses.
 */
package com.obvotor.ad.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * banner广告
 */
public class BannerAdUtil extends AdUtilParent implements UnifiedBannerADListener {

    private UnifiedBannerView mBannerAd;
    private int mType;
    private FrameLayout mAdContainer;

    public BannerAdUtil(Activity activity, FrameLayout frameLayout) {
        super(activity);
        mAdContainer = frameLayout;
    }

    public void loadAd(int adId) {
        loadAd(adId, 0);
    }

    public void loadAd(int adId, int type) {
        // A load is refused only when both conditions hold: the server has not answered "1" and
        // GA_NEED_CHECK_BANNER_AD is "1". With the manifest flag unset, banners load regardless of
        // the check.
        if (!CheckAdUtil.isAdAvail && CheckAdUtil.isNeedCheckBannerAdSwitch(mActivity)) {
            LogUtil.i("请求banner广告关闭");
            return;
        }

        if (isLoadAd()) {
            LogUtil.i("load banner Ad ---" + adId);
            mAdPosition = "" + adId;
            mType = type;
            // The numeric id is only recorded; the placement id always comes from the ga_banner_id
            // meta-data.
            mBannerAd = new UnifiedBannerView(mActivity, AdUtil.getBannerAd(mActivity), this);
            mBannerAd.loadAD();
        } else {
            LogUtil.i("load banner Ad ---loading=" + mAdPosition);
        }

    }

    public void loadAd(String adPosition, int type) {
        if (!CheckAdUtil.isAdAvail && CheckAdUtil.isNeedCheckBannerAdSwitch(mActivity)) {
            LogUtil.i("请求banner广告关闭");
            return;
        }

        if (isLoadAd()) {
            LogUtil.i("load banner Ad2 ---" + adPosition);
            mAdPosition = adPosition;
            mType = type;
            // Unlike the int overload, this one uses the given position string directly as the SDK
            // placement id.
            mBannerAd = new UnifiedBannerView(mActivity, mAdPosition, this);
            mBannerAd.loadAD();
        } else {
            LogUtil.i("load banner Ad2 ---loading=" + mAdPosition);
        }
    }

    @Override
    protected void toastLoadingAd() {

    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtil.i("banner onAdFailed:errMsg=" + adError.getErrorMsg());
        // A failed load leaves any banner already shown in place; only the loading flag is reset.
        isAdLoading = false;
    }

    @Override
    public void onADReceive() {
        LogUtil.i("banner onADReceive");
        isAdLoading = false;

        //取消当前view
        removeView();
        // The banner is 420 dp wide and 420 / 6.4 = 65.625 dp high, each converted to pixels by
        // AdUtil.getDp, which at density 2 gives 840 by 131 px.
        int width = 420;
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(AdUtil.getDp(mActivity, width),
                        AdUtil.getDp(mActivity, width / 6.4F));
        // mType was stored by the loadAd call that started this request.
        if (mType == 0) {
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (mType == 1) {
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }

        mAdContainer.addView(mBannerAd, lp);
    }

    @Override
    public void onADExposure() {
        LogUtil.i("banner onADExposure");
    }

    @Override
    public void onADClosed() {
        LogUtil.i("onADClosed");
        removeAdView();
    }

    @Override
    public void onADClicked() {
        LogUtil.i("onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        removeAdView();
        LogUtil.i("onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        LogUtil.i("onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        LogUtil.i("onADCloseOverlay");
    }

    /**
     * 移除容器中显示的banner：mBannerAd此时可能已是新加载、尚未显示的banner，旧的banner随之销毁
     */
    public void removeView() {
        if (mAdContainer != null) {
            // Walks from the last child down because removeViewAt shifts the indices of later
            // children.
            for (int i = mAdContainer.getChildCount() - 1; i >= 0; i--) {
                View child = mAdContainer.getChildAt(i);
                if (child instanceof UnifiedBannerView) {
                    mAdContainer.removeViewAt(i);
                    if (child != mBannerAd) {
                        ((UnifiedBannerView) child).destroy();
                    }
                }
            }
        }
    }

    public void removeAdView() {
        if (mBannerAd != null && mAdContainer != null) {
            // Removal runs on the UI thread. mBannerAd is checked again inside because an earlier
            // posted removal may already have cleared it by the time this Runnable runs.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBannerAd != null) {
                        mAdContainer.removeView(mBannerAd);
                        mBannerAd.destroy();
                        mBannerAd = null;
                    }
                }
            });

        }
    }
}
