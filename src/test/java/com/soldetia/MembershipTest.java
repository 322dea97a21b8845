/*
 * Tests joining, buying membership and invite codes, and the my-invitations lists against the test
 * server. Each case is set up by editing the server's users, orders and invite codes directly
 * under its lock. Invite codes come from issueCodes, which places a buy_vip_code order through
 * post and marks it paid on the server instead of through the app. For the test that must see what
 * the app sends, recordRequests puts a local proxy between the app and the server and notes each
 * request and reply in seen; stopProxy shuts it after every test.
 */
package com.soldetia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.soldetia.activity.HJoinCCMActivity;
import com.soldetia.activity.HomePageActivity;
import com.soldetia.activity.JBuyInviteCodeActivity;
import com.soldetia.activity.JMyInvitationActivity;
import com.soldetia.activity.JRealNameActivity;
import com.soldetia.activity.logreg.LoginActivity;
import com.soldetia.fragment.JMineFragment;
import com.soldetia.fragment.JMyInvitedFriendsFragment;
import com.soldetia.fragment.JMyIvitedCodeFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Join by invite code, buy membership, buy invite codes, my invitations. */
public class MembershipTest extends ShopTestBase {

    /** Requests the app made through the recording proxy, as "path?form -> reply". */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Set only by recordRequests; it stays null in tests that do not record, which stopProxy
     * allows for.
     */
    private HttpServer proxy;

    @After
    public void stopProxy() {
        if (proxy != null) {
            proxy.stop(0);
        }
    }

    /** The count changes while the price is unknown (its request failed): the pay button keeps its text. */
    @Test
    public void buyInviteCodesCountsWithoutPrice() {
        loggedIn("13800000044");
        networkDown();
        JBuyInviteCodeActivity buy = Robolectric.buildActivity(JBuyInviteCodeActivity.class).setup().get();
        // Lets the failed requests finish first, so the tap below runs after the price lookup has
        // already failed.
        waitForRequests();
        tap(buy, R.id.add_btn);
        // The count starts at 1, so one tap on add gives 2.
        assertEquals("2", text(buy, R.id.data_buy_tv));
        assertEquals("去支付", text(buy, R.id.to_zhifu_btn));
    }

    /** Puts a proxy before the server for the app that notes each request and its reply. */
    private void recordRequests() throws IOException {
        // Binds to a loopback port picked by the system (port 0) with the default backlog; the
        // chosen port is read back when the property is set.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            // The form is read first so it can be replayed unchanged to the server.
            byte[] form = ex.getRequestBody().readAllBytes();
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + ex.getRequestURI()).openConnection();
            // Enabling output makes HttpURLConnection send a POST carrying the same form to the
            // same path and query on the server.
            c.setDoOutput(true);
            c.getOutputStream().write(form);
            byte[] reply = c.getInputStream().readAllBytes();
            // The handler runs on the proxy's own thread while the test reads seen, hence the
            // copy-on-write list. An entry looks like /api.php/user/buy_vip?token=abc -> {reply},
            // with the form URL-decoded.
            seen.add(ex.getRequestURI().getPath() + "?" + URLDecoder.decode(new String(form, UTF_8), UTF_8)
                    + " -> " + new String(reply, UTF_8));
            // Each relayed reply goes back with status 200 and the exact byte length of the
            // server's body.
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        proxy.start();
        // After this, the app's requests reach the proxy because shop.server names its port, so
        // recording must start before the screens under test are built.
        System.setProperty("shop.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
    }

    /** Pays the user's buy_vip_code order of n codes (status "1"); returns its codes as my_code lists them. */
    private List<String> issueCodes(String token, int n) {
        // The order is placed with the user's own token through the server API; only its status is
        // changed by hand.
        String orderId = post("/api.php/user/buy_vip_code", "token", token, "num", String.valueOf(n))
                .getJSONObject("data").getString("order_id");
        synchronized (server) {
            // Status 1 marks the order paid before my_code is read.
            order("order_id", orderId).put("status", "1");
        }
        List<String> codes = new ArrayList<>();
        // Collects the code field of every row my_code returns for the token, in the order
        // returned.
        for (Object row : post("/api.php/user/my_code", "token", token).getJSONArray("data")) {
            codes.add(((JSONObject) row).getString("code"));
        }
        return codes;
    }

    /** The first order with this value under key. */
    private JSONObject order(String key, String value) {
        synchronized (server) {
            // Scans the orders under the server lock and returns the first match; calling equals
            // on value keeps orders that lack the key from throwing, and no match fails the test.
            for (JSONObject o : server.orders) {
                if (value.equals(o.getString(key))) {
                    return o;
                }
            }
        }
        throw new AssertionError("no order " + key + "=" + value);
    }

    /** Marks the user as verified on the server, as the real-name screen would. */
    private void verify(String phone) {
        synchronized (server) {
            // fluentPut returns the same user object, so the name and the card id are both set in
            // one locked step.
            serverUser(phone).fluentPut("true_name", "张三").put("card_id", "110101199003071234");
        }
    }

    /** Logs a non-member in on LoginActivity and opens the join screen it starts. */
    private HJoinCCMActivity joinFromLogin(String phone) {
        // The user must be registered and not a member, so login starts the join screen instead of
        // finishing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_tel, phone);
        type(login, R.id.edittext_pas, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The join screen is built from the intent LoginActivity started, so it receives the phone
        // extra that LoginTest checks.
        return Robolectric.buildActivity(HJoinCCMActivity.class, waitForStarted(login)).setup().get();
    }

    /** A person's tap: down and up at the view's centre, through the activity's window. */
    private static void tap(Activity activity, int id) {
        tap(activity, activity.findViewById(id));
    }

    private static void tap(Activity activity, View v) {
        int[] at = new int[2];
        // Window coordinates of the view's top-left corner; for a 60×30 view at (100, 40) the
        // touch lands at (130, 55).
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        // Both events go through Activity.dispatchTouchEvent, so they reach the view by the normal
        // touch path, not by performClick; down at time 0 and up at 10 ms make a short press.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View fragmentView(FragmentActivity activity, Class<?> type) {
        // Returns the view of the first fragment of the given type, or fails the test if the
        // activity holds none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void joinByInviteCodeFromLogin() {
        JSONObject owner = registerUser("13900000001", "secret1");
        // One paid code owned by another user is the invite code the joiner will enter.
        String code = issueCodes(owner.getString("token"), 1).get(0);
        registerUser("13800000011", "secret1");
        HJoinCCMActivity join = joinFromLogin("13800000011");

        join.findViewById(R.id.btn_invite).performClick();
        waitForToast("邀请码不能为空！");
        type(join, R.id.edittext_yqm, code);
        join.findViewById(R.id.btn_invite).performClick();
        // The joiner is not yet verified, so a valid code first leads to the real-name screen,
        // which is given the phone.
        Intent realName = waitForStarted(join);
        assertStarted(JRealNameActivity.class, realName);
        assertEquals("13800000011", realName.getStringExtra("phone"));

        // Once verified, the same code completes the join: the screen finishes, and the user
        // becomes a member with the code owner's id as inviter.
        verify("13800000011");
        type(join, R.id.edittext_yqm, code);
        join.findViewById(R.id.btn_invite).performClick();
        waitFor(join::isFinishing);
        assertEquals("1", serverUser("13800000011").getString("is_vip"));
        assertEquals(serverUser("13900000001").getString("id"), serverUser("13800000011").getString("inviter"));
    }

    @Test
    public void buyMembershipFromLoginWithAlipayStaysUnpaid() {
        registerUser("13800000021", "secret1");
        HJoinCCMActivity join = joinFromLogin("13800000021");
        // Without verification, buying membership also goes to the real-name screen first.
        join.findViewById(R.id.buy_invited_code).performClick();
        assertStarted(JRealNameActivity.class, waitForStarted(join));

        verify("13800000021");
        // A new join screen is opened after verification for the purchase itself.
        join = joinFromLogin("13800000021");
        join.findViewById(R.id.zhifubao_rellayout).performClick();
        ShadowLooper.idleMainLooper(); // lets ButterKnife's click debouncer take the next click
        join.findViewById(R.id.buy_invited_code).performClick();
        // 支付失败 comes from PayTask: ali_pay answers code "1" only for this user's unpaid order.
        waitForToast("支付失败");
        // The vip order exists but stays unpaid (status 0), and the user is still not a member.
        JSONObject order = order("user_id", serverUser("13800000021").getString("id"));
        assertEquals("vip", order.getString("type"));
        assertEquals("0", order.getString("status"));
        assertEquals("0", serverUser("13800000021").getString("is_vip"));
    }

    @Test
    public void joinFromMineUsesStoredUserForWeChatOrder() throws IOException {
        // The user is verified and then loses membership, so the mine tab shows the non-member
        // text and its entry opens the join screen, not the code purchase.
        String token = loggedIn("13800000031").getString("token");
        verify("13800000031");
        synchronized (server) {
            serverUser("13800000031").put("is_vip", "0"); // a lapsed membership
        }
        // Recording starts before the home page is built, so its requests and the join screen's go
        // through the proxy.
        recordRequests();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tl_home)).getChildAt(0)).getChildAt(2).performClick();
        View mine = fragmentView(home, JMineFragment.class);
        // The tab has to load the profile and show the non-member text before its entry opens the
        // join screen.
        waitFor(() -> text(mine, R.id.is_vip_tv).startsWith("您还不是"));
        mine.findViewById(R.id.kulian_huiyuan_linear).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertStarted(HJoinCCMActivity.class, open);
        // No extras: unlike the login path, the join screen gets no phone and must work from the
        // logged-in user.
        assertNull(open.getExtras());

        HJoinCCMActivity join = Robolectric.buildActivity(HJoinCCMActivity.class, open).setup().get();
        join.findViewById(R.id.buy_invited_code).performClick();
        // Waits for the payment-parameters request to pass the proxy, then for any other requests
        // to finish.
        waitFor(() -> seen.stream().anyMatch(s -> s.startsWith("/api.php/pay/wx_pay?")));
        waitForRequests();
        // The WeChat SDK's sendReq finds no WeChat here: the screen shows nothing and stays open.
        assertFalse(join.isFinishing());
        assertNotEquals("获取支付参数失败！", ShadowToast.getTextOfLatestToast());
        // The vip order the screen created for this user; its id must appear in the wx_pay
        // request.
        String orderId = order("user_id", serverUser("13800000031").getString("id")).getString("order_id");
        // The trailing space matches the start of " -> ", so the buy_vip form must be exactly the
        // token and nothing more.
        assertTrue(seen.stream().anyMatch(s -> s.startsWith("/api.php/user/buy_vip?token=" + token + " ")));
        // wx_pay must carry this order and token, and its reply must hold a prepayid of wx
        // followed by the order id; seen is printed if the check fails.
        assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.startsWith("/api.php/pay/wx_pay?")
                && s.contains("order_id=" + orderId) && s.contains("token=" + token) && s.contains("\"prepayid\":\"wx" + orderId)));
    }

    @Test
    public void buyInviteCodesCountsAndStaysUnpaid() {
        loggedIn("13800000041");
        JBuyInviteCodeActivity buy = Robolectric.buildActivity(JBuyInviteCodeActivity.class).setup().get();
        // Waits for the screen's opening requests, the price among them, before pay is pressed.
        waitForRequests();
        buy.findViewById(R.id.to_zhifu_btn).performClick();
        // An unverified user is sent to the real-name screen instead of paying.
        assertStarted(JRealNameActivity.class, shadowOf(buy).getNextStartedActivity());

        verify("13800000041");
        buy = Robolectric.buildActivity(JBuyInviteCodeActivity.class).setup().get();
        waitForRequests();
        // The price for the starting count of 1.
        assertEquals("需支付99.00元", text(buy, R.id.to_zhifu_btn));
        tap(buy, R.id.add_btn);
        tap(buy, R.id.add_btn);
        // 1 + 1 + 1 − 1 leaves a count of 2, and 2 × 99.00 gives 198.0, shown with one decimal.
        tap(buy, R.id.jian_btn);
        assertEquals("2", text(buy, R.id.data_buy_tv));
        assertEquals("需支付198.0元", text(buy, R.id.to_zhifu_btn));
        // With the zhifubao_rellayout row selected, paying reports failure, as in the membership
        // purchase.
        buy.findViewById(R.id.zhifubao_rellayout).performClick();
        buy.findViewById(R.id.to_zhifu_btn).performClick();
        waitForToast("支付失败");
        // The stored order is a vip_code order for 2 codes at 198.00, still unpaid.
        JSONObject order = order("user_id", serverUser("13800000041").getString("id"));
        assertEquals("vip_code", order.getString("type"));
        assertEquals("2", order.getString("num"));
        assertEquals("198.00", order.getString("real_price"));
        assertEquals("0", order.getString("status"));
    }

    @Test
    public void myInvitationsListCodesAndFriends() {
        String token = loggedIn("13800000051").getString("token");
        // Twelve paid codes, more than the first page of ten, so a second page is needed.
        List<String> codes = issueCodes(token, 12);
        JSONObject friend = registerUser("13800000052", "secret1");
        verify("13800000052");
        // The friend joins with code 0, which makes that code used and links the friend to this
        // user.
        post("/api.php/user/change_vip", "token", friend.getString("token"), "code", codes.get(0));
        synchronized (server) {
            for (JSONObject c : server.inviteCodes) {
                // subList(1, 5) takes codes 1 to 4 and marks them used directly; with code 0 that
                // makes five used codes.
                if (codes.subList(1, 5).contains(c.getString("code"))) {
                    c.put("is_use", "1");
                }
            }
        }

        JMyInvitationActivity invitations = Robolectric.buildActivity(JMyInvitationActivity.class).setup().get();
        View codeTab = fragmentView(invitations, JMyIvitedCodeFragment.class);
        RecyclerView codeList = codeTab.findViewById(R.id.recyclerView_code);
        // Waits for the first page of 10 and for at least one row to be laid out.
        waitFor(() -> codeList.getAdapter().getItemCount() == 10 && codeList.getChildCount() > 0);
        // The first row holds code 0, the one the friend used.
        View used = codeList.getChildAt(0);
        assertEquals(codes.get(0), text(used, R.id.invited_code));
        assertEquals("已邀请", text(used, R.id.status_tv));
        // Keeps the row views now showing the used status, so the check below can see that one of
        // them is reused.
        List<View> usedRows = new ArrayList<>();
        for (int i = 0; i < codeList.getChildCount(); i++) {
            if (text(codeList.getChildAt(i), R.id.status_tv).equals("已邀请")) {
                usedRows.add(codeList.getChildAt(i));
            }
        }
        // Page 2 at the end of the list: the used codes' rows are recycled for unused codes.
        loadMore(codeTab.findViewById(R.id.mRefreshLayout), codeList);
        waitFor(() -> codeList.getAdapter().getItemCount() == 12);
        // Position 11 is the last code, on page two, and it is unused.
        View unused = row(codeList, 11);
        // The unused row is one of the views that showed a used code, so binding must set its
        // status text back to 复制.
        assertTrue(usedRows.contains(unused));
        assertEquals("复制", text(unused, R.id.status_tv));
        // The copy control is pressed by touch, then the looper runs so the copy and its toast
        // complete.
        tap(invitations, unused.findViewById(R.id.ctrl_c));
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) invitations.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(unused, R.id.invited_code), String.valueOf(clipboard.getText()));
        assertEquals("复制成功，可以到输入框粘贴使用", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) ((ViewGroup) invitations.findViewById(R.id.tl_3)).getChildAt(0)).getChildAt(1).performClick();
        View friendsTab = fragmentView(invitations, JMyInvitedFriendsFragment.class);
        RecyclerView friends = friendsTab.findViewById(R.id.recyclerView_code);
        // Waits for the friend's single row and for the second tab to be on screen; the code list
        // is then hidden.
        waitFor(() -> friends.getChildCount() == 1 && friendsTab.isShown());
        assertFalse(codeList.isShown());
        // The expected name is 用户 followed by the friend's last four phone digits, and the phone
        // is shown in parentheses.
        assertEquals("用户0052", text(friends.getChildAt(0), R.id.invited_name));
        assertEquals("(13800000052)", text(friends.getChildAt(0), R.id.invited_phone));
    }

    @Test
    public void invitationListsEndTheirSpinnersWhenTheNetworkFails() {
        // Twelve codes exist so that a second page is there once the network returns.
        issueCodes(loggedIn("13800000161").getString("token"), 12);
        networkDown();
        JMyInvitationActivity invitations = Robolectric.buildActivity(JMyInvitationActivity.class).setup().get();
        View codeTab = fragmentView(invitations, JMyIvitedCodeFragment.class);
        RefreshLayout codes = codeTab.findViewById(R.id.mRefreshLayout);
        // Both tabs' refresh layouts are checked: each must hide its header after the failed load.
        RefreshLayout friends = fragmentView(invitations, JMyInvitedFriendsFragment.class).findViewById(R.id.mRefreshLayout);
        waitForToast("网络异常，请稍后重试");
        waitFor(() -> codes.getRefreshHeader().getVisibility() == View.GONE
                && friends.getRefreshHeader().getVisibility() == View.GONE);

        networkUp();
        // A manual refresh with the network back loads the first page of 10.
        codes.autoRefresh();
        RecyclerView codeList = codeTab.findViewById(R.id.recyclerView_code);
        waitFor(() -> codeList.getAdapter().getItemCount() == 10);
        networkDown();
        // Clears the earlier toast so the wait below needs one from the failed load-more.
        ShadowToast.reset();
        loadMore((View) codes, codeList);
        waitForToast("网络异常，请稍后重试");
        networkUp();
        // The retry after the failed load-more fetches the missed second page, bringing the list
        // to 12.
        loadMore((View) codes, codeList);
        waitFor(() -> codeList.getAdapter().getItemCount() == 12);
    }
}
