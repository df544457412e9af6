/*
 * Tests GaUtils as the game calls it. Each test starts the ad screen as the game activity,
 * registers the app's process with a known pid and hands GaUtils a Unity player, which starts a
 * guest login. Login, anti-addiction and pay outcomes are fed in through YSDKApi's static
 * listeners and its next pay result, and their effects are read from the YSDK and Unity logs and
 * from toasts. Paths that exit the app run inside exits(), which refuses System.exit so that the
 * test JVM survives; assertExited then checks that the activity is finishing and that the pid was
 * killed.
 */
package com.obvotor.gamecenter;

import static com.obvotor.ad.AdTest.idle;
import static com.obvotor.ad.AdTest.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.obvotor.ad.AdTestActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Login, anti-addiction, pay and exit, as the game calls GaUtils. */
@RunWith(RobolectricTestRunner.class)
public class GaUtilsTest {

    /**
     * The pid registered for the app's process, so assertExited can check that the exit killed it.
     */
    private static final int PID = 4321;

    private Activity activity;
    private UnityPlayer unity;

    /** As the game starts: its activity runs, then hands GaUtils its Unity player; the login is under way. */
    @Before
    public void startTheGame() {
        // YSDKApi keeps its login state in statics that outlive a test, so each test logs out
        // first.
        YSDKApi.logout();
        activity = Robolectric.buildActivity(AdTestActivity.class).setup().get();
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), PID, null);
        // Registers the app's process under PID so that a kill can be checked against it.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        unity = new UnityPlayer(activity);
        // This call pauses Unity and starts the login, which completes only when the looper runs.
        GaUtils.initMainActivity(activity, unity);
    }

    /** Runs the code with System.exit refused, so that this JVM lives on; tells whether it asked to exit. */
    private static boolean exits(Runnable code) {
        final boolean[] exited = {false};
        SecurityManager before = System.getSecurityManager();
        // The manager allows every permission except exit: checkExit records the call and throws,
        // so the JVM is not stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            code.run();
        } finally {
            System.setSecurityManager(before);
        }
        return exited[0];
    }

    private static long count(String tag, String message) {
        return logs(tag).stream().filter(message::equals).count();
    }

    private static List<String> messagesToTheGame() {
        // Keeps only GaCallback messages and drops Unity's lifecycle lines such as pause and
        // resume.
        return logs("Unity").stream().filter(log -> log.startsWith("GaCallback.")).collect(Collectors.toList());
    }

    private static UserLoginRet login(int flag) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = flag;
        return ret;
    }

    private void assertExited() {
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(PID));
    }

    @Test
    public void loginPausesUnityUntilTheGuestIsIn() {
        // Before the looper runs, the login has only paused Unity; idle(0) delivers the guest
        // login, after which Unity resumes and regains focus.
        assertEquals(Arrays.asList("windowFocusChanged(false)", "pause"), logs("Unity"));
        idle(0);

        assertEquals(Arrays.asList("windowFocusChanged(false)", "pause", "resume", "windowFocusChanged(true)"),
                logs("Unity"));
        assertTrue(GaUtils.isLogined());
        assertTrue(logs("YSDK").containsAll(Arrays.asList("setAntiAddictGameStart", "reportGameRoleInfo 1 haha")));
    }

    @Test
    public void failedLoginsRetryTwiceThenToastAndExit() {
        // Each of these two failures triggers a retry: the first login plus two retries makes 3
        // guest logins, and the app stays open.
        YSDKApi.userListener.OnLoginNotify(login(3000));
        YSDKApi.userListener.OnLoginNotify(login(1002));
        assertEquals(3, count("YSDK", "login Guest"));
        assertFalse(activity.isFinishing());

        // A third failure retries no more; it toasts and exits instead.
        assertTrue(exits(() -> YSDKApi.userListener.OnLoginNotify(login(3000))));
        assertEquals(3, count("YSDK", "login Guest"));
        assertEquals("登陆失败，请检查网络后重新进入！", ShadowToast.getTextOfLatestToast());
        assertExited();
        // Unity is never resumed after a failed login.
        assertFalse(logs("Unity").contains("resume"));
    }

    @Test
    public void backToLoginAndClosingTheRealNameWindowLogInAgain() {
        // Flag 3105 starts a second guest login, flag 3103 starts none, and closing the
        // anti-addiction register window starts the third.
        YSDKApi.userListener.OnLoginNotify(login(3105));
        assertEquals(2, count("YSDK", "login Guest"));
        YSDKApi.userListener.OnLoginNotify(login(3103));
        assertEquals(2, count("YSDK", "login Guest"));
        YSDKApi.antiRegisterWindowCloseListener.onWindowClose();
        assertEquals(3, count("YSDK", "login Guest"));
    }

    @Test
    public void antiAddictionToastsOrShowsOneDialogThatEndsAModalGame() {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ruleFamily = "xg_guset";
        // Type 1 only shows the content as a toast.
        ret.type = 1;
        ret.content = "您当前为游客模式";
        YSDKApi.antiAddictListener.onLoginLimitNotify(ret);
        assertEquals("您当前为游客模式", ShadowToast.getTextOfLatestToast());

        ret.ruleFamily = "xg_alltime_noplaytime";
        // Type 2 with modal 1 shows a dialog with the title and content.
        ret.type = 2;
        ret.modal = 1;
        ret.title = "健康游戏提示";
        ret.content = "今日游戏时间已用完";
        YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Running the same instruction again while the dialog is showing opens no second dialog,
        // and the execution is reported once in all.
        GaUtils.executeInstruction(activity, ret);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, count("YSDK", "reportAntiAddictExecute xg_alltime_noplaytime type 2"));
        assertFalse(activity.isFinishing());

        // Confirming the modal dialog logs out and exits the app.
        assertTrue(exits(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
        }));
        assertExited();
        assertTrue(logs("YSDK").contains("logout"));
    }

    @Test
    public void antiAddictionWebPageOpensFromTheLayoutAndCloses() {
        AntiAddictRet ret = new AntiAddictRet();
        // Type 3 opens the url in a WebView inside a popup built from the layout's ga_pop_window
        // ids; the close button dismisses only the popup, not the activity.
        ret.type = 3;
        ret.url = "http://127.0.0.1/anti_addiction.html";
        GaUtils.executeInstruction(activity, ret);

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView web = popup.getContentView().findViewById(
                activity.getResources().getIdentifier("ga_pop_window_webview", "id", activity.getPackageName()));
        assertEquals(ret.url, shadowOf(web).getLastLoadedUrl());
        popup.getContentView().findViewById(
                activity.getResources().getIdentifier("ga_pop_window_close", "id", activity.getPackageName()))
                .performClick();
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void payBuysTheAssetsProductAndReportsTheUnpaidAnswerToUnity() {
        // Pay needs both permissions and a finished login, so both are in place before paying.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        idle(0);
        GaUtils.pay(activity, 0);
        String bought = logs("YSDK").get(logs("YSDK").size() - 1);
        // The logged purchase must match the product read from the assets, with an icon of at
        // least one byte.
        assertTrue(bought, bought.matches("buyGoods csyx_001 60钻石 获得60颗钻石 6 x1 zone 1 icon [1-9]\\d* bytes"));
        idle(0);
        // The default pay result reaches the game as a failure for position 0.
        assertEquals(Arrays.asList("GaCallback.OnPayFail(0)"), messagesToTheGame());

        PayRet paid = new PayRet();
        // nextPayRet sets the result of the next purchase: a default PayRet counts as paid, while
        // ret 1 with flag 4001 counts as cancelled.
        YSDKApi.nextPayRet = paid;
        GaUtils.pay(activity, 2);
        PayRet cancelled = new PayRet();
        cancelled.ret = 1;
        cancelled.flag = 4001;
        YSDKApi.nextPayRet = cancelled;
        GaUtils.pay(activity, 1);
        idle(0);
        assertEquals(Arrays.asList("GaCallback.OnPayFail(0)", "GaCallback.OnPaySuccess(2)", "GaCallback.OnPayCancel(1)"),
                messagesToTheGame());
    }

    @Test
    public void payStopsOutOfRangeWithoutPermissionsOrWithoutLogin() {
        idle(0);
        YSDKApi.logout();
        // Positions 3 and -1 return before any toast or permission request, while 0, 1 and 2 pay
        // elsewhere in this class.
        GaUtils.pay(activity, 3);
        GaUtils.pay(activity, -1);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        GaUtils.pay(activity, 0);
        assertEquals("请打开必要权限后，再重试！", ShadowToast.getTextOfLatestToast());
        // Missing permissions make pay toast and request both of them with request code 1024.
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permissions granted but no login, pay starts a guest login instead of buying.
        GaUtils.pay(activity, 0);
        assertEquals(2, count("YSDK", "login Guest"));
        idle(0);
        assertTrue(GaUtils.isLogined());
        assertFalse(logs("YSDK").get(logs("YSDK").size() - 1).startsWith("buyGoods"));
    }

    /** A game activity whose assets can't be read, as when the product asset is missing. */
    public static class NoAssetsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            throw new IllegalStateException("no assets");
        }
    }

    @Test
    public void payWithoutTheProductAssetBuysNothing() throws Exception {
        Field productNames = GaUtils.class.getDeclaredField("PRODUCT_NAMES");
        productNames.setAccessible(true);
        // Clearing the static PRODUCT_NAMES makes pay read the products again, this time from an
        // activity whose assets throw.
        productNames.set(null, null);
        GaUtils.pay(Robolectric.buildActivity(NoAssetsActivity.class).setup().get(), 0);
        assertTrue(logs("obvotor.gamecenter").contains("initProducts error"));
        assertFalse(logs("YSDK").get(logs("YSDK").size() - 1).startsWith("buyGoods"));
    }

    @Test
    public void exitLogsOutFinishesAndKillsTheAppsProcess() {
        idle(0);
        // Exit logs out, finishes the activity and kills the registered pid.
        assertTrue(exits(() -> GaUtils.exit(activity)));
        assertFalse(GaUtils.isLogined());
        assertExited();
    }
}
