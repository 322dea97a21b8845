/*
 * Resets the login password for the phone number passed in the "phone" extra, in two steps.
 * setPasswordYzm asks the server to send a verification code. setPassword then submits that code
 * with the new password typed twice. Both steps post the token from the stored user JSON. Their
 * callbacks forward either the parsed JSONObject or an empty message, whose obj is null, to a
 * main-thread Handler, which treats null as a network error. A successful code request starts a
 * 60-second countdown that keeps the send button disabled. A successful reset closes the screen.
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
import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码
 */
public class JFixPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Button set_password_yzm_btn,set_password_btn;
    private EditText set_password_edt,set_password_agin_edt,set_password_yzm_edt;
    private TextView older_phone_num_tv;
    private ImageButton set_password_back;
    /**
     * The phone comes only from the Intent. It is shown read-only and sent in both requests, so
     * the code and the reset always target the same number.
     */
    private String phone;

    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        return R.layout._activity_fix_password;
    }
    @Override
    protected void initView() {
        set_password_back=(ImageButton)findView(R.id.set_password_back);
        set_password_yzm_btn=(Button)findView(R.id.set_password_yzm_btn);
        set_password_btn=(Button)findView(R.id.set_password_btn);
        set_password_edt=(EditText)findView(R.id.set_password_edt);
        set_password_agin_edt=(EditText)findView(R.id.set_password_agin_edt);
        set_password_yzm_edt=(EditText)findView(R.id.set_password_yzm_edt);
        older_phone_num_tv=(TextView)findView(R.id.older_phone_num_tv);
        //获取传递过来的手机号码
        Intent intent=getIntent();
        phone=intent.getStringExtra("phone");
        older_phone_num_tv.setText(phone);
    }

    @Override
    protected void setOnClick() {
        set_password_back.setOnClickListener(this);
        set_password_yzm_btn.setOnClickListener(this);
        set_password_btn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.set_password_back:
                finish();
                break;
            //发送验证码
            case R.id.set_password_yzm_btn:
                setPasswordYzm();
                break;
            case R.id.set_password_btn:
                setPassword();
                break;
        }
    }
    /**
     * 发送设置密码的验证码
     */
    public void setPasswordYzm(){
        // With no stored user data the tap is only logged and no request is made.
        String userinfo = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(userinfo)){
            Log.i(TAG,"没有存储用户信息");
        }else {
            //将字符串使用JSONObject解析出里面的token值。
            String token_str = JSONObject.parseObject(userinfo).getString("token");
            Map<String,String> map = new HashMap<>();
            map.put("phone",phone);
            map.put("token", token_str);
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/sendmsg", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // sendEmptyMessage leaves obj null, and handle_YZM turns that into the
                    // network-error toast.
                    handle_YZM.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    final String gosnString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "设置密码验证码返回的数据为--->" + gosnString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(gosnString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handle_YZM.sendMessage(message);
                    } catch (JSONException e) {
                        // An unparseable body is reported the same way as a failed connection.
                        handle_YZM.sendEmptyMessage(0);
                    }
                }
            });
        }
    }
    public Handler handle_YZM = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The null check must come first, because both failure paths send a message with no
            // object.
            JSONObject obkect = (JSONObject) msg.obj;
            if (obkect == null) {
                showToast("网络异常，请稍后重试");
                return;
            }
            // Only code "1" starts the countdown and disables the button. The server's msg is
            // toasted for every parsed reply, whether or not it succeeded.
            if (obkect.getString("code").equals("1")) {
                timer_reg.start();
                set_password_yzm_btn.setEnabled(false);


            }
            Toast.makeText(JFixPasswordActivity.this, obkect.getString("msg"), Toast.LENGTH_SHORT).show();

        }
    };
    /**
     * 验证码的时间
     */
    CountDownTimer timer_reg = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42750 ms remaining shows "42秒".
            set_password_yzm_btn.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // After the full 60 seconds the button is enabled again and its label restored,
            // allowing another request.
            set_password_yzm_btn.setEnabled(true);
            set_password_yzm_btn.setText("发送验证码");

        }
    };

    /***
     * 重置密码
     */
    private void setPassword(){
        String userinfo = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(userinfo)){
            Log.i(TAG,"没有存储用户信息");
        }else {
            //将字符串使用JSONObject解析出里面的token值。
            String token_str = JSONObject.parseObject(userinfo).getString("token");
            // All three values are trimmed, so whitespace-only fields count as empty, and the
            // trimmed password is what gets sent.
            String vCode=set_password_yzm_edt.getText().toString().trim();
            String password=set_password_edt.getText().toString().trim();
            String repassword=set_password_agin_edt.getText().toString().trim();
            // The checks run in order, and the first failure shows its toast and returns before
            // any request is made.
            if(TextUtils.isEmpty(vCode)){
                Toast.makeText(this, "请输入验证码",Toast.LENGTH_LONG).show();
                return;
            }
            if(TextUtils.isEmpty(password)){
                Toast.makeText(this, "请输入新密码",Toast.LENGTH_LONG).show();
                return;
            }
            if(TextUtils.isEmpty(repassword)){
                Toast.makeText(this, "请重新输入新密码",Toast.LENGTH_LONG).show();
                return;
            }
            // The two entries must match exactly after trimming. For example, "abc1" and "abc1 "
            // are treated as equal.
            if(!repassword.equals(password)){
                Toast.makeText(this, "两次输入的密码不一致，请重新输入新密码",Toast.LENGTH_LONG).show();
                return;
            }
            Map<String,String> map = new HashMap<>();
            map.put("token", token_str);
            map.put("phone",phone);
            map.put("vcode",vCode);
            map.put("password",password);
            // Both copies of the password are sent along with the code entered after the SMS step.
            map.put("repassword",repassword);
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/set_password", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A failed connection reaches handler_fixpassword as an empty message and
                    // shows the network-error toast.
                    handler_fixpassword.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String gosnString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "设置登录密码接口返回的数据--->" + gosnString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(gosnString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_fixpassword.sendMessage(message);
                    } catch (JSONException e) {
                        handler_fixpassword.sendEmptyMessage(0);
                    }
                }
            });
        }
    }
    /**
     * Runs on the UI thread. A null object means no usable response arrived.
     */
    public Handler handler_fixpassword = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                showToast("网络异常，请稍后重试");
                return;
            }
            String code = jsonObject.getString("code");
            // The server's msg is shown before the code check, so a rejected reset shows its
            // reason and leaves the screen open for another try.
            Toast.makeText(JFixPasswordActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
            if (code.equals("1")) {
                finish();
            }
        }
    };
}
