/*
 * Shows the signed-in user's shopping cart as a swipeable list with pull-to-refresh. From the list
 * the user can change quantities, add an item to favorites, delete items, select items, and go on
 * to order confirmation with the selected items. Each server call (cart list, quantity, favorite,
 * delete) runs through OkhttpUtil, parses the reply on the callback thread and posts the
 * JSONObject to its own Handler, which then updates the adapter and views. The fields
 * itemMyCarts_Check, ifEdit and ifCheckAll are shared by the click listeners, checkAll,
 * notifyCount and the handlers, together with each item's "ifCheck" flag ("1" selected, "0" or
 * empty not). In settlement mode, items whose is_radio is "1" (limited items) cannot be selected
 * together with other items.
 */
package com.soldetia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.R;
import com.soldetia.activity.HOrderConfirmActivity;
import com.soldetia.activity.WebViewActivity;
import com.soldetia.adapter.slidingmenu.SlideRecyclerView;
import com.soldetia.adapter.slidingmenu.SlidingAdapter;
import com.soldetia.bean.ItemCart;
import com.soldetia.bean.ItemMyCart;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.SysUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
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

/**
 * Fields marked with BindView are filled by ButterKnife in onCreateView; the list, refresh layout
 * and empty-state views are looked up later in initView.
 */
public class HCartFragment extends BaseFragment {
    @BindView(R.id.imagebtn_check)
    ImageButton imagebtnCheck;
    @BindView(R.id.textview_all)
    TextView textviewAll;
    @BindView(R.id.textview_edit)
    TextView textviewEdit;
    @BindView(R.id.btn_jiesuan)
    Button btnJiesuan;
    @BindView(R.id.rl_deal)
    RelativeLayout rlDeal;
    @BindView(R.id.textview_jine)
    TextView textviewJine;
    /**
     * Kept from ButterKnife.bind so that onDestroyView can release the bound views.
     */
    Unbinder unbinder;

    private LinearLayout linearlayout_status;
    private SlideRecyclerView mRecyclerView;
    private SlidingAdapter slidingAdapter;
    private List<ItemCart> itemCarts;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private LinearLayout linearlayout_nodata;
    private int height_statusbar = 0;
    /**
     * Log tag used by every Log call in this class except the one in the refresh listener.
     */
    private String TAG = "购物车";
    /**
     * Items from the last successful cart load. The row-click listener looks goods ids up in this
     * list by adapter position.
     */
    private List<ItemMyCart> itemMyCarts;
    private int pageOutter = 1;
    private int numOutter = 15;
    /**
     * True while the select-all icon shows the checked image. checkAll reads it to decide between
     * selecting everything and clearing everything.
     */
    private boolean ifCheckAll = false;
    /**
     * False means settlement mode, where the bottom button checks out. True means delete mode,
     * where the edit label reads "完成" and the bottom button deletes.
     */
    private boolean ifEdit = false;
    /**
     * Toast shown when a limited item and an ordinary item would be settled together.
     */
    private String tip = "限购商品不能与其他商品同时结算";
    /**
     * Toast shown when more than one limited item would be selected.
     */
    private String tip1 = "限购商品一天只能结算一件";
    /**
     * Items selected in settlement mode, in the order they were tapped; checkout sends the ids in
     * this list. It is replaced on each refresh and each cart load, when edit mode ends, and by
     * checkAll.
     */
    private List<ItemMyCart> itemMyCarts_Check;
    /**
     * Cleared when a product page is opened, so the next onResume skips one auto-refresh and the
     * current selection survives. onResume sets it back to true every time.
     */
    private boolean ifRefresh = true;
    /**
     * Adapter positions of the rows in the pending delete request, in ascending order.
     * handler_delete reads them once the server confirms the delete.
     */
    private List<Integer> deletePositions;
    private String is_buy = "";
    /**
     * Handles the cart-list reply from initLeiDa on the main thread. msg.obj is the parsed reply,
     * or null when the request failed or the body was not JSON.
     */
    public Handler handler_leida = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ButterKnife's unbind sets the bound fields to null, so a null rlDeal means the reply
            // arrived after onDestroyView and no view should be touched.
            if (rlDeal == null) {//界面已销毁
                return;
            }
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {//请求失败或返回数据无法解析
                // The refresh header must be stopped on this path as well, or it keeps spinning.
                mRefreshLayout.finishRefresh();
                showToast("网络异常，请稍后重试");
                return;
            }
            // The previous selection is dropped because the adapter is rebuilt below from the
            // fresh response.
            itemMyCarts = new ArrayList<>();
            itemMyCarts_Check = new ArrayList<>();
            if (jsonObject.getString("code").equals("1")) {
                if (rlDeal != null) {
                    rlDeal.setVisibility(View.VISIBLE);
                }
                linearlayout_nodata.setVisibility(View.GONE);
                JSONArray array = jsonObject.getJSONArray("data");
                // The "data" array is serialized back to text and parsed into a typed ItemMyCart
                // list.
                String itemHomeListsString = JSONArray.toJSONString(array);
                itemMyCarts = JSONObject.parseArray(itemHomeListsString, ItemMyCart.class);
                // A new adapter is created on every load, so all row listeners are attached again
                // each time.
                slidingAdapter = new SlidingAdapter(getActivity(), itemMyCarts);
                mRecyclerView.setAdapter(slidingAdapter);
                // A row tap opens the product page in WebViewActivity. Clearing ifRefresh keeps
                // the cart and its selection unchanged when the user returns.
                slidingAdapter.setOnOutClickListener(new SlidingAdapter.OnOutClickClickLister() {
                    @Override
                    public void onOutClickClick(View view, int position) {
                        Log.i(TAG, "onOutClickClick");
                        ifRefresh = false;
                        Intent intent = new Intent();
                        intent.putExtra("title", "");
                        intent.setClass(getActivity(), WebViewActivity.class);
                        // The page address is the goods id followed by a "/token/" segment, which
                        // is added only when SysUtils holds a token.
                        intent.putExtra("url", "https://www.shop.example/index.php/index/goods_detail/id/" + itemMyCarts.get(position).getGoods_id() + (TextUtils.isEmpty(SysUtils.getToken()) ? "" : "/token/" + SysUtils.getToken()));
                        startActivity(intent);
                    }
                });
                // Swipe-delete of a single row. Only this position is recorded, so handler_delete
                // removes just this row after the server confirms.
                slidingAdapter.setOnDeleteClickListener(new SlidingAdapter.OnDeleteClickLister() {
                    @Override
                    public void onDeleteClick(View view, int position) {
                        ItemMyCart itemMyCart = slidingAdapter.getData(position);
                        JSONArray jsonArray_id = new JSONArray();
                        jsonArray_id.add(itemMyCart.getId());
                        deletePositions = new ArrayList<>();
                        deletePositions.add(position);
                        delete(JSONArray.toJSONString(jsonArray_id));
                    }
                });
                slidingAdapter.setOnMarkClickListener(new SlidingAdapter.OnMarkClickLister() {
                    @Override
                    public void onMarkClick(View view, int position) {
                        ItemMyCart itemMyCart = slidingAdapter.getData(position);
                        // The favorite request runs in the background; its reply only produces a
                        // toast in handler_mark.
                        mark(itemMyCart.getGoods_id());
                        //NOTE 该方法可以关闭打开的itemview
                        mRecyclerView.closeMenu();
                    }
                });
                slidingAdapter.setOnAddClickListener(new SlidingAdapter.OnAddClickLister() {
                    @Override
                    public void onAddClick(View view, int position) {
                        ItemMyCart itemMyCart = slidingAdapter.getData(position);
                        // The new count is the current num plus one, for example "2" becomes 3.
                        // The row shows the new number only after handler_cartCount receives code
                        // "1".
                        int count = Integer.parseInt(itemMyCart.getNum()) + 1;
                        changeCartCount(itemMyCart.getId(), count, itemMyCart.getGoods_id(), position);
                    }
                });
                slidingAdapter.setOnMinusClickLister(new SlidingAdapter.OnMinusClickLister() {
                    @Override
                    public void onMinusClick(View view, int position) {
                        ItemMyCart itemMyCart = slidingAdapter.getData(position);
                        int count = Integer.parseInt(itemMyCart.getNum()) - 1;
                        // With num "1" the new count would be 0, so the request is refused with a
                        // toast; with num "3" the value 2 is sent.
                        if (count == 0) {
                            showToast("数量不能为0");
                        } else {
                            changeCartCount(itemMyCart.getId(), count, itemMyCart.getGoods_id(), position);
                        }
                    }
                });
                slidingAdapter.setOnCheckClickLister(new SlidingAdapter.OnCheckClickLister() {
                    @Override
                    public void onCheckClick(View view, int position) {
                        Log.i(TAG, "onCheckClick--->" + position);
                        ItemMyCart itemMyCart = slidingAdapter.getData(position);
                        Log.i(TAG, "itemMyCart.getIfCheck()-->" + itemMyCart.getIfCheck());
                        // In delete mode any row toggles freely with no purchase-limit rules.
                        // Deletion later reads the ifCheck flags from the adapter, not
                        // itemMyCarts_Check.
                        if (ifEdit) {//NOTE 点击完成 状态
                            if (itemMyCart.getIfCheck().equals("0") || TextUtils.isEmpty(itemMyCart.getIfCheck())) {//NOTE 没有选中状态
                                slidingAdapter.getData(position).setIfCheck("1");
                                itemMyCarts_Check.add(slidingAdapter.getData(position));
                            } else {
                                slidingAdapter.getData(position).setIfCheck("0");
                            }
                            slidingAdapter.notifyItemChanged(position);
                        } else {//NOTE 编辑状态
                            if (itemMyCart.getIfCheck().equals("0") || TextUtils.isEmpty(itemMyCart.getIfCheck())) {//NOTE 没有选中状态点击
                                //如果有限购商品 不能点击其他选中
                                //如果选中非限购商品 不能出现限购商品
                                String is_radio = slidingAdapter.getData(position).getIs_radio();
                                // ifHaveCheckData is true when something is already selected.
                                // ifHaveRadio is true when any selected item is a limited item.
                                boolean ifHaveCheckData = false;
                                boolean ifHaveRadio = false;
                                if (itemMyCarts_Check == null || itemMyCarts_Check.size() == 0) {//选中的没有数据
                                    // 不用判断 直接设置选中
                                } else {//选中的有数据 判断 是否有限购商品
                                    ifHaveCheckData = true;
                                    for (int j = 0; j < itemMyCarts_Check.size(); j++) {
                                        if (itemMyCarts_Check.get(j).getIs_radio().equals("1")) {//NOTE 有限购商品
                                            ifHaveRadio = true;
                                        }
                                    }
                                }
                                // A tapped limited item is refused whenever anything is already
                                // selected: tip1 if a limited item is among the selection, tip
                                // otherwise. A tapped ordinary item is refused only when a limited
                                // item is selected. For example, with ordinary A selected, tapping
                                // limited B shows tip and B stays unchecked. An is_radio value
                                // other than "0" or "1" changes nothing.
                                if (ifHaveCheckData) {//选中的有数据
                                    Log.i(TAG, "选中的有数据");
                                    if (is_radio.equals("1")) {//NOTE 点击是限购商品
                                        if (ifHaveRadio) {//选中的有限购商品 -》不能选中，提示只能选一件
                                            Log.i(TAG, "选中的有数据1");
                                            showToast(tip1);
                                        } else {//选中的没有限购商品 -》 不能选中，提示不能同时结算
                                            showToast(tip);
                                            Log.i(TAG, "选中的有数据2");
                                        }
                                    } else if (is_radio.equals("0")) {//NOTE 点击的不是限购商品 才能设置 选中
                                        if (ifHaveRadio) {//选中的有限购商品 -》不能选中，提示不能同时结算
                                            showToast(tip);
                                            Log.i(TAG, "选中的有数据3");
                                        } else {//选中的没有限购商品 -》 可以选中
                                            slidingAdapter.getData(position).setIfCheck("1");
                                            itemMyCarts_Check.add(slidingAdapter.getData(position));
                                            slidingAdapter.notifyItemChanged(position);
                                            getIfCheckAll();//NOTE 根据当前选中状态 判断不限购商品是否全选了
                                            Log.i(TAG, "选中的有数据4");
                                        }
                                    }
                                } else {//选中的没有数据 不用判断 直接设置选中
                                    Log.i(TAG, "选中的没有数据 不用判断直接设置选中");
                                    slidingAdapter.getData(position).setIfCheck("1");
                                    itemMyCarts_Check.add(slidingAdapter.getData(position));
                                    slidingAdapter.notifyItemChanged(position);
                                    getIfCheckAll();//NOTE 根据当前选中状态 判断不限购商品是否全选了
                                }
                            } else {//NOTE 选中状态点击，直接取消选中
                                Log.i(TAG, "选中状态直接取消选中");
                                // Unchecking any row means not everything is selected, so the
                                // select-all icon and flag are cleared here as well.
                                slidingAdapter.notifyItemChanged(position);
                                itemMyCarts_Check.remove(slidingAdapter.getData(position));
                                slidingAdapter.getData(position).setIfCheck("0");
                                imagebtnCheck.setImageResource(R.mipmap.tuoyuan);
                                //NOTE 取消会某个选中事件 需要把判断是否全选状态也修改为没有全选
                                ifCheckAll = false;
                            }
                        }
                        // The button label and total are recomputed after every tap, including
                        // taps that were refused.
                        notifyCount();
                    }
                });
                mRefreshLayout.finishRefresh();
            } else if (jsonObject.getString("code").equals("0")) {//没有数据
                // Code "0" means an empty cart. The adapter gets the freshly created empty list so
                // old rows disappear, and the bottom bar is hidden.
                slidingAdapter = new SlidingAdapter(getActivity(), itemMyCarts);
                mRecyclerView.setAdapter(slidingAdapter);
                rlDeal.setVisibility(View.GONE);
                Log.i(TAG, "msg.arg1 == 1");
                linearlayout_nodata.setVisibility(View.VISIBLE);
                mRefreshLayout.finishRefresh();
            }
            // Runs for every reply that reaches this point, so the button label matches the new
            // list.
            notifyCount();
        }
    };
    /**
     * Handles the delete reply. Rows are removed locally only after the server reports success,
     * using the positions stored in deletePositions.
     */
    public Handler handler_delete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rlDeal == null) {//界面已销毁
                return;
            }
            JSONObject jsonObject = (JSONObject) msg.obj;
            Log.i(TAG, "handler_delete---jsonObject" + JSONObject.toJSONString(jsonObject));
            if (jsonObject.getString("code").equals("1")) {
                //NOTE 刷新界面 删除position的数据
                for (int k = deletePositions.size() - 1; k >= 0; k--) {
                    if (!TextUtils.isEmpty(slidingAdapter.getData(deletePositions.get(k)).getIfCheck()) && slidingAdapter.getData(deletePositions.get(k)).getIfCheck().equals("1")) {//如果该数据是选中状态，删除选中数据
                        // A removed row that was selected is also taken out of itemMyCarts_Check,
                        // so checkout does not send a deleted id.
                        itemMyCarts_Check.remove(slidingAdapter.getData(deletePositions.get(k)));
                    }
                    // intValue() makes List.remove take an index; passing the Integer itself would
                    // call remove(Object) and look for a matching element instead.
                    slidingAdapter.getDataAll().remove(deletePositions.get(k).intValue());
                    Log.i(TAG, "deletePositions.get(i)-->" + deletePositions.get(k));
                    Log.i(TAG, "slidingAdapter.getDataAll()--->" + JSONObject.toJSONString(slidingAdapter.getDataAll()));
                }
                slidingAdapter.notifyDataSetChanged();//NOTE 刷新界面
                //NOTE 该方法可以关闭打开的itemview
                mRecyclerView.closeMenu();
                // When the last row is gone, the empty-state view replaces the bottom bar.
                if (slidingAdapter.getDataAll() == null || slidingAdapter.getDataAll().size() == 0) {//NOTE 没有数据了
                    rlDeal.setVisibility(View.GONE);
                    linearlayout_nodata.setVisibility(View.VISIBLE);
                } else {//NOTE 计算购物车数据价格
                    notifyCount();
                }
            }
            // The server message is shown for both success and failure.
            showToast(jsonObject.getString("msg"));
        }
    };//NOTE 删除itemPsition的数据 并且刷新界面
    /**
     * Shows the favorite result. It checks getActivity rather than rlDeal because it touches no
     * bound view, only a toast.
     */
    public Handler handler_mark = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {//界面已销毁
                return;
            }
            JSONObject jsonObject = (JSONObject) msg.obj;
            showToast(jsonObject.getString("msg"));
        }
    };
    /**
     * Applies a confirmed quantity change. arg1 carries the adapter position and arg2 the new
     * count, both set in changeCartCount.
     */
    public Handler handler_cartCount = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rlDeal == null) {//界面已销毁
                return;
            }
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject.getString("code").equals("1")) {//NOTE 必须成功后 数量才会改变
                int position = msg.arg1;//position
                int count = msg.arg2;//数量
                // num is stored as a string on the item, so the int count is converted back to
                // text.
                slidingAdapter.getData(position).setNum(count + "");
                slidingAdapter.notifyItemChanged(position);
                notifyCount();
            } else {
                // On refusal the row keeps its old number and only the server message is shown.
                showToast(jsonObject.getString("msg"));
            }
        }
    };

    /**
     * Inflates the cart layout and binds the ButterKnife fields; the returned unbinder is released
     * in onDestroyView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs here because it looks up views in the layout inflated by onCreateView.
        initView();
    }

    /**
     * autoRefresh triggers the refresh listener set in initView, which reloads the cart. This
     * happens on every resume except the first one after opening a product page.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ifRefresh) {
            mRefreshLayout.autoRefresh();
        }
        ifRefresh = true;
    }

    /**
     * Finds the list, refresh layout and empty-state views, styles the refresh header, and sets up
     * the listener that performs every reload.
     */
    public void initView() {
        linearlayout_nodata = (LinearLayout) findViewById(R.id.linearlayout_nodata);
        mRecyclerView = (SlideRecyclerView) findViewById(R.id.recyclerView_comment);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setAccentColor(getResources().getColor(R.color.square));
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Each refresh empties the selection and resets the select-all icon before
                // requesting the cart again.
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fenye", "onRefresh");
                        itemMyCarts_Check = new ArrayList<>();
                        imagebtnCheck.setImageResource(R.mipmap.tuoyuan);
                        initLeiDa();
                    }
                });
            }
        });
    }

    /**
     * Loads the cart. The stored user token is a JSON string whose "token" field is sent with the
     * request. Without a stored token the cart is shown as empty and no request is made.
     */
    public void initLeiDa() {
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
            mRefreshLayout.finishRefresh();
            rlDeal.setVisibility(View.GONE);
            linearlayout_nodata.setVisibility(View.VISIBLE);
        } else {
            JSONObject tokeObject = JSONObject.parseObject(tokenString);
            String token = tokeObject.getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/cart_list", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // An empty Message leaves obj null, which handler_leida treats as a failed
                    // request.
                    handler_leida.sendMessage(new Message());
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "购物车数据--->" + jsonString);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_leida.sendMessage(message);
                    } catch (JSONException e) {
                        handler_leida.sendMessage(new Message());
                    }
                }
            });
        }
    }

    /**
     * Asks the server to set cart row id to num. position and num are captured by the callback and
     * passed through arg1 and arg2, so the reply updates the row that was tapped. Without a token,
     * after a network failure, or when the reply cannot be parsed, no message is sent and the row
     * keeps its number.
     */
    public void changeCartCount(String id, int num, String goods_id, int position) {
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            JSONObject tokeObject = JSONObject.parseObject(tokenString);
            String token = tokeObject.getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("id", id);
            data.put("num", num + "");
            data.put("goods_id", goods_id);
            data.put("token", token);
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/cart_num", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "购物车数量--->" + jsonString);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        message.arg1 = position;
                        message.arg2 = num;
                        handler_cartCount.sendMessage(message);//成功后 页面数据会被刷新 改变 数量至
                    } catch (JSONException e) {
                    }
                }
            });
        }
    }

    /**
     * Adds the goods id to the user's favorites. The reply is only shown as a toast, and nothing
     * happens when no token is stored.
     */
    public void mark(String goods_id) {
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            JSONObject tokeObject = JSONObject.parseObject(tokenString);
            String token = tokeObject.getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("goods_id", goods_id);
            data.put("token", token);
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/add_collect", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "收藏--->" + jsonString);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_mark.sendMessage(message);
                    } catch (JSONException e) {
                    }
                }
            });
        }
    }

    /**
     * Deletes cart rows. ids is a JSON array string of cart ids, such as ["12","15"]. Callers must
     * fill deletePositions with the matching ascending positions first, because handler_delete
     * removes rows by those positions.
     */
    public void delete(String ids) {
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            JSONObject tokeObject = JSONObject.parseObject(tokenString);
            String token = tokeObject.getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("ids", ids);
            data.put("token", token);
            Log.i(TAG, "删除发送的数据为--->" + ids);
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/delete_cart", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "删除--->" + jsonString);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_delete.sendMessage(message);
                    } catch (JSONException e) {
                    }
                }
            });
        }
    }

    /**
     * The receiver listens for broadcasts whose action is "WEBSOCKET_ACTION" and is unregistered
     * in onDestroy.
     */
    @Override
    public void onStart() {
        super.onStart();
        /*注册广播*/
        IntentFilter filter = new IntentFilter("WEBSOCKET_ACTION");
        getActivity().registerReceiver(imReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(imReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call the bound fields are null, which the handlers check before touching
        // views.
        unbinder.unbind();
    }

    /**
     * Reacts only to "WEBSOCKET_ACTION" intents that carry extras, and reads their "chat" extra as
     * JSON.
     */
    private BroadcastReceiver imReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("WEBSOCKET_ACTION".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String msg = bundle.getString("chat");

                    JSONObject jsonObject = JSONObject.parseObject(msg);
                    jsonObject.getJSONObject("message");
                    if (!TextUtils.isEmpty(msg)) {

                    }
                }
            }
        }
    };

    /**
     * Walks the adapter's items and, for checked ones, sums their quantities and num times
     * active_price. It writes the total label as a side effect and returns the quantity as text,
     * or "" when it is zero. For example, checked rows of 2 at 9.9 and 1 at 5 give a total of 24.8
     * and return "3". Rows without a model add to the quantity but not to the price.
     */
    public String getCheckCount() {
        int i = 0;//记录选中个数
        if (slidingAdapter == null || slidingAdapter.getDataAll() == null) {

        } else {
            List<ItemMyCart> itemMyCarts = slidingAdapter.getDataAll();
            Float moneyAll = 0f;
            for (ItemMyCart item : itemMyCarts) {
                if (!TextUtils.isEmpty(item.getIfCheck()) && item.getIfCheck().equals("1")) {
                    if (item.getModel() != null) {
                        moneyAll = moneyAll + Float.parseFloat(item.getNum()) * Float.parseFloat(item.getModel().getActive_price());//NOTE 已经选中的计算进去了
                    }
                    i = i + Integer.parseInt(item.getNum());//NOTE 购物车数量
                }
            }
            // A zero total is written as "0.00"; any other total is formatted by
            // SysUtils.getFloat.
            textviewJine.setText("合计:￥"+(moneyAll==0f?"0.00":SysUtils.getFloat(moneyAll)));//NOTE 刷新合计
            Log.i(TAG, "选择的个数为---->" + i);
        }
        return i == 0 ? "" : (i + "");
    }

    /**
     * 由于限购商品 和 非限购商品
     * 如果选中的列表有限购商品 那么只能选中限购商品
     * 如果选中的列表是非限购商品 点击限购商品 需要提示不能同时结算
     * 所以对应的全选按钮的逻辑： 1、如果购物车有非限购商品 只选中全部非限购商品 限购商品设置为未选中
     * 2、如果购物车只有限购商品 只有一件时才选中
     * 点击完成的时候和点击全选的时候的逻辑是不一样的
     */
    public void checkAll() {
        // Outcomes: when already all selected, every flag is cleared. In delete mode every item is
        // flagged, without touching itemMyCarts_Check. In settlement mode the selection depends on
        // the mix of item kinds. For example, a cart of ordinary A, limited B and ordinary C ends
        // with A and C selected, B cleared and tip shown.
        List<ItemMyCart> itemMyCarts = slidingAdapter.getDataAll();
        if (ifCheckAll) {//NOTE: 已全选，取消全选
            for (ItemMyCart cart : itemMyCarts) {
                cart.setIfCheck("0");
            }
            ifCheckAll = false;
            imagebtnCheck.setImageResource(R.mipmap.tuoyuan);//NOTE 图片未选中
            // Clearing the selection also empties the checkout list.
            itemMyCarts_Check = new ArrayList<>();//未选中 即可销毁未选中列表
        } else {
            if (ifEdit) {//NOTE 编辑状态下全部选中
                for (ItemMyCart cart : itemMyCarts) {
                    cart.setIfCheck("1");
                }
                ifCheckAll = true;
                imagebtnCheck.setImageResource(R.mipmap.gou);
            } else {//NOTE  选中，全选 -》非编辑状态
                // Items are split by is_radio; items whose value is neither "0" nor "1" go into
                // neither list and are never selected here.
                List<ItemMyCart> itemMyCartAll = slidingAdapter.getDataAll();
                List<ItemMyCart> itemMyCartAll_RADIO = new ArrayList<>();
                List<ItemMyCart> itemMyCartAll_NOT_RADIO = new ArrayList<>();
                for (int i = 0; i < itemMyCartAll.size(); i++) {
                    ItemMyCart itemMyCart = itemMyCartAll.get(i);
                    if (itemMyCart.getIs_radio().equals("1")) {//有限购商品
                        itemMyCartAll_RADIO.add(itemMyCart);
                    } else if (itemMyCart.getIs_radio().equals("0")) {//没有限购商品
                        itemMyCartAll_NOT_RADIO.add(itemMyCart);
                    }
                }
                boolean RADIO = false;
                if (itemMyCartAll_RADIO != null && itemMyCartAll_RADIO.size() > 0) {
                    RADIO = true;
                }
                boolean NOT_RADIO = false;
                if (itemMyCartAll_NOT_RADIO != null && itemMyCartAll_NOT_RADIO.size() > 0) {
                    NOT_RADIO = true;
                }
                if (NOT_RADIO) {//有不是限购商品 -》 不能选择限购商品
                    if (RADIO) {//有限购商品
                        showToast(tip);//提示不能同时结算
                        // The selection is rebuilt from scratch, so only ordinary items end up in
                        // the checkout list.
                        itemMyCarts_Check = new ArrayList<>();
                        for (ItemMyCart item : itemMyCarts) {
                            if (item.getIs_radio().equals("0")) {
                                item.setIfCheck("1");
                                itemMyCarts_Check.add(item);
                            }
                            // A limited item that was checked earlier is unchecked and taken out
                            // of the selection.
                            if (item.getIs_radio().equals("1") && item.getIfCheck().equals("1")) {//选中是限购商品
                                //遍历整个列表 如果是限购商品则设置为未选中
                                itemMyCarts_Check.remove(item);
                                item.setIfCheck("0");
                            }
                        }
                        ifCheckAll = true;
                        imagebtnCheck.setImageResource(R.mipmap.gou);
                    } else {//全部都是非限购商品
                        itemMyCarts_Check = new ArrayList<>();
                        for (ItemMyCart item : itemMyCarts) {
                            if (item.getIs_radio().equals("0")) {
                                item.setIfCheck("1");
                                itemMyCarts_Check.add(item);
                            }
                        }
                        ifCheckAll = true;
                        imagebtnCheck.setImageResource(R.mipmap.gou);
                    }
                } else {//只有限购商品
                    if (RADIO) {//有限购商品
                        // A lone limited item may be selected by itself; with two or more, nothing
                        // changes and tip1 is shown.
                        if (itemMyCartAll_RADIO.size() == 1) {//只有是一个限购商品
                            itemMyCarts_Check = new ArrayList<>();
                            for (ItemMyCart item : itemMyCarts) {
                                if (item.getIs_radio().equals("1")) {
                                    item.setIfCheck("1");
                                    itemMyCarts_Check.add(item);
                                }
                            }
                            ifCheckAll = true;
                            imagebtnCheck.setImageResource(R.mipmap.gou);
                        } else {//限购商品不能大于一个
                            showToast(tip1);
                        }
                    }
                }
            }
        }

        // Every row may have changed, so all rows are redrawn and the total is recomputed.
        slidingAdapter.notifyDataSetChanged();
        notifyCount();
    }

    /**
     * Both the check icon and the "all" label toggle select-all. The edit label switches modes,
     * and the bottom button deletes or checks out depending on ifEdit.
     */
    @OnClick({R.id.imagebtn_check, R.id.textview_all, R.id.textview_edit, R.id.btn_jiesuan,R.id.textview_jine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imagebtn_check:
                checkAll();
                break;
            case R.id.textview_all:
                checkAll();
                break;
            case R.id.textview_edit:
                // Leaving delete mode clears every flag and the selection, so settlement starts
                // with nothing selected.
                if (ifEdit) {
                    ifEdit = false;
                    List<ItemMyCart> itemMyCarts = slidingAdapter.getDataAll();
                    for (ItemMyCart cart : itemMyCarts) {
                        cart.setIfCheck("0");
                    }
                    slidingAdapter.notifyDataSetChanged();
                    textviewEdit.setText("编辑");
                    textviewAll.setVisibility(View.VISIBLE);
                    imagebtnCheck.setVisibility(View.VISIBLE);
                    imagebtnCheck.setImageResource(R.mipmap.tuoyuan);
                    itemMyCarts_Check = new ArrayList<>();
                } else {
                    // Delete mode can only be entered while at least one item is checked, since
                    // getCheckCount returns "" for none.
                    if (TextUtils.isEmpty(getCheckCount())) {
                        showToast("请至少选中一个商品");
                    } else {
                        // If select-all was on, every item is flagged, limited ones included,
                        // because delete mode has no purchase limits.
                        if (ifCheckAll) {//NOTE 判断是否全选 true ：全选 false：不是全选
                            List<ItemMyCart> itemMyCarts = slidingAdapter.getDataAll();
                            itemMyCarts_Check = new ArrayList<>();
                            for (ItemMyCart item : itemMyCarts) {
                                item.setIfCheck("1");
                                itemMyCarts_Check.add(item);
                            }
                            slidingAdapter.notifyDataSetChanged();//NOTE 全选页面刷新
                            notifyCount();//NOTE 计算购物车数据价格
                        }
                        ifEdit = true;
                        textviewEdit.setText("完成");
                        textviewAll.setVisibility(View.VISIBLE);
                        imagebtnCheck.setVisibility(View.VISIBLE);
                    }
                }
                // Recomputes the button label so it switches between the delete and settlement
                // texts.
                notifyCount();
                break;
            case R.id.btn_jiesuan:
                // Collects the ascending positions and ids of every flagged row, so delete and
                // handler_delete work on the same rows.
                if (ifEdit) {//删除事件
                    JSONArray jsonArray_id = new JSONArray();
                    List<ItemMyCart> itemMyCarts = slidingAdapter.getDataAll();
                    deletePositions = new ArrayList<>();
                    for (int i = 0; i < itemMyCarts.size(); i++) {
                        ItemMyCart item = itemMyCarts.get(i);
                        if (!TextUtils.isEmpty(item.getIfCheck()) && item.getIfCheck().equals("1")) {//NOTE  判断商品是否被选中 1：选中 0：没选中
                            deletePositions.add(i);
                            jsonArray_id.add(item.getId());
                        }
                    }
                    if (jsonArray_id.size() > 0) {
                        delete(JSONArray.toJSONString(jsonArray_id));
                    } else {
                        showToast("请选择商品删除");
                    }
                } else {//结算事件
                    if (TextUtils.isEmpty(getCheckCount())) {
                        showToast("请至少选择一个商品");
                    } else {
                      // A selection made of one limited item whose is_buy is "0" is refused with
                      // the one-per-day toast and does not reach checkout.
                      if(itemMyCarts_Check.size()==1&&itemMyCarts_Check.get(0).getIs_radio().equals("1")&&itemMyCarts_Check.get(0).getIs_buy().equals("0")){//NOTE 点击是邮费商品不能再买
                          showToast("邮费区商品每日限购一件");
                      }else{
                          Intent intent = new Intent();
                          JSONArray jsonArray = new JSONArray();
                          for (ItemMyCart item : itemMyCarts_Check) {//NOTE 选中的集合
                              jsonArray.add(item.getId());
                          }
                          // Order confirmation receives the selected cart ids as a JSON array
                          // string in the "data" extra.
                          intent.putExtra("data", JSONArray.toJSONString(jsonArray));
                          Log.i(TAG, "选中的商品为" + JSONObject.toJSONString(JSONArray.toJSONString(jsonArray)));
                          intent.setClass(getActivity(), HOrderConfirmActivity.class);
                          startActivity(intent);
                      }

                    }
                }
                break;
        }
    }

    /**
     * Sets the bottom button text from the mode, adding the quantity in brackets when it is above
     * zero; 3 units in settlement mode give "去结算(3)". getCheckCount runs twice here, and each run
     * also refreshes the total label.
     */
    public void notifyCount() {
        if (ifEdit) {
            btnJiesuan.setText("删除" + (TextUtils.isEmpty(getCheckCount()) ? "" : "(" + getCheckCount() + ")"));
        } else {
            btnJiesuan.setText("去结算" + (TextUtils.isEmpty(getCheckCount()) ? "" : "(" + getCheckCount() + ")"));
        }
    }


    /**
     * Limited items are ignored. The select-all icon turns on only when every ordinary item is
     * checked, so a cart with no ordinary items also counts as all selected.
     */
    public void getIfCheckAll() {//NOTE: 点击某个item选中事件 根据当前选中状态 判断不限购商品是否全选了
        List<ItemMyCart> itemMyCarts = slidingAdapter.getDataAll();
        boolean ifCheck = true;
        for (ItemMyCart itemMyChart : itemMyCarts) {
            if (itemMyChart.getIs_radio().equals("0")) {
                if (itemMyChart.getIfCheck().equals("0") || TextUtils.isEmpty(itemMyChart.getIfCheck())) {
                    ifCheck = false;
                }
            }
        }
        if (ifCheck) {//是全部选中状态
            imagebtnCheck.setImageResource(R.mipmap.gou);
            ifCheckAll = true;
        } else {
            imagebtnCheck.setImageResource(R.mipmap.tuoyuan);
            ifCheckAll = false;
        }
    }
}
