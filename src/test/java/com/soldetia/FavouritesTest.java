/*
 * Checks the favourites screen against collects made through the server's add_collect call for
 * goods 1 to 9. The list loads 8 per page with the latest collect first, so goods 9 leads and
 * goods 1 arrives last after load-more. Deleting goes through a dialog and removes the collect on
 * the server, and tapping a row opens that goods page in the web view with the user's token. The
 * second test checks that a failed load-more is asked again.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.soldetia.activity.JMyShoucangActivity;
import com.soldetia.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FavouritesTest extends ShopTestBase {

    @Test
    public void pagedListDeleteAndOpenGoods() {
        String token = loggedIn("13800000024").getString("token");
        for (int g = 1; g <= 9; g++) {
            post("/api.php/user/add_collect", "token", token, "goods_id", String.valueOf(g));
        }
        JMyShoucangActivity activity = Robolectric.buildActivity(JMyShoucangActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_bonus);
        // First page of 8; the ninth collect comes with the next page.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("限时抢购 纯牛奶 12盒", text(row(list, 0), R.id.goods_name));

        loadMore(activity.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertEquals("高山绿茶 250g", text(row(list, 8), R.id.goods_name));

        row(list, 0).findViewById(R.id.delete_shoucang).performClick();
        // The delete is carried out from the dialog's tv_dialog_layout_cancel_auth button; the
        // server keeps 8 collects and goods 8 moves to row 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_layout_cancel_auth).performClick();
        waitForToast("已取消收藏");
        synchronized (server) {
            assertEquals(8, server.collects.size());
        }
        waitFor(() -> "菊花枸杞茶 150g".equals(text(row(list, 0), R.id.goods_name)));

        row(list, 0).findViewById(R.id.shoucang_llayout).performClick();
        Intent page = waitForStarted(activity);
        assertStarted(WebViewActivity.class, page);
        assertEquals("商品详情", page.getStringExtra("title"));
        // The url ends with goods 8's id and the user's token.
        assertTrue(page.getStringExtra("url").endsWith("/index.php/index/goods_detail/id/8/token/" + token));
    }

    @Test
    public void failedLoadMoreIsLoadedAgain() {
        String token = loggedIn("13815000003").getString("token");
        for (int g = 1; g <= 9; g++) {
            post("/api.php/user/add_collect", "token", token, "goods_id", String.valueOf(g));
        }
        JMyShoucangActivity activity = Robolectric.buildActivity(JMyShoucangActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_bonus);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        // After a failed load-more the list must still reach 9 once the network is back.
        networkDown();
        loadMore(activity.findViewById(R.id.refreshLayout), list);
        waitForToast("网络异常，请稍后重试");
        networkUp();
        loadMore(activity.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
    }
}
