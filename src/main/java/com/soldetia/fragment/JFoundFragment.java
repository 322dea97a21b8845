/*
 * Shows a paged feed of posts in a pull-to-refresh list, where each post can be liked or unliked
 * and can open a comment screen or a picture screen. Refresh and load-more gestures call
 * initDataBounse, which posts the stored token and paging values over OkHttp. Each network
 * callback wraps the parsed JSON in a Message for handler_found, which replaces or appends adapter
 * data and closes the matching refresh or load-more animation. The adapter's click listeners write
 * the tapped post's id, like count and position into fragment fields before calling dianzan or
 * Cancle_dianzan, and those calls' handlers read the same fields back to update that one item.
 */
package com.soldetia.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.activity.ActivityLargPicture;
import com.soldetia.activity.JCommentDetailActivity;
import com.soldetia.adapter.AdapterComment;
import com.soldetia.adapter.CircleImagAdapter;
import com.soldetia.bean.FoundBean;
import com.soldetia.ui.DividerItemDecoration;
import com.soldetia.ui.ShowMoreTextView.ShowMoreTextView;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JFoundFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView_found;
    /**
     * Holds only the most recently parsed page from handler_found; the adapter keeps the full list
     * shown on screen.
     */
    private List<FoundBean> itemLeiDas =new ArrayList<>();
    private String TAG="发现";
    /**
     * Current page number, starting at 1; refresh resets it, load-more increments it, and a failed
     * load-more rolls it back so the same page is asked for again.
     */
    private int pageOutter = 1;
    /**
     * Page size sent to the server as page_num.
     */
    private int numOutter = 8;
    private ClassicsHeader mClassicsHeader;
    private RefreshLayout mRefreshLayout;
    private QuickAdapter mAdapter;
    private LinearLayout linearlayout_nodata;
    private AdapterComment pinlunAdapter;

    private EditText inputComment;
    private TextView btn_submit;
    private LinearLayout line_out;
    /**
     * Id of the post last tapped for a like or comment action; dianzan and Cancle_dianzan send
     * this value, so it must be set before either is called.
     */
    private String news_id;
    private String comment1="";

    private PopupWindow popupWindow;
    private int comment_count;

    private LinearLayout linearlayout_status;
    private Drawable mDrawableProgress;
    /**
     * Adapter position captured at the like click; the like handlers update the item at this index
     * when the reply arrives.
     */
    private int position;
    /**
     * Like count of the tapped post at click time; the handlers write this plus or minus one back
     * to the item rather than re-reading the item.
     */
    private int like_count;
    public boolean is_pinglun=false;
    private String comment_num;
    private ShowMoreTextView desc_comment;
    private CircleImagAdapter imagAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(R.layout.fragment_shequ,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * Binds views, sets up the refresh header, the single-column list and its adapter, then wires
     * refresh and load-more to initDataBounse.
     */
    public void initView() {
        linearlayout_nodata = (LinearLayout) findViewById(R.id.linearlayout_nodata);


        recyclerView_found = (RecyclerView) findViewById(R.id.recyclerView_found);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setAccentColor(getResources().getColor(R.color.square));
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mAdapter = new QuickAdapter();
        recyclerView_found.setLayoutManager(new StaggeredGridLayoutManager(1, 1));
        recyclerView_found.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView_found.setAdapter(mAdapter);
//刷新效果
        mRefreshLayout.autoRefresh();
        // The work is posted to the layout's queue, so the page reset and request run after the
        // current gesture handling finishes.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fenye", "onRefresh");
                        // Resetting here makes a later load-more ask for page 2 again after any
                        // earlier paging.
                        pageOutter = 1;
                        initDataBounse(1);
                    }
                });
            }
        });


//加载更多
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("fenye", "onLoadmore");
                // The increment happens before the request because initDataBounse sends
                // pageOutter, not its argument; from page 1 this sends 2.
                pageOutter = pageOutter + 1;
                initDataBounse(pageOutter);
            }
        });

        line_out = (LinearLayout) findViewById(R.id.line_out);
        btn_submit = (TextView) findViewById(R.id.tv_confirm);
    }

    /**
     * Binds one FoundBean per row: text fields, like icon, the image area (single image or grid),
     * the avatar and an inline comment list.
     */
    public class QuickAdapter extends BaseQuickAdapter<FoundBean, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_found_circle);
        }
        @Override

        protected void convert(final BaseViewHolder viewHolder, final FoundBean item) {
            final RecyclerView recyclerView_img = (RecyclerView) viewHolder.getView(R.id.recyclerView_img);
            final ImageView only_one_pic_imag=(ImageView)viewHolder.getView(R.id.only_one_pic_imag);
            desc_comment= (ShowMoreTextView) viewHolder.getView(R.id.desc_comment);
            // Both image views start hidden because rows are recycled; the size checks below show
            // only the one that fits this item.
            recyclerView_img.setVisibility(View.GONE);
            only_one_pic_imag.setVisibility(View.GONE);
            //处理显示图片
            imagAdapter = new CircleImagAdapter(getActivity(), item.getImage());
             //显示评论列表

            pinlunAdapter = new AdapterComment(item, getActivity());


            viewHolder.setText(R.id.found_name, item.getName())
                    .setText(R.id.found_creat_time, item.getCreate_time())
                    .setText(R.id.found_like_num, item.getLike_count())
                    .setText(R.id.found_commment_num, item.getComment_count());

            desc_comment.setContent(item.getDesc());

            //根据是否已经点赞显示对应图标
            if(item.getIs_like().equals("0"))
            {
                // An is_like of "0" shows the unliked icon and "1" the liked icon; any other value
                // leaves whatever icon the recycled row already had.
                viewHolder.setBackgroundRes(R.id.dianzan, R.mipmap.dianzan);
            }
            else if(item.getIs_like().equals("1"))
            {
                viewHolder.setBackgroundRes(R.id.dianzan, R.mipmap.dzed);
            }
            //点赞
            viewHolder.setOnClickListener(R.id.dianzan_rellayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // These fields are shared with dianzan and Cancle_dianzan and their handlers,
                    // so they are filled before the request is sent.
                    news_id = item.getId();
                    // Integer.valueOf throws NumberFormatException if the count text is not a
                    // plain integer.
                    like_count=Integer.valueOf(item.getLike_count());
                    position=viewHolder.getPosition();
                    // The icon is switched at once without waiting for the reply; the item's
                    // is_like and count change only when the handler sees code "1".
                    if(item.getIs_like().equals("0"))
                    {
                        dianzan();
                        viewHolder.setBackgroundRes(R.id.dianzan, R.mipmap.dzed);
                    }
                    else if(item.getIs_like().equals("1"))
                    {
                        Cancle_dianzan();
                        viewHolder.setBackgroundRes(R.id.dianzan, R.mipmap.dianzan);
                    }

                }
            }).setOnClickListener(R.id.pinglun_rellayout, new View.OnClickListener() { //进入评论详情
                @Override
                public void onClick(View v) {
                    // Passes the post id and the comment count string to the comment detail
                    // screen.
                    news_id = item.getId();
                    comment_count=Integer.valueOf(item.getComment_count());
                    comment_num = item.getComment_count();
                                desc_comment.hideMore();

                                Intent intent = new Intent(getActivity(), JCommentDetailActivity.class);

                                intent.putExtra("news_id", news_id);
                                intent.putExtra("comment_count", comment_num);

                                startActivity(intent);

                    is_pinglun=true;
                }
            });
            is_pinglun=false;
            // Exactly one image shows a single ImageView, more than one shows a three-column grid,
            // and zero leaves both hidden.
            if(item.getImage().size()==1)
            {
                recyclerView_img.setVisibility(View.GONE);
                only_one_pic_imag.setVisibility(View.VISIBLE);
                // Removes every backslash from the URL before loading, for example turning a\/b
                // into a/b.
                Glide.with(getActivity()).load(item.getImage().get(0).replaceAll("\\\\","")).into(only_one_pic_imag);
                only_one_pic_imag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the row's adapter position as the picture index, with the whole
                        // image list as the url extra.
                        int _position = viewHolder.getPosition();

                        desc_comment.hideMore();
                        Intent intent = new Intent(getActivity(), ActivityLargPicture.class);
                        intent.putExtra("position", String.valueOf(_position));
                        intent.putExtra("url", (ArrayList)item.getImage());
                        startActivity(intent);


                        is_pinglun=false;
                    }
                });
            }
            else if(item.getImage().size()>1)
            {
                // The grid reuses imagAdapter, built above from this item's images, and
                // replaceData loads the same list into it again.
                recyclerView_img.setVisibility(View.VISIBLE);
                only_one_pic_imag.setVisibility(View.GONE);
                //处理显示图片
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView_img.setLayoutManager(linearLayoutManager);
                recyclerView_img.setLayoutManager(new StaggeredGridLayoutManager(3, 1));
                recyclerView_img.setAdapter(imagAdapter);
                imagAdapter.replaceData(item.getImage());
                imagAdapter.notifyDataSetChanged();
                is_pinglun=false;
            }

            // The avatar URL gets the same backslash stripping as the post images.
            Glide.with(getActivity()).load(item.getHeadimage().replaceAll("\\\\","")).into((ImageView) viewHolder.getView(R.id.headimage_imag_circle));
//显示评论
            final RecyclerView found_commment_recycleview = (RecyclerView)viewHolder.getView(R.id.found_commment_recycleview);
            LinearLayoutManager linearLayoutManager_VERTICAL = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // An empty comment list hides the inline comment view; a non-empty one binds it to
            // pinlunAdapter built for this item.
            if(item.getComment_list().size()==0)
            {
                found_commment_recycleview.setVisibility(View.GONE);

            }
            else if(item.getComment_list().size()>0){

                found_commment_recycleview.setVisibility(View.VISIBLE);
                found_commment_recycleview.setLayoutManager(linearLayoutManager_VERTICAL);
                found_commment_recycleview.setAdapter(pinlunAdapter);
                pinlunAdapter.replaceData(item.getComment_list());
                pinlunAdapter.notifyDataSetChanged();
                is_pinglun=true;

                desc_comment.hideMore();

            }
        }
    }

    /**
     * Runs on the thread that owns this Handler's Looper, so adapter and refresh-layout calls
     * happen there instead of on OkHttp's callback thread.
     */
    public Handler handler_found = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            JSONObject jsonObject = (JSONObject) msg.obj;
            // A null obj comes from a network failure or a JSON parse error in initDataBounse.
            if (jsonObject == null) {//请求失败或返回数据无法解析
                // arg1 carries the page that was asked for; a page above 1 was a load-more, so the
                // counter steps back, for example from 3 to 2, and load-more is closed.
                if (msg.arg1 > 1) {
                    pageOutter = pageOutter - 1;
                    mRefreshLayout.finishLoadMore();
                } else {
                    mRefreshLayout.finishRefresh();
                }
                showToast("网络异常，请稍后重试");
                return;
            }
            // Code "1" means posts were returned; code "0" is read as no posts; other codes leave
            // the spinner running.
            if(jsonObject.getString("code").equals("1"))
            {
                linearlayout_nodata.setVisibility(View.GONE);
                JSONArray array= jsonObject.getJSONArray("data");
                String itemHomeListsString = JSONArray.toJSONString(array);
                // The data array is serialized back to text and parsed again into FoundBean
                // objects.
                itemLeiDas = JSONObject.parseArray(itemHomeListsString, FoundBean.class);
                if(msg.arg1==1)
                {
                    // Page 1 replaces the whole list, so a refresh drops any earlier pages.
                    mAdapter.replaceData(itemLeiDas);
                    mRefreshLayout.finishRefresh();

                }
                if(msg.arg1>1)
                {
                    // A later page is appended to the rows already shown.
                    mAdapter.addData(itemLeiDas);
                    mRefreshLayout.finishLoadMore();
                }
                mAdapter.notifyDataSetChanged();
            }
            else if(jsonObject.getString("code").equals("0"))
            {
                // On page 1 an empty reply clears the list and shows the no-data view; on a later
                // page only the load-more animation is closed.
                if(msg.arg1==1)
                {
                    linearlayout_nodata.setVisibility(View.VISIBLE);
                    mAdapter.replaceData(new ArrayList<FoundBean>());
                    mRefreshLayout.finishRefresh();
                }
                if(msg.arg1>1)
                {
                    mRefreshLayout.finishLoadMore();
                }

            }
        }
    };
    /**
     * Posts the token, page and page size, then hands the outcome to handler_found tagged with the
     * requested page in arg1.
     */
    public void initDataBounse(final int page) {
        final int pageInner = page;
        String tokenString = AuthPreferences.getUserToken();
        // Without a stored token no request is made and only the refresh animation is stopped.
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息" );
            mRefreshLayout.finishRefresh();
            return;
        }
        // The stored token is itself a JSON object whose token field is sent.
        String token1 = JSONObject.parseObject(tokenString).getString("token");
        final String url = "https://api.server.example/api.php/found/list";
        Map<String, String> data = new HashMap<>();
        // Uses the pageOutter field, which the refresh and load-more listeners set just before
        // calling, so it equals page on those paths.
        data.put("page", String.valueOf(pageOutter));
        data.put("page_num", String.valueOf(numOutter));
        data.put("token", token1);
        OkhttpUtil.onPost(url, data, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // A Message with no obj tells handler_found the request failed.
                Message message = new Message();
                message.arg1 = pageInner;
                handler_found.sendMessage(message);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String jsonString = GsonTool.getGosnString(response.body().byteStream());
                Log.i(TAG, "发现界面返回的数据为--->" + jsonString);

                try {
                    JSONObject jsonObject = JSON.parseObject(jsonString);
                    Message message = new Message();
                    message.obj = jsonObject;
                    message.arg1 = pageInner;
                    handler_found.sendMessage(message);

                } catch (JSONException exception) {
                    Message message = new Message();
                    message.arg1 = pageInner;
                    handler_found.sendMessage(message);
                }
            }
        });
    }

//刷新
    @Override
    public void onResume() {
        // Refreshes on each resume, which also reloads page 1 after returning from the comment or
        // picture screens.
        super.onResume();
        mRefreshLayout.autoRefresh();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    /**
     * On code "1" shows the server msg and marks the item at position as liked with one more like;
     * for example like_count 5 becomes "6".
     */
    public Handler handler_dianzan = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;

            if(jsonObject.getString("code").equals("1"))
            {

                Toast.makeText(getActivity(), jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                mAdapter.getItem(position).setIs_like("1");
                mAdapter.getItem(position).setLike_count(String.valueOf(like_count+1));
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Sends the token and news_id to the like endpoint; with no stored token it only logs.
     */
    private void dianzan() {
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息" );
        } else {

            String token1 = JSONObject.parseObject(tokenString).getString("token");
            final String url = "https://api.server.example/api.php/user/add_like";
            final Map<String, String> data = new HashMap<>();
            data.put("token", token1);
            data.put("news_id", news_id);
            Log.i(TAG, "封装的数据--->" + news_id);
            // Network failures and unparseable replies send no message, so the item's data is not
            // changed.
            OkhttpUtil.onPost(url, data, new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "点赞接口返回的数据--->" + jsonString);

                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_dianzan.sendMessage(message);

                    } catch (JSONException exception) {


                    }
                }
            });

        }
    }


    /**
     * Mirror of handler_dianzan: on code "1" marks the item at position as not liked and stores
     * like_count minus one, for example 5 becomes "4".
     */
    public Handler handler_cancledianzan = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if(jsonObject.getString("code").equals("1"))
            {
                Toast.makeText(getActivity(), jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                mAdapter.getItem(position).setIs_like("0");
                    mAdapter.getItem(position).setLike_count(String.valueOf(like_count-1));
                    mAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Sends the token and news_id to the cancel-like endpoint; like dianzan, it skips the request
     * when no token is stored.
     */
    private void Cancle_dianzan() {
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息" );
        } else {

            String token1 = JSONObject.parseObject(tokenString).getString("token");
            final String url = "https://api.server.example/api.php/user/cancle_like";
            final Map<String, String> data = new HashMap<>();
            data.put("token", token1);
            data.put("news_id", news_id);
            Log.i(TAG, "封装的数据--->" + news_id);
            // As in dianzan, only a parsed reply reaches the handler; failures leave the item
            // unchanged.
            OkhttpUtil.onPost(url, data, new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "点赞接口返回的数据--->" + jsonString);

                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_cancledianzan.sendMessage(message);

                    } catch (JSONException exception) {

                    }
                }
            });

        }
    }

}
