/*
 * Shows the signed-in user's shipping addresses in a pull-to-refresh list and opens screens to add
 * or edit an address. When the screen is launched as a picker, it returns the tapped address to
 * the caller. Every fetch goes through initDataBounse, which posts the stored token and passes the
 * parsed reply to handler_address on the main thread. Pull-down, pull-up, the opening auto-refresh
 * and each onResume all start that fetch. The handler replaces the whole list and ends the refresh
 * and load-more animations, and AddressAdapter binds each AddressBean to a row and wires its
 * buttons.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.AddressBean;
import com.soldetia.ui.DividerItemDecoration;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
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

public class JManageAddressActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "管理收货地址";
    
    private ImageButton manage_address_back;
    private ImageButton add_btn_tv;
    private RecyclerView recyclerView_address;
    private AddressAdapter mAdapter;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * Holds the list last parsed from a server reply; this is the list handed to the adapter
     * through replaceData.
     */
    private List<AddressBean> itemBonus = new ArrayList<>();

    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(JManageAddressActivity.this);
        ifNeedStatus = true;
        return R.layout._activity_manage_address;
    }

    @Override
    protected void initView() {
        manage_address_back = findView(R.id.manage_address_back);
        add_btn_tv = findView(R.id.add_btn_tv);

        recyclerView_address = findView(R.id.recyclerView_address);
        mRefreshLayout = ((RefreshLayout) findViewById(R.id.mRefreshLayout));

        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setAccentColor(getResources().getColor(R.color.square));//设置强调颜色
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()));
        // The setTimeFormat call on the next line comes after this one, so the DynamicTimeFormat
        // is what the header is left with.
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        // Starts a refresh as soon as the screen opens, so the list is requested without the user
        // having to pull down.
        mRefreshLayout.autoRefresh();//第一次进入触发自动刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Posting to the layout's view queue runs the fetch later on the main thread
                // instead of inside the refresh callback itself.
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fenye", "onRefresh");
                        initDataBounse();//获取数据
                    }
                });
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("fenye", "onLoadmore");
                // Load-more requests the same full list again; the request has no page value, so
                // the reply replaces the rows rather than adding to them.
                initDataBounse();//获取数据
            }
        });

        // A staggered grid with a single column lays the rows out as a plain vertical list.
        recyclerView_address.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView_address.setItemAnimator(new DefaultItemAnimator());
        recyclerView_address.addItemDecoration(new DividerItemDecoration(JManageAddressActivity.this));

        mAdapter = new AddressAdapter();
        recyclerView_address.setAdapter(mAdapter);
        

    }

    @Override
    protected void setOnClick() {
        manage_address_back.setOnClickListener(this);
        add_btn_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.manage_address_back:
                finish();
                break;
            case R.id.add_btn_tv:
                // A newly added address shows up when this screen resumes, because onResume
                // fetches the list again.
                Intent intent = new Intent(JManageAddressActivity.this, JAddAddressActivity.class);
                startActivity(intent);
                break;
        }

    }


    private void initDataBounse() {
        // The stored user JSON holds the token under "token"; without a stored user no request is
        // made.
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG,"没有存储用户信息");
        }else{
            String token = JSONObject.parseObject(tokenString).getString("token");
            
            Map<String, String> data = new HashMap<>();
            data.put("token",token);
            
            // The token is the only field sent, so the request carries no paging or filter value.
            OkhttpUtil.onPost("https://www.shop.example/api.php/address/list", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // The empty message has a null obj, so the handler stops both animations and
                    // shows the network-error toast.
                    handler_address.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // This runs on an OkHttp background thread, so views are changed only through
                    // handler_address.
                    InputStream inputStreamJson = response.body().byteStream();
                    String jsonString = GsonTool.getGosnString(inputStreamJson);
                    Log.i(TAG,"用户收货地址接口返回的数据--->"+jsonString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_address.sendMessage(message);
                    }catch (JSONException e){
                        handler_address.sendEmptyMessage(0);
                    }

                }
            });
        }

    }

    /**
     * Created during activity construction on the main thread, so handleMessage may touch the
     * adapter and the refresh layout.
     */
    public Handler handler_address = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                showToast("网络异常，请稍后重试");
                return;
            }
            if(jsonObject.getString("code").equals("1")){

                JSONArray data = jsonObject.getJSONArray("data");
                // The array is turned back into text and parsed again so that fastjson maps each
                // element onto an AddressBean.
                String itemHomeListsString = JSONArray .toJSONString(data);
                itemBonus = JSONObject.parseArray(itemHomeListsString, AddressBean.class);

                // replaceData swaps in the new list whole and the handler never appends, so
                // repeated fetches from refresh, load-more and onResume do not duplicate rows.
                mAdapter.replaceData(itemBonus);
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                
            }else if(jsonObject.getString("code").equals("0")){
                // Code "0" empties the list, so rows from an earlier fetch do not stay on screen.
                mAdapter.replaceData(new ArrayList<AddressBean>());
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again each time the screen comes back to the front, for example after
        // JAddAddressActivity or JFixAddressActivity closes, so changes made there show up here.
        initDataBounse();
    }

    /**
     * Binds one AddressBean to each row of the address_list_item layout; its data comes from
     * replaceData in handler_address.
     */
    public class AddressAdapter extends BaseQuickAdapter<AddressBean, BaseViewHolder> {

        public AddressAdapter() {
            super(R.layout.address_list_item);
        }
        @Override
        protected void convert(BaseViewHolder viewHolder, final AddressBean item) {
            // The address line joins province, city, county and street with no separator, so parts
            // "A", "B", "C" and "D" show as "ABCD".
            viewHolder
                    .setText(R.id.shouhuo_name,item.getName())
                    .setText(R.id.shouhuo_danhao,item.getTel())
                    .setText(R.id.shouhuo_address_tv,item.getProvince()+item.getCity()+item.getCounty()+item.getAddress())
                    .setOnClickListener(R.id.xiugai_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent1 = new Intent(JManageAddressActivity.this, JFixAddressActivity.class);
                            // Each field the edit screen needs is sent as its own extra; "area"
                            // repeats province, city and county joined together, alongside the
                            // three separate parts.
                            intent1.putExtra("id",item.getId());
                            intent1.putExtra("is_default",item.getIs_default());
                            intent1.putExtra("name",item.getName());
                            intent1.putExtra("tel",item.getTel());
                            intent1.putExtra("area",item.getProvince()+item.getCity()+item.getCounty());
                            intent1.putExtra("province",item.getProvince());
                            intent1.putExtra("city",item.getCity());
                            intent1.putExtra("county",item.getCounty());
                            intent1.putExtra("desc",item.getAddress());
                            startActivity(intent1);
                        }
                    });

            // The default badge is shown for "1" and hidden for "0"; any other value leaves the
            // visibility the recycled row already had.
            if(item.getIs_default().equals("0")){
                viewHolder.setVisible(R.id.moren_tv,false);
            }else if(item.getIs_default().equals("1")){
                viewHolder.setVisible(R.id.moren_tv,true);
            }
            
            viewHolder.setOnClickListener(R.id.ll_out, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    
                    // The picker mode is read from this activity's own launching intent at the
                    // moment of the tap. Only "iffinish" equal to "1" returns the item, and in any
                    // other case tapping the row does nothing.
                    String ifFinsh = getIntent().getStringExtra("iffinish");
                    if(!TextUtils.isEmpty(ifFinsh) && ifFinsh.equals("1")){
                        Intent intent = new Intent();
                        // The address goes back as JSON text under "data" with result code 2,
                        // which the caller has to match when it receives the result.
                        intent.putExtra("data",JSONObject.toJSONString(item));
                        setResult(2,intent);
                        finish();
                    }

                }
            });
        }

    }


}
