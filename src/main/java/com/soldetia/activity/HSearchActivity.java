/*
 * Runs a product search screen in which the keyboard state switches between a four-column grid of
 * hot search words and a pull-to-refresh list of results. Pressing Enter, tapping the confirm
 * label or tapping a hot word stores the query in key_word and starts an automatic refresh, whose
 * listener calls initSearch. initTop and initSearch post the saved token to the server and get
 * their replies on OkHttp's callback thread. They pass the parsed JSONObject, or nothing on
 * failure, to handler_top or handler_search, which update the adapters on the main thread. A reply
 * code of "1" fills a list from the data array, and "0" empties it.
 */
package com.soldetia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.ItemHomeData;
import com.soldetia.bean.ItemRemen;
import com.soldetia.util.ActivityManagerUtils;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.SoftKeyBoardListener;
import com.soldetia.util.StatusBarUtil;
import com.soldetia.util.SysUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with ActivityManagerUtils in onCreate and binds its views through ButterKnife
 * field annotations.
 */
public class HSearchActivity extends BaseActivity {
    private String TAG = "HSearch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        ActivityManagerUtils.getInstance().addActivity(this);
        // The delayed timer task in initView uses this manager to pop up the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @BindView(R.id.edittext_search)
    EditText edittextSearch;
    @BindView(R.id.textview_cancel)
    TextView textviewCancel;
    @BindView(R.id.recyclerView_remen)
    RecyclerView recyclerViewRemen;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView_comment)
    RecyclerView recyclerViewComment;
    @BindView(R.id.linearlayout_nodata)
    LinearLayout linearlayoutNodata;
    private Drawable mDrawableProgress;
    private ClassicsHeader mClassicsHeader;
    private QuickAdapter_Top quickAdapter_top;
    private QuickAdapter_Search quickAdapterSearch;
    private String mTitle;
    private int pageOutter = 1;
    private int numOutter = 15;


    /**
     * Holds the query that initSearch sends. It changes only on a non-empty trimmed entry or a hot
     * word tap, so a manual pull re-sends the last query, and a pull before any query sends an
     * empty word.
     */
    private String key_word = "";
    @Override
    protected int getContentView() {
        ifNeedStatus = true;
        return R.layout.activity_search;
    }


    @Override
    protected void initView() {
        edittextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is not trimmed here, so an input of just spaces still switches the
                // label to confirm; the click handler trims it to empty and shows the prompt toast
                // instead.
                String trim = charSequence.toString();
                Log.i(TAG,"TEXT--->"+trim);
                // An empty field shows the cancel label, and onViewClicked reads this label text
                // to decide whether to search or to close the screen.
                if(TextUtils.isEmpty(trim)){
                    textviewCancel.setText("取消");
                    return;
                }
                textviewCancel.setText("确定");
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //RecyclerView部分
        quickAdapter_top = new QuickAdapter_Top();
        // Four spans match the quarter-screen width that QuickAdapter_Top.convert sets on each
        // cell.
        recyclerViewRemen.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        // The header is inflated against the RecyclerView to get fitting layout params, but it is
        // not attached; setHeaderView adds it as the adapter's first item.
        View headerView = LayoutInflater.from(HSearchActivity.this).inflate(R.layout.header_search, recyclerViewRemen, false);
        quickAdapter_top.setHeaderView(headerView);
        recyclerViewRemen.setAdapter(quickAdapter_top);

        quickAdapterSearch = new QuickAdapter_Search();
        // The cast assumes the refresh header declared in the layout is a ClassicsHeader.
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        mClassicsHeader.setAccentColor(getResources().getColor(R.color.square));
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewComment.setAdapter(quickAdapterSearch);

        //下拉刷新监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Posting queues initSearch on the layout's UI thread instead of running it inside
                // the refresh callback.
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        initSearch();
                    }
                });
            }
        });
        //SoftKeyBoardListener键盘监听器
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Each time the keyboard opens, the hot word grid replaces the results and is
                // fetched again.
                recyclerViewRemen.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                initTop();
                Log.i(TAG,"keyBoardShow");
            }

            @Override
            public void keyBoardHide(int height) {
                // Closing the keyboard only reveals the results; the hot grid stays visible until
                // a hot word is tapped.
                refreshLayout.setVisibility(View.VISIBLE);
                Log.i(TAG,"keyBoardHide");
            }
        });
        //刚开始进入默认键盘显示
        Timer timer = new Timer();
        // The task fires once after 200 ms to open the keyboard when the screen first appears.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } , 200);
    }
    //键盘监听事件，回车事件
    private InputMethodManager inputMethodManager=null;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of Enter is handled, so one press searches once; the key-up event
        // goes to the default dispatch.
        if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            String key_word = edittextSearch.getText().toString().trim();
            if(TextUtils.isEmpty(key_word)){
                showToast("请输入商品关键字");
            }else{
                this.key_word = key_word;
                SysUtils.hideKeyBoard(this);
                refreshLayout.autoRefresh();
            }
            // Every Enter key-down is consumed, even with empty input, so the EditText never
            // receives it.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    //热门搜索商品
    public void initTop(){
        String token = SysUtils.getToken();
        // Without a token no request is made and the grid keeps whatever it showed before.
        if(!TextUtils.isEmpty(token)) {
            Map<String, String> map = new HashMap<>();
            map.put("token",token);
            OkhttpUtil.onPost("https://www.shop-api.example/api.php/type/hot_search", map, new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {

                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            InputStream inputStream = response.body().byteStream();
                            String gosnString = GsonTool.getGosnString(inputStream);
                            Log.i(TAG,"热门商品--->"+gosnString);
                            // On a parse error no message is sent, so the hot word grid is left
                            // unchanged.
                            try {
                                JSONObject jsonObject = JSON.parseObject(gosnString);
                                Message msg = new Message();
                                msg.obj=jsonObject;
                                handler_top.sendMessage(msg);
                            }catch (JSONException e){

                            }
                        }
                    }
            );
        }
    }
    //搜索商品
    public void initSearch(){
        String token = SysUtils.getToken();
        if(!TextUtils.isEmpty(token)) {
            Map<String, String> map = new HashMap<>();
            // Sends the stored key_word, not the current field text, which can differ after a hot
            // word tap.
            map.put("word",key_word);
            map.put("token", token);
            Log.i(TAG,"搜索关键字为--->"+key_word);
            OkhttpUtil.onPost("https://www.shop-api.example/api.php/type/search_goods", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // An empty message carries no obj; handler_search reads that null as a network
                    // error and stops the refresh.
                    handler_search.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    InputStream inputStream = response.body().byteStream();
                    String gosnString = GsonTool.getGosnString(inputStream);
                    Log.i(TAG,"搜索商品--->"+gosnString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(gosnString);
                        Message msg = new Message();
                        msg.obj=jsonObject;
                        handler_search.sendMessage(msg);
                    }catch (JSONException e){
                        handler_search.sendEmptyMessage(0);
                    }
                }
            });
        } else {
            // Without a token the refresh is ended at once so the header does not keep spinning.
            refreshLayout.finishRefresh();
        }
    }
    /**
     * Created in a field initializer without a Looper, this Handler binds to the thread building
     * the activity, the main thread, so adapter updates happen there even though the callback runs
     * elsewhere.
     */
    public Handler handler_top = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                return;
            }
            // Codes other than "1" and "0" fall through and leave the grid as it was.
            if (jsonObject.getString("code").equals("1")) {
                JSONArray data = jsonObject.getJSONArray("data");
                // The data array is serialised back to text and re-parsed to get a typed list of
                // ItemRemen.
                String itemHomeListsString = JSONArray.toJSONString(data);
                itemRemens = JSONObject.parseArray(itemHomeListsString, ItemRemen.class);
                quickAdapter_top.replaceData(itemRemens);
            } else if (jsonObject.getString("code").equals("0")) {
                quickAdapter_top.replaceData(new ArrayList<ItemRemen>());
            }
        }
    };
    private List<ItemRemen> itemRemens;
    public Handler handler_search = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                // A null obj comes from either a failed request or unparsable JSON, and both show
                // the same network toast.
                refreshLayout.finishRefresh();
                showToast("网络异常，请稍后重试");
                return;
            }
            // On success the no-data view is hidden and the adapter's contents are replaced, not
            // appended, so each search shows only its own results.
            if (jsonObject.getString("code").equals("1")) {
                refreshLayout.finishRefresh();
                linearlayoutNodata.setVisibility(View.GONE);
                JSONArray data = jsonObject.getJSONArray("data");
                String itemHomeListsString = JSONArray.toJSONString(data);
                itemHomeData = JSONObject.parseArray(itemHomeListsString, ItemHomeData.class);
                quickAdapterSearch.replaceData(itemHomeData);
            } else if (jsonObject.getString("code").equals("0")) {
                refreshLayout.finishRefresh();
                linearlayoutNodata.setVisibility(View.VISIBLE);
                quickAdapterSearch.replaceData(new ArrayList<ItemHomeData>());
            }
        }
    };
    private List<ItemHomeData> itemHomeData;

    @Override
    protected void setOnClick() {

    }
    //确认、取消
    @OnClick(R.id.textview_cancel)
    public void onViewClicked() {
        // The label text set by the TextWatcher decides the action; the confirm branch repeats the
        // same steps as the Enter key handling in dispatchKeyEvent.
        if(textviewCancel.getText().equals("确定")) {
            String key_word = edittextSearch.getText().toString().trim();
            if(TextUtils.isEmpty(key_word)){
                showToast("请输入商品关键字");
            }else{
                this.key_word = key_word;
                SysUtils.hideKeyBoard(this);
                refreshLayout.autoRefresh();
            }
        }else if(textviewCancel.getText().equals("取消")){
            finish();
        }
    }
    //搜索热门RecyclerViewAdapter
    public class QuickAdapter_Top extends BaseQuickAdapter<ItemRemen, BaseViewHolder> {
        public QuickAdapter_Top() {
            super(R.layout.item_remen);
        }
        @Override
        protected void convert(BaseViewHolder helper, final ItemRemen item) {
            RelativeLayout ll_out = helper.getView(R.id.ll_out);
            ViewGroup.LayoutParams layoutParams = ll_out.getLayoutParams();
            int screenWidth = SysUtils.getScreenWidth(HSearchActivity.this);
            // Each cell takes a quarter of the screen, so a 1080-pixel-wide screen gives 270-pixel
            // cells, filling the four spans.
            int w_item = (screenWidth - 0) / 4;
            layoutParams.width=w_item;
            ll_out.setLayoutParams(layoutParams);
            helper.setText(R.id.textview_remen,item.getWord());
            helper.setOnClickListener(R.id.ll_click, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    recyclerViewRemen.setVisibility(View.GONE);
                    // Writes the word into key_word directly; the search field text is left
                    // unchanged.
                    key_word = item.getWord();
                    // autoRefresh triggers the refresh listener, which posts initSearch with this
                    // word.
                    refreshLayout.autoRefresh();
                    SysUtils.hideKeyBoard(HSearchActivity.this);
                }
            });
        }
    }
    //下来列表RecyclerViewAdapter
    public class QuickAdapter_Search extends BaseQuickAdapter<ItemHomeData, BaseViewHolder> {
        public QuickAdapter_Search() {
            super(R.layout.item_homepage);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ItemHomeData item) {
            Glide.with(HSearchActivity.this).load(item.getFace_img()).into((ImageView) helper.getView(R.id.imageview_left));
            helper.setText(R.id.textview_price, "￥" + item.getActive_price())
                    .setText(R.id.textview_reward, "奖CCM " + item.getCcm())
                    .setText(R.id.textview_title, item.getGoods_name());

            helper.setOnClickListener(R.id.rl_out, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("title","");
                    intent.setClass(HSearchActivity.this,WebViewActivity.class);
                    // The detail page address is built from the item id, and the token segment is
                    // appended only when a token is saved.
                    intent.putExtra("url","https://www.shop-api.example/index.php/index/goods_detail/id/"+item.getId()+(TextUtils.isEmpty(SysUtils.getToken())?"":"/token/"+SysUtils.getToken()));
                    startActivity(intent);
                }
            });
            // The buy button opens the same detail page as a tap on the row.
            helper.setOnClickListener(R.id.btn_qiang, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("title","");
                    intent.setClass(HSearchActivity.this,WebViewActivity.class);
                    intent.putExtra("url","https://www.shop-api.example/index.php/index/goods_detail/id/"+item.getId()+(TextUtils.isEmpty(SysUtils.getToken())?"":"/token/"+SysUtils.getToken()));
                    startActivity(intent);
                }
            });
        }
    }
}
