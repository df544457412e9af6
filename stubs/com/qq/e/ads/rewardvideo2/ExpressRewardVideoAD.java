// Stand-in for Tencent's ad SDK reward video: a load is answered later on the main thread (see
// GDTADManager); a loaded video is shown once, played to the end and rewarded.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;

import java.util.HashMap;

public class ExpressRewardVideoAD {

    private final String posId;
    private final ExpressRewardVideoAdListener listener;
    private boolean loaded;
    private boolean shown;

    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        GDTADManager.getInstance().answer(posId, () -> {
            loaded = true;
            listener.onAdLoaded();
            listener.onVideoCached();
        }, listener::onError);
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD(Activity activity) {
        if (loaded && !shown) {
            shown = true;
            listener.onShow();
            listener.onExpose();
            listener.onVideoComplete();
            listener.onReward(new HashMap<String, Object>());
            listener.onClose();
        }
    }
}
