/*
 * Checks that each row of the settings screen opens its page for a user stored through
 * ShopTestBase.loggedIn. The name page gets the stored name as an extra, the password and phone
 * pages get the stored phone, and address management gets only its activity.
 * getNextStartedActivity hands back each started intent in turn, so every click is checked before
 * the next one is made.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soldetia.activity.JFixNameActivity;
import com.soldetia.activity.JFixPasswordActivity;
import com.soldetia.activity.JFixPhoneActivity;
import com.soldetia.activity.JManageAddressActivity;
import com.soldetia.activity.JSystermSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SystermSetTest extends ShopTestBase {

    @Test
    public void opensEachSettingForStoredUser() {
        // The phone given here is the value the password and phone extras are expected to carry
        // back below.
        loggedIn("13800000013");
        JSystermSetActivity set = Robolectric.buildActivity(JSystermSetActivity.class).setup().get();

        set.findViewById(R.id.fix_name_rellayout).performClick();
        Intent name = shadowOf(set).getNextStartedActivity();
        assertStarted(JFixNameActivity.class, name);
        // The name extra is the stored display name for this user, not the phone number.
        assertEquals("用户0013", name.getStringExtra("name"));

        set.findViewById(R.id.fix_password_rellayout).performClick();
        Intent password = shadowOf(set).getNextStartedActivity();
        assertStarted(JFixPasswordActivity.class, password);
        assertEquals("13800000013", password.getStringExtra("phone"));

        set.findViewById(R.id.fix_phone_rellayout).performClick();
        Intent phone = shadowOf(set).getNextStartedActivity();
        assertStarted(JFixPhoneActivity.class, phone);
        assertEquals("13800000013", phone.getStringExtra("phone"));

        set.findViewById(R.id.manage_address_rellayout).performClick();
        assertStarted(JManageAddressActivity.class, shadowOf(set).getNextStartedActivity());
    }
}
