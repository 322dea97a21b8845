/*
 * Shows a CCM leaderboard with the signed-in user's profile at the top. During initView, two POST
 * requests go out with the stored token: one for the profile and one for the ranking list. Their
 * OkHttp callbacks parse the body with fastjson and pass the JSONObject to a main-thread Handler
 * through Message.obj. The handlers fill the name, CCM, avatar and rank fields and swap the
 * ranking list into PaihangbangAdapter. The adapter marks the top three rows with medal images and
 * every other row with its place number.
 */
package com.soldetia.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.PaihangbangBean;
import com.soldetia.ui.DividerItemDecoration;
import com.soldetia.ui.RoundAngleImageView;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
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
import java.util.Random;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class JPaihangbangActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "排行榜界面";
    //返回
    private ImageButton paihangbang_back_btn;
    //头像
    private RoundAngleImageView paihangbang_touxiang_img;
    //用户名
    private TextView user_name_tv,ccm_value,if_paihangbang;
    //核心RecyclerView
    private RecyclerView recycleview_paihangbang;
    //刷新
    private RefreshLayout mRefreshLayout;
    //记录
    private ClassicsHeader mClassicsHeader;
    //排行数据
    private List<PaihangbangBean> itemBonus = new ArrayList<>();
    //适配器
    private PaihangbangAdapter mAdapter;
    private Drawable mDrawableProgress;

    /**
     * Avatar URL from the latest successful profile response; it is loaded into the header image
     * only when non-empty.
     */
    private String headimag;

    @Override
    protected int getContentView() {
        ifNeedStatus = true;
        return R.layout._activity_paihangbang;

    }

    @Override
    protected void initView() {
        //返回
        paihangbang_back_btn = (ImageButton)findView(R.id.paihangbang_back_btn);
        //头像
        paihangbang_touxiang_img = (RoundAngleImageView)findView(R.id.paihangbang_touxiang_img);
        //用户名
        user_name_tv = (TextView)findView(R.id.user_name_tv);
        //核心RecyclerView
        recycleview_paihangbang = (RecyclerView)findView(R.id.recycleview_paihangbang);
        ccm_value = (TextView)findView(R.id.ccm_value);
        if_paihangbang = (TextView)findView(R.id.if_paihangbang);
        //刷新
        mRefreshLayout = (RefreshLayout)findView(R.id.mRefreshLayout);

        // mRefreshLayout must already be found above, because getUserInfo calls finishRefresh on
        // it when no token is stored.
        getUserInfo();

        // Picks a random offset below seven days (7*24*60*60*1000 = 604,800,000 ms; nextInt's
        // bound is exclusive), so the header's initial last-update time falls somewhere in the
        // past week.
        Random r = new Random();
        int deta = 7*24*60*60*1000;
        deta = r.nextInt(deta);

        //默认
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()-deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mAdapter = new PaihangbangAdapter();
        // The adapter is attached before initDataBonus starts its request, since
        // handler_dongtai_bonus calls mAdapter.replaceData when the response arrives.
        recycleview_paihangbang.setAdapter(mAdapter);

        //数据
        initDataBonus();

        //设置RecyclerView的布局样式
        recycleview_paihangbang.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recycleview_paihangbang.setItemAnimator(new DefaultItemAnimator());

        // Lets the list content slide down together with the header while it is being pulled.
        mRefreshLayout.setEnableHeaderTranslationContent(true);

        recycleview_paihangbang.addItemDecoration(new DividerItemDecoration(this));



        //核心刷新控件
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A pull posts finishRefresh to the layout's message queue, so the header closes
                // on a later loop pass; nothing is requested here, so the list keeps its current
                // rows.
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fenye","onRefresh");
                        mRefreshLayout.finishRefresh();
                    }
                });
            }
        });
    }

    @Override
    protected void setOnClick() {
        paihangbang_back_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回
            case R.id.paihangbang_back_btn:
                finish();
                break;

        }
    }

    //获取用户信息
    public void getUserInfo(){
        // The stored token value is itself a JSON string, and its "token" field is what the server
        // receives. With nothing stored, no request is made and the refresh header is closed right
        // away.
        String userInfo = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(userInfo)){
            Log.i(TAG,"没有存储用户信息");
            //刷新
            mRefreshLayout.finishRefresh();
        }else {
            JSONObject jsonObject_shop = JSONObject.parseObject(userInfo);
            String token = jsonObject_shop.getString("token");
            Map<String,String> map = new HashMap<String,String>();


            map.put("token",token);
            // The callback runs on an OkHttp worker thread, so it only reads and parses the body
            // and leaves all view work to handler_userInfo on the main thread.
            OkhttpUtil.onPost("https://www.app-backend.example/api.php/user/userinfo", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {


                }

                @Override
                public void onResponse(Response response) throws IOException {

                    final InputStream inputStream = response.body().byteStream();
                    final String string = GsonTool.getGosnString(inputStream);
                    Log.i(TAG, "个人信息接口返回的数据为--->" + string);
                    com.alibaba.fastjson.JSONObject json = null;
                    try {
                        json = JSON.parseObject(string);

                        Message message_handler = new Message();
                        // The parsed object travels in Message.obj, and the handler casts it back
                        // to JSONObject.
                        message_handler.obj = json;

                        handler_userInfo.sendMessage(message_handler);




                    }catch (com.alibaba.fastjson.JSONException e){



                    }
                }


            });
        }
    }

    //个人信息
    public Handler handler_userInfo = new Handler() {
        // Runs on the main thread because the Handler was built on the activity's looper when the
        // field was initialized, which is why views can be touched here.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            JSONObject object = (JSONObject) msg.obj;
            // A response can arrive after the screen has closed; isDestroyed keeps it from writing
            // into dead views or starting a Glide load for a destroyed activity.
            if (isDestroyed() || object == null) {//页面已关闭，或返回为空
                return;
            }
            // Only code "1" fills the header; any other code leaves the layout's default name, CCM
            // and avatar as they are.
            if (object.getString("code").equals("1")) {
                JSONObject jsonObject_success = object.getJSONObject("data");
                user_name_tv.setText(jsonObject_success.getString("user_name"));
                headimag = jsonObject_success.getString("headimage");
                // The CCM value gets a "CCM:" prefix, e.g. a ccm of 120 is shown as "CCM:120".
                ccm_value.setText("CCM:"+jsonObject_success.getString("ccm"));
                if (!TextUtils.isEmpty(headimag)){
                    // Loads the avatar through RoundedCornersTransformation with radius 10, margin
                    // 0 and only the top corners rounded.
                    Glide.with(JPaihangbangActivity.this).load(headimag).bitmapTransform(new RoundedCornersTransformation(JPaihangbangActivity.this,10, 0, RoundedCornersTransformation.CornerType.TOP)).into(paihangbang_touxiang_img);
                }

            }
        };
    };

    //加载数据
    public void initDataBonus() {
        // Same token lookup as getUserInfo; without a stored token nothing is requested and the
        // list stays empty.
        String userInfo = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(userInfo)){
            Log.i(TAG,"没有存储用户信息");
        }else {
            JSONObject jsonObject_shop = JSONObject.parseObject(userInfo);
            String token = jsonObject_shop.getString("token");
            Map<String,String> map = new HashMap<String,String>();


            map.put("token",token);
            OkhttpUtil.onPost("https://www.app-backend.example/api.php/user/ccmrank", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {


                }

                @Override
                public void onResponse(Response response) throws IOException {

                    final InputStream inputStream = response.body().byteStream();
                    final String string = GsonTool.getGosnString(inputStream);
                    Log.i(TAG, "ccm排行榜数据接口返回数据onResponse---->" + string);
                    com.alibaba.fastjson.JSONObject json = null;
                    try {
                        json = JSON.parseObject(string);

                        Message message_handler = new Message();
                        message_handler.obj = json;

                        handler_dongtai_bonus.sendMessage(message_handler);




                    }catch (com.alibaba.fastjson.JSONException e){



                    }
                }


            });
        }
    }

    //动态获取数据
    public Handler handler_dongtai_bonus = new Handler() {
        // A null object shows the network-error toast and leaves both the list and the rank text
        // unchanged.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            JSONObject object = (JSONObject) msg.obj;
            if (object == null) {//返回为空
                showToast("网络异常，请稍后重试");
                return;
            }
            if (object.getString("code").equals("1")) {
               // rank is first written as-is, e.g. "5" shows "排行:5", then replaced by "未上榜" when
               // the server sent it empty or left it out.
               if_paihangbang.setText("排行:"+object.getString("rank"));
                if (TextUtils.isEmpty(object.getString("rank"))){
                    if_paihangbang.setText("排行:未上榜");
                }
                // The data array is serialized back to a JSON string and parsed again into a
                // List<PaihangbangBean>, which becomes the adapter's new content.
                JSONArray jsonArray = object.getJSONArray("data");
                String itemHomeListsString = JSONArray.toJSONString(jsonArray);
                itemBonus = JSONObject.parseArray(itemHomeListsString, PaihangbangBean.class);
                // replaceData replaces the adapter's rows with the new list instead of appending,
                // so a second response does not stack duplicates.
                mAdapter.replaceData(itemBonus);

                // The refresh header is closed only on code "1"; other codes leave it as it is.
                mRefreshLayout.finishRefresh();
            }
        };
    };

    //适配器
    public class PaihangbangAdapter extends BaseQuickAdapter<PaihangbangBean, BaseViewHolder> {


        /**
         * Binds every row to paihangbang_data_item; the base adapter inflates it and calls convert
         * for each bound row.
         */
        public PaihangbangAdapter() {
            super(R.layout.paihangbang_data_item);

        }

        @Override
        protected void convert(final BaseViewHolder helper, final PaihangbangBean item) {
            // Name and CCM score are taken straight from the bean.
            helper.setText(R.id.paihangbang_name,item.getUser_name())
                    .setText(R.id.paihangbang_jifen,item.getCcm());

            ImageView paihangbang_mingci_img = helper.getView(R.id.paihangbang_mingci_img);
            TextView paihangbang_mingci_tv = helper.getView(R.id.paihangbang_mingci_tv);
            TextView paihangbang_jifen = helper.getView(R.id.paihangbang_jifen);

            // The row position decides the badge: positions 0, 1 and 2 get the jinjiang, yinjiang
            // and tongjiang backgrounds, and every later row shows its place as text instead.
            if (helper.getPosition() == 0){

                paihangbang_mingci_img.setBackgroundResource(R.mipmap.jinjiang);
            }
            if (helper.getPosition() == 1){

                paihangbang_mingci_img.setBackgroundResource(R.mipmap.yinjiang);
            }
            if (helper.getPosition() == 2){

                paihangbang_mingci_img.setBackgroundResource(R.mipmap.tongjiang);
            }
            if (helper.getPosition() >= 3){
                paihangbang_mingci_img.setVisibility(View.GONE);
                paihangbang_mingci_tv.setVisibility(View.VISIBLE);
                // The place number is position plus one, e.g. the row at position 3 shows "4".
                paihangbang_mingci_tv.setText(String.valueOf(helper.getPosition()+1));
                paihangbang_jifen.setTextColor(Color.parseColor("#FF666666"));
                paihangbang_jifen.setTextSize(18);
            } else {//前三名：复用的行要恢复奖牌和分数颜色
                paihangbang_mingci_img.setVisibility(View.VISIBLE);
                paihangbang_mingci_tv.setVisibility(View.GONE);
                paihangbang_jifen.setTextColor(Color.parseColor("#FFE53935"));
            }
            final ImageView circle_headimag = helper.getView(R.id.circle_headimag);
            // Each row's avatar uses the same rounded-top transformation as the header avatar.
            Glide.with(JPaihangbangActivity.this).load(item.getHeadimage()).bitmapTransform(new RoundedCornersTransformation(JPaihangbangActivity.this,10, 0, RoundedCornersTransformation.CornerType.TOP)).into(circle_headimag);


        }
    }
}
