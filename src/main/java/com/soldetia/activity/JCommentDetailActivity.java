/*
 * Shows the comment list of one community post together with its comment count. initView reads the
 * post id and count from the intent, then getCommentList posts the token and id to the comment
 * list endpoint. The OkHttp callback runs off the main thread, so it only parses the reply and
 * hands the JSONObject to handler_comment, which updates the views on the main thread. A failed
 * request or an unparsable reply leaves the screen as first shown.
 */
package com.soldetia.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.R;
import com.soldetia.adapter.AdapterComment;
import com.soldetia.bean.FoundBean;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.StatusBarUtil;
import com.soldetia.util.SysUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 评论详情：extra news_id（动态 id）、comment_count（评论数，字符串）
 */
public class JCommentDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton imagebtn_back;
    private TextView textview_comment_count;
    private RecyclerView recyclerView_comment;
    private LinearLayout linearlayout_nodata;
    /**
     * Set from the intent in initView before getCommentList reads it.
     */
    private String news_id;

    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        return R.layout.activity_comment_detail;
    }

    @Override
    protected void initView() {
        imagebtn_back = findView(R.id.imagebtn_back);
        textview_comment_count = findView(R.id.textview_comment_count);
        recyclerView_comment = findView(R.id.recyclerView_comment);
        linearlayout_nodata = findView(R.id.linearlayout_nodata);

        news_id = getIntent().getStringExtra("news_id");
        // The count is shown as passed, so "5" gives "共5条评论"; the reply never updates it.
        textview_comment_count.setText("共" + getIntent().getStringExtra("comment_count") + "条评论");

        // The adapter is set only when a reply arrives, so the list stays empty until then.
        recyclerView_comment.setLayoutManager(new LinearLayoutManager(this));

        getCommentList();
    }

    @Override
    protected void setOnClick() {
        imagebtn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebtn_back:
                finish();
                break;
        }
    }

    private void getCommentList() {
        Map<String, String> data = new HashMap<>();
        // The request carries the token from SysUtils and the post id.
        data.put("token", SysUtils.getToken());
        data.put("news_id", news_id);
        OkhttpUtil.onPost("https://www.shop.example/api.php/found/comment_list", data, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String jsonString = GsonTool.getGosnString(response.body().byteStream());
                Log.i(TAG, "评论列表返回的数据--->" + jsonString);
                try {
                    Message message = new Message();
                    // Parsing happens on the network thread; only the parsed object crosses over
                    // to the handler.
                    message.obj = JSON.parseObject(jsonString);
                    handler_comment.sendMessage(message);
                } catch (JSONException exception) {
                }
            }
        });
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views.
     */
    public Handler handler_comment = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            // "1" means the list came back, "0" shows the no-data panel, and any other code
            // changes nothing.
            if (jsonObject.getString("code").equals("1")) {
                linearlayout_nodata.setVisibility(View.GONE);
                FoundBean post = new FoundBean();
                // The data array is re-serialised and parsed into CommentBean items, then wrapped
                // in a FoundBean because AdapterComment takes a post.
                post.setComment_list(JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), FoundBean.CommentBean.class));
                recyclerView_comment.setAdapter(new AdapterComment(post, JCommentDetailActivity.this));
            } else if (jsonObject.getString("code").equals("0")) {
                linearlayout_nodata.setVisibility(View.VISIBLE);
            }
        }
    };
}
