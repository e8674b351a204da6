/*
 * Checks that the splash screen stays open until its delay has run, then routes to login when no
 * token preference is stored, or to the main screen when one is.
 */
package cn.sellevel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {

    private String launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // Advancing the paused main looper by 2.1 s runs the delayed routing; the checks around it
        // show the screen is not finishing before this and is finishing after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.isFinishing());
        String landed = opened(splash).getComponent().getShortClassName();
        System.out.println("SplashActivity landed on " + landed);
        return landed;
    }

    @Test
    public void opensLoginWithoutToken() {
        assertEquals(".controller.LoginActivity_", launch());
    }

    @Test
    public void opensMainScreenWithToken() {
        setPref("token", "t42");
        assertEquals(".controller.IHealthActivity", launch());
    }
}
