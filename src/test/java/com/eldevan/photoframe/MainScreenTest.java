/*
 * Robolectric tests of the launcher screen: each test resolves the launch intent from the package
 * manager, builds MainActivity through it and checks the action bar title, the editor each button
 * starts, or the app-open ad. The ad is observed only through log messages tagged
 * "AppOpenManager". The ad tests first register ProcessLifecycleOwnerInitializer so process-wide
 * ON_START and ON_STOP reach the application, and returnToForeground drives one stop and start
 * cycle. TestSupport resets the static flags before each test and detaches the application from
 * the shared process lifecycle afterwards.
 */
package com.eldevan.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.dual.familyphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {

    private static ActivityController<MainActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the manifest's launcher entry really is MainActivity, so a change of
        // launcher fails here instead of silently testing another screen.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch);
    }

    private static long logged(String message) {
        // Counts exact matches only, so a reworded log message makes the ad assertions see zero.
        return ShadowLog.getLogsForTag("AppOpenManager").stream().filter(log -> log.msg.equals(message)).count();
    }

    /** The whole app goes to the background and comes back: the process lifecycle's ON_STOP, then ON_START. */
    private static void returnToForeground(ActivityController<MainActivity> controller) {
        controller.pause().stop();
        // ProcessLifecycleOwner dispatches its ON_STOP after a delay, so the clock must move past
        // it; a plain idle() would leave the app counted as in the foreground and no new ON_START
        // would follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLauncherComesUpWithItsTitle() {
        MainActivity activity = launch().setup().get();
        assertEquals("Dual Photo Frame", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void eachButtonOpensItsEditorOnTheNewestFrame() {
        MainActivity activity = launch().setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] buttons = {R.id.btnDualFrame, R.id.btnSingleFrame};
        Class<?>[] editors = {EditDualFrameActivity.class, EditSingleFrameActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent editor = shadowOf(activity).getNextStartedActivity();
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            // The expected path and the "tb" dir come from the sample database that TestSupport
            // points firebase.database.file at.
            assertEquals("stubs/data/frame_3.png", editor.getStringExtra("Drawable"));
            assertEquals("tb", editor.getStringExtra("dir"));
        }
    }

    @Test
    public void theAppOpenAdLoadsOnTheFirstForegroundAndShowsOnTheNext() {
        // Must run before the activity starts, so the process lifecycle is attached when the first
        // ON_START is dispatched.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> controller = launch().setup();
        shadowOf(Looper.getMainLooper()).idle();
        // On the first foreground the ad is only loaded; nothing is shown until the app returns.
        assertEquals(1, logged("Ad was loaded."));
        assertEquals(0, logged("Ad showed fullscreen content."));

        returnToForeground(controller);
        assertEquals(1, logged("Ad showed fullscreen content."));
        assertEquals(1, logged("Ad dismissed fullscreen content."));
        // Ends with the process lifecycle stopped, since that lifecycle is shared by all tests.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aSkippedShowIsSkippedOnce() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> controller = launch().setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the flag suppresses the next show; the assertions that follow expect the app to
        // set it back to true, so only one show is skipped.
        PhotoFrameApplication.showAppOpenAd = false;
        returnToForeground(controller);
        assertEquals(0, logged("Ad showed fullscreen content."));
        assertTrue(PhotoFrameApplication.showAppOpenAd);

        returnToForeground(controller);
        assertEquals(1, logged("Ad showed fullscreen content."));
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
