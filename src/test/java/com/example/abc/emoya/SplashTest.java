/*
 * Robolectric tests for the launch screen. They start Splash with and without the two permissions
 * granted and with and without a saved "Language". They check the dot progress bar, the language
 * buttons, the permission request and the timed move to Add_location, and that leaving early
 * starts nothing. The delay runs in real time, so the tests sleep and idle the main looper.
 */
package com.example.abc.emoya;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.SEND_SMS;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER activity. */
    private Splash launch() {
        // Resolves the manifest's launcher entry. getLaunchIntentForPackage gives null if there is
        // none.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    /** Waits for the splash timer, running what it hands to the UI thread. */
    private void await(Splash splash, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Stops at the deadline, once an activity has started, or once the progress bar is no
        // longer VISIBLE, whichever comes first. Each 50 ms pass runs whatever was posted to the
        // main thread.
        while (System.currentTimeMillis() < end && shadowOf(splash).peekNextStartedActivity() == null
                && splash.dotProgressBar.getVisibility() == View.VISIBLE) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void grantedWithoutLanguageShowsButtonsAfterFourSeconds() throws Exception {
        // Both granted, so Splash asks for nothing and only waits.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SEND_SMS, READ_PHONE_STATE);
        Splash splash = launch();
        assertEquals(View.VISIBLE, splash.dotProgressBar.getVisibility());
        assertEquals(View.GONE, splash.lang_buttons.getVisibility());

        long start = System.currentTimeMillis();
        await(splash, 8000);
        // 3900 rather than 4000 leaves 100 ms for clock granularity while still proving the delay
        // ran.
        assertTrue(System.currentTimeMillis() - start >= 3900);
        assertEquals(View.VISIBLE, splash.lang_buttons.getVisibility());
        // The bar becomes INVISIBLE, not GONE, which also ends await's loop.
        assertEquals(View.INVISIBLE, splash.dotProgressBar.getVisibility());
    }

    @Test
    public void leavingDuringTheDelayOpensNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SEND_SMS, READ_PHONE_STATE);
        prefs.edit().putString("Language", "en").commit();
        // With the permissions granted and a language saved, starting the next screen is the only
        // thing the delay could do.
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        controller.pause().stop().destroy(); // Back
        // Sleeps past the four-second delay and runs anything it posted. The destroyed screen must
        // still have started nothing.
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void withoutPermissionsAsksShowsButtonsAndTheAnswerGoesOn() throws Exception {
        prefs.edit().putString("Language", "ar").commit();
        Splash splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Both permissions are requested together, in this order, and the buttons show at once.
        assertArrayEquals(new String[]{SEND_SMS, READ_PHONE_STATE}, request.requestedPermissions);
        assertEquals(View.VISIBLE, splash.lang_buttons.getVisibility());
        // Taking that intent here leaves Add_location as the next one that getNextStartedActivity
        // returns.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog

        // Answers as the system would, with both granted, which lets the delay run.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        await(splash, 6000);
        assertEquals(Add_location.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageButtonsSaveTheChoiceAndOpenLocations() {
        Splash splash = launch();
        // The English button saves "en", opens Add_location and finishes the splash.
        splash.bEn.performClick();
        assertEquals("en", prefs.getString("Language", null));
        assertEquals(Add_location.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second launch with the Arabic button overwrites the saved choice with "ar".
        launch().bAr.performClick();
        assertEquals("ar", prefs.getString("Language", null));
    }
}
