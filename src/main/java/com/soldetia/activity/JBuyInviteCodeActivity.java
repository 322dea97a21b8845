/*
 * Lets a signed-in user buy invitation codes and pay for them. initView starts two POST requests:
 * one for the user's real name and ID card, one for the member price. Each request reads the token
 * from the stored token JSON. OkHttp callbacks parse each reply into a fastjson JSONObject and
 * pass it in a Message to a Handler, which updates fields and views on the main thread. The plus
 * and minus controls change the count text, and a TextWatcher turns that text into the count and
 * the price shown on the pay button. Tapping pay creates an order first; the payment requests
 * depend on its order_id, and the Alipay path then gets an order string and runs PayTask on a
 * background thread.
 */
package com.soldetia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.soldetia.R;
import com.soldetia.bean.PayResult;
import com.soldetia.ui.ToastUtil;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.StatusBarUtil;
import com.soldetia.util.SysUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 购买邀请码界面的
 */
public class JBuyInviteCodeActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
    /**
     * Created in onCreate; only startVXInPay uses it, to hand a payment request to the WeChat app.
     */
    private IWXAPI api;

    private ImageButton image_btn_back;
    private Button to_zhifu_btn;

    private RelativeLayout weixin_rellayout;
    private RelativeLayout zhifubao_rellayout;
    private LinearLayout jian_btn;
    private LinearLayout add_btn;
    private TextView data_buy_tv;

    private ImageView weixin_select_status;
    private ImageView zhifubao_select_status;

    /**
     * Starts at 1, then is read from the layout text in initView and reset by the TextWatcher on
     * each text change; it becomes 0 while the text is empty.
     */
    private int data = 1;//数量
    /**
     * Only afterTextChanged assigns it, copying data once the new text is in place.
     */
    private int total_data;//邀请码总数量
    /**
     * Stays null until handler_vipprice gets a reply with code "1"; the TextWatcher checks for
     * null before using it in the price.
     */
    private String vip_price;// vip_price会员价

    /**
     * true selects WeChat and false selects Alipay; handler_buyCode reads it after the order is
     * created. The initial true matches the check icons set in initView.
     */
    private boolean is_weixin_pay = true;//（微信或支付宝支付标识）

    /**
     * Filled only by handler_userInfo; if both fields are still empty, buyInvitedCode opens the
     * real-name screen instead of ordering.
     */
    private String real_name;//用户的真实姓名
    private String id_card;//用户的身份证账号

    /**
     * Set by handler_buyCode and sent by WeixinPay and getAlipay_OrderStr, so those calls need a
     * successful order first.
     */
    private String order_id;//订单的编号
    private String real_price;//这是订单的总价格
    private String is_vip;//用于判断用户是否是VIP
    private boolean is_buyvip;//该邀请码购买者是否是VIP状态

    /**
     * Written by handle_AliPay on the main thread and then read by the pay thread that aliPay
     * starts.
     */
    private String dataAlipay;//这是支付宝支付的订单信息字符串



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // api is assigned only after the base onCreate returns; nothing reads it until a WeChat
        // payment starts.
        super.onCreate(savedInstanceState);
        //APP_ID 替换为你的应用从官方网站申请到的合法appId
        api = WXAPIFactory.createWXAPI(this,"WX_APP_ID");
    }

    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(JBuyInviteCodeActivity.this);         // 如果有状态栏，把它变成浅色
        ifNeedStatus = true;
        return R.layout._activity_buy_invitecode;
    }

    @Override
    protected void initView() {
        // Both requests are asynchronous, so real_name, id_card and vip_price can still be null if
        // the user taps pay right away. Their handlers run later from the main-thread queue, after
        // initView has assigned the views they touch.
        getUserInfo();//获取用户的个人信息
        getVip_price();//获取vip的价格信息

        image_btn_back = (ImageButton) findView(R.id.image_btn_back);
        jian_btn = (LinearLayout) findView(R.id.jian_btn);
        add_btn = (LinearLayout) findView(R.id.add_btn);
        weixin_rellayout = (RelativeLayout) findView(R.id.weixin_rellayout);
        zhifubao_rellayout = (RelativeLayout) findView(R.id.zhifubao_rellayout);
        to_zhifu_btn = (Button) findView(R.id.to_zhifu_btn);
        data_buy_tv = (TextView) findView(R.id.data_buy_tv);

        weixin_select_status = (ImageView) findView(R.id.weixin_select_status);
        zhifubao_select_status = (ImageView) findView(R.id.zhifubao_select_status);

        //购买邀请码的数量总数量成员变量数据
        data = Integer.valueOf(data_buy_tv.getText().toString().trim());

        //默认选中微信支付
        weixin_select_status.setImageResource(R.mipmap.gou);
        zhifubao_select_status.setImageResource(R.mipmap.tuoyuan);

        // Added after the starting count is read. From then on every setText on data_buy_tv,
        // including those in onTouch, runs all three callbacks below.
        data_buy_tv.addTextChangedListener(textWatcher);//添加文本变化的监听

    }

    /**
     * 简单的文本变化监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // All three callbacks repeat the same parse and price update. The text is expected to hold
        // only digits, which is what onTouch writes, because Integer.valueOf needs an integer
        // string.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A cleared field counts as zero and shows a zero amount, with no call to the price
            // service.
            if (TextUtils.isEmpty(data_buy_tv.getText().toString().trim())) {
                data = 0;
                to_zhifu_btn.setText("需支付0元");
            } else {
                data = Integer.valueOf(data_buy_tv.getText().toString().trim());
                Log.i(TAG, "订单的总数量为" + Double.valueOf(data_buy_tv.getText().toString().trim()));
                // The price is vip_price times the count, both read from strings. For example,
                // "9.9" and 3 show the product of 9.9 and 3. Until vip_price is loaded the button
                // keeps its text.
                if (vip_price != null) {//价格未取到时按钮保持原文字
                    to_zhifu_btn.setText("需支付" + SysUtils.mul(Double.parseDouble(vip_price), Double.valueOf(data_buy_tv.getText().toString().trim())) + "元");
                }
            }
        }
        // This runs before the change, so it reads the old text; onTextChanged and
        // afterTextChanged then overwrite data and the button text with values from the new text.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (TextUtils.isEmpty(data_buy_tv.getText().toString().trim())) {
                data = 0;
                to_zhifu_btn.setText("需支付0元");
            } else {
                data = Integer.valueOf(data_buy_tv.getText().toString().trim());
                Log.i(TAG, "订单的总数量为" + Double.valueOf(data_buy_tv.getText().toString().trim()));
                if (vip_price != null) {//价格未取到时按钮保持原文字
                    to_zhifu_btn.setText("需支付" + SysUtils.mul(Double.parseDouble(vip_price), Double.valueOf(data_buy_tv.getText().toString().trim())) + "元");
                }
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(data_buy_tv.getText().toString().trim())) {
                data = 0;
                to_zhifu_btn.setText("需支付0元");
            } else {
                data = Integer.valueOf(data_buy_tv.getText().toString().trim());
                Log.i(TAG, "订单的总数量为" + Double.valueOf(data_buy_tv.getText().toString().trim()));
                if (vip_price != null) {//价格未取到时按钮保持原文字
                    to_zhifu_btn.setText("需支付" + SysUtils.mul(Double.parseDouble(vip_price), Double.valueOf(data_buy_tv.getText().toString().trim())) + "元");
                }
            }
            // For example, going from "2" to "3" leaves both data and total_data at 3.
            total_data = data;
        }
    };


    /**
     * The plus and minus views get touch listeners rather than click listeners, so onTouch handles
     * them and onClick does not.
     */
    @Override
    protected void setOnClick() {
        image_btn_back.setOnClickListener(this);
        weixin_rellayout.setOnClickListener(this);
        zhifubao_rellayout.setOnClickListener(this);
        to_zhifu_btn.setOnClickListener(this);
        jian_btn.setOnTouchListener(this);
        add_btn.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.image_btn_back: //返回键
                finish();
                break;

            // The pay button only creates the order; the payment itself starts from
            // handler_buyCode.
            case R.id.to_zhifu_btn: //去支付的按钮
                buyInvitedCode();
                break;

            case R.id.weixin_rellayout: //微信零钱中的选中按钮
                weixin_select_status.setImageResource(R.mipmap.gou);
                zhifubao_select_status.setImageResource(R.mipmap.tuoyuan);
                // Only the flag and the icons change here; nothing is sent until an order exists.
                is_weixin_pay = true;
                break;

            case R.id.zhifubao_rellayout: //支付宝支付零钱中的选中按钮
                zhifubao_select_status.setImageResource(R.mipmap.gou);
                weixin_select_status.setImageResource(R.mipmap.tuoyuan);
                is_weixin_pay = false;
                break;
        }
    }

    /**
     * 加减按钮的触摸事件处理
     *
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The switch runs for each MotionEvent the listener receives, whatever its action.
        switch (v.getId()) {
            case R.id.add_btn://点击加号时候的事件处理
                // setText sets off the TextWatcher, which reads data back from the new text.
                data++;
                data_buy_tv.setText(String.valueOf(data));

                Log.i("点击加号时候数字data_buy_tv----", data_buy_tv.getText().toString());
                break;

            case R.id.jian_btn://点击减号时候的事件处理
                // For example, if data is 2 it becomes 1, which is not above 1, so the text is set
                // to "1". If data is 1 it becomes 0, the text is again "1", and the TextWatcher
                // resets data to 1.
                data--;

                //判读点击减号是否大于1
                if (data > 1) {
                    data_buy_tv.setText(String.valueOf(data));
                } else {
                    data_buy_tv.setText(String.valueOf(1));//最小值限制，不能再小于1
                }
                Log.i("点击减号时候数字data_buy_tv----", data_buy_tv.getText().toString());
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there.
     * msg.obj is the parsed reply that getUserInfo posts.
     */
    public Handler handler_userInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {//返回为空
                return;
            }
            // The code is compared as the string "1". Any other code leaves real_name and id_card
            // unchanged and shows nothing.
            if (jsonObject.getString("code").equals("1")) {
                // This local data hides the int field data inside this block.
                JSONObject data = jsonObject.getJSONObject("data");

                real_name = data.getString("true_name");//真实名字
                id_card = data.getString("card_id");//身份证
            }
        }
    };

    /**
     * 获取用户个人信息的接口
     */
    public void getUserInfo() {
        // The stored value is a JSON string; only its "token" key is sent.
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
            return;
        } else {
            String token = JSONObject.parseObject(tokenString).getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);

            // OkHttp calls back off the main thread, which is why the result goes through
            // handler_userInfo instead of touching fields and views here.
            OkhttpUtil.onPost("https://www.api-server.example/api.php/user/userinfo", data, new com.squareup.okhttp.Callback() {
                // On a network failure nothing is posted, so real_name and id_card stay as they
                // were.
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "个人信息接口返回的数据为--->" + jsonString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        // If parsing throws, the exception is caught and no message is sent.
                        handler_userInfo.sendMessage(message);
                    } catch (com.alibaba.fastjson.JSONException e1) {
                    }

                }
            });
        }
    }

    /**
     * Runs on the main thread like handler_userInfo and is the only place vip_price is set.
     */
    public Handler handler_vipprice = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {//返回为空
                return;
            }
            if (jsonObject.getString("code").equals("1")) {
                JSONObject data = jsonObject.getJSONObject("data");
                // Kept as a string; the TextWatcher parses it with Double.parseDouble whenever the
                // count changes.
                vip_price = data.getString("vip_price");//会员的价格

                // Until this response arrives, vip_price is null and the button keeps its layout
                // text, also when the quantity changes.
                to_zhifu_btn.setText("需支付" + vip_price + "元");
            }
        }
    };

    /**
     * 获取vip的价格接口api
     */
    private void getVip_price() {
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
            return;
        } else {
            String token = JSONObject.parseObject(tokenString).getString("token");
            Map<String, String> map = new HashMap<>();
            map.put("token", token);

            OkhttpUtil.onPost("https://www.api-server.example/api.php/index/get_vip_price", map, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "VIP价格接口返回的数据为--->" + jsonString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_vipprice.sendMessage(message);
                    } catch (JSONException e1) {
                    }

                }

            });
        }
    }

    /**
     * A null obj comes from the empty Message that buyInvitedCode posts on network or parse
     * failure; that case shows the network toast.
     */
    public Handler handler_buyCode = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {//下单请求失败或返回为空
                showToast("网络异常，请稍后重试");
                return;
            }
            // Any code other than "1" returns without a toast, so order_id keeps its earlier
            // value.
            if (jsonObject.getString("code").equals("1")) {
                JSONObject data = jsonObject.getJSONObject("data");
                order_id = data.getString("order_id");  //订单的编号
                real_price = data.getString("real_price");  //订单的总价格

                // The WeChat choice only shows a toast here; the Alipay choice goes on to request
                // the order string for the new order_id.
                if (is_weixin_pay){
                    ToastUtil.showToast(JBuyInviteCodeActivity.this,"微信支付为开通");
                }else if(!is_weixin_pay){
                    //请求支付宝支付
                    getAlipay_OrderStr();
                }
            }
        }
    };


    /**
     * 购买邀请码的接口
     */
    private void buyInvitedCode() {
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
            return;
        } else {
            // The user is redirected only when both fields are empty; if either one is present,
            // the order request is sent.
            if (TextUtils.isEmpty(real_name) && TextUtils.isEmpty(id_card)) {
                //跳转实名认证界面去
                Intent intent = new Intent(JBuyInviteCodeActivity.this, JRealNameActivity.class);
                startActivity(intent);
                Toast.makeText(JBuyInviteCodeActivity.this, "您还未实名认证，快去实名认证吧!", Toast.LENGTH_LONG).show();

            } else {
                String token = JSONObject.parseObject(tokenString).getString("token");
                Map<String, String> data = new HashMap<>();
                // The raw text is sent as num, not the int field, so it matches what the user sees
                // on screen.
                data.put("num", data_buy_tv.getText().toString());//购买数量
                data.put("token", token);

                OkhttpUtil.onPost("https://www.api-server.example/api.php/user/buy_vip_code", data, new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // An empty Message carries a null obj, so handler_buyCode shows the
                        // network toast.
                        handler_buyCode.sendMessage(new Message());
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        final String jsonString = GsonTool.getGosnString(response.body().byteStream());
                        Log.i(TAG, "购买邀请码接口返回数据为--->" + jsonString);
                        try {
                            JSONObject jsonObject = JSON.parseObject(jsonString);
                            Message message = new Message();
                            message.obj = jsonObject;
                            handler_buyCode.sendMessage(message);
                        } catch (JSONException e1) {
                            // A reply that cannot be parsed is treated the same way as a network
                            // failure.
                            handler_buyCode.sendMessage(new Message());
                        }

                    }
                });
            }

        }
    }





    /**
     * 支付接口----微信零钱付款(微信支付)
     */
    public void WeixinPay() {

        // Sends the order_id from the last successful order, so it depends on handler_buyCode
        // having run.
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
            return;
        } else {
            String token = JSONObject.parseObject(tokenString).getString("token");
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("order_id", order_id);

            OkhttpUtil.onPost("https://www.api-server.example/api.php/pay/wx_pay", map, new com.squareup.okhttp.Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i("request微信支付接口", "onResponse------>" + jsonString);
                    // The message is built before parsing, but a parse error returns before it is
                    // sent, so no toast appears in that case.
                    Message message = new Message();
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        message.obj = jsonObject;
                    } catch (com.alibaba.fastjson.JSONException e1) {
                        return;
                    }
                    handle_WeChatPay.sendMessage(message);
                }

            });
        }

    }
    /**
     * A null reply or a code other than "1" shows the parameter-failure toast; otherwise the
     * fields of data are read as strings and passed on.
     */
    public Handler handle_WeChatPay = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final JSONObject object = (JSONObject) msg.obj;
            if (object != null && object.getString("code").equals("1")) {
                JSONObject jsonObject = object.getJSONObject("data");
                String appid = jsonObject.getString("appid");
                String noncestr = jsonObject.getString("noncestr");
                String packageValue = jsonObject.getString("package");
                String partnerid = jsonObject.getString("partnerid");
                String prepayid = jsonObject.getString("prepayid");
                String timestamp = jsonObject.getString("timestamp");
                String sign = jsonObject.getString("sign");

                // Arguments follow the parameter order of startVXInPay: partnerid goes into
                // mch_id, noncestr into nonce_str, prepayid into prepay_id, package into
                // trade_type, and timestamp into time.
                startVXInPay(appid, partnerid, noncestr, sign, prepayid, packageValue, timestamp);
            } else {
                Toast.makeText(JBuyInviteCodeActivity.this, "获取支付参数失败！", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * 调起微信支付
     * <p>
     * //appid  微信分配的公众账号ID（企业号corpid即为此appId）
     * //partnerid 微信支付分配的商户号
     * //noncestr 随机字符串，不长于32位
     * //wxsign 微信支付签名sign
     * //prepayid 微信返回的支付交易会话ID
     * //paypackage 暂填写固定值Sign=WXPay
     * //timestamp 时间戳
     */
    private void startVXInPay(String appid, String mch_id,
                              String nonce_str, String sign, String prepay_id,
                              String trade_type, String time) {
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = mch_id;
        request.prepayId = prepay_id;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonce_str;
        request.timeStamp = time;
        request.sign = sign;
        // The request is only handed to the WeChat app; no result comes back to this activity.
        api.sendReq(request);
    }

    /**
     * 获取支付宝订单信息的接口---支付宝支付
     *
     */
    public void getAlipay_OrderStr() {

        // Called only from handler_buyCode when Alipay is selected, so order_id has just been set.
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
            return;
        } else {
            String token = JSONObject.parseObject(tokenString).getString("token");
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("order_id", order_id);

            OkhttpUtil.onPost("https://www.api-server.example/api.php/pay/ali_pay", map, new com.squareup.okhttp.Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i("request支付宝支付接口", "onResponse------>" + jsonString);

                    Message message = new Message();
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        message.obj = jsonObject;
                    } catch (com.alibaba.fastjson.JSONException e1) {
                        // A reply that cannot be parsed ends here without a message, so the user
                        // sees no toast.
                        return;
                    }
                    handle_AliPay.sendMessage(message);
                }
            });
        }
    }

    /**
     * The "data" field is taken as one string, the order info that PayTask.payV2 expects; a null
     * reply or a code other than "1" shows the failure toast.
     */
    public Handler handle_AliPay = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final JSONObject object = (JSONObject) msg.obj;
            if (object != null && object.getString("code").equals("1")){
                dataAlipay = object.getString("data");
                Log.i(TAG, "aliPay: 支付宝订单信息--------"+dataAlipay);
                //异步处理
                aliPay();
            }else {
                Toast.makeText(JBuyInviteCodeActivity.this, "获取支付参数失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Used as msg.what so mHandler can tell payment results apart from any other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * 点击进行相关支付宝的支付处理
     */
    private void aliPay() {
        // payV2 waits until the user leaves the payment screen, so it runs on its own thread and
        // only its result map comes back to the UI thread.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(JBuyInviteCodeActivity.this);
                Map<String, String> result = alipay.payV2(dataAlipay, true);// 第1个参数 orderInfo（订单信息）true(前台)

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // mHandler was created on the main thread, so sending the result there lets the
                // Toast and finish calls run on the UI thread.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Receives only the result map posted by aliPay's pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // PayResult wraps the map that payV2 returns; only resultStatus decides what
                    // the user sees.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i(TAG, "handleMessage: "+resultStatus);
                    // Only "9000" shows success and closes the activity; every other status shows
                    // failure and keeps the screen open so the user can try again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(JBuyInviteCodeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(JBuyInviteCodeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Messages with any other what value are ignored.
                default:
                    break;
            }
        }
    };
}
