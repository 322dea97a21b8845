/*
 * Shows the signed-in user's orders of one type as a paged, pull-to-refresh list, where each row
 * holds a nested list of goods and status-dependent action buttons. initView starts an automatic
 * refresh, whose listener resets the page and calls getData. getData posts the token, page size,
 * page index and type, and the OkHttp callback hands the parsed JSON (or null) to handler_leida
 * with the page in arg1, so the adapter is replaced or extended on the handler's thread. Row
 * buttons call cancelOrder, deleteOrder or confirm, whose handlers toast the server message and
 * refresh the list. The pay button stores orderId and opens PopWindowPay, which leads through
 * alipay and handler_getOrder_ali to a background PayTask whose result lands in mHandler_alipay.
 */
package com.soldetia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.activity.HOrderDetailActivity;
import com.soldetia.activity.WebViewActivity;
import com.soldetia.bean.ItemGood;
import com.soldetia.bean.ItemOrder;
import com.soldetia.bean.PayResult;
import com.soldetia.ui.BAlertDialog;
import com.soldetia.ui.PopWindowPay;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.SysUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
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

/**
 * Lint flags fragments with a non-default constructor; the extra constructor below is kept and its
 * value is also mirrored into the arguments bundle.
 */
@SuppressLint("ValidFragment")
public class HOrderAllFragment extends BaseFragment {
    private String TAG = "HOrderAllFragment";
    @BindView(R.id.recyclerView_comment)
    RecyclerView recyclerViewComment;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    Unbinder unbinder;
    Unbinder unbinder1;
    @BindView(R.id.linearlayout_nodata)
    LinearLayout linearlayoutNodata;
    /**
     * Created in initView; handler_leida replaces or appends rows in it depending on the page
     * number of each response.
     */
    private QuickAdapter mAdapter;
    private Drawable mDrawableProgress;
    private ClassicsHeader mClassicsHeader;
    /**
     * 1-based index of the last page requested. onRefresh sets it to 1, onLoadMore raises it
     * before the request, and a failed load-more lowers it again in handler_leida.
     */
    private int pageOutter = 1;
    /**
     * Page size, sent as the "page_num" form field with each list request.
     */
    private int numOutter = 15;
    /**
     * Holds only the rows parsed from the most recent successful response, not the whole list
     * shown by the adapter.
     */
    private List<ItemOrder> itemOrders;
    private String mTitle;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment rather than on the OkHttp callback thread. arg1 carries the page that
     * was requested, and obj is the parsed JSON or null when the request or parsing failed.
     */
    public Handler handler_leida = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onDestroyView unbinds the views, which clears this bound field, so a response that
            // arrives after the view is gone is dropped here instead of touching released views.
            if (refreshLayout == null) {//界面已销毁
                return;
            }
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {//请求失败或返回数据无法解析
                // A page above 1 was a load-more. Example: with pages 1 and 2 shown, load-more
                // raises pageOutter to 3, the failure drops it back to 2, and the next load-more
                // asks for page 3 again.
                if (msg.arg1 > 1) {
                    pageOutter = pageOutter - 1;
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                showToast("网络异常，请稍后重试");
                return;
            }
            // Code "1" carries rows in "data". The empty view is hidden before the rows are bound.
            if (jsonObject.getString("code").equals("1")) {
                if (linearlayoutNodata != null) {
                    linearlayoutNodata.setVisibility(View.GONE);
                }
                JSONArray array = jsonObject.getJSONArray("data");
                // The array is serialised back to a string so fastjson can map it onto a typed
                // ItemOrder list.
                String itemHomeListsString = JSONArray.toJSONString(array);
                itemOrders = JSONObject.parseArray(itemHomeListsString, ItemOrder.class);
                // Page 1 comes from a refresh and replaces every row; later pages are appended
                // below the existing rows.
                if (msg.arg1 == 1) {
                    mAdapter.replaceData(itemOrders);
                    refreshLayout.finishRefresh();
                }
                if (msg.arg1 > 1) {
                    mAdapter.addData(itemOrders);
                    refreshLayout.finishLoadMore();
                }
            } else if (jsonObject.getString("code").equals("0")) {
                // Code "0" means no rows. On a refresh the list is cleared and the empty view is
                // shown; on a load-more only the footer animation stops, so the rows already shown
                // stay.
                if (msg.arg1 == 1) {
                    if (linearlayoutNodata != null) {
                        linearlayoutNodata.setVisibility(View.VISIBLE);
                    }
                    mAdapter.replaceData(new ArrayList<ItemOrder>());
                    refreshLayout.finishRefresh();
                }
                if (msg.arg1 > 1) {
                    refreshLayout.finishLoadMore();
                }
            } else if (jsonObject.getInteger("code") == 10006) {
                // For code 10006 the list is handled like the empty case, the server's "message"
                // text is toasted, and baseToLogin sends the user to sign in.
                if (msg.arg1 == 1) {
                    linearlayoutNodata.setVisibility(View.VISIBLE);
                    mAdapter.replaceData(new ArrayList<ItemOrder>());
                    refreshLayout.finishRefresh();
                }
                if (msg.arg1 > 1) {
                    refreshLayout.finishLoadMore();
                }
                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                baseToLogin();
            }

        }
    };
    /**
     * Order type sent as the "type" form field with every list request. The constructor keeps it
     * in the arguments too, so a fragment that the framework recreates reads it back in onCreate.
     */
    private String type = "";
    /**
     * Set from the row whose pay button was tapped, and read later by alipay when the popup's
     * confirm button is pressed. A newer pay tap overwrites it.
     */
    private String orderId = "";
    @BindView(R.id.rlout)
    RelativeLayout rlout;
    /**
     * Replaced on each pay tap. onClickListener reads the chosen pay way from it, and
     * mHandler_alipay dismisses it after a successful payment.
     */
    private PopWindowPay popWindowPay;
    /**
     * Given to PopWindowPay as its click listener. Only the confirm button is handled, and only
     * when getPayWay returns false does it start the Alipay flow.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm_pay:
                    if (!popWindowPay.getPayWay()) {
                        Log.i(TAG, "支付宝支付");
                        alipay();
                    }
                    break;
            }

        }
    };

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; type then
     * comes from the arguments in onCreate.
     */
    public HOrderAllFragment() {
    }

    public HOrderAllFragment(String index) {
        type = index;
        Bundle args = new Bundle();
        args.putString("type", index);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ifNeedStatus = false;
        View view = inflater.inflate(R.layout.fr_simple_card, null);
        unbinder1 = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This unbinder is the one released in onDestroyView, which nulls the bound views that the
        // handlers check.
        unbinder = ButterKnife.bind(this, view);
        // Must run after binding, because initView uses the bound refreshLayout and
        // recyclerViewComment straight away.
        initView();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * autoRefresh starts the first load, which reaches getData(1) through the refresh listener set
     * below; the header is styled and the adapter attached in the same pass.
     */
    public void initView() {
        refreshLayout.autoRefresh();
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        mClassicsHeader.setAccentColor(getResources().getColor(R.color.square));
        //设置 Header 最后一次更新的日期
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()));
        //设置 Header 最后一次更新的时间格式化
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // This runs after the SimpleDateFormat call on the same header, so the dynamic format is
        // the one left in place.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        mAdapter = new QuickAdapter();
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewComment.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Posting to the layout's queue defers the request until the refresh callback has
                // returned.
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fenye", "onRefresh");
                        // Resetting here makes the next load-more ask for page 2 after any
                        // refresh.
                        pageOutter = 1;
                        getData(1);
                    }
                });
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("fenye", "onLoadmore");
                // Raised before the request. If the request fails, handler_leida lowers it again
                // so the same page is retried.
                pageOutter = pageOutter + 1;
                getData(pageOutter);
            }
        });
    }

    /**
     * Sends one list request for the given page. The result always goes to handler_leida, even on
     * failure, so the refresh or load-more indicator is stopped there.
     */
    public void getData(final int page) {
        Log.i(TAG, "getData(int page)-->" + page);
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            // The stored user token is a JSON object string, and only its "token" field is sent.
            String token = JSONObject.parseObject(tokenString).getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("page_num", numOutter + "");
            data.put("page", page + "");
            data.put("type", type);
            Log.i(TAG, "data--->" + "page=" + page + ", type=" + type);
            // OkHttp delivers these callbacks off the UI thread, so each outcome is passed to
            // handler_leida as a Message instead of touching views here.
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/order", data, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i(TAG, "请求失败");
                    // No obj is set, so handler_leida takes the null branch. arg1 tells it whether
                    // to stop the refresh or the load-more animation.
                    Message message = new Message();
                    message.arg1 = page;
                    handler_leida.sendMessage(message);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    //成功的处理
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "订单数据为--->" + jsonString);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        message.arg1 = page;
                        handler_leida.sendMessage(message);
                    } catch (JSONException e) {
                        // An unparsable body is reported exactly like a network failure: a Message
                        // with the page and no obj.
                        Message message = new Message();
                        message.arg1 = page;
                        handler_leida.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Asks the server for Alipay order parameters for the stored orderId. A parsed reply goes to
     * handler_getOrder_ali; a network failure or unparsable body sends nothing, so the user sees
     * no message.
     */
    public void alipay() {
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            String token = JSONObject.parseObject(tokenString).getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("order_id", orderId);

            OkhttpUtil.onPost("https://www.shop.example/api.php/pay/ali_pay", data, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    //成功的处理
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "支付宝参数为--->" + jsonString);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_getOrder_ali.sendMessage(message);
                    } catch (JSONException e) {
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound views, which is what the "refreshLayout == null" checks in
        // the handlers rely on.
        unbinder.unbind();
    }

    /**
     * Maps a status code string to its display label: "0" awaiting payment, "1" awaiting shipment,
     * "2" shipped, "3" completed, "4" closed. Any other code gives an empty string, and a null
     * code throws NullPointerException from the string switch.
     */
    public String getStatus(String statuscode) {
        String status = "";
        switch (statuscode) {
            case "0":
                status = "待付款";
                break;
            case "1":
                status = "待发货";
                break;
            case "2":
                status = "已发货";
                break;
            case "3":
                status = "已完成";
                break;
            case "4":
                status = "交易关闭";
                break;
        }
        return status;
    }

    private int positionClick = 0;

    /**
     * One row per order using item_order. convert binds the text, the nested goods list and the
     * buttons for that order's status.
     */
    public class QuickAdapter extends BaseQuickAdapter<ItemOrder, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_order);
        }

        @Override
        protected void convert(final BaseViewHolder viewHolder, final ItemOrder item) {
            positionClick = viewHolder.getPosition();
            // Each bind builds a fresh inner adapter and layout manager for the row's nested list
            // and fills it with the order's goods.
            QuickAdapter_Item adapter_item = new QuickAdapter_Item();
            RecyclerView recyclerView = (RecyclerView) viewHolder.getView(R.id.recyclerView_item);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter_item);
            adapter_item.replaceData(item.getGoods());
            //商品列表的点击转发给整行
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any ACTION_UP on the nested list, including the end of a drag, fires the
                    // row's click. Returning false still lets the nested RecyclerView handle the
                    // event itself.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        viewHolder.getView(R.id.ll_out).performClick();
                    }
                    return false;
                }
            });
            // Opens the order detail screen, passing both the order's id and its order_id as
            // extras.
            viewHolder.setOnClickListener(R.id.ll_out, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("id", item.getId());
                    intent.putExtra("orderId", item.getOrder_id());
                    intent.setClass(getActivity(), HOrderDetailActivity.class);
                    startActivity(intent);
                }
            });
            // The button labels come from getButtonLeft and getButtonRight, so they must stay in
            // step with the status blocks below.
            viewHolder.setText(R.id.textview_ordernum, "订单编号：" + item.getOrder_id())
                    .setText(R.id.textview_status, getStatus(item.getStatus()))
                    .setText(R.id.textview_price, "￥" + item.getReal_price())
                    .setText(R.id.textview_count, "共" + item.getGoods_num() + "件商品 实付款 ")
                    .setText(R.id.btn_left, getButtonLeft(item.getStatus()))
                    .setText(R.id.btn_right, getButtonRight(item.getStatus()));
            // The five status blocks cannot overlap. Each sets the visibility of both buttons, so
            // a recycled row view bound before to another status shows the right buttons for
            // statuses 0 to 4.
            if (item.getStatus().equals("0")) {
                viewHolder.setVisible(R.id.btn_left, true);
                viewHolder.setVisible(R.id.btn_right, true);
                viewHolder.setTextColor(R.id.btn_left, getResources().getColor(R.color.textColor_left));
                viewHolder.setBackgroundRes(R.id.btn_left, R.drawable.shape_background_16_gray);
                viewHolder.setTextColor(R.id.btn_right, getResources().getColor(R.color.textRed));
                viewHolder.setBackgroundRes(R.id.btn_right, R.drawable.shape_background_16_red);
                //取消订单
                viewHolder.setOnClickListener(R.id.btn_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The positive button is the one that only dismisses the dialog; the
                        // negative button confirms and calls cancelOrder with the order's id.
                        final BAlertDialog bAlertDialog = new BAlertDialog(getActivity(), false, 0f, 0f);
                        bAlertDialog.setTitle("提示").setMessage("确认取消订单？")
                                .setPositiveButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bAlertDialog.dismiss();
                                    }
                                })
                                .setNegativeButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        cancelOrder(item.getId());
                                        bAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
                //付款
                viewHolder.setOnClickListener(R.id.btn_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order number is stored before the popup opens, because alipay reads
                        // it from this field once the popup's confirm button is pressed.
                        orderId = item.getOrder_id();
                        // The popup receives this row's real price together with the shared
                        // onClickListener that handles its confirm button.
                        popWindowPay = new PopWindowPay(getActivity(), onClickListener, item.getReal_price());
                        popWindowPay.showAtLocation(rlout, Gravity.CENTER, 0, 0);
                    }
                });
            }
            if (item.getStatus().equals("2")) {
                viewHolder.setVisible(R.id.btn_left, true);
                viewHolder.setVisible(R.id.btn_right, true);
                viewHolder.setTextColor(R.id.btn_left, getResources().getColor(R.color.textColor_left));
                viewHolder.setBackgroundRes(R.id.btn_left, R.drawable.shape_background_16_gray);
                viewHolder.setTextColor(R.id.btn_right, getResources().getColor(R.color.textColor_left));
                viewHolder.setBackgroundRes(R.id.btn_right, R.drawable.shape_background_16_gray);
                //物流
                viewHolder.setOnClickListener(R.id.btn_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the logistics web page for this order's id.
                        checkWuLiu(item.getId());
                    }
                });
                //确认收货
                viewHolder.setOnClickListener(R.id.btn_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming calls confirm with the order's id; its handler toasts the
                        // reply and reloads the list.
                        final BAlertDialog bAlertDialog = new BAlertDialog(getActivity(), false, 0f, 0f);
                        bAlertDialog.setTitle("提示").setMessage("确定确认收货？")
                                .setPositiveButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bAlertDialog.dismiss();
                                    }
                                })
                                .setNegativeButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        confirm(item.getId());
                                        bAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            }
            // Closed orders keep only the right button, which deletes the order after a
            // confirmation dialog. The left button is hidden.
            if (item.getStatus().equals("4")) {
                viewHolder.setVisible(R.id.btn_right, true);
                viewHolder.setVisible(R.id.btn_left, false);
                viewHolder.setTextColor(R.id.btn_right, getResources().getColor(R.color.textColor_left));
                viewHolder.setBackgroundRes(R.id.btn_right, R.drawable.shape_background_16_gray);
                //删除订单
                viewHolder.setOnClickListener(R.id.btn_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final BAlertDialog bAlertDialog = new BAlertDialog(getActivity(), false, 0f, 0f);
                        bAlertDialog.setTitle("提示").setMessage("确认删除订单？")
                                .setPositiveButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bAlertDialog.dismiss();
                                    }
                                })
                                .setNegativeButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        deleteOrder(item.getId());
                                        bAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            }
            // Completed orders offer logistics on the left and deletion on the right.
            if (item.getStatus().equals("3")) {
                viewHolder.setVisible(R.id.btn_left, true);
                viewHolder.setVisible(R.id.btn_right, true);
                viewHolder.setTextColor(R.id.btn_left, getResources().getColor(R.color.textColor_left));
                viewHolder.setBackgroundRes(R.id.btn_left, R.drawable.shape_background_16_gray);
                viewHolder.setTextColor(R.id.btn_right, getResources().getColor(R.color.textColor_left));
                viewHolder.setBackgroundRes(R.id.btn_right, R.drawable.shape_background_16_gray);
                //物流
                viewHolder.setOnClickListener(R.id.btn_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkWuLiu(item.getId());
                    }
                });
                //删除订单
                viewHolder.setOnClickListener(R.id.btn_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final BAlertDialog bAlertDialog = new BAlertDialog(getActivity(), false, 0f, 0f);
                        bAlertDialog.setTitle("提示").setMessage("确认删除订单？")
                                .setPositiveButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bAlertDialog.dismiss();
                                    }
                                })
                                .setNegativeButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        deleteOrder(item.getId());
                                        bAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            }
            // Orders awaiting shipment offer logistics on the left and a reminder on the right.
            if (item.getStatus().equals("1")) {
                viewHolder.setVisible(R.id.btn_left, true);
                viewHolder.setVisible(R.id.btn_right, true);
                viewHolder.setTextColor(R.id.btn_left, getResources().getColor(R.color.textColor_left));
                viewHolder.setBackgroundRes(R.id.btn_left, R.drawable.shape_background_16_gray);
                viewHolder.setTextColor(R.id.btn_right, getResources().getColor(R.color.textColor_left));
                viewHolder.setBackgroundRes(R.id.btn_right, R.drawable.shape_background_16_gray);
                //物流
                viewHolder.setOnClickListener(R.id.btn_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkWuLiu(item.getId());
                    }
                });
                //提醒发货
                viewHolder.setOnClickListener(R.id.btn_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The reminder only shows a local dialog with a single dismiss button; no
                        // request is sent from here.
                        final BAlertDialog bAlertDialog = new BAlertDialog(getActivity(), false, 0f, 0f);
                        bAlertDialog.setTitle("提示").setMessage("已提醒发货")
                                .setSimpleButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        bAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });

            }
        }
    }

    /**
     * Binds one goods entry inside an order row: its image, name, quantity and active price.
     */
    public class QuickAdapter_Item extends BaseQuickAdapter<ItemGood, BaseViewHolder> {
        public QuickAdapter_Item() {
            super(R.layout.item_order_detail);
        }

        @Override
        protected void convert(final BaseViewHolder viewHolder, final ItemGood item) {

            // Glide.with(getActivity()) ties the image load to the hosting activity's lifecycle.
            Glide.with(getActivity())
                    .load(item.getImage())
                    .into((ImageView) viewHolder.getView(R.id.imageview_shangp));

            viewHolder.setText(R.id.textview_detail, item.getName());
            viewHolder.setText(R.id.textview_count__, "x" + item.getNum());
            viewHolder.setText(R.id.textview_price__, "￥" + item.getActive_price());

        }
    }

    /**
     * Label for the left button. Statuses 1, 2 and 3 share the logistics label, and the label for
     * 4 is never seen because convert hides that button. Unknown codes give an empty string.
     */
    public String getButtonLeft(String statuscode) {
        String status = "";
        switch (statuscode) {
            case "0":
                status = "取消订单";
                break;
            case "1":
                status = "查看物流";
                break;
            case "2":
                status = "查看物流";
                break;
            case "3":
                status = "查看物流";
                break;
            case "4":
                status = "已取消";
                break;
        }
        return status;
    }

    /**
     * Label for the right button. Statuses 3 and 4 both read as delete, which matches the delete
     * listener convert attaches for each of them.
     */
    public String getButtonRight(String statuscode) {
        String status = "";
        switch (statuscode) {
            case "0":
                status = "付款";
                break;
            case "1":
                status = "提醒发货";
                break;
            case "2":
                status = "确认收货";
                break;
            case "3":
                status = "删除订单";
                break;
            case "4":
                status = "删除订单";
                break;
        }
        return status;
    }

    //取消订单
    public Handler handler_cancel = new Handler() {
        // Handles a cancel reply: the server's "msg" is toasted and autoRefresh reloads the list
        // from page 1, so the row shows its new status.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (refreshLayout == null) {//界面已销毁
                return;
            }
            JSONObject jsonObject = (JSONObject) msg.obj;
            showToast(jsonObject.getString("msg"));
            refreshLayout.autoRefresh();
        }
    };
    //删除订单
    public Handler handler_delete = new Handler() {
        // Handles a delete reply the same way, so the removed order disappears when page 1 is
        // reloaded.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (refreshLayout == null) {//界面已销毁
                return;
            }
            JSONObject jsonObject = (JSONObject) msg.obj;
            showToast(jsonObject.getString("msg"));
            refreshLayout.autoRefresh();
        }
    };
    //确认收货
    public Handler handler_confirm = new Handler() {
        // Handles a confirm-receipt reply the same way, so the row shows its updated status after
        // the reload.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (refreshLayout == null) {//界面已销毁
                return;
            }
            JSONObject jsonObject = (JSONObject) msg.obj;
            showToast(jsonObject.getString("msg"));
            refreshLayout.autoRefresh();
        }
    };

    /**
     * Uses SysUtils.getToken as the token value directly, unlike getData, which parses the stored
     * JSON. With an empty token nothing is sent. A network failure is only logged, and an
     * unparsable reply sends no message, so the list is not refreshed.
     */
    public void cancelOrder(String id) {
        String token = SysUtils.getToken();
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("id", id);
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/cancel_order", data, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i(TAG, "请求失败");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    //成功的处理
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "订单数据为--->" + jsonString);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_cancel.sendMessage(message);
                    } catch (JSONException e) {
                    }
                }
            });
        }
    }

    /**
     * Same request shape as cancelOrder, with the reply going to handler_delete. An empty token
     * sends nothing, and failures leave the list unchanged.
     */
    public void deleteOrder(String id) {
        String token = SysUtils.getToken();
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("id", id);
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/delete_order", data, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i(TAG, "请求失败");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    //成功的处理
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "订单数据为--->" + jsonString);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(jsonString);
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
     * Confirms receipt of the order with the given id in the same request shape, with the reply
     * going to handler_confirm.
     */
    public void confirm(String id) {
        String token = SysUtils.getToken();
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("id", id);
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/sure_shouhuo", data, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i(TAG, "请求失败");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    //成功的处理
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "订单数据为--->" + jsonString);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_confirm.sendMessage(message);
                    } catch (JSONException e) {
                    }
                }
            });
        }
    }

    /**
     * Opens the in-app web view on the logistics page. The order id and the current token are
     * embedded in the page path, and the screen title is passed as an extra.
     */
    public void checkWuLiu(String id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("url", "https://www.shop.example/index.php/index/logistics/" + id + "/token/" + SysUtils.getToken());
        intent.putExtra("title", "查看物流");
        startActivity(intent);

    }

    /**
     * Receives the Alipay result map on this handler's looper. Only messages tagged SDK_PAY_FLAG
     * are handled. On success it closes the pay popup and reloads the list; any other status only
     * shows a failure toast.
     */
    private Handler mHandler_alipay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the raw result map so its status field can be compared with
                    // TextUtils.equals, which is null-safe.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        popWindowPay.dismiss();
                        refreshLayout.autoRefresh();
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * On code "1", "data" holds the order string for the Alipay SDK. payV2 blocks until the
     * payment flow ends, so it runs on a new thread, and its result is posted back to
     * mHandler_alipay.
     */
    public Handler handler_getOrder_ali = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject object = (JSONObject) msg.obj;
            if (object.getString("code").equals("1")) {
                final String order_canshu = object.getString("data");
                Log.i(TAG, "order_canshu--->" + order_canshu);
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(getActivity());
                        Log.i("app1", "orderInfo--->" + order_canshu);
                        Map<String, String> result = alipay.payV2(order_canshu, true);

                        // The what field is set to SDK_PAY_FLAG because that is the only case
                        // mHandler_alipay's switch acts on.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler_alipay.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                // Any code other than "1" ends the flow here with a toast, and the pay popup stays
                // open.
                Toast.makeText(getActivity(), "获取支付参数失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * A tag for pay-result messages. Its value only has to match between the sender in
     * handler_getOrder_ali and the switch in mHandler_alipay.
     */
    private static final int SDK_PAY_FLAG = 1;
}
