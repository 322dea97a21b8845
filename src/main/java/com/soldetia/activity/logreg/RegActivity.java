/*
 * Runs a phone-number registration screen. It collects a phone number, an SMS code and a password
 * typed twice, checks them in a fixed order, and posts them only after the agreement checkbox is
 * ticked. Each request goes through OkhttpUtil with a callback that reads the body, parses it with
 * fastjson and passes the result to a matching Handler, where all view updates happen. A reply
 * code of "1" means success: registration closes the screen, and an SMS request starts a 60-second
 * countdown on the send-code label. agree_status and the enabled state of btn_login and the
 * send-code label tie clicks, checks and replies together.
 */
package com.soldetia.activity.logreg;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.R;
import com.soldetia.activity.WebViewActivity;
import com.soldetia.service.WebSocketService;
import com.soldetia.util.ActivityManagerUtils;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.GsonTool;
import com.soldetia.util.LogUtil;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.StatusBarUtil;
import com.soldetia.util.SysUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RegActivity extends FragmentActivity implements View.OnClickListener
{
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Status bar height in pixels, filled in onCreate before initView reads it; it stays 0 when
     * the system dimension is not found, which gives the spacer view zero height.
     */
    private int height_statusbar = 0;
    private boolean ifMima = true;
    private LinearLayout linearlayout_status;
    private TextView textview_yzm;
    private Button btn_login;
    private EditText edittext_yzm, edittext_tel, edittext_pas, edittext_pas_aga;
    private ImageButton imagebtn_back;
    private ImageView xuanzhong_imag, yixuanzhong_imag;
    private TextView user_rule_tv;
    private String TAG = "RegActivity";
    /**
     * Agreement flag kept as a string: "0" means not agreed, "1" agreed. reg refuses to submit
     * while it is "0", and tapping either checkbox image flips it.
     */
    private String agree_status = "0";
    private Intent websocketServiceIntent;    //后台service服务

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        StatusBarUtil.StatusBarLightMode(this);
        ActivityManagerUtils.getInstance().addActivity(this);    //保存在此Activity
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, so the check below keeps the default of 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            height_statusbar = getResources().getDimensionPixelSize(resourceId);
        }
        // initView must run after the height lookup, because it sizes the spacer from
        // height_statusbar, and before setOnClick, because setOnClick uses the views it finds.
        initView();
        setOnClick();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }

    public void initView()
    {
        linearlayout_status = (LinearLayout) findViewById(R.id.linearlayout_status);
        // Sets the spacer's height to the status bar height, so the content below starts exactly
        // that far down.
        ViewGroup.LayoutParams paras = linearlayout_status.getLayoutParams();
        paras.height = height_statusbar;
        linearlayout_status.setLayoutParams(paras);

        edittext_pas = (EditText) findViewById(R.id.edittext_pas);
        edittext_pas_aga = (EditText) findViewById(R.id.edittext_pas_aga);
        edittext_tel = (EditText) findViewById(R.id.edittext_tel);
        textview_yzm = (TextView) findViewById(R.id.textview_yzm);
        btn_login = (Button) findViewById(R.id.btn_login);
        edittext_yzm = (EditText) findViewById(R.id.edittext_yzm);
        imagebtn_back = (ImageButton) findViewById(R.id.imagebtn_back);
        xuanzhong_imag = (ImageView) findViewById(R.id.xuanzhong_imag);
        yixuanzhong_imag = (ImageView) findViewById(R.id.yixuanzhong_imag);
        user_rule_tv = (TextView) findViewById(R.id.user_rule_tv);

        // Shows whichever checkbox image matches agree_status. With the initial "0",
        // xuanzhong_imag is visible and yixuanzhong_imag is hidden.
        if (agree_status.equals("0"))
        {
            xuanzhong_imag.setVisibility(View.VISIBLE);
            yixuanzhong_imag.setVisibility(View.GONE);
        } else if (agree_status.equals("1"))
        {
            xuanzhong_imag.setVisibility(View.GONE);
            yixuanzhong_imag.setVisibility(View.VISIBLE);
        }
    }

    public void setOnClick()
    {
        textview_yzm.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        imagebtn_back.setOnClickListener(this);
        xuanzhong_imag.setOnClickListener(this);
        yixuanzhong_imag.setOnClickListener(this);
        user_rule_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Every registered view routes here. The two checkbox images swap visibility so only one
        // shows at a time, and the one tapped sets the new agree_status.
        switch (view.getId())
        {
            case R.id.btn_login:
                reg();
                break;
            case R.id.imagebtn_back:
                finish();
                break;
            case R.id.textview_yzm:
                getYzm();
                break;
            case R.id.user_rule_tv:
                // Opens the user agreement in WebViewActivity, passing the title and page address
                // as extras.
                Intent intent = new Intent(RegActivity.this, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "https://www.app-server.example/index.php/index/user_xieyi.html");
                startActivity(intent);
                break;
            case R.id.xuanzhong_imag:
                agree_status = "1";
                xuanzhong_imag.setVisibility(View.GONE);
                yixuanzhong_imag.setVisibility(View.VISIBLE);
                break;
            case R.id.yixuanzhong_imag:
                agree_status = "0";
                xuanzhong_imag.setVisibility(View.VISIBLE);
                yixuanzhong_imag.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Counts down 60 s in 1 s ticks and shows the whole seconds left on the send-code label; for
     * example, l = 59400 gives 59400 / 1000 = 59 by integer division. Only a successful code
     * request starts it, and onDestroy cancels it.
     */
    CountDownTimer timer_reg = new CountDownTimer(60000, 1000)
    {

        @Override
        public void onTick(long l)
        {
            textview_yzm.setText(l / 1000 + "秒");
        }

        @Override
        public void onFinish()
        {
            // Re-enables the label that handle_YZM disabled, so a new code can be requested.
            textview_yzm.setEnabled(true);
            textview_yzm.setText("发送验证码");
        }
    };

    public void reg()
    {
        // Every field is trimmed, so input made only of spaces counts as empty.
        String textpas = edittext_pas.getText().toString().trim();
        String textpas_aga = edittext_pas_aga.getText().toString().trim();
        String texttel = edittext_tel.getText().toString().trim();
        String textyzm = edittext_yzm.getText().toString().trim();
        // The checks run in a fixed order and show a toast for the first failure only: password,
        // confirmation, match, phone, code, then agreement.
        if (TextUtils.isEmpty(textpas))
        {
            Toast.makeText(RegActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(textpas_aga))
        {
            Toast.makeText(RegActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
        } else if (!textpas.equals(textpas_aga))
        {
            Toast.makeText(RegActivity.this, "请确认两次密码输入一致", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(texttel))
        {
            Toast.makeText(RegActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(textyzm))
        {
            Toast.makeText(RegActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (agree_status.equals("0"))
        {
            Toast.makeText(RegActivity.this, "请同意用户协议", Toast.LENGTH_SHORT).show();

        } else
        {
            // Disabled so a second tap cannot send a duplicate request; handler_reg turns it back
            // on for every reply, failures included.
            btn_login.setEnabled(false);
            Map<String, String> map = new HashMap<>();
            map.put("phone", texttel);
            map.put("vcode", textyzm);
            map.put("password", textpas);
            map.put("repassword", textpas_aga);
            // The callback only builds a Message and leaves all view work to handler_reg, so
            // labels and toasts change on the Handler's thread rather than the callback's.
            OkhttpUtil.onPost("https://www.app-server.example/api.php/login/register", map, new Callback()
            {
                @Override
                public void onFailure(Request request, IOException e)
                {
                    // An empty message carries a null obj, which handler_reg shows as a network
                    // error.
                    handler_reg.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException
                {
                    // The response body stream is read once here. The parsed object is passed on
                    // to the handler, or null when the reply is not JSON.
                    String string_json = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "注册--->" + string_json);
                    try
                    {
                        JSONObject obkect = JSON.parseObject(string_json);
                        Message message = new Message();
                        message.obj = obkect;
                        handler_reg.sendMessage(message);
                    } catch (JSONException e)
                    {
                        handler_reg.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    public Handler handler_reg = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            btn_login.setEnabled(true);
            // A null obj comes from a failed request or from a reply that did not parse as JSON.
            JSONObject obkect = (JSONObject) msg.obj;
            if (obkect == null)
            {
                Toast.makeText(RegActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // A code of "1" closes the screen. Either way the server's msg is shown, so the toast
            // still appears after finish().
            if (obkect.getString("code").equals("1"))
            {
                finish();
            }
            Toast.makeText(RegActivity.this, obkect.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Needs only a non-empty phone number. The send-code label stays enabled until handle_YZM sees
     * a success code.
     */
    public void getYzm()
    {
        String textPhone = edittext_tel.getText().toString().trim();
        if (TextUtils.isEmpty(textPhone))
        {
            Toast.makeText(RegActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else
        {
            Map<String, String> map = new HashMap<>();
            map.put("phone", textPhone);
            OkhttpUtil.onPost("https://www.app-server.example/api.php/login/sendmsg", map, new Callback()
            {
                @Override
                public void onFailure(Request request, IOException e)
                {
                    handle_YZM.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException
                {
                    // Follows the same read, parse and hand-off path as in reg, but the results go
                    // to handle_YZM.
                    String string_json = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "验证码返回的数据为--->" + string_json);
                    try
                    {
                        JSONObject obkect = JSON.parseObject(string_json);
                        Message message = new Message();
                        message.obj = obkect;
                        handle_YZM.sendMessage(message);
                    } catch (JSONException e)
                    {
                        handle_YZM.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    public Handler handle_YZM = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            JSONObject obkect = (JSONObject) msg.obj;
            if (obkect == null)
            {
                Toast.makeText(RegActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the countdown starts and the label is disabled, so no new code can be
            // requested until onFinish enables it again 60 s later.
            if (obkect.getString("code").equals("1"))
            {
                timer_reg.start();
                textview_yzm.setEnabled(false);
            }
            Toast.makeText(RegActivity.this, obkect.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Logs in with phone and password instead of registering. Both values pass through
     * SysUtils.getBase64 and are sent with the device's ANDROID_ID as devicecode, and the reply
     * goes to handle_login. It shares the disabled state of btn_login with reg.
     */
    public void login_mima()
    {
        String textPhone = edittext_tel.getText().toString().trim();
        String textpas = edittext_pas.getText().toString().trim();
        if (TextUtils.isEmpty(textPhone))
        {
            Toast.makeText(RegActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(textpas))
        {
            // The prompt for an empty second field follows ifMima: true asks for a password, false
            // for a verification code.
            Toast.makeText(RegActivity.this, ifMima ? "请输入密码" : "请输入验证码", Toast.LENGTH_SHORT).show();
        } else
        {
            btn_login.setEnabled(false);
            Map<String, String> map = new HashMap<>();
            map.put("xcku", SysUtils.getBase64(textPhone));
            Log.i(TAG, "加密后的账号为---》" + SysUtils.getBase64(textPhone));
            map.put("xckp", SysUtils.getBase64(textpas));
            // ANDROID_ID is read from Settings.Secure for the request; the log line below reads it
            // again instead of reusing that value.
            map.put("devicecode", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            Log.i(TAG, "devicecode---》" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            OkhttpUtil.onPost("https://www.app-server.example/api.php/api_user/login", map, new Callback()
            {
                @Override
                public void onFailure(Request request, IOException e)
                {
                    handle_login.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) throws IOException
                {
                    String string_json = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "登录返回的数据为--->" + string_json);
                    LogUtil.error(TAG, "登录返回的数据为--->" + string_json);
                    try
                    {
                        JSONObject obkect = JSON.parseObject(string_json);
                        Message message = new Message();
                        message.obj = obkect;
                        handle_login.sendMessage(message);
                    } catch (JSONException e)
                    {
                        handle_login.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    public Handler handle_login = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Re-enables the button for every reply, as handler_reg does, before checking for a
            // null obj.
            btn_login.setEnabled(true);
            JSONObject obkect = (JSONObject) msg.obj;
            if (obkect == null)
            {
                Toast.makeText(RegActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the same whole data string is stored both as the token and as the user
            // info, and then the screen closes.
            if (obkect.getString("code").equals("1"))
            {
                AuthPreferences.saveUserToken(obkect.getString("data"));  //保存token
                AuthPreferences.saveUserInfo(obkect.getString("data"));  //保存userinfo
                finish();
            }
            Toast.makeText(RegActivity.this, obkect.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Expects msg.obj to hold a parsed reply. When the code is "1", it starts WebSocketService and
     * stores the reply's data as the user info.
     */
    public Handler handle_getUser = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            JSONObject object = (JSONObject) msg.obj;
            if (object.getString("code").equals("1"))
            {
                // start the background websocket service once the user info is confirmed
                websocketServiceIntent = new Intent(RegActivity.this, WebSocketService.class);
                startService(websocketServiceIntent);
                AuthPreferences.saveUserInfo(object.getString("data"));
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling the timer stops pending ticks from writing to the label after the activity is
        // destroyed.
        timer_reg.cancel();
    }
}
