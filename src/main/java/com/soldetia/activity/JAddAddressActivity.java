/*
 * Form for adding a shipping address. initView finds the views, builds the province/city/district
 * wheel and fills it from an assets file, and setOnClick sends every click to onClick. Choices
 * made on the wheel come back through onAddressChange into three name fields, and the default
 * toggle flips is_default between "0" and "1". Saving checks the inputs in a fixed order, POSTs
 * them with the token read from stored preferences, and handler_address shows the result and
 * closes the screen when the code is "1".
 */
package com.soldetia.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.R;
import com.soldetia.bean.wheelbean.AddressDtailsEntity;
import com.soldetia.bean.wheelbean.AddressModel;
import com.soldetia.ui.wheelview.ChooseAddressWheel;
import com.soldetia.ui.wheelview.listener.OnAddressChangeListener;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.GsonTool;
import com.soldetia.util.JsonUtil;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.SysUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JAddAddressActivity extends BaseActivity implements View.OnClickListener, OnAddressChangeListener {
    private ImageButton add_address_back;
    /**
     * This button and set_moren_on_btn form a toggle: onClick keeps exactly one of them visible to
     * show whether the address will be the default.
     */
    private ImageButton set_moren_btn;
    private ImageButton set_moren_on_btn;
    private EditText shouhuo_name;
    private EditText shouhuo_phone;
    private TextView address_area;
    private EditText address_desc;
    private Button baocun_btn;
    private RelativeLayout adress_rellayout;
    /**
     * The three region names start empty and are filled only by onAddressChange; they, not the
     * address_area text, are what gets sent.
     */
    private String cityName = "";
    private String provinceName = "";
    private String districtName = "";
    /**
     * Sent unchanged as "is_default": "1" when the toggle is on, "0" otherwise.
     */
    private String is_default = "0";

    @Override
    protected int getContentView() {
        ifSliding = false;
        ifNeedStatus = true;
        return R.layout._activity_add_address;
    }

    @Override
    protected void initView() {
        add_address_back = (ImageButton) findView(R.id.add_address_back);
        set_moren_btn = (ImageButton) findView(R.id.set_moren_btn);
        set_moren_on_btn = (ImageButton) findView(R.id.set_moren_on_btn);
        shouhuo_name = (EditText) findView(R.id.shouhuo_name);
        shouhuo_phone = (EditText) findView(R.id.shouhuo_phone);
        address_area = (TextView) findView(R.id.address_area);
        address_desc = (EditText) findView(R.id.address_desc);
        baocun_btn = (Button) findView(R.id.baocun_btn);
        adress_rellayout = (RelativeLayout) findView(R.id.adress_rellayout);
        // initWheel must run before initData, because initData calls setProvince and defaultValue
        // on the wheel, which is null until initWheel creates it.
        initWheel();
        initData();
    }

    @Override
    protected void setOnClick() {
        add_address_back.setOnClickListener(this);
        set_moren_btn.setOnClickListener(this);
        baocun_btn.setOnClickListener(this);
        adress_rellayout.setOnClickListener(this);
        set_moren_on_btn.setOnClickListener(this);
    }
    /**
     * Stays null until initWheel runs from initView.
     */
    private ChooseAddressWheel chooseAddressWheel = null;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address_back://返回
                finish();
                break;
            case R.id.set_moren_btn://默认地址逻辑处理
                set_moren_on_btn.setVisibility(View.VISIBLE);
                set_moren_btn.setVisibility(View.GONE);
                is_default ="1";//传给后台的默认地址选择参数值
                break;
            case R.id.set_moren_on_btn:
                set_moren_on_btn.setVisibility(View.GONE);
                set_moren_btn.setVisibility(View.VISIBLE);
                is_default ="0";//传给后台的默认地址选择参数值
                break;
            case R.id.baocun_btn://后台数据发送
                TianjiaDizhi();
                break;
            case R.id.adress_rellayout://点击布局 pop
                // The keyboard is hidden first so the wheel popup anchored to the area row is not
                // covered by it.
                SysUtils.hideKeyBoard(JAddAddressActivity.this);
                chooseAddressWheel.show(adress_rellayout);
                break;
        }

    }

    @Override
    public void onAddressChange(String province, String city, String district) {
        // Joined with no separator, so "A", "B", "C" show as "ABC"; this text being non-empty is
        // what the area check in TianjiaDizhi tests.
        address_area.setText(province + city + district);
        provinceName = province;
        cityName = city;
        districtName = district;

    }

    private void initWheel() {
        chooseAddressWheel = new ChooseAddressWheel(JAddAddressActivity.this);
        chooseAddressWheel.setOnAddressChangeListener(this);
    }

    /**
     * 从本地assets读取省市区数据
     */
    private void initData() {
        // Reads the bundled region data; if the model, its Result or its province list is missing,
        // the wheel gets no provinces and no default selection.
        String json = SysUtils.readAssert(JAddAddressActivity.this, "address.txt");
        AddressModel model = JsonUtil.parseJson(json, AddressModel.class);
        if (model != null) {
            AddressDtailsEntity data = model.Result;
            if (data != null && data.ProvinceItems != null && data.ProvinceItems.Province != null) {
                chooseAddressWheel.setProvince(data.ProvinceItems.Province);
                // The default province, city and area come from the same assets file as the list.
                chooseAddressWheel.defaultValue(data.Province, data.City, data.Area);
            }
        }
    }
    /**
     * 新增地址-提交数据到后台
     */
    private void TianjiaDizhi() {
        //获取token
        String tokenString = AuthPreferences.getUserToken();
        // With no stored user the method only logs; the user sees no message and nothing is sent.
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");

        }else {
            // The stored value is a JSON string whose "token" field holds the token for the
            // request.
            JSONObject jsonObject = JSONObject.parseObject(tokenString);
            final String token = jsonObject.getString("token");
            //请求数据
            if (TextUtils.isEmpty(shouhuo_name.getText().toString().trim())){
                Toast.makeText(JAddAddressActivity.this,"请输入收货人名称",Toast.LENGTH_LONG).show();
            }else if(TextUtils.isEmpty(shouhuo_phone.getText().toString().trim())){
                Toast.makeText(JAddAddressActivity.this,"请输入收货人联系电话",Toast.LENGTH_LONG).show();
            }else if(!SysUtils.isTel(shouhuo_phone.getText().toString().trim())){
                Toast.makeText(JAddAddressActivity.this,"请输入正确的电话号码",Toast.LENGTH_LONG).show();
            }else if(TextUtils.isEmpty(address_area.getText().toString().trim())){
                Toast.makeText(JAddAddressActivity.this,"请选择收货人所在省市区",Toast.LENGTH_LONG).show();
            }else if(TextUtils.isEmpty(address_desc.getText().toString().trim())){
                Toast.makeText(JAddAddressActivity.this,"请输入收货人详细地址",Toast.LENGTH_LONG).show();
            }else {
                //去提交数据
                Map<String,String> data = new HashMap<>();
                data.put("token",token);
                data.put("name",shouhuo_name.getText().toString().trim());
                data.put("tel",shouhuo_phone.getText().toString().trim());
                data.put("province",provinceName);
                data.put("city",cityName);
                data.put("county",districtName);
                data.put("address",address_desc.getText().toString().trim());
                data.put("is_default",is_default);
                OkhttpUtil.onPost("https://www.shop-api.example/api.php/address/add", data, new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // An empty message has a null obj, which the handler reports as a network
                        // error.
                        handler_address.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String json = GsonTool.getGosnString(response.body().byteStream());
                        Log.i(TAG, "用户收货地址接口返回的数据--->" + json);
                        try {
                            // A body that fails to parse is reported the same way as a network
                            // failure.
                            JSONObject jsonObject = JSON.parseObject(json);
                            Message message = new Message();
                            message.obj = jsonObject;
                            handler_address.sendMessage(message);
                        } catch (JSONException e) {
                            handler_address.sendEmptyMessage(0);
                        }
                    }
                });

            }

        }
    }
    /**
     * 新增地址结果的handler
     */
    public Handler handler_address = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {
                Toast.makeText(JAddAddressActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                return;
            }
            // Only code "1" is handled: the server's "msg" is shown and the screen closes; any
            // other code shows nothing and leaves the form open.
            if ("1".equals(jsonObject.getString("code"))) {

             Toast.makeText(JAddAddressActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };
}
