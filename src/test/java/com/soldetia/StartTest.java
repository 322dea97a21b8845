/*
 * Checks the launch flow under Robolectric. On a first run the splash finishes and opens the
 * welcome guide, whose experience button opens the home page. A splash started afterwards in the
 * same test goes straight to home. startSplash builds and runs a splash, lets its posted work run,
 * and returns the intent it started.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soldetia.activity.HomePageActivity;
import com.soldetia.activity.SplashActivity;
import com.soldetia.activity.WelcomeGuideActivity;
import com.soldetia.util.AuthPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs main-looper tasks due within one second, so the splash's delayed hand-off has
        // happened before isFinishing is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideThenHome() {
        Intent next = startSplash();
        assertEquals(WelcomeGuideActivity.class.getName(), next.getComponent().getClassName());
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class, next).setup().get();
        guide.findViewById(R.id.btn_experience).performClick();
        assertEquals(HomePageActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // A second splash in the same test relies on state left by the guide's click, since it
        // must now pick home instead of the guide.
        assertEquals(HomePageActivity.class.getName(), startSplash().getComponent().getClassName());
    }
}
