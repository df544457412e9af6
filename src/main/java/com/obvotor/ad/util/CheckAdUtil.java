/*
 * Asks a remote switch server, on a background thread, whether ads are enabled and keeps the
 * answer in the static isAdAvail flag. It also provides the manifest switches that decide, per ad
 * type, whether that answer is consulted at all. checkAdAvail builds a GET URL from a host, app id
 * and channel read from meta-data plus device identifiers and the app version, and sets isAdAvail
 * true only when the trimmed body is exactly "1". The worker thread writes the flag while the ad
 * helpers read it from their own threads, so it reads false until the response arrives.
 */
package com.obvotor.ad.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class CheckAdUtil {

    /**
     * Written by the worker in checkAdAvail and read by the ad helpers' load methods; false means
     * not yet confirmed as well as refused.
     */
    public static boolean isAdAvail = false;// 广告状态
    public static void checkAdAvail(final Context context) {
        checkAdAvail(context, null);
    }

    public static void checkAdAvail(final Context context, final Handler handler) {
        // Reset synchronously, so a repeated check gates loads again until the new response
        // arrives.
        isAdAvail = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                ByteArrayOutputStream saveStream = null;
                try {
                    // The p query value is the URL-encoded output of getCommonParam, so its
                    // separators arrive encoded.
                    String addr = "http://" + getAdSwitchHost(context) + "/osdk/gi.do?sw=1&p=" + getCommonParam(context, getAdSwitchAppId(context), getAdSwitchChannel(context));
                    LogUtil.i("checkAdAvail-addr:" + addr);
                    URL url = new URL(addr);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(3000);// 设置超时间为3秒
                    // The read timeout is the same 3000 ms, so a slow server ends in the catch
                    // block and reports 0.
                    conn.setReadTimeout(3000);
                    int statusCode = conn.getResponseCode();
                    // 返回200
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        inputStream = conn.getInputStream();
                        // 处理返回内容
                        saveStream = new ByteArrayOutputStream();
                        byte[] recvBuffer = new byte[8192];

                        int len = 0;
                        // 写数据
                        while ((len = inputStream.read(recvBuffer)) != -1) {
                            saveStream.write(recvBuffer, 0, len);
                        }
                        byte[] responseBuff = saveStream.toByteArray();
                        // The whole body is decoded as UTF-8 and trimmed, so a trailing newline
                        // after "1" still counts as enabled. Anything else, including an empty
                        // body, disables ads.
                        String responseStr = new String(responseBuff, "utf-8").trim();
                        LogUtil.i("checkAdAvail-resp:" + responseStr);
                        isAdAvail = responseStr.equals("1");
                        saveStream.close();
                        inputStream.close();
                        // The handler receives what 1 or 0 on its own looper, and non-200 codes
                        // and exceptions report 0.
                        callback(handler, isAdAvail ? 1 : 0);
                    } else {
                        callback(handler, 0);
                    }
                } catch (Exception e) {
                    LogUtil.w(e);
                    callback(handler, 0);
                }
            }
        }).start();
    }

    private static void callback(Handler handler, int what) {
        if (handler != null) {
            handler.obtainMessage(what).sendToTarget();
        }
    }

    public static String getCommonParam(Context context, String appId, String channelId) throws Exception {
        String imei = getImei(context);
        String imsi = getIMSI(context);
        String versionName = getVersionName(context);
        // Fields are joined with a vertical bar. With app id 7, channel 2, no phone permission and
        // version 1.0, this gives 7|2|||1.0, encoded as 7%7C2%7C%7C%7C1.0. A null version name is
        // written as the text null.
        String param = MessageFormat.format("{0}|{1}|{2}|{3}|{4}", appId, channelId, imei, imsi, versionName);
        LogUtil.i("param=" + param);
        return URLEncoder.encode(param, "UTF-8");
    }

    //android6.0,必须先判断权限
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE granted, the lookup is skipped and an empty string is
            // returned; null results and exceptions also become empty.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = telMgr.getDeviceId();// imei号
            }
        } catch (Exception e) {
        }
        return imei == null ? "" : imei;
    }

    public static String getIMSI(Context context) {
        String imsi = "";
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imsi = mTelephonyManager.getSubscriberId();// imsi号
            }
        } catch (Exception e) {
        }
        return imsi == null ? "" : imsi;
    }

    private static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = null;

            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // A lookup failure is printed and leaves the empty default.
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 是否需要检车后台广告是否开放
     */
    public static boolean isNeedCheckAdSwitch(Context context) {
        // Each switch is on only when its entry, with GA_ID_ removed, is exactly "1". A missing
        // entry reads as empty and therefore as off.
        return getMetaDataByName(context, "GA_NEED_CHECK_AD_SWITCH")
                .replace("GA_ID_", "")
                .equals("1");
    }

    /**
     * 查询广告是否可用appId
     */
    public static String getAdSwitchAppId(Context context) {
        return getMetaDataByName(context, "GA_AD_SWITCH_APP_ID")
                .replace("GA_ID_", "");
    }

    /**
     * 查询广告是否可用的服务器(host:port)，未配置时用默认地址
     */
    public static String getAdSwitchHost(Context context) {
        String host = getMetaDataByName(context, "GA_AD_SWITCH_HOST")
                .replace("GA_ID_", "");
        return host.isEmpty() ? "203.0.113.1" : host;
    }

    /**
     * 查询广告是否可用channel
     */
    public static String getAdSwitchChannel(Context context) {
        return getMetaDataByName(context, "GA_AD_SWITCH_CHANNEL")
                .replace("GA_ID_", "");
    }

    /**
     * 是否需要检车插屏广告是否开放
     */
    public static boolean isNeedCheckInterstitialAdSwitch(Context context) {
        return getMetaDataByName(context, "GA_NEED_CHECK_INTERSTITIAL_AD")
                .replace("GA_ID_", "")
                .equals("1");
    }

    /**
     * 是否需要检测全屏视频广告是否开放
     */
    public static boolean isNeedCheckFullScreenVideoAdSwitch(Context context) {
        return getMetaDataByName(context, "GA_NEED_CHECK_FULL_SCREEN_VIDEO_AD")
                .replace("GA_ID_", "")
                .equals("1");
    }

    /**
     * 是否需要检车视屏广告是否开放
     */
    public static boolean isNeedCheckRewardAdSwitch(Context context) {
        return getMetaDataByName(context, "GA_NEED_CHECK_REWARD_AD")
                .replace("GA_ID_", "")
                .equals("1");
    }

    /**
     * 是否需要检车开屏广告是否开放
     */
    public static boolean isNeedCheckSplashAdSwitch(Context context) {
        return getMetaDataByName(context, "GA_NEED_CHECK_SPLASH_AD")
                .replace("GA_ID_", "")
                .equals("1");
    }

    /**
     * 是否需要检车Banner广告是否开放
     */
    public static boolean isNeedCheckBannerAdSwitch(Context context) {
        return getMetaDataByName(context, "GA_NEED_CHECK_BANNER_AD")
                .replace("GA_ID_", "")
                .equals("1");
    }

    /**
     * Same lookup as AdUtil.getMetaDataByName: any failure is logged, and a missing entry comes
     * back as an empty string, never null.
     */
    public static String getMetaDataByName(Context context, String metaDataName) {
        String name = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            name = appInfo.metaData.getString(metaDataName);
        } catch (Exception e) {
            LogUtil.e("get metadata fail=" + metaDataName);
        }
        if (name == null) {
            name = "";
        }
        LogUtil.i(metaDataName + "=" + name);
        return name;
    }
}
