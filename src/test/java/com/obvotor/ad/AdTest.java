/*
 * Tests the ad screen and the ad helpers under Robolectric against a local ad-switch server that
 * is started before each test and stopped after it. Setup points the app's GA_AD_SWITCH_HOST
 * meta-data at that server, clears CheckAdUtil.isAdAvail and waits until the screen's own switch
 * check turns it on, so every test begins with ads allowed. Results are read from log lines under
 * tags such as MobclickAgent, Unity and obvotor.ad, and time is moved on the paused main looper.
 * The static helpers are also used by the other test classes.
 */
package com.obvotor.ad;

import static com.obvotor.gamecenter.LaunchTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvotor.ad.util.AdUtil;
import com.obvotor.ad.util.CheckAdUtil;
import com.obvotor.ad.util.FullScreenVideoUtil;
import com.obvotor.ad.util.InterstitialAdUtil;
import com.obvotor.ad.util.RewardVideoUtil;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import adswitch.AdSwitchServer;

/** The ad screen, the four ad types, the SDK's init and the ad switch. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private AdTestActivity screen;

    /** The app's meta-data as the program reads it; a test may change it. */
    public static Bundle metaData(Context context) {
        // This is the live bundle held by the package info, so a change made here is seen by the
        // program's next read.
        return shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
    }

    /**
     * Messages logged under the tag so far, in order; Robolectric clears the log between tests, so
     * each test sees only its own.
     */
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Advances the paused main looper's clock by the given time and runs every task due by then; 0
     * runs only tasks that are already due.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Real time, not looper time, bounds the wait, because the condition can depend on work
        // outside the looper such as a real HTTP exchange; each round runs the due tasks, checks,
        // then sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Reached only after 5 s without the condition holding.
        fail("timed out");
    }

    @Before
    public void startScreenWithAdsOn() throws Exception {
        // Port 0 lets the system pick a free port; the server is given the app id the program will
        // send, so it answers with ads on.
        server = AdSwitchServer.start(0, CheckAdUtil.getAdSwitchAppId(app));
        metaData(app).putString("GA_AD_SWITCH_HOST", "127.0.0.1:" + server.getAddress().getPort());
        // isAdAvail is static and survives from one test to the next, so it is cleared first;
        // otherwise waitFor could pass on the previous test's value before this screen has asked.
        CheckAdUtil.isAdAvail = false;
        // setup() takes the activity through create, start and resume, and that start-up sends the
        // switch request that waitFor waits on.
        screen = Robolectric.buildActivity(AdTestActivity.class).setup().get();
        waitFor(() -> CheckAdUtil.isAdAvail);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private FrameLayout container() {
        // The content view's first child is the screen's root FrameLayout, which holds the buttons
        // and any banner.
        return (FrameLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private UnifiedBannerView banner() {
        // Returns the one banner in the container, or null if there is none, and fails if two are
        // present at once.
        UnifiedBannerView banner = null;
        for (int i = 0; i < container().getChildCount(); i++) {
            View child = container().getChildAt(i);
            if (child instanceof UnifiedBannerView) {
                assertNull("one banner at a time", banner);
                banner = (UnifiedBannerView) child;
            }
        }
        return banner;
    }

    /** Asks the ad-switch server and returns what the handler is sent. */
    private int checkSwitch() throws InterruptedException {
        List<Integer> answers = new ArrayList<>();
        // The handler runs on the main looper, so the answer is recorded only while waitFor pumps
        // that looper; only the first message sent is returned.
        CheckAdUtil.checkAdAvail(app, new Handler(Looper.getMainLooper(), message -> answers.add(message.what)));
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void theScreenInitialisesTheAdSdkWithTheAppId() {
        // Expects the screen to start the ad SDK with the app id that AdUtil reads.
        assertTrue(logs("GDTADManager").contains("initWith " + AdUtil.getAdAppId(app)));
    }

    @Test
    public void interstitialButtonLoadsAndShowsOneSecondAfterReceipt() {
        click(container(), "插屏");
        idle(0);
        // After one looper pass both the request and the successful show are counted, in that
        // order.
        assertEquals(Arrays.asList("onEvent req_interstitial", "onEvent show_success_interstitial"),
                logs("MobclickAgent"));
        // The ad opens exactly 1000 ms after receipt: not at 999 ms, but at 1000 ms.
        idle(999);
        assertFalse(logs("obvotor.ad").contains("onADOpened"));
        idle(1);
        assertTrue(logs("obvotor.ad").contains("onADOpened"));
    }

    @Test
    public void interstitialCircleLoadsAfterOneMinuteThenEveryTwoUntilDestroyed() throws Exception {
        // A Timer that records the schedule call instead of running it, so the test can run the
        // task itself and check the delay and period without waiting minutes.
        class RecordingTimer extends Timer {
            TimerTask task;
            long delay;
            long period;
            boolean cancelled;

            RecordingTimer() {
                // The daemon flag stops the timer's background thread from keeping the JVM alive.
                super(true);
            }

            @Override
            public void schedule(TimerTask task, long delay, long period) {
                this.task = task;
                this.delay = delay;
                this.period = period;
            }

            @Override
            public void cancel() {
                cancelled = true;
                super.cancel();
            }
        }
        InterstitialAdUtil util = new InterstitialAdUtil(screen);
        RecordingTimer timer = new RecordingTimer();
        // mTimer is private, so reflection puts the recording timer in place before loadAdCircle
        // schedules on it.
        java.lang.reflect.Field field = InterstitialAdUtil.class.getDeclaredField("mTimer");
        field.setAccessible(true);
        field.set(util, timer);

        util.loadAdCircle();
        // First run after 60000 ms, then every 120000 ms: one minute, then every two.
        assertEquals(60000, timer.delay);
        assertEquals(120000, timer.period);
        timer.task.run();
        idle(1000);
        assertTrue(logs("obvotor.ad").contains("onADOpened"));

        util.destroy();
        assertTrue(timer.cancelled);
        // Running the task after destroy must load nothing more, so only one receipt is logged in
        // all.
        timer.task.run();
        idle(1000);
        assertEquals(1, logs("obvotor.ad").stream().filter("Interstitial onADReceive"::equals).count());
    }

    @Test
    public void rewardVideoButtonRewardsThroughUnity() {
        click(container(), "视屏");
        idle(0);
        // The reward reaches Unity's GaCallback with the position the button passed, 0 here.
        assertEquals(Arrays.asList("GaCallback.OnShowAdSuccess(0)"), logs("Unity"));
        assertEquals(Arrays.asList("onEvent req_video", "onEvent show_success_video"), logs("MobclickAgent"));
    }

    @Test
    public void rewardFailuresToastAndReachUnity() {
        // An empty position gets no ad: the helper toasts and sends OnShowAdFail with no argument.
        screen.loadRewardVideoAdByPosition("");
        idle(0);
        assertEquals("暂无广告", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("GaCallback.OnShowAdFail()"), logs("Unity"));

        RewardVideoUtil util = new RewardVideoUtil(screen);
        util.loadAd(3);
        idle(0);
        // A further onAdLoaded after the reward for position 3 was shown is reported as a failure
        // that keeps the same position.
        util.onAdLoaded();
        assertEquals(Arrays.asList("GaCallback.OnShowAdFail()", "GaCallback.OnShowAdSuccess(3)",
                "GaCallback.OnShowAdFail(3)"), logs("Unity"));
    }

    @Test
    public void secondRewardRequestWhileLoadingToastsAndLoadsNothing() {
        screen.loadRewardVideoAd(0);
        // The first load is still in flight until the looper runs, so isLoadAd refuses the second
        // and toasts; only position 0 is rewarded.
        screen.loadRewardVideoAd(1);
        assertEquals("广告正在加载中，请不要频繁操作。。", ShadowToast.getTextOfLatestToast());
        idle(0);
        assertEquals(Arrays.asList("GaCallback.OnShowAdSuccess(0)"), logs("Unity"));
    }

    @Test
    public void bannerGoesTopOrBottomAt420dpAndHides() throws Exception {
        click(container(), "banner");
        idle(0);
        FrameLayout.LayoutParams top = (FrameLayout.LayoutParams) banner().getLayoutParams();
        // 420 dp converted to pixels for this screen's density.
        assertEquals(AdUtil.getDp(screen, 420), top.width);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, top.gravity);

        // A second argument of 1 moves the banner to the bottom; banner() finding exactly one
        // shows that the old banner was replaced, not kept beside the new one.
        screen.loadBannerAd(1, 1);
        idle(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);

        screen.hideBanner();
        assertNull(banner());

        screen.loadBannerAd(1, 0);
        idle(0);
        // hideBanner called from a thread other than the main one takes effect once the main
        // looper runs, and the repeated call still leaves no banner.
        Thread game = new Thread(() -> {
            screen.hideBanner();
            screen.hideBanner();
        });
        game.start();
        game.join();
        idle(0);
        assertNull(banner());
    }

    @Test
    public void fullScreenVideoButtonShowsOneSecondAfterReceipt() {
        click(container(), "全屏视频");
        idle(0);
        // Receipt is logged on the first looper pass; the show follows exactly 1000 ms later.
        assertTrue(logs("obvotor.ad").contains("FullScreenVideoAd onADReceive"));
        idle(999);
        assertFalse(logs("obvotor.ad").contains("onADOpened"));
        idle(1);
        assertTrue(logs("obvotor.ad").contains("onADOpened"));
    }

    @Test
    public void fullScreenVideoRemovedBeforeItsShowIsNotShown() {
        FullScreenVideoUtil util = new FullScreenVideoUtil(screen);
        util.loadAd(-2);
        idle(0);
        // Removing the view before the 1 s show delay ends stops the show.
        util.removeAdView();
        idle(1000);
        assertFalse(logs("obvotor.ad").contains("onADOpened"));
    }

    @Test
    public void theSwitchServerTurnsAdsOn() throws Exception {
        // The handler gets 1 when the server turns ads on, and the static flag is set.
        assertEquals(1, checkSwitch());
        assertTrue(CheckAdUtil.isAdAvail);
    }

    @Test
    public void withTheSwitchOffNoAdLoads() {
        // With the flag cleared after setup, no button loads anything: no events, no Unity
        // callbacks and no banner even after 2 s.
        CheckAdUtil.isAdAvail = false;
        for (String button : new String[]{"插屏", "视屏", "banner", "全屏视频"}) {
            click(container(), button);
        }
        idle(2000);
        assertEquals(Arrays.asList(), logs("MobclickAgent"));
        assertEquals(Arrays.asList(), logs("Unity"));
        assertNull(banner());
    }

    @Test
    public void switchAnswersOtherThanOneLeaveAdsOff() throws Exception {
        // A different app id, an empty app id and an unreachable server each give 0 and leave ads
        // off.
        metaData(app).putString("GA_AD_SWITCH_APP_ID", "GA_ID_20002");
        assertEquals(0, checkSwitch());
        assertFalse(CheckAdUtil.isAdAvail);

        metaData(app).putString("GA_AD_SWITCH_APP_ID", "");
        assertEquals(0, checkSwitch());

        metaData(app).putString("GA_AD_SWITCH_APP_ID", "GA_ID_10001");
        // Stopping the server makes the request fail, and a failure is also answered with 0.
        server.stop(0);
        assertEquals(0, checkSwitch());
        assertFalse(CheckAdUtil.isAdAvail);
    }

    @Test
    public void deviceIdsAreReadOnlyWithThePhonePermission() {
        // The IMEI reads as an empty string until READ_PHONE_STATE is granted, then as the device
        // id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        assertEquals("", CheckAdUtil.getImei(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("861234567890123", CheckAdUtil.getImei(app));
    }
}
