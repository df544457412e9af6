// Stand-in for Tencent's ad SDK interstitial (and full-screen video) ad: a load is answered later
// on the main thread (see GDTADManager); showing a loaded ad opens and exposes it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;

/**
 * Loads through GDTADManager; show only fires the opened and exposure callbacks, displaying
 * nothing, and the activity, video option and play policy go unused.
 */
public class UnifiedInterstitialAD {

    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;
    private int videoPlayPolicy;
    private boolean loaded;
    private boolean showing;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void setVideoPlayPolicy(int policy) {
        videoPlayPolicy = policy;
    }

    public void loadAD() {
        GDTADManager.getInstance().answer(posId, () -> {
            loaded = true;
            listener.onADReceive();
        }, listener::onNoAD);
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public void show() {
        if (loaded && !showing) {
            showing = true;
            listener.onADOpened();
            listener.onADExposure();
        }
    }

    public void showFullScreenAD(Activity activity) {
        show();
    }

    public void close() {
        if (showing) {
            showing = false;
            listener.onADClosed();
        }
    }

    public void destroy() {
        loaded = false;
    }
}
