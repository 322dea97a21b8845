/*
 * Tests the 我的 tab of the home page: a member's profile figures and the screens its entries open,
 * and the customer-service popup's WeChat and QQ actions for a non-member. It also checks the
 * entries that open LoginActivity without a session, and how the tab copes with an earlier closed
 * page, a failed load and an expired session. openMine builds a new home page, stores it in home
 * and returns the tab's view. click and the popup checks use that home, so openMine must run first
 * in each test.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.soldetia.activity.HJoinCCMActivity;
import com.soldetia.activity.HOrderActivity;
import com.soldetia.activity.HomePageActivity;
import com.soldetia.activity.JBuyInviteCodeActivity;
import com.soldetia.activity.JCCMValueActivity;
import com.soldetia.activity.JSystermSetActivity;
import com.soldetia.activity.JTodayShouyiActivity;
import com.soldetia.activity.logreg.LoginActivity;
import com.soldetia.fragment.JMineFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MineTest extends ShopTestBase {

    /**
     * Set by openMine and read by click and the popup checks; it is null until openMine runs.
     */
    private HomePageActivity home;

    /** Opens the home page's 我的 tab and returns JMineFragment's view. */
    private View openMine() {
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tl_home)).getChildAt(0)).getChildAt(2).performClick();
        // Index 2 of the tab strip shows JMineFragment, whose view is found by scanning the
        // fragment manager.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof JMineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no JMineFragment");
    }

    private Intent click(View mine, int id) {
        mine.findViewById(id).performClick();
        // Each call takes one started intent off Robolectric's queue, so every entry's intent is
        // read right after its own click.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsMemberInfoAndOpensEntries() {
        loggedIn("13800000014");
        synchronized (server) {
            JSONObject u = serverUser("13800000014");
            // The profile fields the tab shows, set on the server before the page loads.
            u.fluentPut("user_name", "小明").fluentPut("ccm", "150").fluentPut("jine", "88.00")
                    .fluentPut("cb_jine", "6.00");
            // A type 1 log entry dated now, which the tab shows as today's income of 12.50.
            u.getJSONArray("jinelog").add(new JSONObject().fluentPut("type", "1").fluentPut("jine", "12.50")
                    .fluentPut("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        View mine = openMine();
        // Waits until both the profile and the income log are shown.
        waitFor(() -> text(mine, R.id.nike_name).equals("小明") && text(mine, R.id.today_shouyi).equals("12.50"));
        assertEquals("150", text(mine, R.id.ccm));
        assertEquals("88.00", text(mine, R.id.jine));
        assertEquals("6.00", text(mine, R.id.cb_jine));
        assertEquals("Soldetia会员", text(mine, R.id.is_vip_tv));

        Intent ccm = click(mine, R.id.ccm_price_rellayout);
        assertStarted(JCCMValueActivity.class, ccm);
        // Each entry passes on the value it shows: CCM 150, income 12.50, and order index 2 for
        // daifahuo_linear.
        assertEquals("150", ccm.getStringExtra("CCM"));
        Intent income = click(mine, R.id.today_shouyi_rellayout);
        assertStarted(JTodayShouyiActivity.class, income);
        assertEquals("12.50", income.getStringExtra("shouyi"));
        Intent order = click(mine, R.id.daifahuo_linear);
        assertStarted(HOrderActivity.class, order);
        assertEquals("2", order.getStringExtra("index"));
        // For a member, kulian_huiyuan_linear opens the invite-code purchase; for a non-member it
        // opens the join screen, as the next test shows.
        assertStarted(JBuyInviteCodeActivity.class, click(mine, R.id.kulian_huiyuan_linear));
        assertStarted(JSystermSetActivity.class, click(mine, R.id.set_btn_imag));
    }

    /** Opens the customer-service popup and waits for the server's kefu info to reach it. */
    private PopupWindow openKefu(View mine) {
        mine.findViewById(R.id.kefu_linear).performClick();
        // Taken from Robolectric's record of the latest popup shown in the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView weixin = popup.getContentView().findViewById(R.id.kefu_weixin_btn_tv);
        // Blanking the label first means the wait passes only when the text is set again after the
        // popup opens.
        weixin.setText("");
        waitFor(() -> weixin.getText().toString().equals("客服微信"));
        return popup;
    }

    @Test
    public void customerServicePopupCopiesWeChatIdAndOpensQq() {
        loggedIn("13800000015");
        synchronized (server) {
            serverUser("13800000015").put("is_vip", "0"); // a lapsed membership
        }
        View mine = openMine();
        // As a non-member the tab shows this text, and kulian_huiyuan_linear opens the join screen
        // instead of the code purchase.
        waitFor(() -> text(mine, R.id.is_vip_tv).equals("您还不是Soldetia商城会员"));
        assertStarted(HJoinCCMActivity.class, click(mine, R.id.kulian_huiyuan_linear));

        PopupWindow popup = openKefu(mine);
        // The press copies the id, starts an activity in the package checked below, shows a toast
        // and closes the popup.
        popup.getContentView().findViewById(R.id.kefu_weixin_btn_tv).performClick();
        ClipboardManager cm = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("shop_kefu01", cm.getText().toString());
        assertEquals("com.tencent.mm", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("客服微信号已复制到粘贴板，请使用", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());

        // The QQ package is registered with the shadow package manager before its button is
        // pressed, and the intent that follows carries the mqqwpa chat URI.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(home.getPackageManager()).installPackage(qq);
        // The popup is opened again because the previous press closed it.
        openKefu(mine).getContentView().findViewById(R.id.kefu_QQ_btn_tv).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=80012345&version=1",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutSessionEntriesOpenLogin() {
        View mine = openMine();
        // With no session the tab shows its login button.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.dianji_login_btn_tv).getVisibility());
        // Both settings and customer service open LoginActivity instead of their screens.
        assertStarted(LoginActivity.class, click(mine, R.id.set_btn_imag));
        assertStarted(LoginActivity.class, click(mine, R.id.kefu_linear));
    }

    @Test
    public void leavingEarlyFailedLoadAndExpiredSession() {
        loggedIn("13800000114");
        synchronized (server) {
            // The first home page is closed while the profile is asked for: the reply comes after.
            Robolectric.buildActivity(HomePageActivity.class).setup().pause().stop().destroy();
        }
        // The second home page meets no network: its load ends with the toast and a hidden refresh
        // header.
        networkDown();
        View mine = openMine();
        RefreshLayout refresh = mine.findViewById(R.id.mRefreshLayout);
        waitForToast("网络异常，请稍后重试");
        waitFor(() -> refresh.getRefreshHeader().getVisibility() == View.GONE);

        networkUp();
        // With the network back, a refresh shows the logged-in block.
        refresh.autoRefresh();
        waitFor(() -> mine.findViewById(R.id.login_status_llayout).getVisibility() == View.VISIBLE);
        synchronized (server) {
            server.tokens.clear(); // the session expires
        }
        // The next refresh sends the now-unknown token; the tab shows the login prompt, ends the
        // spinner and switches back to the logged-out layout.
        refresh.autoRefresh();
        waitForToast("请先登录");
        waitFor(() -> refresh.getRefreshHeader().getVisibility() == View.GONE);
        assertEquals(View.GONE, mine.findViewById(R.id.login_status_llayout).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.dianji_login_btn_tv).getVisibility());
    }
}
