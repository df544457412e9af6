/*
 * Runs the whole start-up as a printed walk-through rather than a set of assertions. It starts the
 * ad-switch server on the port of the app's configured host, follows the launcher splash, the
 * agreement, the splash again and the ad screen, and then makes the calls the Unity game would
 * make: login, the four ad types and paying. Each step prints what it sees, so the output reads as
 * a trace. The server is stopped in finally even when a step throws.
 */
package com.obvotor;

import static com.obvotor.ad.AdTest.idle;
import static com.obvotor.ad.AdTest.logs;
import static com.obvotor.ad.AdTest.waitFor;
import static com.obvotor.gamecenter.LaunchTest.click;
import static com.obvotor.gamecenter.LaunchTest.launcherIntent;
import static com.obvotor.gamecenter.LaunchTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.obvotor.ad.AdTestActivity;
import com.obvotor.ad.util.CheckAdUtil;
import com.obvotor.gamecenter.GaUtils;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import adswitch.AdSwitchServer;

/**
 * The start (see README): Android's part under Robolectric, from the launcher icon to the ad
 * screen, then the calls the Unity game makes, with the ad-switch stand-in server running.
 * Not part of the plain test run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static void print(String line) {
        System.out.println("[start] " + line);
    }

    /**
     * Starts whatever the previous screen launched; if it launched nothing, getNextStartedActivity
     * gives null and start throws.
     */
    private static Activity next(Activity from) throws Exception {
        Activity next = start(shadowOf(from).getNextStartedActivity()).get();
        print("screen: " + next.getClass().getName());
        return next;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String host = CheckAdUtil.getAdSwitchHost(app);
        HttpServer server = AdSwitchServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)),
                CheckAdUtil.getAdSwitchAppId(app));
        print("ad-switch server on " + host + ", ads on for app id " + CheckAdUtil.getAdSwitchAppId(app));
        try {
            Activity splash = start(launcherIntent(app)).get();
            print("tap on the icon, screen: " + splash.getClass().getName());
            Activity protocol = next(splash);
            click(protocol.getWindow().getDecorView(), "同意");
            print("tapped 同意");
            splash = next(protocol);
            // Two seconds of looper time lets the splash's delayed jump to the ad screen fire,
            // which LaunchTest shows happens at 2000 ms.
            idle(2000);
            AdTestActivity screen = (AdTestActivity) next(splash);
            // The switch answer arrives asynchronously, so the main looper is pumped in real time
            // until the flag turns true, for at most 5 s.
            waitFor(() -> CheckAdUtil.isAdAvail);
            print("ad switch says ads are on: " + CheckAdUtil.isAdAvail);

            print("Unity: initMainActivity");
            GaUtils.initMainActivity(screen, new UnityPlayer(screen));
            // Running the posted tasks completes the guest login that initMainActivity started.
            idle(0);
            print("logged in: " + GaUtils.isLogined());

            // The content view's first child is the ad screen's container; counting its children
            // now lets the loop below list only the views that the ad loads add.
            ViewGroup container = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            int views = container.getChildCount();
            print("Unity: loadInterstitialAd(0), loadRewardVideoAd(0), loadBannerAd(-1), loadFullScreenVideoAd(-2)");
            screen.loadInterstitialAd(0);
            screen.loadRewardVideoAd(0);
            screen.loadBannerAd(-1);
            screen.loadFullScreenVideoAd(-2);
            idle(0);
            // The extra second covers the delay between an ad's receipt and its show, which AdTest
            // checks at 1000 ms.
            idle(1000);
            for (int i = views; i < container.getChildCount(); i++) {
                print("view added to the ad screen: " + container.getChildAt(i).getClass().getSimpleName()
                        + " " + container.getChildAt(i).getLayoutParams().width + " px wide");
            }
            for (String shown : logs("obvotor.ad")) {
                if (shown.contains("onADReceive") || shown.equals("onADOpened")) {
                    print("ad: " + shown);
                }
            }

            print("Unity: pay(0)");
            // Without the phone and storage permissions, pay only toasts and requests them, so the
            // first call prints the toast and the second call, made after granting, buys.
            GaUtils.pay(screen, 0);
            print("toast: " + ShadowToast.getTextOfLatestToast());
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            print("user granted " + String.join(", ", shadowOf(screen).getLastRequestedPermission().requestedPermissions));
            print("Unity: pay(0)");
            GaUtils.pay(screen, 0);
            idle(0);
            // Only the purchase lines are printed from the YSDK log.
            for (String bought : logs("YSDK")) {
                if (bought.startsWith("buyGoods")) {
                    print("YSDK: " + bought);
                }
            }
            for (String sent : logs("Unity")) {
                print("sent to Unity: " + sent);
            }
        } finally {
            server.stop(0);
        }
    }
}
