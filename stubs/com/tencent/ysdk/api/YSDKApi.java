// Stand-in for Tencent's YSDK (login, anti-addiction, payment). It keeps the listeners it is given
// where a test can fire them, logs a guest in until logout, and answers a purchase as unpaid
// unless a test has set the next answer. Answers come later on the main thread; it logs (tag
// "YSDK") what it is asked.
package com.tencent.ysdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Map;

/**
 * Does no real login, payment or reporting: login records the platform and notifies userListener
 * on the main thread, reporting calls only log, and buyGoods answers nextPayRet or an unpaid
 * payState 2 result.
 */
public class YSDKApi {

    private static final String TAG = "YSDK";

    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static AntiAddictListener antiAddictListener;
    public static AntiRegisterWindowCloseListener antiRegisterWindowCloseListener;
    /** The answer to the next buyGoods, set only by a test; without it a purchase is unpaid. */
    public static PayRet nextPayRet;

    private static ePlatform loginPlatform = ePlatform.None;

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        antiRegisterWindowCloseListener = listener;
    }

    public static void login(final ePlatform platform) {
        Log.i(TAG, "login " + platform);
        post(() -> {
            loginPlatform = platform;
            UserLoginRet ret = new UserLoginRet();
            getLoginRecord(ret);
            if (userListener != null) {
                userListener.OnLoginNotify(ret);
            }
        });
    }

    public static void getLoginRecord(UserLoginRet ret) {
        ret.platform = loginPlatform.ordinal();
        // Fixed flag: 3100 while the platform is None, as after logout, else 0, so login with any
        // other platform succeeds.
        ret.flag = loginPlatform == ePlatform.None ? 3100 : 0;
    }

    public static void logout() {
        Log.i(TAG, "logout");
        loginPlatform = ePlatform.None;
    }

    public static void setAntiAddictGameStart() {
        Log.i(TAG, "setAntiAddictGameStart");
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long level, long vipLevel, long roleCreateTime, Map<String, String> ext) {
        Log.i(TAG, "reportGameRoleInfo " + roleId + " " + roleName);
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.i(TAG, "reportAntiAddictExecute " + ret.ruleFamily + " type " + ret.type);
    }

    public static void buyGoods(boolean canChangeNum, String zoneId, PayItem item, String appKey, byte[] icon,
                                String midasExt, String ysdkExt, final PayListener listener) {
        Log.i(TAG, "buyGoods " + item.id + " " + item.name + " " + item.desc + " " + item.price + " x" + item.num
                + " zone " + zoneId + " icon " + icon.length + " bytes");
        PayRet answer = nextPayRet;
        nextPayRet = null;
        if (answer == null) {
            answer = new PayRet();
            answer.payState = 2;
        }
        final PayRet ret = answer;
        post(() -> listener.OnPayNotify(ret));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
