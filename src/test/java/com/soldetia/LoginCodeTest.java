/*
 * Exercises SMS-code login on LoginActivity. Switching to code mode shows the send-code button,
 * then a wrong code and the test server's last issued code are tried in turn. On an error page,
 * both sending a code and logging in with one end in the network-error toast.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.soldetia.activity.logreg.LoginActivity;
import com.soldetia.util.AuthPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginCodeTest extends ShopTestBase {

    @Test
    public void memberLogsInWithSmsCodeAndWrongCodeShowsMsg() {
        registerUser("13800000012", "secret1");
        synchronized (server) {
            serverUser("13800000012").put("is_vip", "1");
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the screen to code mode; the send-code button becoming visible is the sign.
        login.findViewById(R.id.textview_yzm).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.textview_yzm_reg).getVisibility());
        type(login, R.id.edittext_tel, "13800000012");
        login.findViewById(R.id.textview_yzm_reg).performClick();
        waitForToast("验证码已发送");

        String code = server.lastCode("13800000012");
        // Picks a code that cannot match: if the real code is 000000 it types 111111, otherwise
        // 000000.
        type(login, R.id.edittext_pas, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码错误");

        type(login, R.id.edittext_pas, code);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        // The stored token is JSON that carries the logged-in phone.
        assertEquals("13800000012", JSON.parseObject(AuthPreferences.getUserToken()).getString("phone"));
    }

    @Test
    public void smsCodeAndCodeLoginOnErrorPageShowError() {
        errorPage();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textview_yzm).performClick();
        type(login, R.id.edittext_tel, "13800000131");
        login.findViewById(R.id.textview_yzm_reg).performClick();
        waitForToast("网络异常，请稍后重试");
        // After the failed send the button is enabled again, so a code can be asked for once more.
        assertTrue(login.findViewById(R.id.textview_yzm_reg).isEnabled());

        // Clears earlier toasts so the next wait needs a new one from the login attempt.
        ShadowToast.reset();
        type(login, R.id.edittext_pas, "123456");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("网络异常，请稍后重试");
    }
}
