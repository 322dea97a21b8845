/*
 * Registers through the sign-up screen, using the SMS code the server recorded for the phone. It
 * checks the password-mismatch toast, the stored password and the terms page. The second test
 * starts a registration with the network down and checks that the screen stays open with its
 * button enabled again.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.soldetia.activity.WebViewActivity;
import com.soldetia.activity.logreg.RegActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegTest extends ShopTestBase {

    @Test
    public void registersWithSmsCodeAndOpensTerms() {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        type(reg, R.id.edittext_tel, "13800000011");
        reg.findViewById(R.id.textview_yzm).performClick();
        waitForToast("验证码已发送");
        // The code button stays disabled after a successful send.
        assertFalse(reg.findViewById(R.id.textview_yzm).isEnabled());

        // The code is read back from the server rather than typed from a fixed value.
        type(reg, R.id.edittext_yzm, server.lastCode("13800000011"));
        type(reg, R.id.edittext_pas, "secret1");
        type(reg, R.id.edittext_pas_aga, "secret2");
        reg.findViewById(R.id.xuanzhong_imag).performClick();
        reg.findViewById(R.id.btn_login).performClick();
        // The mismatch is caught on the phone before any request, so the toast is there without
        // waiting.
        assertEquals("请确认两次密码输入一致", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.edittext_pas_aga, "secret1");
        reg.findViewById(R.id.btn_login).performClick();
        // Success finishes the screen, and the server keeps the password as typed.
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            assertEquals("secret1", serverUser("13800000011").getString("password"));
        }

        reg.findViewById(R.id.user_rule_tv).performClick();
        Intent terms = shadowOf(reg).getNextStartedActivity();
        assertStarted(WebViewActivity.class, terms);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        assertEquals("用户协议", text(page, R.id.textview_title));
        // The terms address is built from the server URL the app points at.
        assertEquals(server.url() + "/index.php/index/user_xieyi.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void failedRegistrationShowsErrorAndCanBeRetried() {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        type(reg, R.id.edittext_tel, "13800000132");
        type(reg, R.id.edittext_yzm, "123456");
        type(reg, R.id.edittext_pas, "secret1");
        type(reg, R.id.edittext_pas_aga, "secret1");
        reg.findViewById(R.id.xuanzhong_imag).performClick();
        networkDown();
        reg.findViewById(R.id.btn_login).performClick();
        // The login button being enabled again marks the end of the failed request.
        waitFor(reg.findViewById(R.id.btn_login)::isEnabled);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
    }
}
