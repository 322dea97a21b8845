/*
 * Shows the signed-in user's saved goods as a paged list, with pull-to-refresh, load-more,
 * deletion and opening of a goods detail page. A refresh or load-more sets pageOutter and calls
 * initDataBonus, which posts the token and page to the server. The OkHttp callback parses the
 * reply off the UI thread and hands the JSON to handler_dongtai_bonus, with the page number in
 * arg1. That handler fills or extends the adapter and closes the matching refresh or load-more
 * indicator. Deleting stores the item id and row position in fields, confirms in a dialog, then
 * calls deleteShoucang, whose reply goes through handler_deleshoucang.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.GoodsShoucangBean;
import com.soldetia.ui.BAlertDialog;
import com.soldetia.ui.DividerItemDecoration;
import com.soldetia.util.ActivityManagerUtils;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.StatusBarUtil;
import com.soldetia.util.SysUtils;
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

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class JMyShoucangActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton my_shoucang_back;
    private RefreshLayout mRefreshLayout;
    private RecyclerView recyclerView_bonus;
    /**
     * 1-based number of the page last requested; load-more raises it before the request and
     * handler_dongtai_bonus lowers it again when that request fails.
     */
    private int pageOutter = 1;
    /**
     * Page size sent to the server as page_num.
     */
    private int numOutter = 8;
    /**
     * Holds only the most recently parsed page, not the whole list; each successful reply
     * reassigns it.
     */
    private List<GoodsShoucangBean> itemBonus = new ArrayList<GoodsShoucangBean>();
    private ShoucangAdapter mAdapter;
    private LinearLayout linearlayout_nodata;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * Set by the delete button's click listener and read later by deleteShoucang.
     */
    private String id; //收藏商品的id号
    /**
     * Adapter position saved together with id, so handler_deleshoucang can remove that row once
     * the server confirms.
     */
    private int position; //删除位置

    @Override
    protected int getContentView() {
        ActivityManagerUtils.getInstance().addActivity(this);
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        return R.layout._activity_shoucang;
    }

    @Override
    protected void initView() {
       my_shoucang_back = (ImageButton) findView(R.id.my_shoucang_back);
       mRefreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
       recyclerView_bonus = (RecyclerView) findView(R.id.recyclerView_bonus);
       linearlayout_nodata = (LinearLayout) findView(R.id.linearlayout_nodata);




        //历史更新时间（用于显示）
        int deta = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        // deta is a random offset below one week in milliseconds (7*24*60*60*1000 = 604800000,
        // within int range), so the header shows a last-update time somewhere in the past seven
        // days.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        recyclerView_bonus.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView_bonus.setItemAnimator(new DefaultItemAnimator());
        mRefreshLayout.setEnableHeaderTranslationContent(true);
        recyclerView_bonus.addItemDecoration(new DividerItemDecoration(this));
        //添加适配器
        mAdapter = new ShoucangAdapter();
        recyclerView_bonus.setAdapter(mAdapter);
        //自动刷新
        mRefreshLayout.autoRefresh();
        //监听下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Posted onto the layout's message queue; resets pageOutter to 1 so that a later
                // load-more continues from page 2.
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fenye", "onRefresh");
                        pageOutter = 1;
                        initDataBonus(1);
                    }
                });
            }
        });
        //监听加载下一页
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("fenye", "onLoadmore");
                // Example: after pages 1 and 2 are loaded, this sets pageOutter to 3 and requests
                // page 3.
                pageOutter = pageOutter + 1;
                initDataBonus(pageOutter);
            }
        });
    }//initView


    @Override
    protected void setOnClick() {
        my_shoucang_back.setOnClickListener(this);
    }//setOnClick


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_shoucang_back:
                finish();
                break;

        }//switch
    }


    /**
     * 请求我的收藏商品列表接口
     */
    public void initDataBonus(int page) {
        // Final copy for the anonymous callback; it travels back as msg.arg1 so the handler can
        // tell a refresh (1) from a load-more (greater than 1).
        final int pageInner = page;
        /*用户信息*/
        String userInfo = AuthPreferences.getUserToken();
        // Without a stored user token no request is sent and no message reaches the handler.
        if (TextUtils.isEmpty(userInfo)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            JSONObject userJson = JSONObject.parseObject(userInfo);
            String token = userJson.getString("token");

            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            // Sends the field rather than the parameter; both shown callers make them equal
            // (refresh sets 1 and passes 1, load-more passes pageOutter).
            data.put("page", String.valueOf(pageOutter));
            data.put("page_num", String.valueOf(numOutter));


            OkhttpUtil.onPost("https://www.mall.example/api.php/user/collect", data, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // obtainMessage(0, pageInner, 0) leaves obj null, which the handler treats as
                    // a network error for that page.
                    handler_dongtai_bonus.sendMessage(handler_dongtai_bonus.obtainMessage(0, pageInner, 0));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Runs on OkHttp's worker thread, so the views are only touched later through
                    // the handler.
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "我的收藏-->onResponse--" + jsonString);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        message.arg1 = pageInner;
                        handler_dongtai_bonus.sendMessage(message);
                    } catch (JSONException e) {
                        handler_dongtai_bonus.sendMessage(handler_dongtai_bonus.obtainMessage(0, pageInner, 0));
                    }


                }
            });

        }
    }


    public Handler handler_dongtai_bonus = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            JSONObject jsonObject = (JSONObject) msg.obj;
            // Error path. For a failed load-more, for example page 3, pageOutter drops back to 2,
            // so the next load-more asks for page 3 again.
            if (jsonObject == null || jsonObject.getString("code") == null) {
                if (msg.arg1 > 1) {
                    pageOutter = pageOutter - 1;
                    mRefreshLayout.finishLoadMore();
                } else {
                    mRefreshLayout.finishRefresh();
                }
                showToast("网络异常，请稍后重试");
                return;
            }
            // The server's code is compared as a string: "1" means the page has items and "0"
            // means it has none.
            if (jsonObject.getString("code").equals("1")) {
                //有数据时
                linearlayout_nodata.setVisibility(View.GONE);
                JSONArray array = jsonObject.getJSONArray("data");
                // Re-serialises the data array and parses it into GoodsShoucangBean objects.
                String itemHomeListsString = JSONArray.toJSONString(array);
                itemBonus = JSONObject.parseArray(itemHomeListsString, GoodsShoucangBean.class);
                //刷新
                if (msg.arg1 == 1) {
                    mAdapter.replaceData(itemBonus);
                    mRefreshLayout.finishRefresh();
                }
                //加载
                if (msg.arg1 > 1) {
                    mAdapter.addData(itemBonus);
                    mRefreshLayout.finishLoadMore();
                }
            }else if(jsonObject.getString("code").equals("0")){
                //无数据
                if (msg.arg1 == 1) {
                    linearlayout_nodata.setVisibility(View.VISIBLE);
                    mAdapter.replaceData(new ArrayList<GoodsShoucangBean>());
                    mRefreshLayout.finishRefresh();
                }
                if (msg.arg1 > 1) {
                    mRefreshLayout.finishLoadMore();
                }
            }
        }
    };



    /**
     * 内部类Adapter
     */
    public class ShoucangAdapter extends BaseQuickAdapter<GoodsShoucangBean, BaseViewHolder>{

        public ShoucangAdapter() {
            // Each row is inflated from my_shoucang_item.
            super(R.layout.my_shoucang_item);
        }

        @Override
        protected void convert(final BaseViewHolder viewHolder, final GoodsShoucangBean item) {
            // Binds one saved item, prefixing the price with a yuan sign and the reward with a CCM
            // label.
            viewHolder.setText(R.id.goods_name,item.getGoods_name())//商品名字
                    .setText(R.id.goods_prices,"￥"+item.getActive_price())//活动价格
                    .setText(R.id.ccm_price,"奖CCM"+item.getCcm())//CCM
                    .setOnClickListener(R.id.delete_shoucang, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id and position live in activity fields, so a second delete tap
                            // before the first reply arrives overwrites them.
                            id = String.valueOf(item.getId());
                            position = viewHolder.getPosition();
                            final BAlertDialog bAlertDialog = new BAlertDialog(JMyShoucangActivity.this, false, 0, 0);
                            bAlertDialog.setTitle("提示")
                                    .setMessage("确定删除该收藏？")
                                    .setPositiveButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bAlertDialog.dismiss();
                                        }
                                    }).setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteShoucang();
                                    bAlertDialog.dismiss();
                                }
                            }).show();
                        }
                    })
                    .setOnClickListener(R.id.shoucang_llayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("title", "商品详情");
                            intent.setClass(JMyShoucangActivity.this, WebViewActivity.class);
                            // Detail URL built from goods_id, with a /token/ segment appended only
                            // when SysUtils has a token; for goods_id 42 and no token it ends in
                            // goods_detail/id/42.
                            intent.putExtra("url", "https://www.mall.example/index.php/index/goods_detail/id/"
                                    + item.getGoods_id() + (TextUtils.isEmpty(SysUtils.getToken()) ? "" : ("/token/" + SysUtils.getToken())));
                            startActivity(intent);
                        }
                    });
            //商品图片
            Glide.with(JMyShoucangActivity.this)
                    .load(item.getFace_img())
                    .bitmapTransform(new RoundedCornersTransformation(JMyShoucangActivity.this,
                            10, 0, RoundedCornersTransformation.CornerType.TOP))
                    .into((ImageView) viewHolder.getView(R.id.shoucang_goods_imag));
        }//convert()
    }



    /**
     * 删除收藏
     */
    private void deleteShoucang() {
        /*用户信息*/
        String userInfo = AuthPreferences.getUserToken();
        // Same token lookup as initDataBonus; with no stored token nothing is sent.
        if (TextUtils.isEmpty(userInfo)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            JSONObject userJson = JSONObject.parseObject(userInfo);
            String token = userJson.getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            // Uses the id stored by the delete button's click listener.
            data.put("id", id);
            OkhttpUtil.onPost("https://www.mall.example/api.php/user/delete_collect", data, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // On a network failure or a reply that is not valid JSON, no message is sent,
                    // so the list stays as it was.
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "删除收藏接口返回的数据--->" + jsonString);
                    JSONObject jsonObject =  null;
                    try {
                        jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_deleshoucang.sendMessage(message);
                    } catch (JSONException e) {

                    }
                }
            });

        }
    }

    //删除收藏-->handler
    public Handler handler_deleshoucang = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            // Acts only on code "1": it shows the server's msg, removes the stored row, then
            // refreshes from page 1 so the list matches the server.
            if (jsonObject != null && "1".equals(jsonObject.getString("code"))) {
                Toast.makeText(JMyShoucangActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                mAdapter.remove(position);
                mAdapter.notifyDataSetChanged();
                // autoRefresh triggers the onRefresh listener, which resets pageOutter to 1.
                mRefreshLayout.autoRefresh();
            }
        }
    };




}//class
