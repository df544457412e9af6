// Stand-in for Tencent's ad SDK manager: it keeps the app id it is initialised with, and the
// stand-in ads ask it to answer their loads later on the main thread, as the SDK does.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.comm.util.AdError;

import java.util.function.Consumer;

public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private String appId = "";

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        Log.i("GDTADManager", "initWith " + appId);
        this.appId = appId == null ? "" : appId;
        return !this.appId.isEmpty();
    }

    /** Later, on the main thread: the ad, or no ad when there is no app id or no ad id. */
    public void answer(String posId, final Runnable onAd, final Consumer<AdError> onNoAd) {
        final AdError error = appId.isEmpty() ? new AdError(2001, "SDK not initialised with an app id")
                : posId == null || posId.isEmpty() ? new AdError(4001, "empty ad id") : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                onAd.run();
            } else {
                onNoAd.accept(error);
            }
        });
    }
}
