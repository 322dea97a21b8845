/*
 * Shows one product group: a banner carousel above a paged product list, both fetched by POST with
 * the stored token and the "type" value passed in the launching intent. initView reads the intent
 * extras, sets up the refresh header and list adapter, starts a refresh and requests the banner.
 * The network callbacks run off the main thread, parse the body with fastjson, and pass the result
 * in a Message to handler_banner or handler_leida, which update the views. pageOutter is shared
 * between the refresh and load-more listeners and the list handler, and each Message carries its
 * requested page in arg1 so the handler knows whether to replace or append rows. Banner and item
 * clicks open WebViewActivity with URLs that carry the token.
 */
package com.soldetia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.ItemBanner;
import com.soldetia.bean.ItemGroupShangPing;
import com.soldetia.util.ActivityManagerUtils;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.StatusBarUtil;
import com.soldetia.util.SysUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 商品分组
 */
public class HShangPingGroupActivity extends BaseActivity implements OnBannerListener {
    @BindView(R.id.imagebtn_back)
    ImageButton imagebtnBack;
    @BindView(R.id.textview_title)
    TextView textviewTitle;
    @BindView(R.id.recyclerView_comment)
    RecyclerView recyclerViewComment;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.linearlayout_nodata)
    LinearLayout linearlayoutNodata;
    /**
     * Holds only the page parsed from the latest successful response; it is reassigned each time,
     * while the adapter keeps the accumulated rows.
     */
    private List<ItemGroupShangPing> itemGroupShangPings = new ArrayList<>();
    private QuickAdapter mAdapter;
    private String TAG = "商品分组";
    /**
     * 1-based page counter: refresh resets it to 1, load-more raises it before the request, and
     * the handler lowers it again when a later page comes back with no parsed JSON.
     */
    private int pageOutter = 1;
    /**
     * Page size sent as "page_num" with every list request.
     */
    private int numOutter = 12;
    /**
     * Replaced in initView by the "param" intent extra and sent as "type" in both the banner and
     * the list request.
     */
    private String param = "";
    /**
     * Filled only by a successful banner response; OnBannerClick indexes into it by carousel
     * position.
     */
    private List<ItemBanner> itemBanners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerUtils.getInstance().addActivity(this);
        //改变顶部文字颜色
        StatusBarUtil.StatusBarLightMode(this);
    }

    @Override
    protected int getContentView() {
        ifNeedStatus = true;

        return R.layout.activity_shangpinggroup;
    }

    @Override
    protected void initView() {

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        textviewTitle.setText(title);
        param = intent.getStringExtra("param");

        // The cast expects the layout's refresh header to be a ClassicsHeader, otherwise it throws
        // ClassCastException.
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();

        mClassicsHeader.setAccentColor(getResources().getColor(R.color.square));
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        mAdapter = new QuickAdapter();
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewComment.setAdapter(mAdapter);

        // The first page is loaded through the refresh listener below, which resets the page to 1
        // before calling initLeiDa.
        refreshLayout.autoRefresh();//第一次进入触发自动刷新

        //请求轮播图
        getBanner();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Posting to the layout's message queue runs the page-1 load on the UI thread
                // after the current refresh callback returns.
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fenye", "onRefresh");
                        // Resetting to 1 makes the list handler take its arg1 == 1 branch and
                        // replace the adapter's rows instead of appending.
                        pageOutter=1;
                        initLeiDa(pageOutter);
                    }
                });

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("fenye", "onLoadmore");

                // The counter advances before the request, so if page 3 fails with no JSON the
                // handler sets it back to 2 and the next pull asks for page 3 again.
                pageOutter = pageOutter + 1;
                initLeiDa(pageOutter);

            }
        });


    }
   /**
    * Sends nothing when no token is stored; a network failure posts no message, so the banner is
    * changed only on a response.
    */
   public void getBanner(){
        String token = SysUtils.getToken();
        if (!TextUtils.isEmpty(token)){
            Map<String,String> data = new HashMap<>();
            data.put("type",param);
            data.put("token",token);
            Log.i(TAG, "type-->"+ param);
            OkhttpUtil.onPost("https://www.shop-api.example/api.php/index/banner", data, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }
                @Override
                public void onResponse(Response response) throws IOException {
                    // Runs on OkHttp's background thread; if parsing throws, jsonObject stays null
                    // and the handler treats it like any non-"1" code and hides the banner.
                    String json = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "轮播--->" + json.replaceAll("\\\\", ""));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(json);
                    } catch (JSONException e) {
                    }
                    // The parsed object goes through the Handler so the Banner view is touched
                    // only on the main thread.
                    Message message = new Message();
                    message.obj = jsonObject;
                    handler_banner.sendMessage(message);
                }
            });
        }
    }
    //设置头部颜色
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * 轮播图数据的handler
     */
    public Handler handler_banner = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            // Writing "1".equals(...) also covers a missing code, which falls into the hide branch
            // just like any other code.
            if (jsonObject != null && "1".equals(jsonObject.getString("code"))){
                JSONArray array = jsonObject.getJSONArray("data");
               String array_String = JSONArray.toJSONString(array);
               // Converts the JSON array to a typed list by serialising it back to text and
               // parsing it as ItemBanner objects.
               itemBanners = JSONObject.parseArray(array_String, ItemBanner.class);
               //轮播的图片地址
               List<String> images = new ArrayList<>();
                // Image URLs are added in itemBanners order, so a carousel position equals an
                // index into itemBanners in OnBannerClick.
                for (ItemBanner itemBanner:itemBanners){
                    images.add(itemBanner.getImage());
                }
                banner.setImages(images);
                banner.setOnBannerListener(HShangPingGroupActivity.this);
                banner.setImageLoader(new ImageLoader() {
                            @Override
                            public void displayImage(Context context, Object path, ImageView imageView) {
                                Picasso.with(context)
                                        .load(path.toString())
                                        .into(imageView);
                            }
                        }).start();
            }else {
                banner.setVisibility(View.GONE);
            }
        }
    };
    /**
     * 商品列表数据的handler
     */
    public Handler handler_leida = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            // A null object comes from onFailure or a parse error; arg1 still holds the requested
            // page, so load-more is ended and the counter rolled back for pages above 1, while
            // page 1 only ends the refresh.
            if (jsonObject == null) {
                if (msg.arg1 > 1) {
                    pageOutter = pageOutter - 1;
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                showToast("网络异常，请稍后重试");
                return;
            }
            // Code "1" means rows were returned: the empty view is hidden and the list shown
            // before the rows are bound.
            if (jsonObject.getString("code").equals("1")) {
                linearlayoutNodata.setVisibility(View.GONE);
                recyclerViewComment.setVisibility(View.VISIBLE);

                JSONArray array_list = jsonObject.getJSONArray("data");
                String itemHomeListsString = JSONArray.toJSONString(array_list);
                itemGroupShangPings = JSONObject.parseArray(itemHomeListsString, ItemGroupShangPing.class);
                // Page 1 replaces the adapter's rows and ends the refresh; a later page appends,
                // so two full pages of 12 leave 24 rows.
                if (msg.arg1 == 1) {
                    //首次加载数据
                    mAdapter.replaceData(itemGroupShangPings);
                    refreshLayout.finishRefresh();
                }
                if (msg.arg1 > 1) {
                    mAdapter.addData(itemGroupShangPings);
                    refreshLayout.finishLoadMore();
                }
                mAdapter.notifyDataSetChanged();
            } else if (jsonObject.getString("code").equals("0")) {
                if (msg.arg1 == 1) {
                    linearlayoutNodata.setVisibility(View.VISIBLE);
                    mAdapter.replaceData(new ArrayList<ItemGroupShangPing>());
                    refreshLayout.finishRefresh();
                }
                if (msg.arg1 > 1) {
                    refreshLayout.finishLoadMore();
                }
            } else if (jsonObject.getInteger("code") == 10006) {
                if (msg.arg1 == 1) {
                    linearlayoutNodata.setVisibility(View.VISIBLE);
                    mAdapter.replaceData(new ArrayList<ItemGroupShangPing>());
                    refreshLayout.finishRefresh();
                }
                if (msg.arg1 > 1) {
                    refreshLayout.finishLoadMore();
                }
                Toast.makeText(HShangPingGroupActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                baseToLogin();
            }
        }
    };

    /**
     * pageInner is a final copy captured by the callbacks, so each result reports the page it was
     * requested for even if pageOutter changes before it arrives.
     */
    public void initLeiDa(int page) {
        String token = SysUtils.getToken();
        final int pageInner = page;
        if (!TextUtils.isEmpty(token)) {
            //token存在 请求商品分组接口
            Map<String, String> data = new HashMap<>();
            // The form map takes only strings, so the page and page size are sent as text.
            data.put("page", page + "");
            data.put("page_num", numOutter + "");
            data.put("type", param);
            data.put("token", token);
            OkhttpUtil.onPost("https://www.shop-api.example/api.php/type/type_goods", data, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // obtainMessage(what 0, arg1 page, arg2 0) leaves obj null, which sends the
                    // handler into its network-error branch.
                    handler_leida.sendMessage(handler_leida.obtainMessage(0, pageInner, 0));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String json = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "商品--->" + json.replaceAll("\\\\", ""));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(json);
                    } catch (JSONException e) {
                    }
                    Message message = new Message();
                    message.obj = jsonObject;
                    // arg1 tells the handler whether this was the first page (replace) or a later
                    // one (append).
                    message.arg1 = pageInner;
                    handler_leida.sendMessage(message);
                }
            });
        } else {
            // With no token no request is made; only the refresh spinner is stopped.
            refreshLayout.finishRefresh();
        }
    }


    @Override
    protected void setOnClick() {

    }

    @OnClick(R.id.imagebtn_back)
    public void onViewClicked() {
        finish();
    }
    /**
     * itemBanners is set before the activity is registered as click listener, so a click always
     * finds it filled; a banner with an empty href does nothing, and otherwise "/token/" plus the
     * token is appended, so href "…/a" with token t opens "…/a/token/t".
     */
    @Override
    public void OnBannerClick(int position) {
        //1.判断Href是否有链接
        ItemBanner itemBanner = itemBanners.get(position);
        if (!TextUtils.isEmpty(itemBanner.getHref())){
            //跳转到H5,并在URL加上token
            Intent intent = new Intent();
            intent.setClass(this,WebViewActivity.class);
            intent.putExtra("url",itemBanners.get(position).getHref()+"/token/"+SysUtils.getToken());
            startActivity(intent);
        }
    }
    /**
     * Binds each ItemGroupShangPing to the item_homepage row layout.
     */
    public class QuickAdapter extends BaseQuickAdapter<ItemGroupShangPing, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_homepage);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, final ItemGroupShangPing item) {
            //获取图片
            Glide.with(HShangPingGroupActivity.this).load(item.getFace_img()).into((ImageView) viewHolder.getView(R.id.imageview_left));
            // Price is prefixed with "￥", reward and original price with labels, and the original
            // price is drawn struck through by the paint flag set after this chain.
            viewHolder.setText(R.id.textview_price, "￥"+item.getActive_price())
                    .setText(R.id.textview_reward, "奖CCM "+ item.getCcm())
                    .setText(R.id.textview_former_p, "原价: "+item.getPrice())
                    .setText(R.id.textview_title, item.getGoods_name());
            ((TextView) viewHolder.getView(R.id.textview_former_p)).getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            // Tapping the row and tapping the button both open the same detail page in
            // WebViewActivity.
            viewHolder.setOnClickListener(R.id.rl_out, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "");
                    intent.setClass(HShangPingGroupActivity.this, WebViewActivity.class);
                    // The token segment is added only when a token is stored, so id 42 with token
                    // t gives "…/goods_detail/id/42/token/t" and with no token ends at "…/id/42".
                    intent.putExtra("url", "https://www.shop-api.example/index.php/index/goods_detail/id/" + item.getId() + (TextUtils.isEmpty(SysUtils.getToken()) ? "" : "/token/" + SysUtils.getToken()));
                    startActivity(intent);
                }
            });

            viewHolder.setOnClickListener(R.id.btn_qiang, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "");
                    intent.setClass(HShangPingGroupActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "https://www.shop-api.example/index.php/index/goods_detail/id/" + item.getId() + (TextUtils.isEmpty(SysUtils.getToken()) ? "" : "/token/" + SysUtils.getToken()));
                    startActivity(intent);
                }
            });
        }

    }

}
