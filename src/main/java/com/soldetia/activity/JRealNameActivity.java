/*
 * Collects a real name, ID card number and SMS code and submits them for real-name verification.
 * initView pre-fills the name and ID from intent extras and picks the phone and token. The code
 * button requests an SMS and, on success, disables itself for a 60-second countdown. The confirm
 * button validates the inputs locally before posting them. Each OkHttp callback passes its parsed
 * JSONObject, or null on failure, to a main-thread Handler that shows the server's message, and a
 * successful verification closes the screen.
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
import com.alibaba.fastjson.JSONObject;
import com.soldetia.R;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.StatusBarUtil;
import com.soldetia.util.SysUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

//输入姓名界面
public class JRealNameActivity extends BaseActivity implements View.OnClickListener {

    // 返回
    private ImageButton set_real_name_back;
    //姓名输入框
    private EditText real_name_edt;
    //身份证输入框
    private EditText ID_card_edt;
    //确认修改
    private Button ensur_fix_btn;

    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        return R.layout._activity_real_name_renzheng;

    }

    @Override
    protected void initView() {
        //返回
        set_real_name_back = (ImageButton)findView(R.id.set_real_name_back);
        //姓名输入框
        real_name_edt = (EditText)findView(R.id.real_name_edt);
        //身份证输入框
        ID_card_edt = (EditText)findView(R.id.ID_card_edt);
        //确认修改
        ensur_fix_btn = (Button)findView(R.id.ensur_fix_btn);
        realname_yzm_edt = (EditText)findView(R.id.realname_yzm_edt);
        realname_phone_tv = (TextView)findView(R.id.realname_phone_tv);
        get_realname_yzm_btn = (Button)findView(R.id.get_realname_yzm_btn);

        //接收传递的数据
        Intent intent = getIntent();
        //姓名
        real_name_edt.setText(intent.getStringExtra("true_name"));
        //身份证号码
        ID_card_edt.setText(intent.getStringExtra("card_id"));

        //优先使用已存储的用户信息，否则使用传入的手机号和token
        JSONObject obj = JSON.parseObject(AuthPreferences.getUserInfo());
        // Phone and token are always taken together from one source, so a stored phone is never
        // paired with a token from the intent or the other way round.
        String phone_ = getIntent().getStringExtra("phone");
        String token_ = getIntent().getStringExtra("token");
        Log.i(TAG,"phone_--->"+phone_);

        if (obj == null||TextUtils.isEmpty(obj.getString("phone"))){
            phone = phone_;
            token = token_;
        }else {
            phone = obj.getString("phone");
            token = obj.getString("token");
        }
        // The phone is only displayed, never read back from the screen; both the SMS and the
        // verification request send this same value.
        realname_phone_tv.setText(phone);

    }

    @Override
    protected void setOnClick() {

        set_real_name_back.setOnClickListener(this);
        ensur_fix_btn.setOnClickListener(this);
        get_realname_yzm_btn.setOnClickListener(this);//验证码
    }
    /**
     * Set once in initView and sent with both the SMS request and the verification request.
     */
    private String phone,token;
    private EditText realname_yzm_edt;
    private TextView realname_phone_tv;
    private Button get_realname_yzm_btn;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ensur_fix_btn://确认修改

                trueNme();

                break;
            //返回
            case R.id.set_real_name_back:
                finish();

                break;
            case R.id.get_realname_yzm_btn:

                getYanzhengma();

                break;
        }
    }

    public Handler handle_YZM = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // obj is null when the callback reported a network failure or an unparsable body
            // through sendEmptyMessage(0).
            JSONObject obkect =(JSONObject)msg.obj;
            if (obkect == null){
                showToast("网络异常，请稍后重试");
                return;
            }
            // Only code "1" starts the countdown and locks the button, but the server's msg is
            // toasted in either case, so a refusal also reaches the user.
            if (obkect.getString("code").equals("1")){
                timer_reg.start();
                get_realname_yzm_btn.setEnabled(false);
            }
            Toast.makeText(JRealNameActivity.this,obkect.getString("msg"),Toast.LENGTH_SHORT).show();
        };
    };
    /**
     * Counts 60,000 ms in 1,000 ms steps; each tick shows the whole seconds left by integer
     * division, e.g. 42,700 ms becomes "42秒".
     */
    CountDownTimer timer_reg  = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            get_realname_yzm_btn.setText(millisUntilFinished / 1000L  + "秒");

        }

        @Override
        public void onFinish() {
            // Re-enables the button so a new code can be requested once the minute is over.
            get_realname_yzm_btn.setEnabled(true);
            get_realname_yzm_btn.setText("发送验证码");
        }
    };
    /**
     * Posts the phone and token; the callback runs off the main thread, so it only parses the body
     * and forwards the result to handle_YZM.
     */
    public void getYanzhengma(){
        Map<String,String> map = new HashMap<String,String>();
        //手机号
        map.put("phone",phone);
        map.put("token",token);


        OkhttpUtil.onPost("https://www.app-backend.example/api.php/user/sendmsg", map, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handle_YZM.sendEmptyMessage(0);

            }

            @Override
            public void onResponse(Response response) throws IOException {

                final InputStream inputStream = response.body().byteStream();
                final String string = GsonTool.getGosnString(inputStream);
                Log.i(TAG, "验证码返回的数据为--->" + string);
                try {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(string);

                    Message message_handler = new Message();
                    message_handler.obj = json;

                    handle_YZM.sendMessage(message_handler);
                }catch (com.alibaba.fastjson.JSONException e){
                    // A body that is not valid JSON is treated like a network failure and reaches
                    // the handler as a null object.
                    handle_YZM.sendEmptyMessage(0);
                }

            }


        });
    }

    public Handler handler_realname = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null){
                showToast("网络异常，请稍后重试");
                return;
            }
            // Code "1" toasts the message and closes the screen; any other code only toasts it, so
            // the typed values stay for another try.
            if (jsonObject.getString("code").equals("1")){
                Toast.makeText(JRealNameActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                finish();
            }else {
                Toast.makeText(JRealNameActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();

            }

        };
    };

    /**
     * Checks the fields in a fixed order: name, ID card present, ID card format via
     * SysUtils.isIdCardNum, then the code. It stops at the first failure with its own toast, and
     * the request is sent only when all checks pass.
     */
    private void trueNme(){
        Map<String,String> map = new HashMap<String,String>();
        String real_name = real_name_edt.getText().toString().trim();
        String real_name_yzm = realname_yzm_edt.getText().toString().trim();
        //姓名、身份证号码、验证码不能为空
        if (TextUtils.isEmpty(real_name)){
            Toast.makeText(this,"请输入您的真实姓名",Toast.LENGTH_LONG).show();
        }else {
            String id_card_code = ID_card_edt.getText().toString().trim();
            if (TextUtils.isEmpty(id_card_code)){
                Toast.makeText(this,"请输入您的身份证号码",Toast.LENGTH_LONG).show();
            }else {
                if (!SysUtils.isIdCardNum(id_card_code)){
                    Toast.makeText(this,"请输入正确的身份证号码",Toast.LENGTH_LONG).show();
                }else if (TextUtils.isEmpty(real_name_yzm)){
                    Toast.makeText(this,"请输入验证码",Toast.LENGTH_LONG).show();

                }else {

                    // The form carries token, true_name, card_id, phone and vcode; phone and token
                    // are the values chosen in initView, while the other three come from the input
                    // fields.
                    map.put("token",token);
                    map.put("true_name",real_name);
                    map.put("card_id",id_card_code);
                    map.put("phone",phone);
                    map.put("vcode",real_name_yzm);
                    OkhttpUtil.onPost("https://www.app-backend.example/api.php/user/true_name_auth", map, new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Both a failed request and an unparsable body post an empty message,
                            // which handler_realname shows as the network-error toast.
                            handler_realname.sendEmptyMessage(0);

                        }

                        @Override
                        public void onResponse(Response response) throws IOException {

                            final InputStream inputStream = response.body().byteStream();
                            final String string = GsonTool.getGosnString(inputStream);
                            Log.i(TAG, "实名认证接口接口返回的数据为--->" + string);
                            com.alibaba.fastjson.JSONObject json = null;
                            try {
                                json = JSON.parseObject(string);

                                Message message_handler = new Message();
                                message_handler.obj = json;

                                handler_realname.sendMessage(message_handler);



                            }catch (com.alibaba.fastjson.JSONException e){
                                handler_realname.sendEmptyMessage(0);


                            }
                        }


                    });
                }
            }
        }
    }
}
