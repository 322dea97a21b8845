/*
 * Drives the community feed on the home page, plus its comment-detail and large-picture screens,
 * against the test's server. morePosts adds posts 4 to 10 so the feed spans a first page of 8 rows
 * and a second of 2; the tests page with refresh and loadMore, like and unlike post 3, and follow
 * intents into the detail screens, reading the server's posts under its lock. One test walks the
 * working path; the other checks that failed or empty replies toast an error and hide the refresh
 * header, and that a failed page is asked for again.
 */
package com.soldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.activity.ActivityLargPicture;
import com.soldetia.activity.HomePageActivity;
import com.soldetia.activity.JCommentDetailActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class CommunityTest extends ShopTestBase {

    /** The like picture of the row and the server's like_count of post 3. */
    private String likeState(RecyclerView list) {
        // Joins the resource id the like image's drawable was built from with the server's
        // like_count of posts index 2 (post 3), so after a like the string is the dzed id and
        // "/4".
        int picture = shadowOf(row(list, 7).findViewById(R.id.dianzan).getBackground()).getCreatedFromResId();
        synchronized (server) {
            return picture + "/" + server.posts.get(2).getString("like_count");
        }
    }

    /** Posts 4 to 10, without pictures: the first page ends with post 3, the second holds posts 2 and 1. */
    private void morePosts() {
        synchronized (server) {
            // Ten posts in all, so the first page of 8 holds posts 10 down to 3.
            for (int i = 4; i <= 10; i++) {
                server.posts.add(new JSONObject().fluentPut("id", String.valueOf(i)).fluentPut("name", "会员" + i)
                        .fluentPut("headimage", "http://img.shop.example/avatar/" + i + ".png")
                        .fluentPut("create_time", "2024-05-10 10:00:00").fluentPut("like_count", 0).fluentPut("desc", "动态" + i)
                        .fluentPut("image", new JSONArray()).fluentPut("comments", new JSONArray()).fluentPut("liked_by", new JSONArray()));
            }
        }
    }

    @Test
    public void pagedPostsLikeCommentsAndPictures() {
        loggedIn("13800000027");
        morePosts();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView_found);
        // 8 rows means the first page has loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 8);

        // Post 3 is the last row of the first page, with its one comment shown under it.
        View post3 = row(list, 7);
        assertEquals("会员 王先生", text(post3, R.id.found_name));
        RecyclerView comments = post3.findViewById(R.id.found_commment_recycleview);
        assertEquals("看着不错，明天抢一份。", text(row(comments, 0), R.id.comment_content));

        // The first tap likes post 3 (3 to 4), the second unlikes it (4 to 3); each toast is
        // awaited before state is read.
        row(list, 7).findViewById(R.id.dianzan_rellayout).performClick();
        waitForToast("点赞成功");
        assertEquals(R.mipmap.dzed + "/4", likeState(list));
        assertEquals("4", text(row(list, 7), R.id.found_like_num));
        row(list, 7).findViewById(R.id.dianzan_rellayout).performClick();
        waitForToast("已取消点赞");
        assertEquals(R.mipmap.dianzan + "/3", likeState(list));
        assertEquals("3", text(row(list, 7), R.id.found_like_num));

        // The comment button opens the detail screen with the post id and its comment count.
        row(list, 7).findViewById(R.id.pinglun_rellayout).performClick();
        Intent open = waitForStarted(home);
        assertStarted(JCommentDetailActivity.class, open);
        assertEquals("3", open.getStringExtra("news_id"));
        assertEquals("1", open.getStringExtra("comment_count"));
        // The detail screen is built from that same intent and loads the post's one comment.
        JCommentDetailActivity detail = Robolectric.buildActivity(JCommentDetailActivity.class, open).setup().get();
        RecyclerView detailList = detail.findViewById(R.id.recyclerView_comment);
        waitFor(() -> detailList.getAdapter() != null && detailList.getAdapter().getItemCount() == 1);
        assertEquals("小张：", text(row(detailList, 0), R.id.comment_name));
        assertEquals("共1条评论", text(detail, R.id.textview_comment_count));

        // The second page adds posts 2 and 1, so row 8 is post 2 with its three pictures.
        loadMore(home.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        RecyclerView pictures = row(list, 8).findViewById(R.id.recyclerView_img);
        // Tapping picture index 1 passes that index and all three urls; the pager opens on item 1.
        row(pictures, 1).findViewById(R.id.circle_image).performClick();
        Intent large = waitForStarted(home);
        assertStarted(ActivityLargPicture.class, large);
        assertEquals("1", large.getStringExtra("position"));
        assertEquals(Arrays.asList("http://img.shop.example/found/2a.png", "http://img.shop.example/found/2b.png",
                "http://img.shop.example/found/2c.png"), large.getSerializableExtra("url"));
        ActivityLargPicture picture = Robolectric.buildActivity(ActivityLargPicture.class, large).setup().get();
        assertEquals(1, ((ViewPager) picture.findViewById(R.id.viewpager_picture)).getCurrentItem());
    }

    @Test
    public void failedPageIsAskedAgainAndPostsWithoutPicturesShowNone() {
        loggedIn("13800000127");
        morePosts();
        // The first load fails before any rows exist.
        networkDown();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView_found);
        RefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        waitForToast("网络异常，请稍后重试");
        waitFor(() -> refresh.getRefreshHeader().getVisibility() == View.GONE);

        networkUp();
        refresh.autoRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        // A failed load-more leaves 8 rows; with the network back the same page is fetched and the
        // list reaches 10.
        networkDown();
        ShadowToast.reset();
        loadMore((View) refresh, list);
        waitForToast("网络异常，请稍后重试");
        networkUp();
        loadMore((View) refresh, list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        // Back to the top: rows that showed post 2's pictures are used again for posts without any.
        refresh.autoRefresh();
        // Rows 0 to 6 hold posts 10 to 4, none with pictures; no row may still show a filled
        // picture list from a recycled row.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        for (int i = 0; i < 7; i++) {
            RecyclerView pictures = row(list, i).findViewById(R.id.recyclerView_img);
            assertFalse(pictures.isShown() && pictures.getAdapter() != null && pictures.getAdapter().getItemCount() > 0);
        }

        // Every request is answered 200 with an empty body, which must still give the error toast
        // and hide the header.
        answerAll(200, ""); // a reply with an empty body
        ShadowToast.reset();
        refresh.autoRefresh();
        waitForToast("网络异常，请稍后重试");
        waitFor(() -> refresh.getRefreshHeader().getVisibility() == View.GONE);
    }
}
