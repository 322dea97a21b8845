/*
 * Runs the order confirmation screen. On creation it posts the selected goods ids and the saved
 * user token to a checkout endpoint. The parsed reply goes through handler_orderinfo, which fills
 * the goods list, the address block and the price fields, and keeps those values for the
 * create-order request. The submit button does one of three things: it asks for an address,
 * creates the order through handler_getOrder (which stores the order id and opens the payment
 * popup), or reopens that popup. Confirming Alipay fetches signed parameters, runs PayTask on a
 * worker thread and reports the outcome through mHandler_alipay. The network callbacks do not
 * touch views; each one sends a parsed JSONObject, or an empty message, to a Handler created with
 * the activity.
 */
package com.soldetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.AddressBean;
import com.soldetia.bean.ItemOrderConfirm;
import com.soldetia.bean.PayResult;
import com.soldetia.ui.BAlertDialog;
import com.soldetia.ui.PopWindowPay;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.SysUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单页面
 */
public class HOrderConfirmActivity extends BaseActivity {
    private static final String TAG = "确认订单";

    @BindView(R.id.imageview_arrow_noaddr)
    ImageView imageviewArrowNoaddr;
    @BindView(R.id.rl_no_addr)
    RelativeLayout rlNoAddr;
    @BindView(R.id.textview_name)
    TextView textviewName;
    @BindView(R.id.textview_addr)
    TextView textviewAddr;
    @BindView(R.id.textview_tel)
    TextView textviewTel;
    @BindView(R.id.textview_cb)
    TextView textviewCb;
    @BindView(R.id.textview_cm)
    TextView textviewCm;
    @BindView(R.id.textview_post)
    TextView textviewPost;
    @BindView(R.id.textview_realpay)
    TextView textviewRealpay;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.imageview_dingwei)
    ImageView imageviewDingwei;
    @BindView(R.id.imageview_arrow)
    ImageView imageviewArrow;
    @BindView(R.id.rl_have_addr)
    RelativeLayout rlHaveAddr;
    @BindView(R.id.recyclerView_comment)
    RecyclerView recyclerViewComment;
    @BindView(R.id.textview_priceall)
    TextView textviewPriceall;
    @BindView(R.id.textview_ccm)
    TextView textviewCcm;
    @BindView(R.id.textview_ccm_get)
    TextView textviewCcmGet;
    @BindView(R.id.imagebtn_back)
    ImageButton imagebtnBack;
    @BindView(R.id.linearlayout_status)
    LinearLayout linearlayoutStatus;
    @BindView(R.id.ll_out)
    LinearLayout llOut;
    /**
     * Current delivery address. Null means none, and then submit shows the add-address dialog
     * instead of creating an order. It is set from the checkout reply and replaced by
     * onActivityResult.
     */
    private AddressBean addressBean;
    private List<AddressBean> addressBeans;
    private QuickAdapter mAdapter;
    /**
     * Goods rows parsed from the checkout reply. They feed the adapter, and their cart ids are
     * joined into cart_ids.
     */
    private List<ItemOrderConfirm> itemOrderConfirms;
    /**
     * cb, ccm and postage are copied as text from the checkout reply and sent back unchanged in
     * the create-order request. They stay null until that reply arrives.
     */
    private String cb;
    private String ccm;
    private String postage;
    private PopWindowPay popWindowPay;//选择支付方式
    /**
     * Once true, submit only reopens the payment popup, so a second tap cannot create a duplicate
     * order.
     */
    private boolean ifGetOrder = false;//是否已经下了一次订单
    /**
     * Set from the create-order reply and sent to the Alipay parameter request. It stays empty
     * until an order exists.
     */
    private String orderId = "";//定单Id
    /**
     * First filled from the checkout reply, then overwritten by the create-order reply's value,
     * which the payment popup also shows.
     */
    private String real_price = "";//实际支付金额
    /**
     * Raw "data" intent extra read in initView. It is sent to the checkout endpoint as is.
     */
    private String ids = "";//商品的id
    private String old_price = "";
    private String goods_price = "";
    /**
     * Text of a JSON array with one cart id per goods row, built at the end of a successful
     * checkout reply.
     */
    private String cart_ids = "";
    /**
     * Request code for the address manager. onActivityResult accepts a result only with this code
     * and result code 2.
     */
    private static final int REQUESTCODE = 1;

    /**
     * Tag for the Alipay result message. mHandler_alipay ignores any other what value.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * WeChat API handle through which startVXInPay sends its payment request.
     */
    private IWXAPI api;
    private String goods_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ids must already hold the intent extra by this point, because the request reads it.
        // Otherwise the initial empty string is sent.
        getOrderInfo();
    }

    @Override
    protected int getContentView() {
        ifNeedStatus = true;
        return R.layout.activity_orderconfirm;
    }

    @Override
    protected void initView() {
        // Null when the extra is missing, and that null then goes into the checkout request map.
        ids = getIntent().getStringExtra("data");
        mAdapter = new QuickAdapter();
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewComment.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 一进来就调用接口获取定单信息
     */
    public void getOrderInfo() {
        // The stored token is JSON text whose "token" field is sent. With nothing stored, only a
        // log line is written and the screen stays empty.
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            String token = com.alibaba.fastjson.JSONObject.parseObject(tokenString).getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("ids", ids);
            // OkHttp calls back on a background thread, so the result is passed to
            // handler_orderinfo instead of updating views here.
            OkhttpUtil.onPost("https://shop.example/api.php/user/go_jiesuan", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handler_orderinfo.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A body that is not valid JSON is caught below and becomes an empty message.
                    // The handler treats it the same as a network failure.
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "订单信息--->" + jsonString);
                    try {
                        JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_orderinfo.sendMessage(message);
                    } catch (JSONException e) {
                        handler_orderinfo.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    @Override
    protected void setOnClick() {
    }

    /**
     * One click handler for submit, back and both address rows. Each case is chosen by the clicked
     * view's id.
     */
    @OnClick({R.id.btn_submit, R.id.imagebtn_back, R.id.rl_no_addr, R.id.rl_have_addr})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                /**
                 * 提交订单
                 */
                if (addressBean == null) {
                    // Without an address, a dialog offers to open the address manager. "取消" is
                    // wired as the positive button and "添加" as the negative one. Adding launches
                    // the manager for a result, just like tapping an address row.
                    final BAlertDialog bAlertDialog = new BAlertDialog(this, false, 0, 0);
                    bAlertDialog.setTitle("提示")
                            .setMessage("您还没有收货地址,请点击添加")
                            .setPositiveButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bAlertDialog.dismiss();
                                }
                            }).setNegativeButton("添加", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /**
                             * 跳转到编辑收货地址的页面
                             */
                            Intent intent1 = new Intent();
                            intent1.putExtra("iffinish", "1");
                            intent1.setClass(HOrderConfirmActivity.this, JManageAddressActivity.class);
                            startActivityForResult(intent1, REQUESTCODE);
                            bAlertDialog.dismiss();
                        }
                    }).show();
                } else if (ifGetOrder) {
                    //如果已经生成了定单 就直接弹出支付窗口
                    if (popWindowPay != null && !popWindowPay.isShowing()) {
                        // Checking isShowing avoids showing the same popup twice. The popup exists
                        // only after a successful create-order reply.
                        popWindowPay.showAtLocation(llOut, Gravity.CENTER, 0, 0);
                    }
                } else {
                    /**
                     * 生成订单, 之后选择支付方式
                     */
                    String tokenString = AuthPreferences.getUserToken();
                    // The request reuses every price field from the checkout reply plus the chosen
                    // address id. Tapping before that reply arrives sends nulls or empty strings.
                    if (TextUtils.isEmpty(tokenString)) {
                        Log.i(TAG, "没有存储用户信息");
                    } else {
                        String token = com.alibaba.fastjson.JSONObject.parseObject(tokenString).getString("token");
                        Map<String, String> data = new HashMap<>();
                        data.put("token", token);
                        data.put("address_id", addressBean.getId());
                        data.put("cart_ids", cart_ids);
                        data.put("cb", cb);
                        data.put("ccm", ccm);
                        data.put("postage", postage);
                        data.put("old_price", old_price);
                        data.put("real_price", real_price);
                        data.put("goods_price", goods_price);
                        // The token is removed from a copy of the map so the log line never
                        // contains it. The real request still carries it.
                        Map<String, String> logData = new HashMap<>(data);
                        logData.remove("token");
                        Log.i(TAG, "下订单的数据为---》" + com.alibaba.fastjson.JSONObject.toJSONString(logData));
                        // Both failure and an unparsable body reach handler_getOrder as an empty
                        // message, which shows a network-error toast.
                        OkhttpUtil.onPost("https://shop.example/api.php/user/create_order", data, new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                handler_getOrder.sendEmptyMessage(0);
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                String jsonString = GsonTool.getGosnString(response.body().byteStream());
                                Log.i(TAG, "订单信息--->" + jsonString);
                                try {
                                    JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(jsonString);
                                    Message message = new Message();
                                    message.obj = jsonObject;
                                    handler_getOrder.sendMessage(message);
                                } catch (JSONException e) {
                                    handler_getOrder.sendEmptyMessage(0);
                                }
                            }
                        });
                    }
                }

                break;
            case R.id.imagebtn_back:
                finish();
                break;

            case R.id.rl_no_addr:
            case R.id.rl_have_addr:
                /**
                 * 地址管理
                 */
                Intent intent = new Intent();
                // The same "iffinish" = "1" extra is sent from the dialog path. The address
                // manager is expected to answer with result code 2 and the chosen address as JSON
                // in "data".
                intent.putExtra("iffinish", "1");
                intent.setClass(this, JManageAddressActivity.class);
                startActivityForResult(intent, REQUESTCODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as leaving the manager without choosing, keeps the current
        // address. With result code 2, data is assumed to carry the "data" extra.
        if (resultCode == 2 && requestCode == REQUESTCODE) {
            //修改收货地址
            rlHaveAddr.setVisibility(View.VISIBLE);
            rlNoAddr.setVisibility(View.GONE);
            String dataString = data.getStringExtra("data");
            Log.i(TAG, "dataString--->" + dataString);
            // The picked address replaces the one from the checkout reply. Its id is what the
            // create-order request sends.
            addressBean = JSON.parseObject(dataString, AddressBean.class);
            textviewName.setText("收货人：" + addressBean.getName());
            // Province, city, county and street are concatenated with no separator.
            textviewAddr.setText(addressBean.getProvince() + addressBean.getCity() + addressBean.getCounty() + addressBean.getAddress());
            textviewTel.setText(addressBean.getTel());
        }
    }

    /**
     * Binds one row per ItemOrderConfirm. Glide loads the face image, and the texts show the name,
     * the active price after "￥" and the count after "x". For example, num 2 with active price
     * 9.90 shows "￥9.90" and "x2".
     */
    public class QuickAdapter extends BaseQuickAdapter<ItemOrderConfirm, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_order_confirm);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, ItemOrderConfirm item) {
            Glide.with(HOrderConfirmActivity.this).load(item.getFace_img()).into(((ImageView) viewHolder.getView(R.id.imageview_left)));
            viewHolder.setText(R.id.textview_shangp_name, item.getGoods_name())
                    .setText(R.id.textview_price, "￥" + item.getModel().getActive_price()).setText(R.id.textview_count, "x" + item.getNum());
        }
    }

    /**
     * 获取订单信息
     */
    public Handler handler_orderinfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is null both on network failure and on a parse failure, because sendEmptyMessage
            // attaches no object.
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                showToast("网络异常，请稍后重试");
                return;
            }
            // "1" fills the screen and "0" shows the server message and closes. Any other code
            // only leaves itemOrderConfirms as an empty list.
            String code = jsonObject.getString("code");
            itemOrderConfirms = new ArrayList<>();
            if (code.equals("1")) {//成功
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                // The goods array is serialized back to text and parsed as ItemOrderConfirm
                // objects. replaceData then swaps the whole list shown by the adapter.
                JSONArray array = jsonObjectData.getJSONArray("goods");
                String itemHomeListsString = JSONArray.toJSONString(array);
                itemOrderConfirms = JSONObject.parseArray(itemHomeListsString, ItemOrderConfirm.class);
                mAdapter.replaceData(itemOrderConfirms);
                JSONObject jsonObject_addr = jsonObjectData.getJSONObject("address");
                // With no address in the reply, addressBean is cleared, so submit will ask for one
                // first.
                if (jsonObject_addr == null) {
                    //没有地址
                    addressBean = null;
                    rlHaveAddr.setVisibility(View.GONE);
                    rlNoAddr.setVisibility(View.VISIBLE);
                } else {
                    String js = JSONObject.toJSONString(jsonObject_addr);
                    addressBean = com.alibaba.fastjson.JSONObject.parseObject(js, AddressBean.class);
                    rlHaveAddr.setVisibility(View.VISIBLE);
                    rlNoAddr.setVisibility(View.GONE);
                    textviewName.setText("收货人：" + addressBean.getName());
                    textviewAddr.setText(addressBean.getProvince() + addressBean.getCity() + addressBean.getCounty() + addressBean.getAddress());
                    textviewTel.setText(addressBean.getTel());
                }
                // These strings are kept for the create-order request. Some are also shown
                // directly.
                goods_price = jsonObjectData.getString("goods_price");
                textviewPriceall.setText(goods_price);
                cb = jsonObjectData.getString("cb");
                real_price = jsonObjectData.getString("real_price");
                ccm = jsonObjectData.getString("ccm");
                postage = jsonObjectData.getString("postage");
                goods_name = jsonObjectData.getString("goods_name");
                old_price = jsonObjectData.getString("old_price");
                // cb is shown as a deduction with "-￥" and postage as an addition with "+￥". ccm
                // is shown as is and again as the amount the buyer can earn.
                textviewCb.setText("-￥" + jsonObjectData.getString("cb"));
                textviewCm.setText(jsonObjectData.getString("ccm"));
                textviewPost.setText("+￥" + jsonObjectData.getString("postage"));
                textviewCcmGet.setText("(可获得" + jsonObjectData.getString("ccm") + "ccm)");
                // real_price must be numeric text for Float.parseFloat. SysUtils.getFloat formats
                // the parsed value for the "实付款：" label.
                textviewRealpay.setText("实付款：" + SysUtils.getFloat(Float.parseFloat(jsonObjectData.getString("real_price"))));
                // Collects each row's cart id in list order. Two rows therefore give a two-element
                // JSON array text.
                JSONArray jsonArray = new JSONArray();
                for (ItemOrderConfirm itemOrderConfirm : itemOrderConfirms) {
                    jsonArray.add(itemOrderConfirm.getCart_id());
                }
                cart_ids = JSONArray.toJSONString(jsonArray);
            } else if (code.equals("0")) {//失败
                // On failure the server's msg is shown and the screen closes, so there is no order
                // to confirm.
                showToast(jsonObject.getString("msg"));
                finish();
            }
        }
    };

    /**
     * Given to each PopWindowPay. Only the confirm-pay button is handled.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm_pay:
                    //首先需要知道是哪种支付方式
                    if (popWindowPay.getPayWay()) {
                        // A true result from getPayWay only shows this toast. False starts the
                        // Alipay flow with the order id already stored.
                        showToast("尚未开通该支付方式");
                    } else {
                        //支付宝支付
                        Log.i(TAG, "支付宝支付");
                        alipay();
                    }
                    break;
            }
        }
    };


    /**
     * 下单结果
     */
    public Handler handler_getOrder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            // Null covers both network failure and an unparsable reply. ifGetOrder stays false, so
            // submit retries creating the order.
            if (jsonObject == null) {
                showToast("网络异常，请稍后重试");
                return;
            }
            String code = jsonObject.getString("code");
            if (code.equals("1")) {
                /**
                 * 下订单成功
                 */
                rlNoAddr.setEnabled(false);
                // Address rows are disabled once the order exists, so the address cannot change
                // after it was sent.
                rlHaveAddr.setEnabled(false);
                ifGetOrder = true;//是否拿到了订单
                JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                // alipay sends this id to get signed payment parameters.
                orderId = jsonObjectdata.getString("order_id");
                // The server's payable amount replaces the checkout value and is passed to the
                // popup for display.
                real_price = jsonObjectdata.getString("real_price");
                // A new popup is built for each successful order. Later submits reuse it via the
                // ifGetOrder branch.
                popWindowPay = new PopWindowPay(HOrderConfirmActivity.this, onClickListener, real_price);
                popWindowPay.showAtLocation(llOut, Gravity.CENTER, 0, 0);
            } else {
                // Any code other than "1" shows the server message. No order state changes, so
                // submit can try again.
                showToast(jsonObject.getString("msg"));
            }
        }
    };

    /**
     * 支付宝支付
     */
    public void alipay() {
        // Needs the orderId stored by handler_getOrder. Without a saved token it only logs and
        // nothing is shown.
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            String token = com.alibaba.fastjson.JSONObject.parseObject(tokenString).getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("order_id", orderId);
            // Failure or an unparsable body becomes an empty message, which handler_getOrder_ali
            // reports as a parameter failure.
            OkhttpUtil.onPost("https://shop.example/api.php/pay/ali_pay", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handler_getOrder_ali.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "支付宝参数为--->" + jsonString);
                    try {
                        JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(jsonString);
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
     * 获取支付宝支付参数
     */
    public Handler handler_getOrder_ali = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject object = (JSONObject) msg.obj;
            // Success needs code "1". The "data" string is passed unchanged to the Alipay SDK as
            // the order info.
            if (object != null && "1".equals(object.getString("code"))) {
                final String order_canshu = object.getString("data");
                Log.i(TAG, "order_canshu--->" + order_canshu);
                // payV2 blocks until the payment ends, so it runs on a new thread. The result map
                // comes back to the main thread through mHandler_alipay.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(HOrderConfirmActivity.this);
                        Log.i("app1", "orderInfo--->" + order_canshu);
                        // 调用支付接口，获取支付结果
                        Map<String, String> result = alipay.payV2(order_canshu, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler_alipay.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();


            } else {
                // Covers null replies, network failure and any non-"1" code alike.
                Toast.makeText(HOrderConfirmActivity.this, "获取支付参数失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 处理接支付宝返回的结果
     */
    private Handler mHandler_alipay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj holds the result map from payV2. PayResult wraps it to read the
                    // status.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // Only "9000" counts as success: the screen finishes and a success toast
                    // shows. Every other status, including an empty one, shows the failure toast
                    // and keeps the screen open.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        finish();
                        Toast.makeText(HOrderConfirmActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(HOrderConfirmActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 微信支付下单
     */
    public Handler handle_getOrderInfoWeChatPay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject object = (JSONObject) msg.obj;
            // Success needs code "1". The payment fields are then read from the "data" object.
            if (object != null && "1".equals(object.getString("code"))) {
                JSONObject jsonObject = object.getJSONObject("data");
                String appid = jsonObject.getString("appid");
                String noncestr = jsonObject.getString("noncestr");
                String packageValue = jsonObject.getString("partnerid");
                String partnerid = jsonObject.getString("partnerid");
                String prepayid = jsonObject.getString("prepayid");
                String timestamp = jsonObject.getString("timestamp");
                String sign = jsonObject.getString("sign");

                // Arguments are positional. partnerid goes to mch_id, and the sixth value lands in
                // trade_type, which startVXInPay does not read.
                startVXInPay(appid, partnerid, noncestr, sign, prepayid, packageValue, timestamp);
            } else {
                showToast("获取支付参数失败");
            }
        }
    };

    /**
     * Uses the app token as stored, without JSON parsing. With an empty token nothing is sent.
     */
    public void payWechat() {
        String token = AuthPreferences.getAppToken();
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            // The failure callback and the parse-error branch send nothing, so in those cases the
            // handler never runs and no message is shown.
            OkhttpUtil.onPost("https://shop.example/api.php/pay/wx_pay", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "微信支付" + jsonString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handle_getOrderInfoWeChatPay.sendMessage(message);
                    } catch (JSONException e) {
                    }
                }
            });
        }
    }


    /**
     * 调起微信支付
     *
     * @param appid       应用ID
     * @param mch_id      商户号
     * @param nonce_str   生成的随机字符串
     * @param sign        签名
     * @param prepay_id   预支付交易会话ID
     * @param trade_type  支付类型
     * @param time        时间戳
     */
    private void startVXInPay(String appid, String mch_id, String nonce_str,
                              String sign, String prepay_id, String trade_type, String time) {
        // Builds the WeChat payment request from the server-issued fields. The signature must
        // match these exact values.
        PayReq request = new PayReq();//包装支付参数的
        request.appId = appid;
        request.partnerId = mch_id;
        request.prepayId = prepay_id;
        // The package value is fixed here, whatever trade_type was passed.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonce_str;
        request.timeStamp = time;
        request.sign = sign;
        // Hands the request to the WeChat API.
        api.sendReq(request);
    }
}
