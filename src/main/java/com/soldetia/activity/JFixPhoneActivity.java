/*
 * Lets a signed-in user replace the phone number bound to their account in two server calls: a
 * verification code is requested for the typed new number, then the number and the code are
 * submitted together. Both requests read the token from the stored user JSON and post form maps
 * through OkhttpUtil. The parsed JSON reply, or an empty message on a network or parse failure,
 * goes to a Handler that updates the UI. A successful code request starts a 60-second countdown
 * that keeps the send button disabled, and a successful change closes the screen.
 */
package com.soldetia.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.R;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.StatusBarUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号码
 */
public class JFixPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton fix_phone_back;
    private TextView older_phone_tv;
    private EditText new_phone_edt;
    private EditText phone_yzm_edt;
    private Button get_phone_yzm_btn;
    private Button fix_baocun_btn;

    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(JFixPhoneActivity.this);
        ifNeedStatus = true;
        return R.layout._activity_fix_phone;
    }

    @Override
    protected void initView() {

        fix_phone_back = findView(R.id.fix_phone_back);
        older_phone_tv = findView(R.id.older_phone_tv);
        new_phone_edt = findView(R.id.new_phone_edt);
        phone_yzm_edt = findView(R.id.phone_yzm_edt);
        get_phone_yzm_btn = findView(R.id.get_phone_yzm_btn);
        fix_baocun_btn = findView(R.id.fix_baocun_btn);

        Intent intent = getIntent();
        // The current number is only displayed; it comes from the "phone" extra of the launching
        // intent and is not sent in either request.
        older_phone_tv.setText(intent.getStringExtra("phone"));
        
    }

    @Override
    protected void setOnClick() {
        fix_phone_back.setOnClickListener(this);
        get_phone_yzm_btn.setOnClickListener(this);
        fix_baocun_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.fix_phone_back:
                finish();
                break;
            case R.id.get_phone_yzm_btn:
                
                getYanzhengma();
                
                break;
            case R.id.fix_baocun_btn:
                FixPhoneNumber();
                break;
        }
    }

    /**
     * 获取验证码
     */
    public void getYanzhengma(){

        // The stored value is a JSON string, not the bare token, and its "token" field is what
        // gets posted. Without a stored value the method only logs, so tapping the button shows
        // nothing.
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG,"没有存储用户信息");
        }else{
            String token = JSONObject.parseObject(tokenString).getString("token");

            String phone_num = new_phone_edt.getText().toString().trim();

            // Only emptiness is checked before sending; there is no local format check on the
            // number.
            if (TextUtils.isEmpty(phone_num)) {
                Toast.makeText(JFixPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            }else{

                Map<String, String> map = new HashMap<>();
                map.put("phone",phone_num);
                map.put("token",token);

                OkhttpUtil.onPost("https://www.shop.example/api.php/user/sendmsg",map,new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // An empty message carries a null obj, which the handler reports as a
                        // network error.
                        handle_YZM.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {

                        // OkHttp calls this on a background thread, so the parsed reply is passed
                        // to handle_YZM rather than touching views here.
                        InputStream inputStreamJson = response.body().byteStream();
                        String jsonString = GsonTool.getGosnString(inputStreamJson);
                        Log.i(TAG,"验证码返回的数据为--->"+jsonString);
                        try {
                            JSONObject jsonObject = JSON.parseObject(jsonString);
                            Message message = new Message();
                            message.obj = jsonObject;
                            handle_YZM.sendMessage(message);
                        }catch (JSONException e){
                            handle_YZM.sendEmptyMessage(0);
                        }
                        
                    }
                });
            }
        }

    }
    
    /**
     * Created with no Looper while the activity is being constructed on the main thread, so
     * handleMessage runs there and may change views and start the timer.
     */
    public Handler handle_YZM = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            JSONObject obkect = (JSONObject) msg.obj;
            if (obkect == null) {
                showToast("网络异常，请稍后重试");
                return;
            }
            // Only code "1" starts the countdown, but the server's "msg" is toasted for every
            // non-null reply, so a refused request still shows the server's reason.
            if (obkect.getString("code").equals("1")) {
                timer_reg.start();//开始倒计时
                get_phone_yzm_btn.setEnabled(false);//倒计时过程中设置验证码按钮不可点击
            }
            Toast.makeText(JFixPhoneActivity.this, obkect.getString("msg"), Toast.LENGTH_SHORT).show();
            
        }
    };

    // 发送验证码倒计时
    CountDownTimer timer_reg = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division drops the fraction, so 45300 ms remaining shows as "45秒". The
            // button stays disabled through the ticks because handle_YZM disabled it when it
            // started the timer.
            get_phone_yzm_btn.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the button that handle_YZM disabled, so another code can be requested
            // once the 60 seconds run out.
            get_phone_yzm_btn.setEnabled(true);
            get_phone_yzm_btn.setText("发送验证码");
        }
    };


    /**
     * 确认修改绑定手机号
     */
    private void FixPhoneNumber(){
        // Uses the same token lookup as getYanzhengma; without a stored user nothing is sent.
        String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG,"没有存储用户信息");
        }else{
            String token = JSONObject.parseObject(tokenString).getString("token");
            
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            // Neither field is checked locally, unlike in getYanzhengma, so empty values are
            // posted as they are.
            map.put("phone",new_phone_edt.getText().toString().trim());
            map.put("vcode",phone_yzm_edt.getText().toString().trim());
            
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/set_phone",map,new Callback() {
                
                @Override
                public void onFailure(Request request, IOException e) {
                    // The null obj in the empty message makes handler_fixphone show the
                    // network-error toast.
                    handler_fixphone.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    InputStream inputStreamJson = response.body().byteStream();
                    String jsonString = GsonTool.getGosnString(inputStreamJson);
                    Log.i(TAG,"修改绑定手机号接口返回的数据--->"+jsonString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_fixphone.sendMessage(message);
                    }catch (JSONException e){
                        handler_fixphone.sendEmptyMessage(0);
                    }
                    
                }
            });
        }
    }
    
    /**
     * Runs on the main thread like handle_YZM. The server's message is always shown first. Only
     * code "1" closes the screen, so on any other code the inputs stay in place for another
     * attempt.
     */
    public Handler handler_fixphone = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                showToast("网络异常，请稍后重试");
                return;
            }
            Toast.makeText(JFixPhoneActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
            if (jsonObject.getString("code").equals("1")) {
                finish();
            }
        }
    };
}
