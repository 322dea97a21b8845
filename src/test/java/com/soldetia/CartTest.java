/*
 * Drives the home page's cart tab under Robolectric against the test's server, whose carts,
 * orders, goods and collects lists the tests seed and read back. Each test logs in its own phone
 * number, seeds cart rows with inCart (which needs uid from logIn first), opens the tab with
 * openCart, then acts on rows through row and click and checks both the screen and the server's
 * lists. The fields cart and list are set by openCart and read by every later helper, so openCart
 * must run before row or any lookup on cart. Server lists are only touched while holding the
 * server lock.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.activity.HOrderConfirmActivity;
import com.soldetia.activity.HomePageActivity;
import com.soldetia.fragment.HCartFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CartTest extends ShopTestBase {
    /**
     * Server id of the logged-in user, written into every seeded cart and order row; null until
     * logIn runs.
     */
    private String uid;
    /**
     * Root view of the cart fragment, found by openCart.
     */
    private View cart;
    private RecyclerView list;

    /**
     * Keeps the server's id for this phone so rows seeded afterwards belong to this user.
     */
    private void logIn(String phone) {
        loggedIn(phone);
        uid = serverUser(phone).getString("id");
    }

    /** A cart row on the server, as the goods page's add_cart form leaves it. */
    private void inCart(String id, String goodsId, String num) {
        // Locked on server like every other touch of its lists in these tests, so a row is never
        // added while other code holding the same lock reads carts.
        synchronized (server) {
            server.carts.add(new JSONObject()
                    .fluentPut("id", id).fluentPut("user_id", uid).fluentPut("goods_id", goodsId).fluentPut("num", num));
        }
    }

    /** Opens the home page's 购物车 tab and waits for its rows. */
    private HomePageActivity openCart(int rows) {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tl_home)).getChildAt(0)).getChildAt(1).performClick();
        // The cart fragment exists only after the tab click, so it is looked up among the attached
        // fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HCartFragment) {
                cart = f.getView();
            }
        }
        list = cart.findViewById(R.id.recyclerView_comment);
        // The adapter is set and filled only after the server replies, so both its presence and a
        // count equal to rows are awaited.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return home;
    }

    private View row(int position) {
        // Measures and lays out the list at a fixed 1080 by 4000 on every call so holders are
        // bound; without a layout pass findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a view and lets the main looper run (ButterKnife's clicks re-arm on it). */
    private void click(View v) {
        v.performClick();
        // Running pending main-looper tasks lets the click's queued UI updates land before the
        // test asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the server's num for cart row id, or null once that row has been deleted.
     */
    private String cartNum(String id) {
        synchronized (server) {
            for (JSONObject c : server.carts) {
                if (id.equals(c.getString("id"))) {
                    return c.getString("num");
                }
            }
        }
        return null;
    }

    @Test
    public void selectCountTotalAndCheckOut() {
        logIn("13800000020");
        inCart("c1", "1", "1");
        inCart("c2", "2", "2");
        HomePageActivity home = openCart(2);
        assertEquals("高山绿茶 250g", text(row(0), R.id.textview_shangp_name));
        assertEquals("2", text(row(1), R.id.textview_num));

        // Checking only row 0 (goods 1, num 1) gives a total of 98.00 and a count of 1 in the
        // checkout button.
        click(row(0).findViewById(R.id.imagebtn_check));
        assertEquals("合计:￥98.00", text(cart, R.id.textview_jine));
        assertEquals("去结算(1)", text(cart, R.id.btn_jiesuan));

        // At num 1 the minus button refuses to go lower and shows a toast instead.
        click(row(0).findViewById(R.id.ll_minus));
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
        click(row(0).findViewById(R.id.ll_add));
        // Plus raises row 0 to num 2: the button count follows the quantity, the total becomes 2 ×
        // 98.00 = 196.00 and the server's num follows.
        waitFor(() -> "去结算(2)".equals(text(cart, R.id.btn_jiesuan)));
        assertEquals("合计:￥196.00", text(cart, R.id.textview_jine));
        assertEquals("2", cartNum("c1"));

        click(cart.findViewById(R.id.btn_jiesuan));
        Intent confirm = shadowOf(home).getNextStartedActivity();
        assertStarted(HOrderConfirmActivity.class, confirm);
        // Only the checked row's cart id reaches the confirm page, as a JSON array string.
        assertEquals("[\"c1\"]", confirm.getStringExtra("data"));
    }

    @Test
    public void limitedGoodsAreCheckedOutAloneAndOncePerDay() {
        logIn("13800000021");
        inCart("c1", "1", "1");
        inCart("c2", "9", "1");
        inCart("c3", "10", "1");
        // An order of goods 9 dated now, in the server's date format, puts that goods over its
        // daily limit.
        synchronized (server) {  // goods 9 already ordered today
            server.orders.add(new JSONObject().fluentPut("id", "o1").fluentPut("user_id", uid)
                    .fluentPut("type", "goods").fluentPut("status", "1").fluentPut("create_time",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .fluentPut("goods", JSON.parseArray("[{\"goods_id\":\"9\"}]")));
        }
        HomePageActivity home = openCart(3);
        String alone = "限购商品不能与其他商品同时结算";
        // Checking goods 1 and then the limited goods 9 is refused: the toast shows and the button
        // still counts one.
        click(row(0).findViewById(R.id.imagebtn_check));
        click(row(1).findViewById(R.id.imagebtn_check));
        assertEquals(alone, ShadowToast.getTextOfLatestToast());
        assertEquals("去结算(1)", text(cart, R.id.btn_jiesuan));

        // Unchecks goods 1, checks goods 9, then tries goods 10 as well, which is refused beside
        // goods 9.
        click(row(0).findViewById(R.id.imagebtn_check));
        click(row(1).findViewById(R.id.imagebtn_check));
        click(row(2).findViewById(R.id.imagebtn_check));
        assertEquals("限购商品一天只能结算一件", ShadowToast.getTextOfLatestToast());
        click(row(0).findViewById(R.id.imagebtn_check));
        assertEquals(alone, ShadowToast.getTextOfLatestToast());
        // Goods 1 was refused beside goods 9, so the total stays goods 9's 9.90.
        assertEquals("合计:￥9.90", text(cart, R.id.textview_jine));
        // Checkout is blocked by today's order of goods 9: a toast and no started activity.
        click(cart.findViewById(R.id.btn_jiesuan));
        assertEquals("邮费区商品每日限购一件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        click(row(1).findViewById(R.id.imagebtn_check));
        // After the reset, the next toast can only come from the select-all click.
        ShadowToast.reset();
        click(cart.findViewById(R.id.textview_all));
        assertEquals(alone, ShadowToast.getTextOfLatestToast());
        // With goods 9 unchecked, select-all still refuses the limited goods and totals goods 1
        // alone, 98.00.
        assertEquals("合计:￥98.00", text(cart, R.id.textview_jine));
    }

    @Test
    public void favouriteDeleteAndEditModeDelete() {
        logIn("13800000022");
        inCart("c1", "1", "1");
        inCart("c2", "2", "1");
        inCart("c3", "3", "1");
        openCart(3);
        // tv_mark adds the row's goods to the server's collects; the first collect must be goods
        // 1.
        click(row(0).findViewById(R.id.tv_mark));
        waitForToast("收藏成功");
        synchronized (server) {
            assertEquals("1", server.collects.get(0).getString("goods_id"));
        }
        // Deleting row 0 removes cart c1 from the server and leaves 2 rows.
        click(row(0).findViewById(R.id.tv_delete));
        waitForToast("删除成功");
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(cartNum("c1"));

        // Edit mode is refused with nothing checked; once a row is checked it opens and the edit
        // button reads 完成.
        click(cart.findViewById(R.id.textview_edit));
        assertEquals("请至少选中一个商品", ShadowToast.getTextOfLatestToast());
        click(row(0).findViewById(R.id.imagebtn_check));
        click(cart.findViewById(R.id.textview_edit));
        assertEquals("完成", text(cart, R.id.textview_edit));
        click(row(1).findViewById(R.id.imagebtn_check));
        // In edit mode the bottom button deletes, counting the two checked rows.
        assertEquals("删除(2)", text(cart, R.id.btn_jiesuan));
        click(cart.findViewById(R.id.btn_jiesuan));
        waitFor(() -> cart.findViewById(R.id.linearlayout_nodata).getVisibility() == View.VISIBLE);
        synchronized (server) {
            assertTrue(server.carts.isEmpty());
        }
    }

    @Test
    public void leavingEarlyFailedLoadAndGoodsWithoutSpec() {
        logIn("13800000123");
        inCart("c1", "1", "1");
        inCart("c2", "2", "1");
        // The first home page is built and torn down while the test holds the server lock, so its
        // cart request can only be answered after destroy; openCart below must still get its two
        // rows.
        synchronized (server) {
            server.goods.get(1).remove("model"); // goods 2 has no spec
            // The first home page is closed while its cart is asked for: the reply comes after.
            Robolectric.buildActivity(HomePageActivity.class).setup().pause().stop().destroy();
        }
        openCart(2);
        // Goods 1 shows its price; goods 2, with no spec, shows an empty price.
        assertEquals("98.00", text(row(0), R.id.textview_price));
        assertEquals("", text(row(1), R.id.textview_price));
        click(row(0).findViewById(R.id.tv_delete));
        waitForToast("删除成功");
        // After the delete, goods 2 sits at position 0 and its price and spec stay empty instead
        // of keeping goods 1's values.
        assertEquals("", text(row(0), R.id.textview_price));
        assertEquals("", text(row(0), R.id.textview_guige));

        // With the network down, a pull-to-refresh must give the error toast and still hide the
        // refresh header.
        networkDown();
        RefreshLayout refresh = cart.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        waitForToast("网络异常，请稍后重试");
        waitFor(() -> refresh.getRefreshHeader().getVisibility() == View.GONE);
    }
}
