/*
 * Withdrawal screen: it shows the balance passed in the "yue" extra, asks the server for the
 * minimum withdrawal amount as soon as the views are bound, and posts amount, account and real
 * name when the confirm button is pressed. Both requests read the saved user JSON for its "token"
 * field; when nothing is saved they only log and send nothing. Each OkHttp callback parses the
 * body with fastjson on its worker thread and passes the JSONObject to a Handler, so that views
 * and toasts are only touched from the thread the Handler was created on. A reply counts as
 * success only when "code" equals "1".
 */
package com.soldetia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 余额提现
 */
public class JYueTixianActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton yue_tixian_back;
    private EditText tixian_name_edt,tixian_zhifubao_edt,tixian_jine_edt;

    private TextView total_yue_tv,zuidi_tixian_jine_tv;//当前金额，最低提现金额。
    private Button ensure_tixian_btn;//确认提现

    /**
     * Receives the parsed minimum-withdrawal reply from getLowest_tixianJin; when msg.obj is null
     * it returns early, so the label keeps whatever text the layout gave it.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler_zuidi_tixian = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {//返回为空
                return;
            }
            // Any code other than "1" leaves the label unchanged; for example min_tixian "10"
            // produces the text 最低10元起.
            if (jsonObject.getString("code").equals("1")) {
                String min_tixian = jsonObject.getString("min_tixian");
                zuidi_tixian_jine_tv.setText("最低"+min_tixian+"元起");
            }
        }
    };
    //确认提现接口
    @SuppressLint("HandlerLeak")
    public Handler handler_tixian = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {//返回为空
                Toast.makeText(JYueTixianActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(JYueTixianActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
            // Only code "1" closes the screen; on any other code the user stays here with the
            // typed values still filled in and can retry.
            if (jsonObject.getString("code").equals("1")) {
                finish();
            }
        }
    };
    @Override
    protected int getContentView() {
        ifNeedStatus = true;
        return R.layout._activity_yue_tixian;
    }

    @Override
    protected void initView() {
        StatusBarUtil.StatusBarLightMode(this);//亮色状态栏
        yue_tixian_back = (ImageButton) findView(R.id.yue_tixian_back);
        tixian_name_edt = (EditText) findView(R.id.tixian_name_edt);
        tixian_zhifubao_edt = (EditText) findView(R.id.tixian_zhifubao_edt);
        tixian_jine_edt = (EditText) findView(R.id.tixian_jine_edt);
        total_yue_tv = (TextView) findView(R.id.total_yue_tv);
        ensure_tixian_btn = (Button) findView(R.id.ensure_tixian_btn);
        zuidi_tixian_jine_tv= (TextView) findViewById(R.id.zuidi_tixian_jine_tv);
        Intent intent=getIntent();
        // JZhanghuYueActivity passes its own balance string under "yue"; if the extra is absent,
        // string concatenation shows the word null.
        total_yue_tv.setText("当前金额："+intent.getStringExtra("yue")+"元");
        // Started only after all views are bound, because handler_zuidi_tixian writes into
        // zuidi_tixian_jine_tv.
        getLowest_tixianJin();

    }

    @Override
    protected void setOnClick() {
        yue_tixian_back.setOnClickListener(this);
        ensure_tixian_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yue_tixian_back:
                finish();
                break;
            case R.id.ensure_tixian_btn://确认提现
                YueTixian();
                break;
        }
    }


    /**
     * Posts the token to min_tixian and forwards the parsed reply to handler_zuidi_tixian;
     * onFailure is empty and a JSONException is swallowed, so in either case no message is sent
     * and the label is left alone.
     */
    private void getLowest_tixianJin() {
        String gsonString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(gsonString)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            // The stored value is a JSON string, not the bare token, so it is parsed to pull out
            // the "token" field.
            JSONObject jsonobject = JSONObject.parseObject(gsonString);
            String token = jsonobject.getString("token");
            Map<String, String> parmsa = new HashMap<>();
            parmsa.put("token", token);

            String url = "https://www.app-server.example/api.php/user/min_tixian";
            OkhttpUtil.onPost(url, parmsa, new com.squareup.okhttp.Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Runs on OkHttp's thread, so the result goes through a Message instead of
                    // setting the TextView directly.
                    String result = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "获取最低提现金额接口返回的数据为--->" + result);
                    try {
                        JSONObject obJect = JSON.parseObject(result);
                        Message message = new Message();
                        message.obj = obJect;
                        handler_zuidi_tixian.sendMessage(message);
                    } catch (JSONException e) {

                    }

                }
            });

        }

    }
    //提现
    public void YueTixian() {

        // Checks the fields in the order amount, account, real name; the first empty one gets its
        // own toast and no request is sent. Trimming makes input made only of spaces count as
        // empty.
        String gsonString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(gsonString)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            String jine=tixian_jine_edt.getText().toString().trim();
            String account=tixian_zhifubao_edt.getText().toString().trim();
            String true_name=tixian_name_edt.getText().toString().trim();
            if (TextUtils.isEmpty(jine)){
                Toast.makeText(this,"请输入提现金额",Toast.LENGTH_LONG).show();
            }else if (TextUtils.isEmpty(account)){
                Toast.makeText(this,"请输入支付宝账号",Toast.LENGTH_LONG).show();
            }
            else if (TextUtils.isEmpty(true_name)){
                Toast.makeText(this,"请输入支付宝账号的真实姓名",Toast.LENGTH_LONG).show();
            }else{
                // Reached only when all three fields are non-empty; the trimmed values go out as
                // jine, account and true_name alongside the token.
                JSONObject jsonobject = JSONObject.parseObject(gsonString);
                String token = jsonobject.getString("token");
                Map<String, String> parmsa = new HashMap<>();
                parmsa.put("token", token);
                parmsa.put("jine", jine);
                parmsa.put("account", account);
                parmsa.put("true_name", true_name);
                String url = "https://www.app-server.example/api.php/user/tixian";
                // onFailure does nothing, so a failed connection shows no toast; the 网络异常 toast in
                // handler_tixian appears only when parsing yields a null object.
                OkhttpUtil.onPost(url, parmsa, new com.squareup.okhttp.Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String result = GsonTool.getGosnString(response.body().byteStream());
                        Log.i(TAG, "提现接口返回的数据为--->" + result);
                        try {
                            JSONObject obJect = JSON.parseObject(result);
                            Message message = new Message();
                            message.obj = obJect;
                            handler_tixian.sendMessage(message);
                        } catch (JSONException e) {

                        }

                    }
                });

            }


        }


    }

}
