/*
 * Changes the user's nickname. The current name arrives in the "name" extra and is placed in the
 * edit box. Saving posts the trimmed text and the token taken from the stored user JSON to the
 * set_nickname endpoint. The OkHttp callback parses the reply on a worker thread and passes it to
 * handler_fixname on the main thread, which shows the server's msg and finishes when code is "1".
 */
package com.soldetia.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
 * 修改昵称
 */
public class JFixNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton fix_name_back;
    private EditText name_fix_edit;
    private Button fix_name_baocun_btn;
    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        return R.layout._activity_fix_name;
    }

    @Override
    protected void initView() {
        fix_name_back=(ImageButton)findView(R.id.fix_name_back);
        name_fix_edit=(EditText)findView(R.id.name_fix_edit);
        fix_name_baocun_btn=(Button)findView(R.id.fix_name_baocun_btn);
        //获取昵称的数据
        Intent intent=getIntent();
        // The box starts with the existing nickname, so saving unchanged text resends the same
        // value.
        name_fix_edit.setText(intent.getStringExtra("name"));
    }

    @Override
    protected void setOnClick() {
        fix_name_back.setOnClickListener(this);
        fix_name_baocun_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fix_name_back:
                finish();
                break;
            case R.id.fix_name_baocun_btn:
                FixUserNme();
                break;

        }
    }
    private void FixUserNme(){
        String userinfo = AuthPreferences.getUserToken();
        // With no stored user data the tap is only logged and no message is shown.
        if (TextUtils.isEmpty(userinfo)) {
            Log.i(TAG,"没有存储用户信息");

        }else {
            // Whitespace-only input counts as empty because the text is trimmed before the check.
            if(TextUtils.isEmpty(name_fix_edit.getText().toString().trim())){
                Toast.makeText(this, "请输入要修改的昵称",Toast.LENGTH_LONG).show();
                return;
            }
            //将字符串使用JSONObject解析出里面的token值。
            String token_str = JSONObject.parseObject(userinfo).getString("token");
            Map<String, String> map = new HashMap<>();
            map.put("token", token_str);
            // The value sent is trimmed the same way as the check above, so leading and trailing
            // spaces are dropped.
            map.put("nickname",name_fix_edit.getText().toString().trim());
            OkhttpUtil.onPost("https://www.shop.example/api.php/user/set_nickname", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // This runs on OkHttp's worker thread. Only a body that parses as JSON is sent
                    // on to the handler.
                    final String gosnString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "删除收货地址接口返回的数据--->" + gosnString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(gosnString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_fixname.sendMessage(message);
                    } catch (JSONException e) {

                    }
                }
            });
        }

    }
    /**
     * Created with the activity on the main thread, so the toast and finish run on the UI thread.
     * Codes other than "1" leave the screen open with no message.
     */
    public Handler handler_fixname = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            String code = jsonObject.getString("code");
            if (code.equals("1")) {
                Toast.makeText(JFixNameActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                finish();
            }

        }
    };
}
