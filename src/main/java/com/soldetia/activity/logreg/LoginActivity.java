/*
 * Runs a login screen with two modes, password login and SMS-code login, chosen by the ifMima flag
 * that switchState flips. A click on the login button posts the phone number and secret to one of
 * two endpoints through OkhttpUtil. The response callbacks parse the body with fastjson and hand
 * the JSONObject to a Handler, or send an empty message when the request fails or the body won't
 * parse. A successful member login stores the returned data, posts a "home" event and closes the
 * screen. A non-member login opens HJoinCCMActivity, and a 60-second countdown throttles the
 * send-code button.
 */
package com.soldetia.activity.logreg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.R;
import com.soldetia.activity.HJoinCCMActivity;
import com.soldetia.bean.MessageEventBus;
import com.soldetia.service.WebSocketService;
import com.soldetia.util.ActivityManagerUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for every button, so onClick dispatches on the view id rather than
 * using one listener per view.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener{

    private LinearLayout linearlayout_status;
    /**
     * Stays 0 when the system status-bar dimension can't be found, which makes the spacer strip in
     * initView collapse to zero height.
     */
    private int height_statusbar=0;

    private EditText edittext_tel,edittext_pas;
    private TextView textview_yzm,textview_reg,textview_yzm_reg;
    private Button btn_login;
    private RelativeLayout relative_log_reg;
    private ImageButton imagebtn_back;
    /**
     * True means password mode and false means SMS-code mode. Only switchState changes it;
     * onClick, the empty-field toasts and onKeyDown read it.
     */
    private boolean ifMima = true;

    private String TAG = "LoginActivity";
    /**
     * Assigned only in handle_getUser, when the user-info request succeeds.
     */
    private Intent websocketServiceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.StatusBarLightMode(this);
        ActivityManagerUtils.getInstance().addActivity(this);

        // getIdentifier returns 0 when no such resource exists, so the check below keeps the
        // default height in that case.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height_statusbar = getResources().getDimensionPixelSize(resourceId);
        }

        // Order matters here: height_statusbar must be known before initView sizes the spacer, and
        // initView must find the views before setOnClick attaches listeners to them.
        initView();
        setOnClick();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //初始化View
    public void initView(){
        linearlayout_status = (LinearLayout)findViewById(R.id.linearlayout_status);
        // Sets the top strip to the status-bar height so the content sits below a light status
        // bar.
        ViewGroup.LayoutParams paras = linearlayout_status.getLayoutParams();
        paras.height = height_statusbar;
        linearlayout_status.setLayoutParams(paras);

        edittext_pas = (EditText) findViewById(R.id.edittext_pas);
        edittext_tel = (EditText) findViewById(R.id.edittext_tel);
        btn_login = (Button) findViewById(R.id.btn_login);
        textview_yzm = (TextView) findViewById(R.id.textview_yzm);
        textview_yzm_reg = (TextView) findViewById(R.id.textview_yzm_reg);
        relative_log_reg = (RelativeLayout) findViewById(R.id.relative_log_reg);
        imagebtn_back = (ImageButton) findViewById(R.id.imagebtn_back);
        textview_reg = (TextView) findViewById(R.id.textview_reg);

    }

    //设置setOnClickListener
    public void setOnClick(){
        textview_yzm.setOnClickListener(this);
        textview_yzm_reg.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        imagebtn_back.setOnClickListener(this);
        textview_reg.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The toggle text and the back button both call switchState. The back button is
            // visible only in SMS mode, so in practice it always returns to password mode.
            case R.id.textview_yzm://切换
                switchState();
                break;
            case R.id.imagebtn_back://返回
                switchState();
                break;
            case R.id.textview_yzm_reg://获取验证码
                getYzm();
                break;
            case R.id.btn_login://登录
                // Picks the endpoint by mode: account/password in password mode, phone/vcode in
                // SMS mode.
                if(ifMima){
                    login_mima();
                }else {
                    login_nomima();
                }

                // Hides the soft keyboard after the request has been started, and only if some
                // view currently has focus.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    View v = getCurrentFocus();
                    if (v != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
            case R.id.textview_reg://立即注册
                Intent intent_reg = new Intent(LoginActivity.this,RegActivity.class);
                startActivity(intent_reg);
                break;
        }
    }

    //获取验证码
    public void getYzm(){
        // Requires only a non-empty phone number; the number's format is not checked before it is
        // posted.
        final String textPhone = edittext_tel.getText().toString().trim();
        if(TextUtils.isEmpty(textPhone)){
            Toast.makeText(LoginActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
        }else {
            Map<String,String> map = new HashMap<>();
            map.put("phone",textPhone);

            OkhttpUtil.onPost("https://www.app-server.example/api.php/login/sendmsg", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // An empty message carries a null obj, which handle_YZM reads as a network
                    // failure.
                    handle_YZM.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Runs on OkHttp's worker thread, so it does not touch views directly; results
                    // reach the UI only through the Handler.
                    String responseStr = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG,"验证码返回的数据为--->"+responseStr);

                    try {
                        JSONObject jsonObject = JSON.parseObject(responseStr);
                        Message message = new Message();
                        message.obj = jsonObject;
                        // handle_YZM is created as a field during construction on the main thread,
                        // so it is bound to the main looper and runs its handler there.
                        handle_YZM.sendMessage(message);
                    } catch (JSONException e) {
                        // A malformed body is reported to the user the same way as a network
                        // failure.
                        handle_YZM.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    //切换
    public void switchState(){
        // Entering SMS mode clears the typed secret so a password is never sent as a code. It
        // switches the field to numeric input, shows the send-code button and hides the register
        // row.
        if(ifMima){//验证码登录
            String hint_1 = "请输入验证码";
            SpannableString s = new SpannableString(hint_1);
            ifMima = false;
            edittext_pas.setText("");
            textview_yzm_reg.setVisibility(View.VISIBLE);
            textview_yzm.setText("密码登录");
            edittext_pas.setHint(s);//将s的内容设为editText的提示
            edittext_pas.setInputType(InputType.TYPE_CLASS_NUMBER);//设置输入为数字
            relative_log_reg.setVisibility(View.GONE);
            imagebtn_back.setVisibility(View.VISIBLE);


        }else {//密码登录
            String hint_2 = "请输入密码";
            SpannableString sp = new SpannableString(hint_2);
            edittext_pas.setHint(sp);
            edittext_pas.setText("");
            // TYPE_CLASS_TEXT combined with the password variation masks the typed characters
            // again.
            edittext_pas.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            textview_yzm_reg.setVisibility(View.GONE);
            textview_yzm.setText("验证码登录");
            ifMima = true;
            imagebtn_back.setVisibility(View.GONE);
            relative_log_reg.setVisibility(View.VISIBLE);

        }
    }

    //倒计时
    CountDownTimer timer_reg = new CountDownTimer(60*1000,1000) {
        @Override
        public void onTick(long l) {
            textview_yzm_reg.setText((l/1000)+"秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the send-code button that handle_YZM disabled, so a new code can be
            // requested only after the full minute.
            textview_yzm_reg.setEnabled(true);
            textview_yzm_reg.setText("发送验证码");
        }
    };

    //验证码的handle
    public Handler handle_YZM = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject obkect = (JSONObject) msg.obj;
            // A null obj comes from onFailure or from a parse error in getYzm.
            if(obkect == null){
                Toast.makeText(LoginActivity.this,"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
                return;
            }

            // Only code "1" starts the countdown and disables the button. The server's msg is
            // shown as a toast whether or not the request succeeded.
            if(obkect.getString("code").equals("1")){
                timer_reg.start();
                textview_yzm_reg.setEnabled(false);
            }
            Toast.makeText(LoginActivity.this,obkect.getString("msg"),Toast.LENGTH_SHORT).show();

        }
    };

    //登录的handle
    public Handler handle_login = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Re-enabled before any branch, so every outcome, failure included, frees the button
            // that login_mima disabled. login_nomima never disables it, so in SMS mode this has no
            // effect.
            btn_login.setEnabled(true);

            JSONObject obkect = (JSONObject) msg.obj;
            if(obkect == null){
                Toast.makeText(LoginActivity.this,"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
                return;
            }
            if(obkect.getString("code").equals("1")){
                // For a member, the whole data object is saved both as the token and as the user
                // info, so later readers parse the same JSON. The "home" event is posted before
                // this screen finishes.
                if(obkect.getJSONObject("data").getString("is_vip").equals("1")){
                    AuthPreferences.saveUserToken(obkect.getString("data"));
                    AuthPreferences.saveUserInfo(obkect.getString("data"));
                    EventBus.getDefault().post(new MessageEventBus("home"));
                    LoginActivity.this.finish();

                }else {
                    Toast.makeText(LoginActivity.this,"请先开通会员！",Toast.LENGTH_SHORT).show();
                    String token = obkect.getJSONObject("data").getString("token");
                    String phone = obkect.getJSONObject("data").getString("phone");
                    String true_name = obkect.getJSONObject("data").getString("true_name");
                    String card_id = obkect.getJSONObject("data").getString("card_id");
                    // Logs only whether a token was present, masked as "***", never its value.
                    Log.i(TAG,"token--->"+(token != null ? "***" : null));
                    Intent joinIntent = new Intent(LoginActivity.this,HJoinCCMActivity.class);
                    joinIntent.putExtra("phone",phone);
                    joinIntent.putExtra("token",token);
                    joinIntent.putExtra("true_name",true_name);
                    joinIntent.putExtra("card_id",card_id);

                    startActivity(joinIntent);
                }
            }else {
                Toast.makeText(LoginActivity.this,obkect.getString("msg"),Toast.LENGTH_SHORT).show();
            }
        }
    };

    //登录(密码登录)
    public void login_mima(){
        final String textPhone = edittext_tel.getText().toString().trim();
        final String textpas = edittext_pas.getText().toString().trim();
        if(TextUtils.isEmpty(textPhone)){
            Toast.makeText(LoginActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(textpas)){
            // onClick calls this method only when ifMima is true, so the password prompt is the
            // one shown here.
            Toast.makeText(LoginActivity.this,ifMima?"请输入密码":"请输入验证码",Toast.LENGTH_SHORT).show();
        }else {
            // Disabled to block repeated submits; handle_login enables it again when the reply, or
            // a failure, arrives.
            btn_login.setEnabled(false);
            Map<String,String> map = new HashMap<>();
            map.put("account",textPhone);
            map.put("password",textpas);
            // Sends the device's ANDROID_ID with the credentials; the same field is added for SMS
            // login.
            map.put("device",Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));


            OkhttpUtil.onPost("https://www.app-server.example/api.php/login/login", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handle_login.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String responseStr = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG,"登录返回的数据长度为--->"+(responseStr != null ? responseStr.length() : 0));

                    try {
                        JSONObject jsonObject = JSON.parseObject(responseStr);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handle_login.sendMessage(message);
                    } catch (JSONException e) {
                        handle_login.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    //登录(短信登录)
    public void login_nomima(){
        final String textPhone = edittext_tel.getText().toString().trim();
        final String textpas = edittext_pas.getText().toString().trim();
        if(TextUtils.isEmpty(textPhone)){
            Toast.makeText(LoginActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(textpas)){
            Toast.makeText(LoginActivity.this,ifMima?"请输入密码":"请输入验证码",Toast.LENGTH_SHORT).show();
        }else {
            Map<String,String> map = new HashMap<>();
            map.put("phone",textPhone);
            // The code typed into the shared secret field is sent as vcode together with the phone
            // number.
            map.put("vcode",textpas);
            map.put("device",Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));


            // Uses the same handle_login as password login, so both modes share the member and
            // non-member handling.
            OkhttpUtil.onPost("https://www.app-server.example/api.php/login/vcodelogin", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handle_login.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String responseStr = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG,"短信登录返回的数据长度为--->"+(responseStr != null ? responseStr.length() : 0));

                    try {
                        JSONObject jsonObject = JSON.parseObject(responseStr);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handle_login.sendMessage(message);
                    } catch (JSONException e) {
                        handle_login.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    //获取用户信息
    public void getUser_2(){
        // Expects the stored token to be JSON holding user_id, token and token_expiration_time, as
        // saved from a login's data object.
        String userString = AuthPreferences.getUserToken();

        JSONObject userObject = JSONObject.parseObject(userString);
        String user_id = userObject.getString("user_id");
        String token = userObject.getString("token");
        String token_expiration_time = userObject.getString("token_expiration_time");

        Map<String,String> map = new HashMap<>();
        map.put("user_id",user_id);
        map.put("token",token);
        map.put("token_expiration_time",token_expiration_time);


        OkhttpUtil.onPost("https://www.app-server.example/api.php/api_user", map, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failure is only logged; no message reaches handle_getUser, so nothing changes
                // on screen.
                Log.i(TAG,"获取用户信息请求失败");

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = GsonTool.getGosnString(response.body().byteStream());
                Log.i(TAG,"获取用户信息返回的数据长度为--->"+(responseStr != null ? responseStr.length() : 0));

                try {
                    JSONObject jsonObject = JSON.parseObject(responseStr);
                    Message message = new Message();
                    message.obj = jsonObject;
                    handle_getUser.sendMessage(message);
                } catch (JSONException e) {
                    handle_getUser.sendEmptyMessage(0);
                }
            }
        });
    }

    //获取用户信息的handle
    public Handler handle_getUser = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject object = (JSONObject)msg.obj;
            // Only code "1" counts as success. It starts WebSocketService and then overwrites the
            // stored user info and token with the fresh data.
            if(object != null && object.getString("code").equals("1")){
                websocketServiceIntent = new Intent(LoginActivity.this,WebSocketService.class);
                startService(websocketServiceIntent);
                AuthPreferences.saveUserInfo(object.getString("data"));
                AuthPreferences.saveUserToken(object.getString("data"));
            }

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or finish callback updates views after the activity is
        // gone.
        timer_reg.cancel();
    }

    //捕捉返回事件按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://按返回键
                // Returns false without calling super, so the back key never closes this screen.
                // In SMS mode it switches back to password mode; in password mode it does nothing.
                result = false;
                if(!ifMima) {//当模式为短信登录的时候
                    switchState();
                }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }


    public void exit(){
        this.finish();
    }


    /**
     * For this request code the result is only logged; the grants are not acted on.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                Log.i(TAG, "grantResults--->"+JSONObject.toJSONString(grantResults));
                Log.i(TAG, "permissions--->"+JSONObject.toJSONString(permissions));
            }
        }
    }


    /**
     * Finds a run of exactly six digits that is not part of a longer run, using the negative
     * lookbehind and lookahead. Each match replaces the previous one, so the last one wins. For
     * example, "code 123456, ref 98765432, new 654321" skips the eight-digit run and returns
     * "654321". If nothing matches, the initial empty string is returned.
     */
    public String getDynamicPwd(String content) {
        //正则表达式规则：独立的6位数字
        String regEx = "(?<![0-9])([0-9]{6})(?![0-9])";
        //编译正则表达式
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(content);
        //查找字符串中是否有匹配正则表达式的字符/字符串，保留最后一个
        String dynamicPwd = "";
        while (matcher.find()){
            dynamicPwd = matcher.group();
            Log.i(TAG, "getDynamicPwd: find pwd="+dynamicPwd);
        }
        return dynamicPwd;
    }
}
