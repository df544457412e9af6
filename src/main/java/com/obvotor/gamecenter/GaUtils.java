/*
 * Connects a Unity game to the YSDK. It runs a guest login with a limited number of retries, shows
 * anti-addiction notices as toasts, dialogs or a web popup, sells products read from an asset
 * file, and shuts down the app's processes on exit. initMainActivity must run first: it registers
 * the user, crash, anti-addiction and real-name-window listeners and only then starts the login,
 * so every login result reaches OnLoginNotify. All state is static and shared across callers. That
 * state is the product lists, the retry counter, the login flag and the guard that stops a second
 * anti-addiction prompt from opening over the first. Settings come from manifest meta-data, and
 * payment results go back to the game through UnitySendMessage.
 */
package com.obvotor.gamecenter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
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
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Has only static members and is not instantiated in this code; the game's activity calls it as a
 * set of entry points.
 */
public class GaUtils {

    /**
     * Parallel lists indexed by payId and filled by initProducts; entry i of each list describes
     * the same product. pay bounds-checks only PRODUCT_NAMES, so the other two lists need at least
     * as many entries.
     */
    private static ArrayList<String> PRODUCT_NAMES;
    private static ArrayList<String> PRODUCT_DESCS;
    private static ArrayList<String> PRODUCT_PRICES;

    /**
     * Logs out of the YSDK first and then tears down the local processes through localExit.
     */
    public static void exit(Activity activity) {
        YSDKApi.logout();
        localExit(activity);
    }

    /**
     * Set when a dialog or web popup opens and cleared only by that prompt's button, so notices
     * arriving while a prompt is showing are dropped.
     */
    private static boolean mAntiAddictExecuteState = false;//防沉迷相关提示界面是否已显示
    /**
     * Set to true only by a successful login notification and never cleared here; login() and pay
     * ask the YSDK login record instead.
     */
    public static boolean isLogined = false;
    /**
     * reLogin retries while the count is at most 2. The first and second failures each start
     * another login, and the third failure calls fail().
     */
    private static  final int RELOGIN_MAX_COUNT = 2;

    /**
     * Pauses the Unity player and removes its focus until a login succeeds. On the third failed
     * retry it shows a toast and ends the app through localExit.
     */
    public static void initMainActivity(Activity activity, UnityPlayer unityPlayer) {
        if (unityPlayer != null) {
            unityPlayer.windowFocusChanged(false);
            unityPlayer.pause();
        }
        initMainActivity(activity, new GaUtils.InitCallback() {
            @Override
            public void success() {
                if (unityPlayer != null) {
                    unityPlayer.resume();
                    unityPlayer.windowFocusChanged(true);
                }
            }

            @Override
            public void fail() {
                toast(activity, "登陆失败，请检查网络后重新进入！");
                GaUtils.localExit(activity);
            }
        });
    }

    /**
     * Resets the retry counter and installs every listener before calling login(), so an immediate
     * result is not lost. The callback fires from OnLoginNotify: success on flag 0, and fail only
     * through reLogin.
     */
    public static void initMainActivity(final Activity mainActivity, final GaUtils.InitCallback initCallback) {
        reLoginCount=0;
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet userLoginRet) {
                // The flag decides the next step: 0 succeeds, the listed failure codes retry
                // through reLogin with a counted attempt, 3105 logs in again without counting, and
                // 3101/3103 and unknown flags only log.
                switch (userLoginRet.flag) {
                    case 0:
                        LogUtil.i("登录成功");
                        // A success resets the counter, so an earlier failure does not use up the
                        // retries of a later login round.
                        reLoginCount = 0;
                        isLogined = true;
                        //上报防沉迷游戏开始
                        YSDKApi.setAntiAddictGameStart();
                        //上报玩家角色信息
                        YSDKApi.reportGameRoleInfo("1", "one", "1", "haha",
                                9, 9, 9, null);
                        // The callback is optional; a null callback turns a success into only the
                        // YSDK reports above.
                        if (initCallback != null) {
                            initCallback.success();
                        }
                        break;
                    case 1001:
                        LogUtil.i("用户取消授权，请重试");
                        reLogin(initCallback);
                        break;
                    case 1002:
                        LogUtil.i("QQ登录失败，请重试");
                        reLogin(initCallback);
                        break;
                    case 1003:
                        LogUtil.i("QQ登录异常，请重试");
                        reLogin(initCallback);
                        break;
                    case 1004:
                        LogUtil.i("手机未安装手Q，请安装后重试");
                        reLogin(initCallback);
                        break;
                    case 1005:
                        LogUtil.i("手机手Q版本太低，请升级后重试");
                        reLogin(initCallback);
                        break;
                    case 2000:
                        LogUtil.i("手机未安装微信，请安装后重试");
                        reLogin(initCallback);
                        break;
                    case 2001:
                        LogUtil.i("手机微信版本太低，请升级后重试");
                        reLogin(initCallback);
                        break;
                    case 2002:
                        LogUtil.i("用户取消授权，请重试");
                        reLogin(initCallback);
                        break;
                    case 2003:
                        LogUtil.i("用户拒绝了授权，请重试");
                        reLogin(initCallback);
                        break;
                    case 2004:
                        LogUtil.i("微信登录失败，请重试");
                        reLogin(initCallback);
                        break;
                    case 3100:
                        LogUtil.i("您尚未登录或者之前的登录已过期，请重试");
                        reLogin(initCallback);
                        break;
                    case 3000:
                        LogUtil.i("游客登录失败，请重试");
                        reLogin(initCallback);
                        break;
                    // Unlike the failure codes, this calls login() directly, so repeated 3105
                    // results never reach RELOGIN_MAX_COUNT or fail().
                    case 3105:
                        LogUtil.i("返回登陆");
                        login();
                        break;
                    // Nothing is retried here. The next login attempt comes from onWindowClose
                    // when the real-name window is closed.
                    case 3101:
                    case 3103:
                        LogUtil.i("您的账号没有进行实名认证，请实名认证后重试");
                        break;
                    default:
                        LogUtil.i("login ret=" + userLoginRet.flag);
                        break;
                }
            }

            @Override
            public void OnWakeupNotify(WakeupRet wakeupRet) {
                // Every wakeup result is only logged; none of them changes the login state or
                // starts a login.
                if (3302 == wakeupRet.flag) {
//                    刷新成功
                } else if (wakeupRet.flag == 3303) {
//                    微信切换帐号
                    LogUtil.i("diff account");
                } else if (wakeupRet.flag == 3301) {
//                    游戏需要登录
                    LogUtil.i("need login");
                } else {
//                    被踢下线
                    LogUtil.i("logout");
                }
            }

            @Override
            public void OnRelationNotify(UserRelationRet userRelationRet) {
                // 登录成功且玩家关系链数据拉取完成后触发回调
            }
        });
        //Bugly设置回调
        YSDKApi.setBuglyListener(new BuglyListener() {
            @Override
            public String OnCrashExtMessageNotify() {
                // Returns an empty string and an empty array, so no extra message or data is added
                // for crash reporting.
                return "";
            }

            @Override
            public byte[] OnCrashExtDataNotify() {
                return new byte[0];
            }
        });
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
                final Activity activity = mainActivity;
                LogUtil.i("onLoginLimitNotify:0--" + antiAddictRet.ruleFamily);
                // Notices with a nonzero ret are ignored. Every ruleFamily branch calls
                // executeInstruction the same way, so the family only appears in the log.
                if (antiAddictRet.ret == 0) {
                    switch (antiAddictRet.ruleFamily) {
                        case "xg_work_noplay": {
                            //禁止游戏时段
                            executeInstruction(activity, antiAddictRet);
                            break;
                        }
                        case "xg_guset": {
                            //游客用户提示
                            executeInstruction(activity, antiAddictRet);
                            break;
                        }
                        default: {
                            executeInstruction(activity, antiAddictRet);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
                final Activity activity = mainActivity;
                LogUtil.i("onTimeLimitNotify:0--" + antiAddictRet.ruleFamily);
                // Same handling as onLoginLimitNotify: only ret 0 is acted on, and every branch
                // passes the notice on unchanged.
                if (antiAddictRet.ret == 0) {
                    switch (antiAddictRet.ruleFamily) {
                        case "xg_alltime_noplaytime": {
                            //未成年达到游戏时长上限
                            executeInstruction(activity, antiAddictRet);
                            break;
                        }
                        case "xg_work_tip":
                        case "xg_holiday_tip": {
                            //工作日或节假日时间，可提示或停止
                            executeInstruction(activity, antiAddictRet);
                            break;
                        }
                        case "xg_work_noplay":
                        case "xg_holiday_noplay": {
                            //工作日或节假日时间，可停止
                            executeInstruction(activity, antiAddictRet);
                            break;
                        }
                        default: {
                            executeInstruction(activity, antiAddictRet);
                            break;
                        }
                    }
                }
            }
        });
        //防沉迷（实名注册）结束监听回调
        YSDKApi.setAntiRegisterWindowCloseListener(new AntiRegisterWindowCloseListener() {
            @Override
            public void onWindowClose() {
                // Closing the real-name window starts a new login round; this is the only retry
                // path for flags 3101 and 3103.
                LogUtil.i("实名认证窗口关闭");
                login();
            }
        });
        // Returns true at once when a login record already exists. Otherwise the guest login
        // result arrives later in OnLoginNotify.
        login();
    }

    /**********************************************
     * 执行防沉迷回调返回结果
     **********************************************/
    public static void executeInstruction(final Activity activity, AntiAddictRet antiAddictRet) {
        // Copied into a final local so the click handlers, which run later, can decide whether to
        // exit.
        final int modal = antiAddictRet.modal;
        // Type 1 shows a long toast and is not reported, types 2 and 3 show a blocking prompt and
        // report it, and any other type does nothing.
        switch (antiAddictRet.type) {
            case 1: {
                //浮层提示
                GaUtils.toastLong(activity, antiAddictRet.content);
                break;
            }
            case 2: {
                //弹窗提示
                if (mAntiAddictExecuteState) {
                    return;
                }

                mAntiAddictExecuteState = true;
                //dialog弹窗
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(antiAddictRet.title);
                builder.setMessage(antiAddictRet.content);
                // Acknowledging clears the guard. With modal 1 it also logs out and ends the app
                // through exit().
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mAntiAddictExecuteState = false;
                        if (modal == 1) {
                            exit(activity);
                        }
                    }
                });
                // Back and outside taps cannot close the dialog, so this button is the only way to
                // reset mAntiAddictExecuteState.
                builder.setCancelable(false);
                builder.show();
                // Reports the time the prompt was shown in epoch milliseconds; it runs right after
                // show() and does not wait for the user.
                YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                break;
            }
            case 3: {
                //弹窗链接提示
                if (mAntiAddictExecuteState) {
                    return;
                }
                mAntiAddictExecuteState = true;
                // The layout and the view ids are looked up by name at runtime, so the app's
                // resources must define ga_pop_window_web_layout, ga_pop_window_webview and
                // ga_pop_window_close.
                View popwindowView = View.inflate(activity, activity.getResources().getIdentifier("ga_pop_window_web_layout", "layout", activity.getPackageName()), null);

                WebView webView = popwindowView.findViewById(activity.getResources().getIdentifier("ga_pop_window_webview", "id", activity.getPackageName()));
                Button closeButton = popwindowView.findViewById(activity.getResources().getIdentifier("ga_pop_window_close", "id", activity.getPackageName()));
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // A plain WebViewClient keeps link navigation inside this WebView, with JavaScript
                // turned on for the loaded page.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(antiAddictRet.url);
                // The size is a fixed 1000 by 1000 pixels, not density-independent units, and the
                // popup is centered on screen.
                final PopupWindow popupWindow = new PopupWindow(popwindowView, 1000, 1000);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirrors the dialog button: it clears the guard, closes the popup, and
                        // with modal 1 exits the app.
                        mAntiAddictExecuteState = false;
                        popupWindow.dismiss();
                        if (modal == 1) {
                            exit(activity);
                        }
                    }
                });
                popupWindow.showAtLocation(popwindowView, Gravity.CENTER, 0, 0);
                YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                break;
            }
        }
    }

    /**
     * Reads the YSDK's stored login record into a fresh UserLoginRet and treats flag 0 as logged
     * in; the static field isLogined is not consulted.
     */
    public static boolean isLogined() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        LogUtil.i("isLogined:" + ePlatform.getEnum(ret.platform) + "=" + (ret.flag == 0));
        if (ret.flag == 0) {
            return true;
        }
        return false;
    }

    private static int reLoginCount = 0;

    /**
     * Counts every failed login since the last success or initMainActivity. Attempts 1 and 2 start
     * another guest login, and attempt 3 or later calls fail() without logging in again.
     */
    private static void reLogin(InitCallback initCallback) {
        reLoginCount++;
        LogUtil.i("reLoginCount=" + reLoginCount);
        if (reLoginCount > RELOGIN_MAX_COUNT) {
            if (initCallback != null) {
                initCallback.fail();
            }
        } else {
            login();
        }
    }

    /**
     * Returns whether a login record already exists. When none does, it starts an asynchronous
     * guest login and returns false, so callers such as pay give up and let the user try again.
     */
    public static boolean login() {
        boolean result = isLogined();
        if (!result) {
            LogUtil.i("logining");
            YSDKApi.login(ePlatform.Guest);
        }
        return result;
    }

    /**
     * Loads the properties asset ggad_product. Its three keys hold ###-separated lists in the same
     * product order. On any exception the lists keep their previous values, which are null before
     * the first successful load.
     */
    public static void initProducts(Context context) {
        Properties prop = new Properties();
        try {
            InputStream in = context.getAssets().open("ggad_product");
            prop.load(in);
            in.close();
            PRODUCT_NAMES = setProduct(prop.getProperty("PRODUCT_NAMES", ""));
            PRODUCT_DESCS = setProduct(prop.getProperty("PRODUCT_DESCS", ""));
            PRODUCT_PRICES = setProduct(prop.getProperty("PRODUCT_PRICES", ""));
        } catch (Exception e) {
            LogUtil.e("initProducts error");
        }
    }

    /**
     * Splits on the literal ### and keeps every piece. For example "Gem###Coin" becomes [Gem,
     * Coin], and an empty or missing property gives a one-entry list holding an empty string.
     */
    private static ArrayList<String> setProduct(String strs) {
        ArrayList<String> ret = new ArrayList();
        String[] str = strs.split("###");
        for (String s : str) {
            ret.add(s);
        }
        return ret;
    }

    /**
     * The steps run in order: load products, check the id, check permissions, check login, build
     * the item, then buy. An earlier failed check returns before later ones run, and only buyGoods
     * leads to a Unity callback.
     */
    public static void pay(final Activity mainActivity, final int payId) {
        Context context = mainActivity;
        if (PRODUCT_NAMES == null) {
            initProducts(context);
        }
        // A valid payId is zero-based and below the number of product names; for three products
        // only 0, 1 and 2 pass.
        if (PRODUCT_NAMES == null || payId >= PRODUCT_NAMES.size() || payId < 0) {
            LogUtil.e("payId error");
            return;
        }
        // A true result means a permission request was just sent. The purchase is dropped and the
        // user must tap again after granting.
        if (checkAndRequestPermission(mainActivity)) {
            toast(context, "请打开必要权限后，再重试！");
            return;
        }
        // When no login record exists, login() starts a guest login and the purchase stops here
        // without any Unity callback.
        if (!login()) {
            return;
        }
        PayItem item = new PayItem();
        // The id is what getAllFirstLetter returns for the app label, plus "_00" and the one-based
        // index. payId 0 gives "_001" and payId 11 gives "_0012".
        item.id = ChineseCharToEnUtil.getAllFirstLetter(getAppName(context)) + "_00" + (payId + 1);
        item.name = PRODUCT_NAMES.get(payId);
        item.desc = PRODUCT_DESCS.get(payId);
        // The price entry must be an integer string; anything else throws NumberFormatException
        // out of pay before buyGoods runs.
        item.price = Integer.parseInt(PRODUCT_PRICES.get(payId));
        item.num = 1;
        //需传入商品图标,参数是byte[]数组
        Bitmap bmp = BitmapFactory.decodeResource(mainActivity.getResources(), mainActivity.getResources().getIdentifier("ga_pay_icon_" + 1, "drawable", mainActivity.getPackageName()));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Read once before the call because the callback runs later; every result is sent to the
        // Unity object with this name, with payId as a decimal string.
        final String callbackName = getUnityCallbackClassName(context);
        YSDKApi.buyGoods(false, getZoneId(context), item, getMidasAppKey(context), baos.toByteArray(), "midasExt", "ysdkExt",
                new PayListener() {
                    @Override
                    public void OnPayNotify(PayRet ret) {
                        // With ret 0, payState 0 reports success, 1 reports cancel, and 2 or -1
                        // report failure. Any other payState sends nothing to Unity.
                        if (ret.ret == 0) {
                            switch (ret.payState) {
                                case 0:
                                    LogUtil.i("支付成功");
                                    UnityPlayer.UnitySendMessage(callbackName, "OnPaySuccess", payId + "");
                                    break;
                                case 2:
                                    LogUtil.i("支付失败");
                                    UnityPlayer.UnitySendMessage(callbackName, "OnPayFail", payId + "");
                                    break;
                                case 1:
                                    LogUtil.i("支付取消");
                                    UnityPlayer.UnitySendMessage(callbackName, "OnPayCancel", payId + "");
                                    break;
                                case -1:
                                    LogUtil.i("支付失败");
                                    UnityPlayer.UnitySendMessage(callbackName, "OnPayFail", payId + "");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // With a nonzero ret, only flag 4001 reports cancel. Every other flag,
                            // including unknown ones, reports failure.
                            switch (ret.flag) {
                                case 4001:
                                    LogUtil.i("支付取消");
                                    UnityPlayer.UnitySendMessage(callbackName, "OnPayCancel", payId + "");
                                    break;
                                case 4002:
                                    LogUtil.i("支付失败 参数错误");
                                    UnityPlayer.UnitySendMessage(callbackName, "OnPayFail", payId + "");
                                    break;
                                case 3100:
                                    LogUtil.i("支付失败 登陆过期");
                                    UnityPlayer.UnitySendMessage(callbackName, "OnPayFail", payId + "");
                                    break;
                                default:
                                    LogUtil.i("支付失败");
                                    UnityPlayer.UnitySendMessage(callbackName, "OnPayFail", payId + "");
                                    break;
                            }
                        }
                    }
                }
        );
    }

    /**
     * Resolves the application label through its resource id. A label given as a plain string has
     * labelRes 0, the lookup throws, and the method returns null.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Strips the GA_ID_ prefix, so a meta-data value of GA_ID_1450 becomes 1450.
     */
    public static String getZoneId(Context mainActivity) {
        return getMetaDataByName(mainActivity, "ga_zone_id").replace("GA_ID_", "");
    }

    /**
     * Only a value of exactly "1", with or without the GA_ID_ prefix, turns debug on; a missing
     * entry gives false.
     */
    public static boolean getIsDebug(Context mainActivity) {
        return getMetaDataByName(mainActivity, "ga_is_debug").replace("GA_ID_", "").equals("1");
    }

    /**
     * Chooses the debug or the release key entry according to getIsDebug before stripping the
     * prefix.
     */
    public static String getMidasAppKey(Context mainActivity) {
        return getMetaDataByName(mainActivity, getIsDebug(mainActivity) ? "ga_medas_app_key_debug" : "ga_medas_app_key").replace("GA_ID_", "");
    }

    public static String getUnityCallbackClassName(Context mainActivity) {
        return getMetaDataByName(mainActivity, "unity_callback_class_name").replace("GA_ID_", "");
    }

    /**
     * Never returns null: a missing entry, a non-string value or any lookup exception gives an
     * empty string, so the replace calls in the getters above are always safe to make.
     */
    public static String getMetaDataByName(Context mainActivity, String name) {
        String ret = null;
        try {
            ApplicationInfo appInfo = mainActivity.getPackageManager().getApplicationInfo(
                    mainActivity.getPackageName(), PackageManager.GET_META_DATA);
            ret = appInfo.metaData.getString(name);
        } catch (Exception e) {
            LogUtil.e("get metadata fail=" + name);
        }
        if (ret == null) {
            ret = "";
        }
        LogUtil.i(name + "=" + ret);
        return ret;
    }

    /**
     * Reports how a login round ends: success on the first successful login, fail after the
     * retries run out.
     */
    public interface InitCallback {
        void success();

        void fail();
    }

    /**
     * Collects the PIDs, finishes the activity, kills those processes, and then calls
     * System.exit(0). Every exception is swallowed, so a failure partway through ends the call
     * quietly.
     */
    public static void localExit(Context context) {
        try {
            List<Integer> pidList = new ArrayList<>();
            Iterator<ActivityManager.RunningAppProcessInfo> appProcessList = getRunningAppProcessInfo(context);
            if (appProcessList != null) {
                String packageName = context.getPackageName();
                while (appProcessList.hasNext()) {
                    ActivityManager.RunningAppProcessInfo appProcess = appProcessList.next();
                    // Only a process named exactly like the package matches, so processes whose
                    // names add a suffix to the package name are not collected.
                    if (appProcess.processName.equals(packageName)) {
                        pidList.add(appProcess.pid);
                    }
                }
            }

            // The activity is finished before any process is killed, and only when it is not
            // already finishing.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    ((Activity) context).finish();
                }
            }

            Iterator<Integer> iterator = pidList.iterator();
            while (iterator.hasNext()) {
                int pid = iterator.next().intValue();
                // A PID of 0 is skipped and never passed to killProcess.
                if (pid != 0) {
                    Process.killProcess(pid);
                }
            }
            System.exit(0);
        } catch (Exception e) {
            //nothing to do
        }
    }

    /**
     * Returns null when the process list is null or empty, so localExit then only finishes the
     * activity and exits.
     */
    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context cxt) {
        Iterator<ActivityManager.RunningAppProcessInfo> info = null;

        ActivityManager activityManager = (ActivityManager)
                cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            info = appProcesses.iterator();
        }
        return info;
    }

    /**
     * Returns true only when a request was sent, that is, on API 23 or later with phone-state or
     * external-storage write permission missing. Below API 23, or with both granted, it returns
     * false. It does not wait for the user's answer.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkAndRequestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        List<String> list = new ArrayList<>();
        int permissionCheck = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }
        permissionCheck = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (list.size() == 0) {
            return false;
        } else {
            String[] str = new String[list.size()];
            list.toArray(str);
            // Asks for all missing permissions in one dialog with request code 1024.
            activity.requestPermissions(str, 1024);
            return true;
        }
    }

    /**
     * Shows a short toast; toastLong below is used for anti-addiction notices of type 1.
     */
    public static void toast(Context context, String code) {
        Toast.makeText(context, code, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, String code) {
        Toast.makeText(context, code, Toast.LENGTH_LONG).show();
    }
}
