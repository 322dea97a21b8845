/*
 * Drives the order screens (confirm, list by status, detail) with Robolectric against the shop
 * server that ShopTestBase starts. Each test seeds carts or orders straight into the server's
 * lists, works the screen, then reads statuses back from the server to see what each action
 * changed. Every test calls logIn first, because order() stamps uid on each row and
 * assertLogistics expects token in the URL. UI steps go through click(), which runs the main
 * looper. Server replies arrive on other threads and are awaited with waitFor or waitForToast. The
 * server's lists are only touched while holding its lock.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.activity.HOrderActivity;
import com.soldetia.activity.HOrderConfirmActivity;
import com.soldetia.activity.HOrderDetailActivity;
import com.soldetia.activity.JManageAddressActivity;
import com.soldetia.activity.WebViewActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends ShopTestBase {
    /**
     * Set by logIn; order() and the cart rows use it to tie seeded data to the logged-in user.
     */
    private String uid;
    /**
     * Session token of the logged-in user; the logistics URL must end with it.
     */
    private String token;

    /**
     * loggedIn registers the phone, makes it a member and stores the session where the app reads
     * it; the server record then gives the user id.
     */
    private void logIn(String phone) {
        token = loggedIn(phone).getString("token");
        uid = serverUser(phone).getString("id");
    }

    /** A goods order (one 高山绿茶 250g) of the user with this status, as create_order leaves it. */
    private void order(String id, String status) {
        synchronized (server) {
            // Fills a fixed template, then overwrites id, order_id (prefix plus id, so "o1" gives
            // a number ending in "o1"), user_id and status. Rows are appended in call order, which
            // the list tests read back newest first.
            server.orders.add(JSON.parseObject("{\"type\":\"goods\",\"num\":\"1\",\"real_price\":\"98.00\",\"goods_num\":\"1\","
                    + "\"goods\":[{\"goods_id\":\"1\",\"name\":\"高山绿茶 250g\",\"num\":\"1\",\"active_price\":\"98.00\"}],"
                    + "\"goods_price\":\"98.00\",\"postage\":\"0.00\",\"cb\":\"0.00\",\"ccm\":\"10\",\"receiver\":\"张三\","
                    + "\"receive_tel\":\"13800000000\",\"receive_address\":\"浙江省杭州市西湖区文三路1号\",\"create_time\":\"2024-05-01 10:00:00\"}")
                    .fluentPut("id", id).fluentPut("order_id", "20240501" + id).fluentPut("user_id", uid).fluentPut("status", status));
        }
    }

    /**
     * Returns the status of the first order with this id, or null once it has been deleted.
     */
    private String status(String id) {
        synchronized (server) {
            for (JSONObject o : server.orders) {
                if (id.equals(o.getString("id"))) {
                    return o.getString("status");
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper after the click, so dialogs, toasts and started activities are already
     * posted when the next assertion runs.
     */
    private static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses 确定 in the shown confirm dialog. */
    private static void confirmDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read from the dialog's own window, since the dialog's views are not in
        // the activity's hierarchy.
        assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.cb_rember_statue_auth));
        click(dialog.findViewById(R.id.tv_dialog_layout_cancel_auth));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Chooses Alipay in the shown pay popup and pays: the stand-in answers unpaid. */
    private static void payWithAlipay() {
        // The popup only appears after the server answers the order request, so it must be waited
        // for, not read at once.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow pay = latestPopup();
        click(pay.getContentView().findViewById(R.id.rl_ali));
        click(pay.getContentView().findViewById(R.id.btn_confirm_pay));
        // The pay-failed toast marks the end of the payment attempt; the order keeps status "0".
        waitForToast("支付失败");
    }

    @Test
    public void confirmOrderPicksAddressCreatesOrderAndStaysUnpaid() {
        logIn("13800000030");
        synchronized (server) {
            // Two of goods 1 at 98.00; the confirm screen receives the cart ids as a JSON array in
            // the "data" extra.
            server.carts.add(new JSONObject().fluentPut("id", "c1").fluentPut("user_id", uid).fluentPut("goods_id", "1").fluentPut("num", "2"));
        }
        HOrderConfirmActivity confirm = Robolectric.buildActivity(HOrderConfirmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HOrderConfirmActivity.class).putExtra("data", "[\"c1\"]")).setup().get();
        // 2 × 98.00 = 196.00 appears once the cart reply is shown.
        waitFor(() -> "196.00".equals(text(confirm, R.id.textview_priceall)));
        assertEquals("实付款：196.00", text(confirm, R.id.textview_realpay));
        assertEquals("x2", text(row(confirm.findViewById(R.id.recyclerView_comment), 0), R.id.textview_count));

        // The user has no address yet, so submitting shows the add-address dialog, and confirming
        // it starts the address screen for a result.
        click(confirm.findViewById(R.id.btn_submit));
        confirmDialog("您还没有收货地址,请点击添加");
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertStarted(JManageAddressActivity.class, pick);
        // Added as the default through the API, so the address screen lists exactly one row.
        post("/api.php/address/add", "token", token, "name", "张三", "tel", "13800000030", "province", "浙江省",
                "city", "杭州市", "county", "西湖区", "address", "文三路1号", "is_default", "1");
        JManageAddressActivity manage = Robolectric.buildActivity(JManageAddressActivity.class, pick).setup().get();
        RecyclerView addresses = manage.findViewById(R.id.recyclerView_address);
        waitFor(() -> addresses.getAdapter().getItemCount() == 1);
        click(row(addresses, 0));
        assertTrue(manage.isFinishing());
        // Robolectric does not pass a result between separately built activities, so it is handed
        // to the confirm screen by hand.
        shadowOf(confirm).receiveResult(pick, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals("收货人：张三", text(confirm, R.id.textview_name));

        // With an address chosen, submitting creates the order and opens the pay popup.
        click(confirm.findViewById(R.id.btn_submit));
        payWithAlipay();
        synchronized (server) {
            JSONObject o = server.orders.get(0);
            // Status "0" and the cart total show the order was created but not paid. The address
            // is province, city, county and street joined together, and the cart row is used up.
            assertEquals("0", o.getString("status"));
            assertEquals("196.00", o.getString("real_price"));
            assertEquals("浙江省杭州市西湖区文三路1号", o.getString("receive_address"));
            assertTrue(server.carts.isEmpty());
        }
    }

    private RecyclerView orderList(HOrderActivity orders, int tab) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The method
        // returns null until that page and its view exist, so callers wait on it.
        Fragment page = orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_2 + ":" + tab);
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView_comment);
    }

    private HOrderActivity openOrders() {
        return Robolectric.buildActivity(HOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HOrderActivity.class).putExtra("index", "0")).setup().get();
    }

    @Test
    public void myOrdersByStatusPagedWithButtonsDetailAndLogistics() {
        logIn("13800000031");
        // 12 finished orders plus one per status 0 to 4 make 17. The all tab's first page shows
        // 15, and loading more brings in the other 2.
        for (int i = 1; i <= 12; i++) {
            order("f" + i, "3");
        }
        for (int s = 0; s <= 4; s++) {
            order("o" + s, String.valueOf(s));
        }
        HOrderActivity orders = openOrders();
        waitFor(() -> orderList(orders, 0) != null && orderList(orders, 0).getAdapter().getItemCount() == 15);
        RecyclerView all = orderList(orders, 0);
        // Rows 0 to 4 are o4 down to o0, the reverse of insertion order.
        String[][] shown = {  // newest first: status 4 .. 0
                {"交易关闭", "已取消", "删除订单"}, {"已完成", "查看物流", "删除订单"}, {"已发货", "查看物流", "确认收货"},
                {"待发货", "查看物流", "提醒发货"}, {"待付款", "取消订单", "付款"}};
        for (int i = 0; i < 5; i++) {
            View row = row(all, i);
            assertEquals("订单编号：20240501o" + (4 - i), text(row, R.id.textview_ordernum));
            assertEquals(shown[i][0], text(row, R.id.textview_status));
            assertEquals(shown[i][1], text(row, R.id.btn_left));
            assertEquals(shown[i][2], text(row, R.id.btn_right));
            // Only the status 4 row, in position 0, hides its left button.
            assertEquals(i != 0, row.findViewById(R.id.btn_left).getVisibility() == View.VISIBLE);
        }
        loadMore((View) all.getParent(), all);
        waitFor(() -> all.getAdapter().getItemCount() == 17);

        ((ViewGroup) ((ViewGroup) orders.findViewById(R.id.tl_2)).getChildAt(0)).getChildAt(2).performClick();
        waitFor(() -> orderList(orders, 2) != null && orderList(orders, 2).getAdapter().getItemCount() == 1);
        View paid = row(orderList(orders, 2), 0);
        assertEquals("待发货", text(paid, R.id.textview_status));
        // Tapping the row opens the detail screen with the order id as an extra.
        click(paid);
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertStarted(HOrderDetailActivity.class, detail);
        assertEquals("o1", detail.getStringExtra("id"));
        // On a status 1 row the left button opens logistics.
        click(paid.findViewById(R.id.btn_left));
        assertLogistics(orders, "o1");
    }

    private void assertLogistics(Activity from, String id) {
        Intent web = shadowOf(from).getNextStartedActivity();
        assertStarted(WebViewActivity.class, web);
        assertEquals("查看物流", web.getStringExtra("title"));
        // Only the end of the URL is checked, so the server base address does not matter.
        assertTrue(web.getStringExtra("url").endsWith("/index.php/index/logistics/" + id + "/token/" + token));
    }

    @Test
    public void myOrdersCancelPayConfirmReceiptAndDelete() {
        logIn("13800000032");
        order("o0", "0");
        order("o2", "2");
        order("o3", "3");
        HOrderActivity orders = openOrders();
        // Newest first: row 0 is o3, row 1 is o2 and row 2 is o0.
        waitFor(() -> orderList(orders, 0) != null && orderList(orders, 0).getAdapter().getItemCount() == 3);
        RecyclerView all = orderList(orders, 0);

        click(row(all, 2).findViewById(R.id.btn_right));
        payWithAlipay();
        assertEquals("0", status("o0"));
        // Cancelling sets status 4, and the same row updates in place.
        click(row(all, 2).findViewById(R.id.btn_left));
        confirmDialog("确认取消订单？");
        waitForToast("订单已取消");
        assertEquals("4", status("o0"));
        waitFor(() -> "交易关闭".equals(text(row(all, 2), R.id.textview_status)));

        // Confirming receipt on the shipped order moves status 2 to 3.
        click(row(all, 1).findViewById(R.id.btn_right));
        confirmDialog("确定确认收货？");
        waitForToast("已确认收货");
        assertEquals("3", status("o2"));
        waitFor(() -> "已完成".equals(text(row(all, 1), R.id.textview_status)));

        // Deleting removes o3 from the server and its row from the list, leaving 2.
        click(row(all, 0).findViewById(R.id.btn_right));
        confirmDialog("确认删除订单？");
        waitForToast("订单已删除");
        assertNull(status("o3"));
        waitFor(() -> all.getAdapter().getItemCount() == 2);
    }

    @Test
    public void orderDetailByStatusWithItsActions() {
        logIn("13800000033");
        order("o0", "0");
        order("o2", "2");
        // The detail screen loads by the id extra; the orderId extra matches the order_id that
        // order() built.
        HOrderDetailActivity unpaid = detail("o0");
        waitFor(() -> "等待买家付款".equals(text(unpaid, R.id.textview_status)));
        assertEquals("收货人:张三", text(unpaid, R.id.textview_name));
        assertEquals("20240501o0", text(unpaid, R.id.textview_order_num));
        assertEquals("高山绿茶 250g", text(row(unpaid.findViewById(R.id.recyclerView__), 0), R.id.textview_shangp_name));
        assertEquals("取消订单", text(unpaid, R.id.btn_left));
        click(unpaid.findViewById(R.id.btn_right));
        payWithAlipay();
        assertEquals("0", status("o0"));
        click(unpaid.findViewById(R.id.btn_left));
        confirmDialog("确认取消订单？");
        waitFor(() -> "交易关闭".equals(text(unpaid, R.id.textview_status)));
        // A closed order hides the left button; the right button now deletes.
        assertEquals(View.GONE, unpaid.findViewById(R.id.btn_left).getVisibility());
        click(unpaid.findViewById(R.id.btn_right));
        confirmDialog("确认删除订单？");
        waitForToast("订单已删除");
        assertNull(status("o0"));

        HOrderDetailActivity shipped = detail("o2");
        waitFor(() -> "已发货".equals(text(shipped, R.id.textview_status)));
        click(shipped.findViewById(R.id.btn_left));
        assertLogistics(shipped, "o2");
        click(shipped.findViewById(R.id.btn_right));
        confirmDialog("确定确认收货？");
        waitFor(() -> "交易完成".equals(text(shipped, R.id.textview_status)));
        assertEquals("3", status("o2"));
        // Once the order is complete, the right button switches to delete.
        assertEquals("删除订单", text(shipped, R.id.btn_right));
    }

    private HOrderDetailActivity detail(String id) {
        return Robolectric.buildActivity(HOrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HOrderDetailActivity.class).putExtra("id", id).putExtra("orderId", "20240501" + id)).setup().get();
    }

    @Test
    public void orderListLeftEarlyFailedPagesAndRecreated() {
        logIn("13800000134");
        // 17 finished orders plus one unpaid make 18, so page one holds 15.
        for (int i = 1; i <= 17; i++) {
            order("f" + i, "3");
        }
        order("p1", "0");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HOrderActivity.class).putExtra("index", "0");
        synchronized (server) {
            // The first order screen is closed while its lists are asked for: the replies come after.
            Robolectric.buildActivity(HOrderActivity.class, open).setup().pause().stop().destroy();
        }
        // The second screen's first load goes to a port where nothing listens, so it fails with
        // the network toast and the refresh header must close.
        networkDown();
        ActivityController<HOrderActivity> screen = Robolectric.buildActivity(HOrderActivity.class, open).setup();
        waitForToast("网络异常，请稍后重试");
        RecyclerView all = orderList(screen.get(), 0);
        RefreshLayout refresh = (RefreshLayout) all.getParent();
        waitFor(() -> refresh.getRefreshHeader().getVisibility() == View.GONE);

        networkUp();
        // A manual refresh after the network returns reloads page one: 15 rows.
        refresh.autoRefresh();
        waitFor(() -> all.getAdapter().getItemCount() == 15);
        networkDown();
        // Clears the earlier identical toast, so the wait below only passes on the new failure.
        ShadowToast.reset();
        // The failed load-more leaves 15 rows, and the retry adds the last 3 for 18.
        loadMore((View) refresh, all);
        waitForToast("网络异常，请稍后重试");
        networkUp();
        loadMore((View) refresh, all);
        waitFor(() -> all.getAdapter().getItemCount() == 18);

        // Rotation: the framework makes the order pages again, each with its own order type.
        HOrderActivity again = screen.recreate().get();
        // Tab 1 lists unpaid orders, which is only p1, so after recreation that page must load its
        // own type again.
        waitFor(() -> orderList(again, 1) != null && orderList(again, 1).getAdapter().getItemCount() == 1);
        assertEquals("待付款", text(row(orderList(again, 1), 0), R.id.textview_status));
    }
}
