/*
 * Checks the home page: the first tab shows on start, each tab click shows only its fragment, and
 * the search box and the second group entry start their screens with the expected extras. A login
 * begun from the third tab is then run on its own LoginActivity while the home page's controller
 * is paused and stopped. The same controller is restarted afterwards, and the home page must be
 * back on its first tab.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.soldetia.activity.HSearchActivity;
import com.soldetia.activity.HShangPingGroupActivity;
import com.soldetia.activity.HomePageActivity;
import com.soldetia.activity.logreg.LoginActivity;
import com.soldetia.fragment.HCartFragment;
import com.soldetia.fragment.JFoundFragment;
import com.soldetia.fragment.JMineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class HomeTest extends ShopTestBase {

    /** The one tab fragment shown, by class. */
    private static void assertShown(HomePageActivity home, Class<?> shown) {
        // Classes are compared exactly, so every other added fragment, a subclass of shown
        // included, must be hidden; with no fragments added nothing is asserted.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            assertEquals(f.getClass().getSimpleName(), f.getClass() == shown, f.isVisible());
        }
    }

    @Test
    public void tabsEntriesAndHomeMessage() {
        registerUser("13800000031", "secret1");
        synchronized (server) {
            // Made a member so that logging in finishes LoginActivity instead of sending the user
            // to the join screen.
            serverUser("13800000031").put("is_vip", "1");
        }
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = controller.get();
        // Runs posted work such as fragment transactions before visibility is checked; the same
        // idle follows each tab click below.
        ShadowLooper.idleMainLooper();
        assertShown(home, JFoundFragment.class);

        // The tab layout's first child holds one view per tab: index 0 shows JFoundFragment, 1
        // HCartFragment and 2 JMineFragment.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tl_home)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(home, HCartFragment.class);
        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(home, JMineFragment.class);

        home.findViewById(R.id.textview_search).performClick();
        assertStarted(HSearchActivity.class, shadowOf(home).getNextStartedActivity());
        ((ViewGroup) home.findViewById(R.id.ll_group)).getChildAt(1).performClick();
        Intent group = shadowOf(home).getNextStartedActivity();
        assertStarted(HShangPingGroupActivity.class, group);
        assertEquals("热卖推荐", group.getStringExtra("title"));
        assertEquals("2", group.getStringExtra("param"));

        // A member logs in from 我的 while LoginActivity covers the home page: LoginActivity's "home"
        // message brings the home page back to its first tab.
        tabs.getChildAt(2).performClick();
        home.findViewById(R.id.dianji_login_btn_tv).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertStarted(LoginActivity.class, toLogin);
        // Mimics the home page being covered: it is paused and stopped before the login screen is
        // built from the intent the home page started.
        controller.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.edittext_tel, "13800000031");
        type(login, R.id.edittext_pas, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // Restart and resume run only after the login screen finishes, so the tab check sees the
        // state the home page reaches on coming back.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertShown(home, JFoundFragment.class);
    }
}
