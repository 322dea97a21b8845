/*
 * Robolectric tests of the address screens: adding through the region wheel, editing, setting the
 * default, deleting, and error replies. Addresses are created either through the add screen or by
 * posting straight to the test server, and the checks compare the list rows with server.addresses.
 * The manage screen is reloaded by pausing and resuming it, and each asynchronous outcome is
 * awaited with waitFor or waitForToast rather than checked once.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.soldetia.activity.JAddAddressActivity;
import com.soldetia.activity.JFixAddressActivity;
import com.soldetia.activity.JManageAddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;



public class AddressTest extends ShopTestBase {

    /** The manage screen comes back to the front (onResume reloads the list) and shows count rows. */
    private static RecyclerView resumed(ActivityController<JManageAddressActivity> manage, int count) {
        manage.pause().resume();
        RecyclerView list = manage.get().findViewById(R.id.recyclerView_address);
        // The row count is polled because the reload finishes asynchronously; with count 0 the
        // call checks for an emptied list.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private JSONObject address(int index) {
        // Read while holding the server's monitor.
        synchronized (server) {
            return server.addresses.get(index);
        }
    }

    @Test
    public void addAddressWithAreaWheelAfterBadPhone() {
        loggedIn("13800000025");
        ActivityController<JManageAddressActivity> manage = Robolectric.buildActivity(JManageAddressActivity.class).setup();
        manage.get().findViewById(R.id.add_btn_tv).performClick();
        Intent next = waitForStarted(manage.get());
        assertStarted(JAddAddressActivity.class, next);

        JAddAddressActivity add = Robolectric.buildActivity(JAddAddressActivity.class, next).setup().get();
        type(add, R.id.shouhuo_name, "张三");
        // A 7-digit phone number is typed first, so the save below is refused and then retried
        // with a valid number.
        type(add, R.id.shouhuo_phone, "1234567");
        type(add, R.id.address_desc, "天河路1号");
        add.findViewById(R.id.adress_rellayout).performClick();
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(wheel.isShowing());
        // Confirming without scrolling takes the first item of every column, which here gives 广东省,
        // 广州市 and 天河区.
        wheel.getContentView().findViewById(R.id.wheel_confirm_btn).performClick();
        assertEquals("广东省广州市天河区", text(add, R.id.address_area));

        // The first save must be refused by the phone check, and the screen stays open for the
        // retry.
        add.findViewById(R.id.baocun_btn).performClick();
        waitForToast("请输入正确的电话号码");
        type(add, R.id.shouhuo_phone, "13912345678");
        add.findViewById(R.id.baocun_btn).performClick();
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        JSONObject a = address(0);
        // The server keeps province, city, county, street and phone as separate fields.
        assertEquals("广东省/广州市/天河区/天河路1号/13912345678",
                a.getString("province") + "/" + a.getString("city") + "/" + a.getString("county") + "/"
                        + a.getString("address") + "/" + a.getString("tel"));

        View row = row(resumed(manage, 1), 0);
        assertEquals("张三", text(row, R.id.shouhuo_name));
        assertEquals("广东省广州市天河区天河路1号", text(row, R.id.shouhuo_address_tv));
        // The only address shows the default marker.
        assertEquals(View.VISIBLE, row.findViewById(R.id.moren_tv).getVisibility());
    }

    @Test
    public void editMakeDefaultAndDelete() {
        String token = loggedIn("13800000026").getString("token");
        for (String name : new String[]{"张三", "李四"}) {
            // Two non-default addresses are posted straight to the server, so the list starts with
            // 2 rows.
            post("/api.php/address/add", "token", token, "name", name, "tel", "13912345678", "province", "浙江省",
                    "city", "杭州市", "county", "西湖区", "address", "文三路2号", "is_default", "0");
        }
        ActivityController<JManageAddressActivity> manage = Robolectric.buildActivity(JManageAddressActivity.class).setup();
        RecyclerView list = resumed(manage, 2);
        // The second row is not the default, so its marker is invisible rather than gone.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.moren_tv).getVisibility());

        row(list, 1).findViewById(R.id.xiugai_btn).performClick();
        Intent edit = waitForStarted(manage.get());
        assertStarted(JFixAddressActivity.class, edit);
        // The edit intent carries the region as one string made of province, city and county.
        assertEquals("浙江省杭州市西湖区", edit.getStringExtra("area"));
        JFixAddressActivity fix = Robolectric.buildActivity(JFixAddressActivity.class, edit).setup().get();
        assertEquals("李四", text(fix, R.id.fix_shouhuo_name));
        type(fix, R.id.fix_shouhuo_name, "王五");
        // Setting the default on row 1 must clear it on row 0 at the server: is_default becomes 1
        // and 0.
        fix.findViewById(R.id.set_moren_btn).performClick();
        fix.findViewById(R.id.fix_baocun_btn).performClick();
        waitForToast("修改成功");
        assertTrue(fix.isFinishing());
        assertEquals("王五", address(1).getString("name"));
        assertEquals("1", address(1).getString("is_default"));
        assertEquals("0", address(0).getString("is_default"));

        resumed(manage, 2);
        // The row is rebound asynchronously, so its name is polled; the markers then follow the
        // new default.
        waitFor(() -> "王五".equals(text(row(list, 1), R.id.shouhuo_name)));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.moren_tv).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.moren_tv).getVisibility());

        // Deleting row 0 leaves the edited address as the single row.
        row(list, 0).findViewById(R.id.xiugai_btn).performClick();
        fix = Robolectric.buildActivity(JFixAddressActivity.class, waitForStarted(manage.get())).setup().get();
        fix.findViewById(R.id.fix_delete_btn_tv).performClick();
        waitForToast("删除成功");
        assertTrue(fix.isFinishing());
        synchronized (server) {
            assertEquals(1, server.addresses.size());
        }
        assertEquals("王五", text(row(resumed(manage, 1), 0), R.id.shouhuo_name));
    }

    @Test
    public void deletingTheOnlyAddressEmptiesTheList() {
        String token = loggedIn("13815000004").getString("token");
        // A single address, posted directly, is the one deleted below, after which the list must
        // show 0 rows.
        post("/api.php/address/add", "token", token, "name", "张三", "tel", "13912345678", "province", "浙江省",
                "city", "杭州市", "county", "西湖区", "address", "文三路2号", "is_default", "1");
        ActivityController<JManageAddressActivity> manage = Robolectric.buildActivity(JManageAddressActivity.class).setup();
        row(resumed(manage, 1), 0).findViewById(R.id.xiugai_btn).performClick();
        JFixAddressActivity fix = Robolectric.buildActivity(JFixAddressActivity.class, waitForStarted(manage.get())).setup().get();
        fix.findViewById(R.id.fix_delete_btn_tv).performClick();
        waitForToast("删除成功");
        resumed(manage, 0);
    }

    @Test
    public void editKeepsTheRegionNotPickedAgain() {
        String token = loggedIn("13815000005").getString("token");
        post("/api.php/address/add", "token", token, "name", "张三", "tel", "13912345678", "province", "浙江省",
                "city", "杭州市", "county", "西湖区", "address", "文三路2号", "is_default", "1");
        ActivityController<JManageAddressActivity> manage = Robolectric.buildActivity(JManageAddressActivity.class).setup();
        row(resumed(manage, 1), 0).findViewById(R.id.xiugai_btn).performClick();
        JFixAddressActivity fix = Robolectric.buildActivity(JFixAddressActivity.class, waitForStarted(manage.get())).setup().get();
        type(fix, R.id.fix_shouhuo_name, "王五");
        // Every later request gets this canned success, and posted records what was sent.
        answerAll(200, "{\"code\":\"1\",\"msg\":\"修改成功\"}");
        fix.findViewById(R.id.fix_baocun_btn).performClick();
        waitForToast("修改成功");
        // Even though the region was not picked again, the save must still send the stored
        // province, city and county.
        assertTrue(posted, posted.contains("province=浙江省") && posted.contains("city=杭州市")
                && posted.contains("county=西湖区"));
    }

    @Test
    public void addWithAnEmptyReplyShowsNetworkError() {
        loggedIn("13815000006");
        // The add screen is opened here without an intent.
        JAddAddressActivity add = Robolectric.buildActivity(JAddAddressActivity.class).setup().get();
        type(add, R.id.shouhuo_name, "张三");
        type(add, R.id.shouhuo_phone, "13912345678");
        type(add, R.id.address_desc, "天河路1号");
        add.findViewById(R.id.adress_rellayout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.wheel_confirm_btn).performClick();
        // An empty 200 body must be treated like a failed request.
        answerAll(200, "");
        add.findViewById(R.id.baocun_btn).performClick();
        waitForToast("网络异常，请稍后重试");
    }
}
