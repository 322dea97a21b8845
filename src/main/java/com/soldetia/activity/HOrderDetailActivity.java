/*
 * Shows one shop order's detail screen and drives the actions allowed at each order stage.
 * initView reads the order ids from the Intent and calls getOrderDetail, which posts to the
 * order-detail endpoint; the reply is handed to a main-thread Handler that fills the header, the
 * item list and the two bottom buttons. The button listeners installed there lead to cancel,
 * confirm-receipt and delete requests, each of whose replies reloads the detail, or to the Alipay
 * flow: a pay popup, a request for signed order parameters, then PayTask on a worker thread. Every
 * network callback hands its parsed JSONObject to a Handler as Message.obj, so views are only
 * touched on the main thread.
 */
package com.soldetia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.ItemOrder_Act;
import com.soldetia.bean.PayResult;
import com.soldetia.ui.BAlertDialog;
import com.soldetia.ui.ForbidRecycleViewScroll;
import com.soldetia.ui.PopWindowPay;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.SysUtils;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity whose layout comes from getContentView and whose initView starts the first load; all
 * network replies return through Handler fields declared below, each bound to the thread that
 * builds the activity.
 */
public class HOrderDetailActivity extends BaseActivity {


    @BindView(R.id.iamgeview_status)
    ImageView iamgeviewStatus;
    @BindView(R.id.textview_status)
    TextView textviewStatus;
    @BindView(R.id.textview_top)
    TextView textviewTop;
    @BindView(R.id.textview_addr)
    TextView textviewAddr;
    @BindView(R.id.textview_name)
    TextView textviewName;
    @BindView(R.id.textview_tel)
    TextView textviewTel;
    @BindView(R.id.rl_have_addr)
    RelativeLayout rlHaveAddr;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    @BindView(R.id.imagebtn_back)
    ImageButton imagebtnBack;

    @BindView(R.id.recyclerView__)
    RecyclerView recyclerView;

    @BindView(R.id.textview_pos)
    TextView textviewPos;
    @BindView(R.id.textview_realprice)
    TextView textviewRealprice;
    @BindView(R.id.textview_order_num)
    TextView textviewOrderNum;
    @BindView(R.id.textview_jine)
    TextView textviewJine;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;
    /**
     * Record id used by the detail, cancel, delete, confirm-receipt and logistics calls; it may
     * differ from orderId, which only the payment request sends.
     */
    private String id;
    private static final String TAG = "订单详情";
    @BindView(R.id.rlout)
    LinearLayout rlout;
    private QuickAdapter quickAdapter;
    /**
     * Last item list parsed from the detail reply; it is replaced wholesale on every reload and
     * handed to quickAdapter.
     */
    private List<ItemOrder_Act> itemOrder_actList;
    /**
     * Order number sent as order_id to the Alipay endpoint; it is overwritten in initView with the
     * Intent extra, which is null when the extra is missing.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        ifNeedStatus = true;
        return R.layout.activity_orderdetail;
    }

    @Override
    protected void initView() {
        // Both ids must come with the Intent; nothing here checks them before they are put into
        // request maps.
        id = getIntent().getStringExtra("id");
        orderId = getIntent().getStringExtra("orderId");
        Log.i(TAG, "ID--->" + id);
        quickAdapter = new QuickAdapter();

        // The layout manager is created with scrolling turned off before the adapter is attached.
        ForbidRecycleViewScroll forbidRecycleViewScroll = new ForbidRecycleViewScroll(this);
        forbidRecycleViewScroll.setScrollEnabled(false);
        recyclerView.setLayoutManager(forbidRecycleViewScroll);
        recyclerView.setAdapter(quickAdapter);

        // Called last so that recyclerView already has quickAdapter when the reply handler calls
        // replaceData on it.
        getOrderDetail();
    }

    @Override
    protected void setOnClick() {

    }


    /**
     * Posts the token and id, parses the body with fastjson and forwards the JSONObject to
     * handler_getOrder; it is also the refresh path after payment, cancel, delete and
     * confirm-receipt.
     */
    public void getOrderDetail() {
        String token = SysUtils.getToken();
        // With no stored token no request is made and no message is shown, so the screen keeps its
        // empty layout.
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("id", id);
            Log.i(TAG, "订单详情参数 id=" + id);
            OkhttpUtil.onPost("https://www.shop-api.example/api.php/user/order_detail", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // An empty message leaves obj null, which handler_getOrder treats as a network
                    // error and answers with a toast.
                    handler_getOrder.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // OkHttp runs this callback off the main thread, which is why the parsed
                    // object is passed to a Handler rather than written to views here.
                    String string = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "订单详情--->" + string);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(string);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_getOrder.sendMessage(message);
                    } catch (JSONException e) {
                        // A body that fastjson cannot parse takes the same null-obj path as a
                        // network failure.
                        handler_getOrder.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    /**
     * Renders one detail reply; because it is built with the no-argument Handler constructor
     * during activity creation, handleMessage runs on the main thread.
     */
    public Handler handler_getOrder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                showToast("网络异常，请稍后重试");
                return;
            }
            // Only code "1" updates the screen; any other code leaves the current content
            // unchanged and shows nothing.
            if (jsonObject.getString("code").equals("1")) {
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                // The info array is turned back into a JSON string and reparsed so fastjson can
                // bind each element to ItemOrder_Act.
                JSONArray jsonArray = jsonObjectData.getJSONArray("info");
                String itemHomeListsString = JSONArray.toJSONString(jsonArray);
                itemOrder_actList = JSONObject.parseArray(itemHomeListsString, ItemOrder_Act.class);
                quickAdapter.replaceData(itemOrder_actList);

                // The status string selects the label, the icon and the button set; for example
                // "2" gives the label 已发货, the che icon, and buttons 查看物流 and 确认收货.
                String status = jsonObjectData.getString("status");
                textviewStatus.setText(getStatus(status));
                iamgeviewStatus.setImageResource(getResource(status));
                textviewName.setText("收货人:" + jsonObjectData.getString("receiver"));
                textviewTel.setText(jsonObjectData.getString("receive_tel"));
                textviewAddr.setText(jsonObjectData.getString("receive_address"));
                // Server amounts are shown as text with a prefix, so a postage of "8.00" is
                // displayed as +￥8.00; no number parsing happens.
                textviewPos.setText("+￥" + jsonObjectData.getString("postage"));
                textviewRealprice.setText("+￥" + jsonObjectData.getString("real_price"));
                textviewOrderNum.setText(jsonObjectData.getString("order_id"));
                textviewJine.setText("+￥" + jsonObjectData.getString("goods_price"));

                // Each branch calls setOnClickListener on both buttons, which replaces whatever
                // listener a View had, so after every reload the buttons act for the latest
                // status.
                if (status.equals("0")) {
                    btnLeft.setText("取消订单");
                    btnRight.setText("付款");
                    // Only this unpaid branch changes the right button's text colour and
                    // background.
                    btnRight.setTextColor(getResources().getColor(R.color.white));
                    btnRight.setBackground(getResources().getDrawable(R.drawable.shape_background_10_red));
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final BAlertDialog bAlertDialog = new BAlertDialog(HOrderDetailActivity.this, false, 0, 0);
                            bAlertDialog.setTitle("提示").setMessage("确认取消订单？")
                                    .setPositiveButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bAlertDialog.dismiss();
                                        }
                                    }).setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // The dialog's negative button carries 确定 (confirm) and starts
                                    // the cancel request, while the positive button carries 取消 and
                                    // just closes the dialog.
                                    cancelOrder(id);
                                    bAlertDialog.dismiss();
                                }
                            }).show();
                        }
                    });
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The popup is built on each click with the amount read from this
                            // reply and with onClickListener, so its confirm-pay button lands in
                            // that listener.
                            popWindowPay = new PopWindowPay(HOrderDetailActivity.this, onClickListener, jsonObjectData.getString("real_price"));
                            popWindowPay.showAtLocation(rlout, Gravity.CENTER, 0, 0);
                        }
                    });
                } else if (status.equals("1")) {
                    btnLeft.setText("查看物流");
                    btnRight.setText("提醒发货");
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Statuses 1, 2 and 3 all send the left button to the logistics web
                            // page.
                            checkWuLiu();
                        }
                    });
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final BAlertDialog bAlertDialog = new BAlertDialog(HOrderDetailActivity.this, false, 0, 0);
                            // Only a local dialog is shown; no request is sent for this reminder.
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

                } else if (status.equals("2")) {
                    btnLeft.setText("查看物流");
                    btnRight.setText("确认收货");
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkWuLiu();
                        }
                    });

                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final BAlertDialog bAlertDialog = new BAlertDialog(HOrderDetailActivity.this, false, 0, 0);
                            bAlertDialog.setTitle("提示").setMessage("确定确认收货？")
                                    .setPositiveButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bAlertDialog.dismiss();
                                        }
                                    }).setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Confirm receipt posts with the record id and, on reply,
                                    // reloads the detail so the status moves on.
                                    confirm(id);
                                    bAlertDialog.dismiss();
                                }
                            }).show();
                        }
                    });


                } else if (status.equals("3")) {
                    btnLeft.setText("查看物流");
                    btnRight.setText("删除订单");
                    btnLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkWuLiu();
                        }
                    });
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final BAlertDialog bAlertDialog = new BAlertDialog(HOrderDetailActivity.this, false, 0, 0);
                            bAlertDialog.setTitle("提示").setMessage("确认删除订单？")
                                    .setPositiveButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bAlertDialog.dismiss();
                                        }
                                    }).setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    deleteOrder(id);
                                    bAlertDialog.dismiss();
                                }
                            }).show();
                        }
                    });
                } else if (status.equals("4")) {
                    // A closed order keeps only the right button, which deletes the order.
                    btnLeft.setVisibility(View.GONE);
                    btnRight.setText("删除订单");
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final BAlertDialog bAlertDialog = new BAlertDialog(HOrderDetailActivity.this, false, 0, 0);
                            bAlertDialog.setTitle("提示").setMessage("确认删除订单？")
                                    .setPositiveButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bAlertDialog.dismiss();
                                        }
                                    }).setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    deleteOrder(id);
                                    bAlertDialog.dismiss();
                                }
                            }).show();
                        }
                    });
                }
            }
        }
    };
    /**
     * Assigned when the pay button is tapped; mHandler_alipay later dismisses it, which relies on
     * payment having started from this popup.
     */
    private PopWindowPay popWindowPay;
    /**
     * Receives clicks from inside the pay popup; only btn_confirm_pay is acted on.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm_pay:
                    // When getPayWay returns true the user only gets a not-available toast; false
                    // starts the Alipay request.
                    if (popWindowPay.getPayWay() == true) {
                        showToast("尚未开通该支付方式");
                    } else {
                        Log.i(TAG, "支付宝支付");
                        alipay();
                    }
                    break;
            }
        }
    };

    /**
     * Reads the token out of the JSON stored by AuthPreferences rather than from SysUtils, then
     * posts the token and orderId to the Alipay endpoint for signed order parameters.
     */
    public void alipay() {
        String s = AuthPreferences.getUserToken();
        // Without stored user data the payment is dropped after a log line, with no feedback on
        // screen.
        if (TextUtils.isEmpty(s)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            String token = JSONObject.parseObject(s).getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("order_id", orderId);
            OkhttpUtil.onPost("https://www.shop-api.example/api.php/pay/ali_pay", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A null obj on handler_getOrder_ali leads to the failure toast there.
                    handler_getOrder_ali.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String string = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "支付宝参数为--->" + string);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(string);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_getOrder_ali.sendMessage(message);
                    } catch (JSONException e) {
                        handler_getOrder_ali.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    /**
     * Turns the server's payment parameters into an Alipay call; a null object or any code other
     * than "1" only shows 获取支付参数失败.
     */
    public Handler handler_getOrder_ali = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject != null && "1".equals(jsonObject.getString("code"))) {
                // The data field is passed unchanged to PayTask as the order info string.
                final String order_canshu = jsonObject.getString("data");
                Log.i(TAG, "order_canshu--->" + order_canshu);
                final Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(HOrderDetailActivity.this);
                        Log.i("app1", "orderInfo--->" + order_canshu);
                        // payV2 returns only when the payment flow ends, so it runs on its own
                        // thread and posts the result map to mHandler_alipay tagged with
                        // SDK_PAY_FLAG.
                        Map<String, String> result = alipay.payV2(order_canshu, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler_alipay.sendMessage(msg);
                    }
                };
                // 支付在后台线程中执行
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                Toast.makeText(HOrderDetailActivity.this, "获取支付参数失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Message.what tag that lets mHandler_alipay recognise payment results; other what values are
     * ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Receives the map returned by payV2 on the main thread and reports success or failure.
     */
    private Handler mHandler_alipay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success the popup is closed and the detail reloaded, so the status
                        // moves away from unpaid and the buttons switch to the paid set.
                        popWindowPay.dismiss();
                        getOrderDetail();
                        Toast.makeText(HOrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HOrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * cancelOrder only logs network failures and sends nothing when parsing fails, so this runs
     * with a parsed reply; it shows the server's msg and reloads whatever the code is.
     */
    public Handler handler_cancel = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                return;
            }
            showToast(jsonObject.getString("msg"));
            getOrderDetail();
        }
    };

    /**
     * Butterknife entry for the back and bottom buttons; only back does anything here, while the
     * two bottom buttons get their working listeners from handler_getOrder.
     */
    @OnClick({R.id.imagebtn_back, R.id.btn_left, R.id.btn_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imagebtn_back:
                finish();
                break;
            case R.id.btn_left:
                break;
            case R.id.btn_right:
                break;
        }
    }


    /**
     * Binds each ItemOrder_Act to one row of item_order_detail_act; the list arrives through
     * replaceData in handler_getOrder.
     */
    public class QuickAdapter extends BaseQuickAdapter<ItemOrder_Act, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_order_detail_act);
        }

        @Override
        protected void convert(BaseViewHolder helper, ItemOrder_Act item) {
            // Glide is tied to the activity, so image loads follow its lifecycle.
            Glide.with(HOrderDetailActivity.this).load(item.getImage()).into((ImageView) helper.getView(R.id.imageview_left));
            helper.setText(R.id.textview_shangp_name, item.getName());
            // A count of 2 is shown as X2 and an active price of "19.90" as ￥19.90.
            helper.setText(R.id.textview_count, "X" + item.getNum());
            helper.setText(R.id.textview_price, "￥" +item.getActive_price());
        }

    }

    /**
     * Maps the status codes "0" to "4" to a display label; any other code yields an empty string.
     */
    public String getStatus(String code) {
        String status = "";
        switch (code) {
            case "0":
                status = "等待买家付款";
                break;
            case "1":
                status = "待发货";
                break;
            case "2":
                status = "已发货";
                break;
            case "3":
                status = "交易完成";
                break;
            case "4":
                status = "交易关闭";
                break;
        }
        return status;
    }

    /**
     * Parallel to getStatus, mapping the same codes to a header icon; an unknown code yields 0.
     */
    public int getResource(String code) {
        int status = 0;
        switch (code) {
            case "0":
                status = R.mipmap.qianbao;
                break;
            case "1":
                status = R.mipmap.huoche;
                break;
            case "2":
                status = R.mipmap.che;
                break;
            case "3":
                status = R.mipmap.jiaoyitupian;
                break;
            case "4":
                status = R.mipmap.jiaoyiguanbitupian;
                break;
        }
        return status;
    }
    /**
     * Posts the token and the given id to the cancel endpoint; callers pass the id field, and the
     * reply goes to handler_cancel.
     */
    public void cancelOrder(final String id) {
        String token = SysUtils.getToken();
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("id", id);
            OkhttpUtil.onPost("https://www.shop-api.example/api.php/user/cancel_order", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i(TAG, "请求失败");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String s = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "订单数据为--->" + s);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(s);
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
     * Same handling as handler_cancel, for the delete reply.
     */
    public Handler handler_delete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                return;
            }
            showToast(jsonObject.getString("msg"));
            getOrderDetail();
        }
    };

    /**
     * Same request shape as cancelOrder against the delete endpoint; a failure is only logged.
     */
    public void deleteOrder(final String id) {
        String token = SysUtils.getToken();
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("id", id);
            OkhttpUtil.onPost("https://www.shop-api.example/api.php/user/delete_order", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i(TAG, "请求失败");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String s = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "订单数据为--->" + s);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(s);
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
     * Same handling as handler_cancel, for the confirm-receipt reply.
     */
    public Handler handler_confirm = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                return;
            }
            showToast(jsonObject.getString("msg"));
            getOrderDetail();
        }
    };

    /**
     * Same request shape as cancelOrder against the confirm-receipt endpoint, with the reply going
     * to handler_confirm.
     */
    public void confirm(final String id) {
        String token = SysUtils.getToken();
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("id", id);
            OkhttpUtil.onPost("https://www.shop-api.example/api.php/user/sure_shouhuo", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i(TAG, "请求失败");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String s = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "订单数据为--->" + s);
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(s);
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
     * Opens WebViewActivity on a logistics page whose address is built from the record id and the
     * current token, with 查看物流 as its title.
     */
    public void checkWuLiu() {
        Intent intent = new Intent();
        intent.setClass(HOrderDetailActivity.this, WebViewActivity.class);
        intent.putExtra("url", "https://www.shop-api.example/index.php/index/logistics/" + id + "/token/" + SysUtils.getToken());
        intent.putExtra("title", "查看物流");
        startActivity(intent);
    }

}
