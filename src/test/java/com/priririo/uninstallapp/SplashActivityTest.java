/*
 * Checks with Robolectric that the splash screen starts nothing when it opens, then, once the main
 * looper has run for SPLASH_TIME_OUT milliseconds, starts UninstallManager with the launch
 * intent's extras carried over and finishes itself.
 */
package com.priririo.uninstallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensMainScreenAfterDelayWithExtrasAndFinishes() {
        Intent launch = new Intent().putExtra("from", "launcher");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // An empty result here shows that the next screen is started after a delay and not during
        // setup.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Idling for exactly the timeout runs the task that was posted with that delay, and
        // nothing needs to wait in real time.
        ShadowLooper.idleMainLooper(splash.SPLASH_TIME_OUT, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UninstallManager.class.getName(), next.getComponent().getClassName());
        // The "from" extra set on the launch intent has to arrive unchanged on the intent that
        // opens the next screen.
        assertEquals("launcher", next.getStringExtra("from"));
        assertTrue(splash.isFinishing());
    }
}
