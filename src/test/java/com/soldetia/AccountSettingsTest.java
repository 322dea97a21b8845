/*
 * Robolectric tests for the nickname, password, phone and real-name screens, run against the
 * server object from ShopTestBase. Each test logs in its own phone number, drives the screen by
 * typing and clicking, and checks both the toast and the server record. Input checks are asserted
 * straight after the click, while replies from the server are awaited with waitForToast.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soldetia.activity.JFixNameActivity;
import com.soldetia.activity.JFixPasswordActivity;
import com.soldetia.activity.JFixPhoneActivity;
import com.soldetia.activity.JRealNameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Change nickname, password, phone; real-name verification. */
public class AccountSettingsTest extends ShopTestBase {

    /** Clicks the view with this id on the activity. */
    private static void click(Activity activity, int id) {
        // performClick runs the click listener at once on the calling thread.
        activity.findViewById(id).performClick();
    }

    @Test
    public void changeNickname() {
        loggedIn("13800000011");
        JFixNameActivity fix = open(JFixNameActivity.class, "name", "用户0011");
        assertEquals("用户0011", text(fix, R.id.name_fix_edit));
        // A lone space is refused like an empty nickname.
        type(fix, R.id.name_fix_edit, " ");
        click(fix, R.id.fix_name_baocun_btn);
        assertEquals("请输入要修改的昵称", ShadowToast.getTextOfLatestToast());

        type(fix, R.id.name_fix_edit, "小明");
        click(fix, R.id.fix_name_baocun_btn);
        waitForToast("昵称修改成功");
        assertTrue(fix.isFinishing());
        // Server state is read while holding the server's monitor.
        synchronized (server) {
            assertEquals("小明", serverUser("13800000011").getString("user_name"));
        }
    }

    @Test
    public void changePassword() {
        // The password screen gets the phone number through the "phone" extra.
        loggedIn("13800000012");
        JFixPasswordActivity fix = open(JFixPasswordActivity.class, "phone", "13800000012");
        click(fix, R.id.set_password_yzm_btn);
        waitForToast("验证码已发送");
        // The code typed is the last one the server issued for this number.
        type(fix, R.id.set_password_yzm_edt, server.lastCode("13800000012"));
        type(fix, R.id.set_password_edt, "newpass1");
        // A mismatching confirmation is refused on the spot, so the toast is checked at once.
        type(fix, R.id.set_password_agin_edt, "newpass2");
        click(fix, R.id.set_password_btn);
        assertEquals("两次输入的密码不一致，请重新输入新密码", ShadowToast.getTextOfLatestToast());

        type(fix, R.id.set_password_agin_edt, "newpass1");
        click(fix, R.id.set_password_btn);
        waitForToast("密码修改成功");
        assertTrue(fix.isFinishing());
        synchronized (server) {
            assertEquals("newpass1", serverUser("13800000012").getString("password"));
        }
    }

    @Test
    public void changePhone() {
        loggedIn("13800000013");
        // The phone screen shows the old number taken from its extra.
        JFixPhoneActivity fix = open(JFixPhoneActivity.class, "phone", "13800000013");
        assertEquals("13800000013", text(fix, R.id.older_phone_tv));
        click(fix, R.id.get_phone_yzm_btn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(fix, R.id.new_phone_edt, "13900000013");
        click(fix, R.id.get_phone_yzm_btn);
        waitForToast("验证码已发送");
        type(fix, R.id.phone_yzm_edt, server.lastCode("13900000013"));
        click(fix, R.id.fix_baocun_btn);
        waitForToast("手机号修改成功");
        assertTrue(fix.isFinishing());
        // After the change the user is found under the new number.
        assertNotNull(serverUser("13900000013"));
    }

    @Test
    public void realNameVerification() {
        loggedIn("13800000014");
        // The real-name screen shows the logged-in number without any extra.
        JRealNameActivity auth = Robolectric.buildActivity(JRealNameActivity.class).setup().get();
        assertEquals("13800000014", text(auth, R.id.realname_phone_tv));
        click(auth, R.id.get_realname_yzm_btn);
        waitForToast("验证码已发送");
        type(auth, R.id.real_name_edt, "张三");
        // By the MOD 11-2 check, the weighted sum of these first 17 digits is 167, and 167 mod 11
        // = 2, whose check character is X. So ending in 1 is refused and ending in X is accepted.
        type(auth, R.id.ID_card_edt, "110105194912310021");
        type(auth, R.id.realname_yzm_edt, server.lastCode("13800000014"));
        click(auth, R.id.ensur_fix_btn);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());

        type(auth, R.id.ID_card_edt, "11010519491231002X");
        click(auth, R.id.ensur_fix_btn);
        waitForToast("实名认证成功");
        assertTrue(auth.isFinishing());
        synchronized (server) {
            assertEquals("张三", serverUser("13800000014").getString("true_name"));
            assertEquals("11010519491231002X", serverUser("13800000014").getString("card_id"));
        }
    }

    @Test
    public void accountScreensShowServerErrorsAndErrorPages() {
        loggedIn("13800000133");
        JFixPasswordActivity pass = open(JFixPasswordActivity.class, "phone", "13800000133");
        // A wrong code is rejected with the server's message and the screen stays open.
        type(pass, R.id.set_password_yzm_edt, "000000");
        type(pass, R.id.set_password_edt, "newpass1");
        type(pass, R.id.set_password_agin_edt, "newpass1");
        click(pass, R.id.set_password_btn);
        waitForToast("验证码错误");
        assertFalse(pass.isFinishing());

        // Clears recorded toasts, as the next screen expects the same text again.
        ShadowToast.reset();
        JFixPhoneActivity phone = open(JFixPhoneActivity.class, "phone", "13800000133");
        type(phone, R.id.new_phone_edt, "13900000133");
        type(phone, R.id.phone_yzm_edt, "000000");
        click(phone, R.id.fix_baocun_btn);
        waitForToast("验证码错误");
        assertFalse(phone.isFinishing());

        // After errorPage, each code request must end in the network error toast.
        errorPage();
        click(phone, R.id.get_phone_yzm_btn);
        waitForToast("网络异常，请稍后重试");
        ShadowToast.reset();
        click(pass, R.id.set_password_yzm_btn);
        waitForToast("网络异常，请稍后重试");
        ShadowToast.reset();
        JRealNameActivity auth = Robolectric.buildActivity(JRealNameActivity.class).setup().get();
        click(auth, R.id.get_realname_yzm_btn);
        waitForToast("网络异常，请稍后重试");
    }
}
