/*
 * Edits or deletes one saved shipping address. initView fills the form from the Intent extras, and
 * the wheel picker is loaded from the bundled address.txt asset. onAddressChange keeps
 * provinceName, cityName and districtName in step with the area text. Saving checks the fields and
 * posts them with the stored token to the edit endpoint; deleting posts only the token and id.
 * Each response arrives on an OkHttp worker thread, is parsed into a JSONObject and passed through
 * a Handler to the main thread, where code "1" shows the server's msg and closes the screen.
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
import com.soldetia.util.StatusBarUtil;
import com.soldetia.util.SysUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改收货地址
 */
public class JFixAddressActivity extends BaseActivity implements View.OnClickListener, OnAddressChangeListener {
    private ImageButton fix_address_back;
    private RelativeLayout fix_adress_rellayout;
    private Button fix_baocun_btn;
    private EditText fix_shouhuo_name,fix_shouhuo_phone,fix_address_desc;
    private TextView fix_address_area,fix_delete_btn_tv;
    /**
     * Two image buttons show the default flag: set_moren_on_btn is shown when is_default is "1",
     * set_moren_btn when it is "0".
     */
    private ImageButton set_moren_on_btn,set_moren_btn;
    /**
     * id names the address on the server and is sent unchanged by both the edit and delete
     * requests; is_default holds "1" or "0" and only changes when one of the two flag buttons is
     * tapped.
     */
    private String id,is_default;
    /**
     * These are sent as separate province, city and county fields. They start as "" but initView
     * overwrites them from the extras, and onAddressChange overwrites them again.
     */
    private String cityName = "", provinceName = "", districtName = "";
    /**
     * Created in initWheel; it must exist before initData fills it and before the area row can be
     * tapped.
     */
    private ChooseAddressWheel chooseAddressWheel = null;
    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        ifSliding = false;
        return R.layout._activity_fix_address;
    }

    @Override
    protected void initView() {
        fix_address_back=(ImageButton)findView(R.id.fix_address_back);
        fix_shouhuo_name=(EditText) findView(R.id.fix_shouhuo_name);
        fix_shouhuo_phone=(EditText)findView(R.id.fix_shouhuo_phone);
        fix_address_desc=(EditText)findView(R.id.fix_address_desc);
        fix_address_area=(TextView)findView(R.id.fix_address_area);
        fix_delete_btn_tv=(TextView)findView(R.id.fix_delete_btn_tv);
        fix_adress_rellayout=(RelativeLayout)findView(R.id.fix_adress_rellayout);
        fix_baocun_btn=(Button)findView(R.id.fix_baocun_btn);
        set_moren_on_btn=(ImageButton)findView(R.id.set_moren_on_btn);
        set_moren_btn=(ImageButton)findView(R.id.set_moren_btn);
        //获取传递过来的数据。
        Intent intent=getIntent();
        id=intent.getStringExtra("id");
        is_default=intent.getStringExtra("is_default");
        fix_shouhuo_name.setText(intent.getStringExtra("name"));
        fix_shouhuo_phone.setText(intent.getStringExtra("tel"));
        // The area text is only displayed. FixAddress checks this text, not the three separate
        // names read below.
        fix_address_area.setText(intent.getStringExtra("area"));
        provinceName = intent.getStringExtra("province");
        cityName = intent.getStringExtra("city");
        districtName = intent.getStringExtra("county");
        fix_address_desc.setText(intent.getStringExtra("desc"));
        // A value other than "1" or "0" leaves both flag buttons at their layout visibility.
        if(is_default.equals("1")){
            set_moren_on_btn.setVisibility(View.VISIBLE);
            set_moren_btn.setVisibility(View.GONE);
        }else if(is_default.equals("0")){
            set_moren_on_btn.setVisibility(View.GONE);
            set_moren_btn.setVisibility(View.VISIBLE);
        }
        // initWheel must run before initData, because initData calls setProvince and defaultValue
        // on the wheel it creates.
        initWheel();
        initData();
    }

    @Override
    protected void setOnClick() {
        fix_address_back.setOnClickListener(this);
        set_moren_btn.setOnClickListener(this);
        fix_delete_btn_tv.setOnClickListener(this);
        fix_adress_rellayout.setOnClickListener(this);
        fix_baocun_btn.setOnClickListener(this);
        set_moren_on_btn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.fix_address_back:
                finish();
                break;
            //设为默认。
            case R.id.set_moren_btn:
                // Flag changes are local only. The chosen value reaches the server in the
                // is_default field of the next save.
                set_moren_on_btn.setVisibility(View.VISIBLE);
                set_moren_btn.setVisibility(View.GONE);
                is_default="1";
                break;
            case R.id.set_moren_on_btn:
                set_moren_on_btn.setVisibility(View.GONE);
                set_moren_btn.setVisibility(View.VISIBLE);
                is_default="0";
                break;
            //删除
            case R.id.fix_delete_btn_tv:
                DeleteeAddress();
                break;
            //选择收货地址
            case R.id.fix_adress_rellayout:
                // The keyboard is closed before the wheel is shown, anchored on the area row.
                SysUtils.hideKeyBoard(this);
                chooseAddressWheel.show(fix_adress_rellayout);
                break;
            //保存
            case R.id.fix_baocun_btn:
                FixAddress();
                break;

        }
    }

    @Override
    public void onAddressChange(String province, String city, String district) {
        // The three names are joined with no separator, so province "P", city "C" and district "D"
        // show as "PCD".
        fix_address_area.setText(province + city + district);
        provinceName = province;
        cityName = city;
        districtName = district;
    }

    private void initWheel() {
        chooseAddressWheel = new ChooseAddressWheel(this);
        chooseAddressWheel.setOnAddressChangeListener(this);
    }

    private void initData() {
        // If the asset does not parse to an AddressModel, the method returns and the wheel stays
        // without province data.
        String address = SysUtils.readAssert(this, "address.txt");
        AddressModel addressModel = JsonUtil.parseJson(address, AddressModel.class);
        if (addressModel == null) {
            return;
        }
        AddressDtailsEntity result = addressModel.Result;
        // Each level is null-checked before use. The wheel's starting selection comes from the
        // asset's own Province, City and Area, not from this address's extras.
        if (result != null && result.ProvinceItems != null &&
                result.ProvinceItems.Province != null) {
            chooseAddressWheel.setProvince(result.ProvinceItems.Province);
            chooseAddressWheel.defaultValue(result.Province, result.City, result.Area);
        }
    }
    /**
     * 修改收货地址。
     */
    private void FixAddress(){
        // The stored value is a JSON string holding a "token" field. If it is empty, the method
        // only logs and the user sees nothing.
        String userinfo = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(userinfo)) {
            Log.i(TAG,"没有存储用户信息");

        }else {
            // The checks run in order, and the first failure shows its toast and returns, so one
            // tap shows at most one message.
            if (TextUtils.isEmpty(fix_shouhuo_name.getText().toString().trim())){
                Toast.makeText(this, "请输入收货人名称", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(fix_shouhuo_phone.getText().toString().trim())){
                Toast.makeText(this, "请输入收货人联系电话", Toast.LENGTH_LONG).show();
                return;
            }
            // The trimmed phone text must pass SysUtils.isTel after the emptiness check.
            if (!SysUtils.isTel(fix_shouhuo_phone.getText().toString().trim())){
                Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(fix_address_area.getText().toString().trim())){
                Toast.makeText(this, "请选择收货人所在省市区", Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(fix_address_desc.getText().toString().trim())){
                Toast.makeText(this, "请输入收货人详细地址", Toast.LENGTH_LONG).show();
                return;
            }
            //将字符串使用JSONObject解析出里面的token值。
            String token_str = JSONObject.parseObject(userinfo).getString("token");
            Map<String, String> map = new HashMap<>();
            map.put("token", token_str);
            map.put("id",id);
            map.put("name",fix_shouhuo_name.getText().toString().trim());//收货人的姓名
            map.put("tel",fix_shouhuo_phone.getText().toString().trim());//电话
            map.put("province",provinceName);//省
            map.put("city",cityName);//市
            map.put("county",districtName);//区
            map.put("address",fix_address_desc.getText().toString().trim());//详细地址
            // This sends the current toggle state, which may differ from the value the screen was
            // opened with.
            map.put("is_default",is_default);//是否设置为默认收货地址
            // OkHttp calls this callback on a background thread, so no views are touched here; all
            // UI work is sent through handler_fixaddress.
            OkhttpUtil.onPost("https://www.shop.example/api.php/address/edit", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String gosnString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "修改收货地址接口返回的数据--->" + gosnString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(gosnString);
                        // A message is sent only when the body parses. Otherwise nothing reaches
                        // the handler and the screen stays open.
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_fixaddress.sendMessage(message);
                    } catch (JSONException e) {

                    }
                }
            });
        }

    }
    /**
     * This Handler is built when the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread. A null object or any code other than "1" leaves the screen open with
     * no message.
     */
    public Handler handler_fixaddress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            String code = jsonObject == null ? null : jsonObject.getString("code");
            if ("1".equals(code)) {
                Toast.makeText(JFixAddressActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };
    public Handler handler_deleaddress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            String code = jsonObject == null ? null : jsonObject.getString("code");
            if ("1".equals(code)) {
                Toast.makeText(JFixAddressActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                // The form is cleared and the flag reset before finish closes the screen.
                fix_shouhuo_name.setText("");
                fix_shouhuo_phone.setText("");
                fix_address_area.setText("");
                fix_address_desc.setText("");
                set_moren_on_btn.setVisibility(View.GONE);
                set_moren_btn.setVisibility(View.VISIBLE);
                finish();
            }
        }
    };
    /**
     * 删除收货地址
     */
    private void DeleteeAddress(){
        // The delete request goes out on the first tap of the delete text. It carries only the
        // token and the address id.
        String userinfo = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(userinfo)) {
            Log.i(TAG,"没有存储用户信息");

        }else {

            //将字符串使用JSONObject解析出里面的token值。
            String token_str = JSONObject.parseObject(userinfo).getString("token");
            Map<String, String> map = new HashMap<>();
            map.put("token", token_str);
            map.put("id",id);
            // The response follows the same path as an edit: it is parsed on the worker thread and
            // handed to handler_deleaddress.
            OkhttpUtil.onPost("https://www.shop.example/api.php/address/delete", map, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String gosnString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "删除收货地址接口返回的数据--->" + gosnString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(gosnString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_deleaddress.sendMessage(message);
                    } catch (JSONException e) {

                    }
                }
            });
        }

    }
}
