/*
 * Base state for the ad helpers: the activity, ad position, handler, the Unity callback class name
 * read from the activity, and one loading flag that lets a helper start only one load at a time.
 */
package com.obvotor.ad.util;

import android.app.Activity;
import android.os.Handler;

/**
 * 各类广告的父类：只允许同时加载一个广告
 */
public abstract class AdUtilParent {

    protected Activity mActivity;
    protected String mAdPosition;
    /**
     * This class only ever sets it to true, so a subclass has to set it back when a load ends;
     * otherwise isLoadAd toasts and refuses every later request.
     */
    protected boolean isAdLoading = false;
    protected Handler mHandler;
    protected String unityCallbackName;

    public AdUtilParent(Activity activity) {
        mActivity = activity;
        unityCallbackName = AdUtil.getUnityCallbackClassName(activity);
    }

    /**
     * 正在加载时提示并返回false，否则标记为加载中并返回true
     */
    protected boolean isLoadAd() {
        if (isAdLoading) {
            toastLoadingAd();
            return false;
        }
        isAdLoading = true;
        return true;
    }

    protected abstract void toastLoadingAd();
}
