// Stand-in for Tencent's ad SDK banner: a plain grey view; a load is answered later on the main
// thread (see GDTADManager).
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;

public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setBackgroundColor(Color.GRAY);
    }

    public void loadAD() {
        GDTADManager.getInstance().answer(posId, listener::onADReceive, listener::onNoAD);
    }

    public void destroy() {
        removeAllViews();
    }
}
