/*
 * Covers the search screen, the goods-group screen and the goods web page. Search loads hot words
 * once the window shrinks as for a keyboard, searches on a tapped word or typed text, and opens a
 * found goods in WebViewActivity with a detail url ending in the goods id and token. Groups take
 * title and param extras, show a banner and page goods 12 at a time. Other tests check that an
 * expired token sends to login, that logged-out, failing or erroring loads never leave the refresh
 * header showing, and that the goods page loads its url against the test's server.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.soldetia.activity.HSearchActivity;
import com.soldetia.activity.HShangPingGroupActivity;
import com.soldetia.activity.WebViewActivity;
import com.soldetia.activity.logreg.LoginActivity;
import com.soldetia.util.AuthPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Search, goods groups, the goods page. */
public class GoodsTest extends ShopTestBase {
    /**
     * Prefix of each goods detail url; the goods id, "/token/" and the user's token follow.
     */
    private static final String DETAIL = "https://www.shop-api.example/index.php/index/goods_detail/id/";

    private static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    /** Clicks the view id in the list's row at adapter position pos. */
    private static void clickRow(RecyclerView rv, int pos, int id) {
        rv.scrollToPosition(pos);
        ShadowLooper.idleMainLooper();
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id).performClick();
    }

    /**
     * title is shown in the header; param picks the goods type listed, 1 in the paging tests.
     */
    private static Intent groupPage(String title, String param) {
        return new Intent(RuntimeEnvironment.getApplication(), HShangPingGroupActivity.class)
                .putExtra("title", title).putExtra("param", param);
    }

    @Test
    public void searchShowsHotWordsFindsGoodsAndOpensOne() {
        String token = loggedIn("13800000041").getString("token");
        HSearchActivity search = Robolectric.buildActivity(HSearchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The soft keyboard comes up: the window's visible height drops, and the hot words load.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(200);
        search.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        RecyclerView hot = list(search, R.id.recyclerView_remen);
        // A header at position 0 then 4 words, so position 2 is the second word.
        waitFor(() -> hot.getAdapter().getItemCount() == 5); // the header and 4 words
        clickRow(hot, 2, R.id.ll_click);
        assertEquals("蜂蜜", text(hot.findViewHolderForAdapterPosition(2).itemView, R.id.textview_remen));

        // The hot word searches: one goods found, opened on its goods page.
        RecyclerView found = list(search, R.id.recyclerView_comment);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        // The word's search finds goods 2 alone; opening it starts the web page with an empty
        // title.
        clickRow(found, 0, R.id.rl_out);
        assertEquals("野生蜂蜜 500g", text(found.findViewHolderForAdapterPosition(0).itemView, R.id.textview_title));
        Intent page = shadowOf(search).getNextStartedActivity();
        assertStarted(WebViewActivity.class, page);
        assertEquals(DETAIL + "2/token/" + token, page.getStringExtra("url"));
        assertEquals("", page.getStringExtra("title"));

        // textview_cancel runs the search here; an unmatched keyword shows the empty view and
        // clears the list.
        type(search, R.id.edittext_search, "不存在的商品");
        search.findViewById(R.id.textview_cancel).performClick();
        waitFor(() -> search.findViewById(R.id.linearlayout_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, found.getAdapter().getItemCount());

        type(search, R.id.edittext_search, "");
        // Enter with an empty keyword is refused with a toast.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("请输入商品关键字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupShowsBannerPagesGoodsAndOpensThem() {
        String token = loggedIn("13800000042").getString("token");
        synchronized (server) {
            // Ten copies of goods index 0 with ids 100 to 109, giving 14 goods of its type.
            for (int i = 0; i < 10; i++) { // 14 goods of type 1: two pages of 12
                server.goods.add(new JSONObject().fluentPutAll(server.goods.get(0)).fluentPut("id", "10" + i));
            }
        }
        HShangPingGroupActivity group = Robolectric.buildActivity(HShangPingGroupActivity.class,
                groupPage("新品上架", "1")).setup().get();
        assertEquals("新品上架", text(group, R.id.textview_title));
        ViewPager pager = (ViewPager) ((ViewGroup) group.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // The banner holds 2 items; tapping the first opens activity 1 with the token.
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent link = shadowOf(group).getNextStartedActivity();
        assertStarted(WebViewActivity.class, link);
        assertEquals("http://www.shop.example/index.php/index/activity/id/1/token/" + token, link.getStringExtra("url"));

        RecyclerView goods = list(group, R.id.recyclerView_comment);
        waitFor(() -> goods.getAdapter().getItemCount() == 12);
        // Drag up at the end of the list: the next page is added.
        loadMore(group.findViewById(R.id.refreshLayout), goods);
        waitFor(() -> goods.getAdapter().getItemCount() == 14);

        clickRow(goods, 13, R.id.rl_out);
        Intent page = shadowOf(group).getNextStartedActivity();
        assertStarted(WebViewActivity.class, page);
        assertEquals(DETAIL + "109/token/" + token, page.getStringExtra("url"));
    }

    @Test
    public void goodsPageShowsTitleAndLoadsUrlFromServer() {
        JSONObject user = loggedIn("13800000043");
        String url = DETAIL + "2/token/" + user.getString("token");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "商品详情")).setup().get();
        assertEquals("商品详情", text(web, R.id.textview_title));
        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The web view loads the detail url with its scheme and host replaced by the server's url.
        assertEquals(url.replace("https://www.shop-api.example", server.url()), loaded);
    }

    @Test
    public void expiredTokenShowsMessageAndSendsToLogin() {
        // A stored token the server treats as expired: the screen must toast, start login and show
        // its empty view.
        AuthPreferences.saveUserToken("{\"token\":\"expired\"}");
        HShangPingGroupActivity group = Robolectric.buildActivity(HShangPingGroupActivity.class,
                groupPage("热卖推荐", "2")).setup().get();
        waitForToast("登录已失效，请重新登录");
        assertStarted(LoginActivity.class, shadowOf(group).getNextStartedActivity());
        assertEquals(View.VISIBLE, group.findViewById(R.id.linearlayout_nodata).getVisibility());
    }

    /** Whether the screen's refresh header still shows (a refresh never finished). */
    private static boolean spinning(Activity a) {
        // VISIBLE means a refresh started and was never finished.
        return ((RefreshLayout) a.findViewById(R.id.refreshLayout)).getRefreshHeader().getVisibility() == View.VISIBLE;
    }

    @Test
    public void searchStopsSpinningLoggedOutAndNetworkDown() {
        HSearchActivity search = Robolectric.buildActivity(HSearchActivity.class).setup().get();
        // Logged out, a search must not leave the header spinning.
        type(search, R.id.edittext_search, "蜂蜜");
        search.findViewById(R.id.textview_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(spinning(search));

        loggedIn("13815000001");
        // Logged in with the network down, the search toasts the error and still stops.
        networkDown();
        search.findViewById(R.id.textview_cancel).performClick();
        waitForToast("网络异常，请稍后重试");
        assertFalse(spinning(search));
    }

    @Test
    public void groupStopsSpinningLoggedOutAndOnFailureThenLoadsTheSkippedPage() {
        // Logged out, the group screen's first load must end without spinning.
        HShangPingGroupActivity loggedOut = Robolectric.buildActivity(HShangPingGroupActivity.class,
                groupPage("新品上架", "1")).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(spinning(loggedOut));

        loggedIn("13815000002");
        synchronized (server) { // 14 goods of type 1: two pages of 12
            for (int i = 0; i < 10; i++) {
                server.goods.add(new JSONObject().fluentPutAll(server.goods.get(0)).fluentPut("id", "10" + i));
            }
        }
        HShangPingGroupActivity group = Robolectric.buildActivity(HShangPingGroupActivity.class,
                groupPage("新品上架", "1")).setup().get();
        RecyclerView goods = list(group, R.id.recyclerView_comment);
        waitFor(() -> goods.getAdapter().getItemCount() == 12);
        networkDown();
        // A failed load-more must not skip page 2: the retry still brings the list to 14.
        loadMore(group.findViewById(R.id.refreshLayout), goods);
        waitForToast("网络异常，请稍后重试");
        networkUp();
        loadMore(group.findViewById(R.id.refreshLayout), goods);
        waitFor(() -> goods.getAdapter().getItemCount() == 14);

        ShadowToast.reset();
        // After errorPage a new group screen toasts the network error, hides its banner and stops
        // the header.
        errorPage();
        HShangPingGroupActivity broken = Robolectric.buildActivity(HShangPingGroupActivity.class,
                groupPage("新品上架", "1")).setup().get();
        waitForToast("网络异常，请稍后重试");
        waitFor(() -> broken.findViewById(R.id.banner).getVisibility() == View.GONE);
        assertFalse(spinning(broken));
    }
}
