/*
 * Shows a paged list of the logged-in user's C-coin records under the amount passed in the
 * launching Intent. Pull-to-refresh sets the page counter to 1 and load-more adds 1. Both then
 * call initDataBonus, which posts the token and paging fields and sends the parsed reply, tagged
 * with its page number, to handler_dongtai_bonus on the activity's thread. The handler replaces
 * the rows for page 1 or appends them for later pages, and ends the refresh or load-more
 * animation. pageOutter is changed by both listeners and by the handler's failure path.
 */
package com.soldetia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.CquanBean;
import com.soldetia.ui.DividerItemDecoration;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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
import java.util.Random;

public class JCbiinfoActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = "C币详情";
    private ImageButton cbi_info_back;
    private RecyclerView recyclerView_found;
    private Drawable mDrawableProgress;
    private RefreshLayout mRefreshLayout;
    private CquanAdapter mAdapter;
    private ClassicsHeader mClassicsHeader;
    /**
     * Only the last parsed page; the adapter holds the full list shown.
     */
    private List<CquanBean> itemBonus = new ArrayList<CquanBean>();
    /**
     * Current page, 1-based; reset by refresh, raised by load-more, and lowered again when a
     * load-more request fails.
     */
    private int pageOutter = 1;

    private LinearLayout linearlayout_nodata;

    private TextView cb_jine;

    /**
     * Page size sent as page_num.
     */
    private int numOutter = 10;
    @Override
    protected int getContentView() {
        ifNeedStatus = true;
        return R.layout._activity_cbi_info;
    }

    @Override
    protected void initView() {
        cbi_info_back = (ImageButton) findView(R.id.cbi_info_back);
        recyclerView_found = (RecyclerView) findViewById(R.id.recyclerView_found);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.mRefreshLayout);
        linearlayout_nodata = (LinearLayout) findViewById(R.id.linearlayout_nodata);
        cb_jine = (TextView) findView(R.id.cb_jine);

        Intent intent = getIntent();
        // Amount handed over by the launching screen under the key "cbi".
        cb_jine.setText(intent.getStringExtra("cbi"));





        // Random offset below 604800000 ms, used to back-date the header's last-update time from
        // the present.
        int deta = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));



        mAdapter = new CquanAdapter();
        recyclerView_found.setAdapter(mAdapter);

        // Triggers the refresh listener registered below, which requests page 1.
        mRefreshLayout.autoRefresh();

        // A single vertical span makes the staggered grid act as a plain list.
        recyclerView_found.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView_found.setItemAnimator(new DefaultItemAnimator());

        mRefreshLayout.setEnableHeaderTranslationContent(true);
        recyclerView_found.addItemDecoration(new DividerItemDecoration(this));

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The reset and request are posted to the layout's queue, so they run after
                // onRefresh returns.
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fenye", "onRefresh");
                        // With the counter at 1, the handler replaces rows instead of appending
                        // them.
                        pageOutter = 1;
                        initDataBonus(pageOutter);

                    }
                });
            }
        });


        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("fenye", "onLoadmore");

                // Raised before the request and lowered by the handler on failure. For example, if
                // page 2 fails the counter returns to 1, so the next load-more asks for page 2
                // again.
                pageOutter = pageOutter + 1;
                initDataBonus(pageOutter);
            }
        });
    }

    @Override
    protected void setOnClick() {
        // Only the back button is wired; onClick finishes the activity for it.
        cbi_info_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbi_info_back:
                finish();
                break;

        }
    }




    /**
     * Posts one page request for C-coin log entries. page is kept as pageInner and stored in each
     * Message's arg1 for the handler, while the request's page field comes from pageOutter, which
     * the callers set to that same value first. If no token is stored, it only writes a log line.
     */
    public void initDataBonus(int page) {
        final int pageInner = page;
        String tokenString =AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG,"没有存储用户信息");
        }else {
            // The saved token is a JSON object, and its token field is the one sent.
            JSONObject jsonobject = JSONObject.parseObject(tokenString);
            String token = jsonobject.getString("token");
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("page", String.valueOf(pageOutter));
            map.put("page_num", String.valueOf(numOutter));

            // The callbacks do not touch views; each outcome becomes a Message for the handler.
            OkhttpUtil.onPost("https://www.api-host.example/api.php/user/cblog", map, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Network failure: arg1 only, no obj.
                    Message message = new Message();
                    message.arg1 = pageInner;
                    handler_dongtai_bonus.sendMessage(message);
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "我邀请的用户接口返回数据onResponse----" + ">" + jsonString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        message.arg1 = pageInner;
                        handler_dongtai_bonus.sendMessage(message);
                    } catch (JSONException e) {
                        Message message = new Message();
                        message.arg1 = pageInner;
                        handler_dongtai_bonus.sendMessage(message);
                    }
                }
            });
        }
    }
    /**
     * Built as a field during activity construction, so it is tied to that thread's looper and can
     * safely change views in handleMessage.
     */
    public Handler handler_dongtai_bonus = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {//请求失败或返回为空
                // Page 1 failure just ends the header. Later pages also step the counter back so a
                // retry asks for the same page.
                if (msg.arg1 == 1) {
                    mRefreshLayout.finishRefresh();
                } else {
                    pageOutter = pageOutter - 1;
                    mRefreshLayout.finishLoadMore();
                }
                showToast("网络异常，请稍后重试");
                return;
            }

            // On code "1" the data array is re-serialized and parsed into CquanBean objects, and
            // the no-data view is hidden.
            if (jsonObject.getString("code").equals("1")){
                linearlayout_nodata.setVisibility(View.GONE);
                JSONArray array = jsonObject.getJSONArray("data");
                String itemHomeListsString = JSONArray.toJSONString(array);

                itemBonus = JSONObject.parseArray(itemHomeListsString, CquanBean.class);
                // Page 1 replaces the list, and pages above 1 append. For example, 10 rows plus a
                // 10-row page 2 gives 20.
                if (msg.arg1==1){
                    mAdapter.replaceData(itemBonus);
                    mRefreshLayout.finishRefresh();
                }
                if (msg.arg1 > 1) {
                    mAdapter.addData(itemBonus);
                    mRefreshLayout.finishLoadMore();
                }
            }else if (jsonObject.getString("code").equals("0")){
                //没有更多数据啦
                if (msg.arg1==1){
                    linearlayout_nodata.setVisibility(View.VISIBLE);
                    mAdapter.replaceData(new ArrayList<CquanBean>());
                    mRefreshLayout.finishRefresh();
                    mAdapter.notifyDataSetChanged();
                }
                if (msg.arg1 > 1) {
                    mRefreshLayout.finishLoadMore();
                }
            }
        }
    };


    /**
     * Binds each CquanBean into a ccm_yue_shuyi_item row: type, create_time and getJine into the
     * three text views.
     */
    public class CquanAdapter extends BaseQuickAdapter<CquanBean, BaseViewHolder> {
        public CquanAdapter() {
            super(R.layout.ccm_yue_shuyi_item);
        }
        @Override
        protected void convert(BaseViewHolder viewHolder, CquanBean item) {
            viewHolder.setText(R.id.desc_tv, item.getType())
                    .setText(R.id.creat_time_tv, item.getCreate_time())
                    .setText(R.id.vlaue_price_tv, item.getJine());
        }
    }
}
