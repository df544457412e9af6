/*
 * Tests the launch path: the launcher splash sends a user without consent to the agreement,
 * agreeing stores consent and leads through the splash to the ad screen after 2000 ms, refusing
 * stores nothing, and pausing the splash stops its pending jump. The static start, launcherIntent
 * and click helpers are shared with StartExample and the ad tests.
 */
package com.obvotor.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvotor.ad.AdTestActivity;
import com.obvotor.protocol.ProtocolActivity;
import com.obvotor.protocol.SharedInfoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher splash and the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the activity that an intent names, as Android does: one finished in onCreate goes no further. */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component name, so the intent has to name its
        // activity explicitly.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes in onCreate is left there, as Android would not start or
        // resume it; any other is taken through start, post-create and resume, and made visible.
        return controller.get().isFinishing() ? controller : controller.start().postCreate(null).resume().visible();
    }

    public static Intent launcherIntent(Context context) {
        // The package manager's launch intent names the launcher activity, which the first test
        // expects to be GaSplashActivity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static void click(View root, String text) {
        // Depth-first walk that clicks every Button whose text equals the given text, not only the
        // first one found.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firstLaunchOpensTheAgreementAndFinishes() throws Exception {
        // With no consent stored yet, the splash starts the agreement and finishes.
        Activity splash = start(launcherIntent(context)).get();

        assertTrue(splash instanceof GaSplashActivity);
        assertEquals(ProtocolActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeingLeadsThroughTheSplashToTheGameAndIsRemembered() throws Exception {
        Activity protocol = start(shadowOf(start(launcherIntent(context)).get()).getNextStartedActivity()).get();
        click(protocol.getWindow().getDecorView(), "同意");
        assertTrue(protocol.isFinishing());
        assertTrue(SharedInfoService.getInstance(context).getIsAgreeProtocol());

        // Showing the splash takes a few frames (~30 ms) after its resume posted the jump.
        Activity splash = start(shadowOf(protocol).getNextStartedActivity()).get();
        // Nothing is started at 1900 ms; the jump to the ad screen comes at 2000 ms.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertEquals(AdTestActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With consent stored, a new launch neither opens the agreement nor finishes at once.
        Activity secondLaunch = start(launcherIntent(context)).get();
        assertNull(shadowOf(secondLaunch).getNextStartedActivity());
        assertFalse(secondLaunch.isFinishing());
    }

    @Test
    public void refusingRecordsNothingAndCloses() throws Exception {
        Activity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        click(protocol.getWindow().getDecorView(), "不同意");

        assertTrue(protocol.isFinishing());
        assertNull(shadowOf(protocol).getNextStartedActivity());
        // Refusing leaves the stored consent at false and starts nothing.
        assertFalse(SharedInfoService.getInstance(context).getIsAgreeProtocol());
    }

    @Test
    public void pauseStopsTheJumpAndResumeWaitsAgain() throws Exception {
        SharedInfoService.getInstance(context).setIsAgreeProtocol(true);
        ActivityController<? extends Activity> splash = start(launcherIntent(context));
        idle(1000);
        // Paused 1 s into the wait, the splash must not jump even 3 s later, so pausing drops the
        // pending jump.
        splash.pause();
        idle(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        splash.resume();
        // Resuming starts the full 2000 ms wait again instead of finishing the 1 s that was left.
        idle(1999);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        idle(1);
        assertEquals(AdTestActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
