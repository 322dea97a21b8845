/*
 * Settings menu with four rows that open the screens for changing the name, password and phone and
 * for managing addresses, plus a back button that closes it. One onClick handles every tap. It
 * first parses the stored user JSON from AuthPreferences, then switches on the view id and passes
 * user_name or phone to the next screen as an extra.
 */
package com.soldetia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.soldetia.R;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.StatusBarUtil;

/**
 * 系统设置：修改昵称、密码、手机号，收货地址
 */
public class JSystermSetActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton imagebtn_back;
    /**
     * All four rows are routed to this activity's onClick in setOnClick.
     */
    private RelativeLayout fix_name_rellayout, fix_password_rellayout, fix_phone_rellayout, manage_address_rellayout;

    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        return R.layout.activity_systerm_set;
    }

    @Override
    protected void initView() {
        imagebtn_back = findView(R.id.imagebtn_back);
        fix_name_rellayout = findView(R.id.fix_name_rellayout);
        fix_password_rellayout = findView(R.id.fix_password_rellayout);
        fix_phone_rellayout = findView(R.id.fix_phone_rellayout);
        manage_address_rellayout = findView(R.id.manage_address_rellayout);
    }

    @Override
    protected void setOnClick() {
        imagebtn_back.setOnClickListener(this);
        fix_name_rellayout.setOnClickListener(this);
        fix_password_rellayout.setOnClickListener(this);
        fix_phone_rellayout.setOnClickListener(this);
        manage_address_rellayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //已存储的用户信息（user_name、phone）
        JSONObject user = JSONObject.parseObject(AuthPreferences.getUserToken());
        // The user JSON is parsed on every tap before the switch, even for back and address taps
        // that don't read it.
        switch (v.getId()) {
            case R.id.imagebtn_back:
                finish();
                break;
            case R.id.fix_name_rellayout:
                Intent intent_name = new Intent(this, JFixNameActivity.class);
                // The name screen receives the current user_name under the extra "name".
                intent_name.putExtra("name", user.getString("user_name"));
                startActivity(intent_name);
                break;
            case R.id.fix_password_rellayout:
                Intent intent_password = new Intent(this, JFixPasswordActivity.class);
                // The password and phone screens both get the stored phone under the same extra
                // name, "phone".
                intent_password.putExtra("phone", user.getString("phone"));
                startActivity(intent_password);
                break;
            case R.id.fix_phone_rellayout:
                Intent intent_phone = new Intent(this, JFixPhoneActivity.class);
                intent_phone.putExtra("phone", user.getString("phone"));
                startActivity(intent_phone);
                break;
            case R.id.manage_address_rellayout:
                // The address screen starts with no extras.
                startActivity(new Intent(this, JManageAddressActivity.class));
                break;
        }
    }
}
