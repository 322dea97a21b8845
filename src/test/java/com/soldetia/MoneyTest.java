/*
 * Tests the money screens against seeded server logs: the CCM log with its platform total and the
 * ranking it opens, the C-coin and balance logs, a withdrawal with its minimum, and today's income
 * from an extra. Lists load in pages of ten. seed writes a user field and log rows under the
 * server lock, waitForRows waits on the adapter's item count, and rowText binds a row into a fresh
 * holder so any position can be read. Later tests check that failed or empty replies end the
 * refresh with a toast, and that a ranking screen left early stays quiet.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.activity.JCCMValueActivity;
import com.soldetia.activity.JCbiinfoActivity;
import com.soldetia.activity.JPaihangbangActivity;
import com.soldetia.activity.JTodayShouyiActivity;
import com.soldetia.activity.JYueTixianActivity;
import com.soldetia.activity.JZhanghuYueActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** CCM points and ranking, C-coins, balance and withdrawal, today's income; paging. */
public class MoneyTest extends ShopTestBase {

    /** Sets a user's field and fills one of its logs with n rows "<log> 1".."<log> n", newest first. */
    private void seed(String phone, String key, String value, String log, int n) {
        synchronized (server) {
            // Rows are appended to the existing log: seed(phone, "ccm", "30", "ccmlog", 3) adds
            // ccmlog 1 to 3 with amounts +1, +2 and +3, all with the same time.
            JSONObject u = serverUser(phone);
            u.put(key, value);
            JSONArray rows = u.getJSONArray(log);
            for (int i = 1; i <= n; i++) {
                rows.add(new JSONObject().fluentPut("type", log + " " + i).fluentPut("jine", "+" + i)
                        .fluentPut("create_time", "2024-05-01 10:00:00"));
            }
        }
    }

    private static RecyclerView waitForRows(Activity activity, int listId, int count) {
        RecyclerView list = activity.findViewById(listId);
        // Waits for the exact count, so a list that passes the count without landing on it never
        // satisfies the wait.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The text of view id in row pos, as the list's adapter binds it. */
    private static String rowText(RecyclerView list, int pos, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder of the row's view type is bound directly, so rows that are not laid out on
        // screen can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(pos));
        adapter.bindViewHolder(holder, pos);
        return text(holder.itemView, id);
    }

    @Test
    public void ccmLogWithTotalAndRanking() {
        loggedIn("13800000021");
        registerUser("13800000022", "secret1");
        seed("13800000021", "ccm", "30", "ccmlog", 3);
        // A second user with 80 CCM and no log rows, to appear in the total and the ranking.
        seed("13800000022", "ccm", "80", "ccmlog", 0);
        // Opened with the same CCM extra the mine tab passes.
        JCCMValueActivity ccm = open(JCCMValueActivity.class, "CCM", "30");
        RecyclerView list = waitForRows(ccm, R.id.recyclerView_found, 3);
        assertEquals("30", text(ccm, R.id.ccm_value_tv));
        // 110 is the two seeded balances, 30 + 80.
        assertEquals("平台发放总额110", text(ccm, R.id.pintai_total_jine_btn));
        // Row 0 is the first seeded row, ccmlog 1 with +1.
        assertEquals("ccmlog 1", rowText(list, 0, R.id.desc_tv));
        assertEquals("+1", rowText(list, 0, R.id.vlaue_price_tv));

        ccm.findViewById(R.id.paniangbang_btn_tv).performClick();
        Intent next = waitForStarted(ccm);
        assertStarted(JPaihangbangActivity.class, next);
        // Built from the intent the CCM screen started.
        JPaihangbangActivity rank = Robolectric.buildActivity(JPaihangbangActivity.class, next).setup().get();
        RecyclerView ranking = waitForRows(rank, R.id.recycleview_paihangbang, 2);
        waitFor(() -> "CCM:30".equals(text(rank, R.id.ccm_value)));
        // With 80 ahead of 30 this user is second, and the top row is the other user with 80.
        assertEquals("排行:2", text(rank, R.id.if_paihangbang));
        assertEquals("用户0022", rowText(ranking, 0, R.id.paihangbang_name));
        assertEquals("80", rowText(ranking, 0, R.id.paihangbang_jifen));
    }

    @Test
    public void cCoinLog() {
        loggedIn("13800000023");
        seed("13800000023", "cb_jine", "5.00", "cblog", 2);
        JCbiinfoActivity cb = open(JCbiinfoActivity.class, "cbi", "5.00");
        RecyclerView list = waitForRows(cb, R.id.recyclerView_found, 2);
        assertEquals("5.00", text(cb, R.id.cb_jine));
        // Row 1 is the second seeded C-coin row.
        assertEquals("cblog 2", rowText(list, 1, R.id.desc_tv));
    }

    @Test
    public void balanceLogAndWithdrawal() {
        loggedIn("13800000024");
        seed("13800000024", "jine", "50.00", "jinelog", 2);
        JZhanghuYueActivity yue = open(JZhanghuYueActivity.class, "zhanghu", "50.00");
        RecyclerView list = waitForRows(yue, R.id.recyclerView_found, 2);
        assertEquals("jinelog 1", rowText(list, 0, R.id.desc_tv));

        yue.findViewById(R.id.tixian_btn).performClick();
        Intent next = waitForStarted(yue);
        assertStarted(JYueTixianActivity.class, next);
        // The balance is handed to the withdrawal screen as its yue extra.
        assertEquals("50.00", next.getStringExtra("yue"));
        JYueTixianActivity tixian = Robolectric.buildActivity(JYueTixianActivity.class, next).setup().get();
        // Waits for the minimum amount to load before the form is filled.
        waitFor(() -> "最低10.00元起".equals(text(tixian, R.id.zuidi_tixian_jine_tv)));
        type(tixian, R.id.tixian_name_edt, "张三");
        type(tixian, R.id.tixian_zhifubao_edt, "zs@example.com");
        type(tixian, R.id.tixian_jine_edt, "5");
        tixian.findViewById(R.id.ensure_tixian_btn).performClick();
        // An amount of 5 is below the 10.00 minimum, so it is refused with a message.
        waitForToast("提现金额不能低于10.00元");

        type(tixian, R.id.tixian_jine_edt, "20");
        tixian.findViewById(R.id.ensure_tixian_btn).performClick();
        // 20 is accepted: the screen finishes and the server balance drops from 50.00 to 30.00.
        waitForToast("提现申请已提交");
        assertTrue(tixian.isFinishing());
        synchronized (server) {
            assertEquals("30.00", serverUser("13800000024").getString("jine"));
        }
    }

    @Test
    public void todayIncomeShowsExtra() {
        // No login is needed: the screen only shows its shouyi extra.
        JTodayShouyiActivity shouyi = open(JTodayShouyiActivity.class, "shouyi", "12.50");
        assertEquals("12.50", text(shouyi, R.id.textview_shouyi));
    }

    /** Rule: loading more (an upward drag at the list's end) appends page two after page one. */
    @Test
    public void loadMoreAppendsNextPage() {
        loggedIn("13800000025");
        seed("13800000025", "jine", "0.00", "jinelog", 12);
        JZhanghuYueActivity yue = open(JZhanghuYueActivity.class, "zhanghu", "0.00");
        // Twelve rows are seeded, so the first page stops at 10.
        RecyclerView list = waitForRows(yue, R.id.recyclerView_found, 10);
        loadMore(yue.findViewById(R.id.mRefreshLayout), list);

        waitForRows(yue, R.id.recyclerView_found, 12);
        // Page one keeps rows 1 to 10 at positions 0 to 9, and page two's first row, jinelog 11,
        // follows at 10.
        assertEquals("jinelog 1", rowText(list, 0, R.id.desc_tv));
        assertEquals("jinelog 10", rowText(list, 9, R.id.desc_tv));
        assertEquals("jinelog 11", rowText(list, 10, R.id.desc_tv));
    }

    /** Opens the screen and waits for its first refresh to end with the network-error toast. */
    private static void assertRefreshFails(Class<? extends Activity> cls, String key) {
        // Clears toasts so the wait cannot pass on one left by the previous screen.
        ShadowToast.reset();
        Activity activity = open(cls, key, "0");
        waitForToast("网络异常，请稍后重试");
        RefreshLayout refresh = activity.findViewById(R.id.mRefreshLayout);
        // A hidden header means the refresh has ended rather than still spinning.
        assertEquals(View.GONE, refresh.getRefreshHeader().getVisibility());
    }

    /** A failed request or an empty reply ends the refresh with a message instead of a spinner or a crash. */
    @Test
    public void logsEndRefreshWhenRequestFailsOrReplyIsEmpty() {
        loggedIn("13800000028");
        networkDown();
        assertRefreshFails(JCCMValueActivity.class, "CCM");
        assertRefreshFails(JZhanghuYueActivity.class, "zhanghu");
        // From here every reply is a 200 with an empty body, the second failure case.
        answerAll(200, "");
        assertRefreshFails(JCCMValueActivity.class, "CCM");
        assertRefreshFails(JZhanghuYueActivity.class, "zhanghu");
    }

    /** A load-more that fails ends with a message, and the next one loads the page it missed. */
    @Test
    public void cCoinLoadMoreAfterFailureLoadsTheMissedPage() {
        loggedIn("13800000029");
        seed("13800000029", "cb_jine", "0.00", "cblog", 12);
        JCbiinfoActivity cb = open(JCbiinfoActivity.class, "cbi", "0.00");
        RecyclerView list = waitForRows(cb, R.id.recyclerView_found, 10);
        networkDown();
        // The load-more for page two fails with the network down.
        loadMore(cb.findViewById(R.id.mRefreshLayout), list);
        waitForToast("网络异常，请稍后重试");
        networkUp();
        // The retry must ask for page two again, which adds rows 11 and 12.
        loadMore(cb.findViewById(R.id.mRefreshLayout), list);
        waitForRows(cb, R.id.recyclerView_found, 12);
        // Position 10 holds cblog 11, the first row of the page that was missed.
        assertEquals("cblog 11", rowText(list, 10, R.id.desc_tv));
    }

    /** A top-three row bound in a holder of a lower row shows its medal; leaving before the reply is quiet. */
    @Test
    public void rankingTopRowAfterLowerRowAndLeavingEarly() {
        loggedIn("13800000034");
        for (String phone : new String[] {"13800000035", "13800000036", "13800000037"}) {
            registerUser(phone, "secret1");
        }
        for (String phone : new String[] {"13800000034", "13800000035", "13800000036", "13800000037"}) {
            // substring(9) gives each phone's last two digits, so the CCM values are 34 to 37 and
            // the logged-in user ranks last.
            seed(phone, "ccm", phone.substring(9), "ccmlog", 0);
        }
        JPaihangbangActivity rank = Robolectric.buildActivity(JPaihangbangActivity.class).setup().get();
        RecyclerView list = waitForRows(rank, R.id.recycleview_paihangbang, 4);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder made for position 3, the lowest row, is then rebound to position 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(3));
        adapter.bindViewHolder(holder, 3);
        adapter.bindViewHolder(holder, 0);
        // The top row must show the medal image, hide the rank number and use the top-row score
        // colour, undoing what the lower row set.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.paihangbang_mingci_img).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.paihangbang_mingci_tv).getVisibility());
        assertEquals(0xFFE53935, ((TextView) holder.itemView.findViewById(R.id.paihangbang_jifen)).getCurrentTextColor());

        // A second ranking screen is created and destroyed at once, before any reply.
        Robolectric.buildActivity(JPaihangbangActivity.class).create().destroy(); // left before any reply
        waitForRequests();
        // Running the looper delivers the late reply to the destroyed screen; the test passes if
        // that raises nothing.
        ShadowLooper.idleMainLooper(); // the user info reply reaches the closed screen
    }
}
