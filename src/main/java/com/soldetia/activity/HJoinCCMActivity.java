/*
 * Lets the user become a VIP either by entering an invite code or by buying membership and paying
 * with WeChat or Alipay. The user's token and identity fields come from intent extras, or from
 * stored user info when no token was passed. Each server call posts form fields through OkhttpUtil
 * and parses the JSON reply on OkHttp's callback thread. The parsed object is then posted to a
 * Handler field, and the Handler does the UI work. A purchase runs buyVip, then handler_buyvip,
 * which stores order_id, then WeixinPay or AliPay according to is_weixin_pay, then the matching
 * handler, then startVXInPay or an Alipay PayTask whose result reaches handle_AliPayResult.
 */
package com.soldetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.soldetia.R;
import com.soldetia.bean.PayResult;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.StatusBarUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HJoinCCMActivity extends BaseActivity {
    private String TAG = "HJoinCCMActivity";
    @BindView(R.id.imagebtn_back)
    ImageButton imagebtnBack;
    @BindView(R.id.weixin_select_status)
    ImageView weixin_select_status;
    @BindView(R.id.zhifubao_select_status)
    ImageView zhifubao_select_status;
    @BindView(R.id.edittext_yqm)
    EditText edittextYqm;
    @BindView(R.id.btn_invite)
    Button btnInvite;
    @BindView(R.id.shuru_yaoqingma_llayout)
    LinearLayout shuru_yaoqingma_llayout;
    @BindView(R.id.zhifubao_rellayout)
    RelativeLayout zhifubao_rellayout;
    @BindView(R.id.weixin_rellayout)
    RelativeLayout weixin_rellayout;
    @BindView(R.id.yaoqingma_or_huiyuna_tv)
    TextView InviteTv;
    /**
     * Starts true to match the WeChat tick set in initView; the two payment rows flip it, and
     * handler_buyvip reads it only when the order reply arrives, so the choice made at that moment
     * decides the payment route.
     */
    private boolean is_weixin_pay=true;
    private boolean is_buyvip=false;
    private int total_data;
    /**
     * Sent as the "token" field on every request this screen makes.
     */
    private String token="";//用户信息
    private int data;
    private String is_vip;
    private String true_name="";
    private String card_id="";
    private String phone="";
    private IWXAPI api;
    /**
     * Written by handler_buyvip from the buy_vip reply and read by WeixinPay and AliPay, so those
     * two only make sense after a successful buy_vip call.
     */
    private String order_id;//订单号
    private String real_price;//订单价格
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        // The IWXAPI object created here is what startVXInPay uses to send the payment request to
        // WeChat.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
    }

    @Override
    protected int getContentView() {
        ifNeedStatus=true;
        return R.layout.activity_joinccm;
    }

    @Override
    protected void initView() {
        // getStringExtra returns null for a missing extra, so each of these four fields may be
        // null until the fallback below.
        token= getIntent().getStringExtra("token");
        true_name= getIntent().getStringExtra("true_name");
        card_id= getIntent().getStringExtra("card_id");
        phone= getIntent().getStringExtra("phone");
        // The stored info is used only when no token came in the intent, and then it replaces all
        // four fields together; user may be null, hence the null check.
        JSONObject user=JSON.parseObject(AuthPreferences.getUserInfo());
        if (TextUtils.isEmpty(token)&&user!=null){//从我的页面进入，使用已存储的用户信息
            token=user.getString("token");
            true_name=user.getString("true_name");
            card_id=user.getString("card_id");
            phone=user.getString("phone");
        }
        // Logs only whether a token is present, never its value.
        Log.i(TAG,"token--->"+(TextUtils.isEmpty(token)?"empty":"***"));
        // The default selection shows WeChat ticked and Alipay unticked, consistent with
        // is_weixin_pay being true.
        weixin_select_status.setImageResource(R.mipmap.gou);
        zhifubao_select_status.setImageResource(R.mipmap.tuoyuan);

    }
    @Override
    protected void setOnClick() {


    }

    @OnClick({R.id.imagebtn_back, R.id.buy_invited_code,R.id.btn_invite,R.id.zhifubao_rellayout,R.id.weixin_rellayout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imagebtn_back:
                finish();
                break;
            case R.id.buy_invited_code:
                buyVip();
                break;
            case R.id.btn_invite://邀请按钮，输入邀请码
                // Trimmed first, so a code of only spaces counts as empty and shows the toast
                // instead of a request.
                String inviteCode=edittextYqm.getText().toString().trim();
                if(TextUtils.isEmpty(inviteCode)){
                    showToast("邀请码不能为空！");
                }else {
                    confirmCode(inviteCode);
                }
                break;
            case R.id.weixin_rellayout:
                weixin_select_status.setImageResource(R.mipmap.gou);
                zhifubao_select_status.setImageResource(R.mipmap.tuoyuan);
                is_weixin_pay=true;
                break;
            case R.id.zhifubao_rellayout:
                zhifubao_select_status.setImageResource(R.mipmap.gou);
                weixin_select_status.setImageResource(R.mipmap.tuoyuan);
                is_weixin_pay=false;
                break;
        }
    }

    /**
     * Created without a Looper argument during activity construction, so handleMessage runs on the
     * main thread; a null object means the reply parsed to nothing, and only code "1" continues to
     * payment, while other codes end here with no message.
     */
    public Handler handler_buyvip=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject object= (JSONObject) msg.obj;
            if (object==null){//返回为空
                showToast("网络异常，请稍后重试");
                return;
            }
            if (object.getString("code").equals("1")){
                JSONObject jsonObject=object.getJSONObject("data");
                order_id=jsonObject.getString("order_id");//订单号
                real_price=jsonObject.getString("real_price");//订单价格
                // is_weixin_pay is read here, when the order reply arrives, so the second branch
                // is simply the Alipay case.
                if (is_weixin_pay){
                    WeixinPay();
                }else if (!is_weixin_pay){
                    AliPay();
                }
            }

        }
    };
    /**
     * 查询用户是否实名认证，已认证则购买VIP，否则跳转实名认证页面
     */
    private void buyVip(){
        // Proceeds when at least one of true_name or card_id is non-empty; for example, an empty
        // true_name with card_id "X" still buys, and only both empty leads to the real-name
        // screen.
        if (!TextUtils.isEmpty(true_name)||!TextUtils.isEmpty(card_id)){
            Map<String,String> parms=new HashMap<>();
            parms.put("token",token);
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/buy_vip", parms, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }
                @Override
                public void onResponse(Response response) throws IOException {
                    // Runs on OkHttp's worker thread, so the parsed object is handed to
                    // handler_buyvip instead of touching views here.
                    String responseText= GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG,"购买VIP接口返回的数据为--->"+responseText);
                    try {
                        JSONObject object=JSON.parseObject(responseText);
                        Message message=new Message();
                        message.obj=object;
                        handler_buyvip.sendMessage(message);
                    } catch (JSONException E) {

                    }
                }
            });
        }else {
            Intent intent=new Intent(HJoinCCMActivity.this,JRealNameActivity.class);
            intent.putExtra("phone",phone);
            intent.putExtra("token",token);
            startActivity(intent);
            Toast.makeText(HJoinCCMActivity.this,"您还未实名认证，快去实名认证吧!",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Handles the invite-code reply on the main thread: code "-2" opens the real-name screen and
     * clears the input, code "1" closes this screen, and in every case the server's "msg" is
     * shown, even after finish().
     */
    public Handler handler_ccm=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject= (JSONObject) msg.obj;
            if (jsonObject==null){//返回为空
                showToast("网络异常，请稍后重试");
                return;
            }
            String code=jsonObject.getString("code");
            if (code.equals("-2")){//未实名认证
                Intent intent = new Intent(HJoinCCMActivity.this, JRealNameActivity.class);
                intent.putExtra("phone",phone);
                intent.putExtra("token",token);
                startActivity(intent);
               edittextYqm.setText("");
            }else if (code.equals("1")){//成功
                finish();
            }
            showToast(jsonObject.getString("msg"));

        }
    } ;

   /**
    * Posts the token and the trimmed invite code to change_vip; the reply is handled by
    * handler_ccm.
    */
   public void confirmCode(final String inviteCode){
       Map<String,String> parms=new HashMap<>();
       parms.put("token",token);
       parms.put("code",inviteCode);
       Log.i(TAG,"code--->"+inviteCode);
       OkhttpUtil.onPost("https://www.shop.example/api.php/user/change_vip", parms, new com.squareup.okhttp.Callback() {
           @Override
           public void onFailure(Request request, IOException e) {

           }
           @Override
           public void onResponse(Response response) throws IOException {
               String responseText= GsonTool.getGosnString(response.body().byteStream());
               Log.i(TAG,"输入邀请码"+responseText);
               try {
                   JSONObject object=JSON.parseObject(responseText);
                   Message message=new Message();
                   message.obj=object;
                   handler_ccm.sendMessage(message);
               } catch (JSONException E) {

               }
           }
       });
   }
    /**
     * 获取微信支付信息(支付参数)
     */
    public void WeixinPay(){
        Map<String,String> parms=new HashMap<>();
        parms.put("token",token);
        parms.put("order_id",order_id);
        // The order_id sent here is the one stored by handler_buyvip just before this call.
        OkhttpUtil.onPost("https://www.shop.example/api.php/pay/wx_pay", parms, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseText=GsonTool.getGosnString(response.body().byteStream());
                Log.i("request微信支付接口", "onResponse------>" + responseText);
                // The Message is built before parsing, so on a JSONException the method returns
                // early and nothing is sent to handle_WeChatPay.
                Message message = new Message();
                try {
                    JSONObject jsonObject=JSON.parseObject(responseText);
                    message.obj=jsonObject;
                } catch (JSONException E) {
                    return;
                }
                handle_WeChatPay.sendMessage(message);
            }
        });
    }
    /**
     * 处理微信支付接口返回的支付参数
     */
    public Handler handle_WeChatPay=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject object= (JSONObject) msg.obj;
            // A missing reply object or any code other than "1" shows the failure toast; otherwise
            // every field of "data" is read as a string and passed on.
            if (object!=null&&object.getString("code").equals("1")){
                JSONObject jsonObject=object.getJSONObject("data");
                String appid=jsonObject.getString("appid");
                String noncestr=jsonObject.getString("noncestr");
                String packageJSON=jsonObject.getString("package");
                String partnerid=jsonObject.getString("partnerid");
                String prepayid=jsonObject.getString("prepayid");
                String timestamp=jsonObject.getString("timestamp");
                String sign=jsonObject.getString("sign");
                // The arguments are positional: partnerid goes in as mch_id and packageJSON as
                // trade_type.
                startVXInPay(appid,partnerid,noncestr,sign,prepayid,packageJSON,timestamp);
            }else {
                Toast.makeText(HJoinCCMActivity.this,"获取支付参数失败！",Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * 调起微信支付
     */
    private void startVXInPay(String appid,
                              String mch_id,
                              String nonce_str,
                              String sign,
                              String prepay_id,
                              String trade_type,
                              String time) {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = mch_id;
        req.prepayId = prepay_id;
        // packageValue is a constant here, not one of the method's parameters.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonce_str;
        req.timeStamp = time;
        req.sign = sign;
        // sendReq hands the request to the WeChat app; the payment outcome does not come back
        // through this method.
        api.sendReq(req);
    }
    /**
     * 获取支付宝支付信息(支付参数)
     */
    public void AliPay(){
        Map<String,String> parms=new HashMap<>();
        parms.put("token",token);
        parms.put("order_id",order_id);
        // Same flow as WeixinPay, but the reply goes to handle_AliPay.
        OkhttpUtil.onPost("https://www.shop.example/api.php/pay/ali_pay", parms, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseText=GsonTool.getGosnString(response.body().byteStream());
                Log.i("request支付宝支付接口", "onResponse------>" + responseText);
                Message message = new Message();
                try {
                    JSONObject jsonObject=JSON.parseObject(responseText);
                    message.obj=jsonObject;
                } catch (JSONException E) {
                    return;
                }
                handle_AliPay.sendMessage(message);
            }
        });
    }
    /**
     * 处理支付宝接口返回的支付参数
     */
    public Handler handle_AliPay=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject object= (JSONObject) msg.obj;
            if (object!=null&&object.getString("code").equals("1")){
                // The whole "data" string is the signed order info that PayTask.payV2 expects.
                final String order_canshu=object.getString("data");
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its
                // result map is posted to handle_AliPayResult for the UI; true asks the SDK to
                // show its loading indicator.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String,String> result=new PayTask(HJoinCCMActivity.this).payV2(order_canshu,true);
                        Message message=new Message();
                        message.obj=result;
                        handle_AliPayResult.sendMessage(message);
                    }
                }).start();
            }else {
                Toast.makeText(HJoinCCMActivity.this,"获取支付参数失败！",Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * 处理支付宝返回的支付结果
     */
    public Handler handle_AliPayResult=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PayResult payResult=new PayResult((Map<String,String>) msg.obj);
            // The Alipay SDK reports success as resultStatus "9000"; any other status, including a
            // cancel, takes the failure branch and leaves the screen open.
            if (TextUtils.equals(payResult.getResultStatus(),"9000")){
                showToast("支付成功");
                finish();
            }else {
                showToast("支付失败");
            }
        }
    };



}
