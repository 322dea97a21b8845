/*
 * Covers password login on LoginActivity. A member's login finishes the screen and stores a token
 * naming the phone. A registered non-member is sent to HJoinCCMActivity with the phone and gets no
 * token, and a wrong password shows a message and keeps the screen open. A request that fails
 * leaves the login button usable for another try.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.soldetia.activity.HJoinCCMActivity;
import com.soldetia.activity.logreg.LoginActivity;
import com.soldetia.util.AuthPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends ShopTestBase {

    /**
     * Builds a fresh LoginActivity on each call, so every attempt starts from a new form.
     */
    private LoginActivity loginWith(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_tel, phone);
        type(login, R.id.edittext_pas, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void memberLogsInWithPassword() {
        registerUser("13800000001", "secret1");
        synchronized (server) {
            serverUser("13800000001").put("is_vip", "1");
        }
        LoginActivity login = loginWith("13800000001", "secret1");
        waitFor(login::isFinishing);
        assertEquals("13800000001", JSON.parseObject(AuthPreferences.getUserToken()).getString("phone"));
    }

    @Test
    public void nonMemberIsSentToJoinAndWrongPasswordShowsMsg() {
        registerUser("13800000002", "secret1");
        LoginActivity login = loginWith("13800000002", "secret1");
        Intent join = waitForStarted(login);
        assertStarted(HJoinCCMActivity.class, join);
        assertEquals("13800000002", join.getStringExtra("phone"));
        // No token is kept for a non-member: the stored value is an empty string here, not null.
        assertTrue(AuthPreferences.getUserToken().isEmpty());

        LoginActivity wrong = loginWith("13800000002", "nope");
        waitForToast("账号或密码错误");
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void failedPasswordLoginShowsErrorAndCanBeRetried() {
        networkDown();
        LoginActivity login = loginWith("13800000130", "secret1");
        // The wait ends once the login button is enabled again after the failed request.
        waitFor(login.findViewById(R.id.btn_login)::isEnabled);
        waitForToast("网络异常，请稍后重试");

        // The retry meets an error page instead of no network, and the screen must still not
        // finish.
        errorPage();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login.findViewById(R.id.btn_login)::isEnabled);
        assertFalse(login.isFinishing());
    }
}
