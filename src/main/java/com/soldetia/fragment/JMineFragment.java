/*
 * Shows the signed-in user's account page. It binds views and click handling, starts a
 * today-income request, and starts a pull-to-refresh whose listener calls getUserInfo; onResume
 * starts that refresh again. Each network callback parses the reply into a fastjson JSONObject and
 * posts it to one of three Handler fields, which update the views. The values those handlers store
 * are later read by onClick as intent extras or by the contact popup. The stored login token is
 * itself a JSON string whose "token" field is what every request posts.
 */
package com.soldetia.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.soldetia.R;
import com.soldetia.activity.HJoinCCMActivity;
import com.soldetia.activity.HOrderActivity;
import com.soldetia.activity.JBuyInviteCodeActivity;
import com.soldetia.activity.JCCMValueActivity;
import com.soldetia.activity.JCbiinfoActivity;
import com.soldetia.activity.JMyInvitationActivity;
import com.soldetia.activity.JMyShoucangActivity;
import com.soldetia.activity.JSystermSetActivity;
import com.soldetia.activity.JTodayShouyiActivity;
import com.soldetia.activity.JZhanghuYueActivity;
import com.soldetia.activity.WebViewActivity;
import com.soldetia.activity.logreg.LoginActivity;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.SysUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * One onClick serves every view registered in setOnClick, switching on the view id. Several fields
 * are written by the Handler callbacks and only read later by onClick or the popup buttons, so
 * until a response arrives they hold null.
 */
public class JMineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the log tag for every Log.i call in this class.
     */
    private String TAG = "我的个人中心";

    private RelativeLayout my_order_rellayout;
    private ImageView set_btn_imag;//设置按钮
    private TextView nike_name, ccm, jine, today_shouyi;//用户昵称、CCM、金额、今日收益
    private LinearLayout daifukuan_linear, daifahuo_linear, daishouhuo_linear, yiwancheng_linear;//待付款、待发货、待收货、已完成
    private LinearLayout my_yaoqing_linear, kulian_huiyuan_linear, my_shoucang_linear, kefu_linear;//我的邀请、酷链会员、我的收藏、客服
    private TextView cb_jine;//Cbi值

    private RelativeLayout ccm_price_rellayout, zhanghu_yue_rellayout, today_shouyi_rellayout, CCM_rule_relllayout, Cbi_relllayout;//CCM值、账户余额、今日收益、CCM规则、Cbi值

    /**
     * Filled by handler_userInfo on a successful reply and forwarded as intent extras in onClick;
     * they stay null until the first successful user info response.
     */
    private String ccm_value, zhuanghu_yue, jinri_shouyi, cb_jine_str;

    /**
     * A new popup is assigned here on each LianxiKefuWidown call, and the button listeners dismiss
     * whichever popup the field holds when they are clicked.
     */
    private PopupWindow mwindow;

    private LinearLayout login_status_llayout;//登陆后状态布局
    private TextView dianji_login_btn_tv;//点击登陆按钮
    private TextView is_vip_tv;
    /**
     * Compared against "0" and "1" in onClick and handler_userInfo; null, before user info loads,
     * or any other value matches neither branch.
     */
    private String is_vip;
    private ImageView headimage_imag;

    private ClassicsHeader mClassicsHeader;
    private RefreshLayout mRefreshLayout;

    private Drawable mDrawableProgress;
    /**
     * Set only by handler_todayshouyi and passed on as the "shouyi" extra when the
     * today_shouyi_rellayout row is clicked.
     */
    private String today_income;

    private boolean ifFirst = true;

    private TextView kefu_weixin_btn_tv, kefu_QQ_btn_tv;//客服微信号和QQ号
    /**
     * Written by handler_getKefu and read when the popup buttons are clicked; they are null until
     * the contact request has answered once.
     */
    private String kefu_weixin, kefu_qq, kefu_tel;//客服微信号、QQ号、客服电话


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ifNeedStatus = false;
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before setOnClick, since setOnClick calls setOnClickListener on the
        // fields that initView looks up; reversed, those fields would still be null.
        initView();

        setOnClick();
    }


    /**
     * Looks up the views, fires the today-income request, configures the refresh header and starts
     * the first refresh.
     */
    public void initView() {
        my_order_rellayout = (RelativeLayout) findViewById(R.id.my_order_rellayout);
        set_btn_imag = (ImageView) findViewById(R.id.set_btn_imag);
        headimage_imag = (ImageView) findViewById(R.id.headimage_imag);
        nike_name = (TextView) findViewById(R.id.nike_name);
        ccm = (TextView) findViewById(R.id.ccm);
        jine = (TextView) findViewById(R.id.jine);

        today_shouyi = (TextView) findViewById(R.id.today_shouyi);

        cb_jine = (TextView) findViewById(R.id.cb_jine);

        // today_shouyi is assigned just above, so the view that handler_todayshouyi writes to
        // already exists when this request is sent.
        getToday_shouyi();

        daifukuan_linear = (LinearLayout) findViewById(R.id.daifukuan_linear);
        daifahuo_linear = (LinearLayout) findViewById(R.id.daifahuo_linear);
        daishouhuo_linear = (LinearLayout) findViewById(R.id.daishouhuo_linear);
        yiwancheng_linear = (LinearLayout) findViewById(R.id.yiwancheng_linear);
        my_yaoqing_linear = (LinearLayout) findViewById(R.id.my_yaoqing_linear);
        kulian_huiyuan_linear = (LinearLayout) findViewById(R.id.kulian_huiyuan_linear);
        my_shoucang_linear = (LinearLayout) findViewById(R.id.my_shoucang_linear);
        kefu_linear = (LinearLayout) findViewById(R.id.kefu_linear);
        ccm_price_rellayout = (RelativeLayout) findViewById(R.id.ccm_price_rellayout);
        zhanghu_yue_rellayout = (RelativeLayout) findViewById(R.id.zhanghu_yue_rellayout);
        today_shouyi_rellayout = (RelativeLayout) findViewById(R.id.today_shouyi_rellayout);

        Cbi_relllayout = (RelativeLayout) findViewById(R.id.Cbi_relllayout);

        CCM_rule_relllayout = (RelativeLayout) findViewById(R.id.CCM_rule_relllayout);

        login_status_llayout = (LinearLayout) findView(R.id.login_status_llayout);
        dianji_login_btn_tv = (TextView) findView(R.id.dianji_login_btn_tv);

        is_vip_tv = (TextView) findView(R.id.is_vip_tv);


        mRefreshLayout = (RefreshLayout) findViewById(R.id.mRefreshLayout);

        // The cast requires the layout's refresh header to be a ClassicsHeader; any other header
        // type throws ClassCastException here.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setAccentColor(getResources().getColor(R.color.square));


        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // This later call replaces the SimpleDateFormat set on the line above, so the header shows
        // the time through DynamicTimeFormat with this pattern.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        mRefreshLayout.autoRefresh();

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The reload is posted to the layout's message queue, so getUserInfo runs on the
                // UI thread after the current frame rather than inside the refresh callback.
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fenye", "onRefresh");
                        getUserInfo();
                    }
                });
            }
        });
    }

    /**
     * Only the views registered here reach onClick; a view missing from this list never gets
     * routed to its case.
     */
    public void setOnClick() {
        //设置
        set_btn_imag.setOnClickListener(this);
        //我的订单
        my_order_rellayout.setOnClickListener(this);
        //待付款
        daifukuan_linear.setOnClickListener(this);
        //待发货
        daifahuo_linear.setOnClickListener(this);
        //待收货
        daishouhuo_linear.setOnClickListener(this);
        //已完成
        yiwancheng_linear.setOnClickListener(this);
        //我的邀请
        my_yaoqing_linear.setOnClickListener(this);
        //酷链会员
        kulian_huiyuan_linear.setOnClickListener(this);
        //我的收藏
        my_shoucang_linear.setOnClickListener(this);
        //客服
        kefu_linear.setOnClickListener(this);

        //CCM币值
        ccm_price_rellayout.setOnClickListener(this);
        //账户余额
        zhanghu_yue_rellayout.setOnClickListener(this);
        //今日收益
        today_shouyi_rellayout.setOnClickListener(this);

        //CBi值
        Cbi_relllayout.setOnClickListener(this);

        //CCM规则
        CCM_rule_relllayout.setOnClickListener(this);

        //点击登陆按钮
        dianji_login_btn_tv.setOnClickListener(this);


    }

    //获取今日收益
    private void getToday_shouyi() {
        // With no stored token this only logs and sends no request, so the today-income label
        // keeps whatever text it had.
        final String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            // The stored token is a JSON string; only its "token" field is posted as the form
            // value.
            JSONObject jsonstr = JSONObject.parseObject(tokenString);
            String token = jsonstr.getString("token");

            Map<String, String> data = new HashMap<>();
            data.put("token", token);

            // The reply is handed to handler_todayshouyi instead of touching views in the
            // callback, so view updates happen on that handler's Looper thread.
            OkhttpUtil.onPost("https://www.mall.example/api.php/user/today_income", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The whole response body is read into one string before parsing.
                    final String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "今日收益接口返回的数据为--->" + jsonString);
                    // A body that fastjson cannot parse is dropped in the catch below and no
                    // message is sent.
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_todayshouyi.sendMessage(message);
                    } catch (JSONException e) {

                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Almost every case first checks SysUtils.getToken(); an empty token sends the user to
        // LoginActivity instead of the requested page. The CCM rule page and the login button skip
        // that check.
        switch (v.getId()) {
            //点击设置按钮
            case R.id.set_btn_imag:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), JSystermSetActivity.class);
                    startActivity(intent);
                }
                break;
            //点击我的订单
            case R.id.my_order_rellayout:
                // Unlike the four status tabs below, the order list opens without the token check.
                // Index "0" is passed, while the tabs pass "1" through "4" in the extra "index".
                toOrder("0");
                break;
            //点击待付款按钮
            case R.id.daifukuan_linear:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    toOrder("1");
                }
                break;
            //点击待发货按钮
            case R.id.daifahuo_linear:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    toOrder("2");
                }
                break;
            //点击待收货按钮
            case R.id.daishouhuo_linear:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    toOrder("3");
                }
                break;
            //点击已完成按钮
            case R.id.yiwancheng_linear:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    toOrder("4");
                }
                break;
            //点击我的邀请
            case R.id.my_yaoqing_linear:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent_yaoqing = new Intent(getActivity(), JMyInvitationActivity.class);
                    startActivity(intent_yaoqing);
                }
                break;
            //点击酷链会员
            case R.id.kulian_huiyuan_linear:
                // When signed in, is_vip "0" opens HJoinCCMActivity and "1" opens
                // JBuyInviteCodeActivity. Null (before user info loads) or any other value makes
                // the click do nothing.
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    //未开通会员
                    if ("0".equals(is_vip)) {
                        Intent intent_huiyuan = new Intent(getActivity(), HJoinCCMActivity.class);
                        startActivity(intent_huiyuan);

                    } else if ("1".equals(is_vip)) {
                        Intent intent_wodeyaoqing = new Intent(getActivity(), JBuyInviteCodeActivity.class);
                        startActivity(intent_wodeyaoqing);
                    }
                }
                break;
            //点击我的收藏
            case R.id.my_shoucang_linear:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent_shoucang = new Intent(getActivity(), JMyShoucangActivity.class);
                    startActivity(intent_shoucang);
                }
                break;
            //点击联系客服
            case R.id.kefu_linear:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Opens the contact popup, which also starts the request for the contact
                    // details.
                    LianxiKefuWidown();
                }
                break;
            //点击CCM币值
            case R.id.ccm_price_rellayout:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // ccm_value is null until handler_userInfo has succeeded once, and then this
                    // extra is null too.
                    Intent intent_ccm = new Intent(getActivity(), JCCMValueActivity.class);
                    intent_ccm.putExtra("CCM", ccm_value);
                    startActivity(intent_ccm);
                }
                break;
            //点击账户余额
            case R.id.zhanghu_yue_rellayout:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent_zhanghu = new Intent(getActivity(), JZhanghuYueActivity.class);
                    // The extra key "zhanghu" carries the zhuanghu_yue value taken from the "jine"
                    // field of the user info reply.
                    intent_zhanghu.putExtra("zhanghu", zhuanghu_yue);
                    startActivity(intent_zhanghu);
                }

                break;
            //点击今日收益
            case R.id.today_shouyi_rellayout:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent_shouyi = new Intent(getActivity(), JTodayShouyiActivity.class);
                    // The income passed here comes from the separate today_income request, not
                    // from the user info reply.
                    intent_shouyi.putExtra("shouyi", today_income);
                    startActivity(intent_shouyi);
                }

                break;

            //点击Cbi值
            case R.id.Cbi_relllayout:
                if (TextUtils.isEmpty(SysUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent_cbi = new Intent(getActivity(), JCbiinfoActivity.class);
                    // cb_jine_str is taken from the "cb_jine" field of the user info data.
                    intent_cbi.putExtra("cbi", cb_jine_str);
                    startActivity(intent_cbi);
                }
                break;
            //点击CCM规则
            case R.id.CCM_rule_relllayout:
                // A static page opened without any token check; WebViewActivity reads the "title"
                // and "url" extras.
                Intent intent_rule = new Intent(getActivity(), WebViewActivity.class);
                intent_rule.putExtra("title", "CCM规则");
                intent_rule.putExtra("url", "https://www.mall.example/index.php/index/ccm_rule.html");
                startActivity(intent_rule);

                break;

            //点击登陆按钮
            case R.id.dianji_login_btn_tv:
                // This is the button shown by getUserInfo and handler_userInfo whenever the
                // logged-out layout is active.
                Intent intent_login = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent_login);

                break;


            default:
                break;
        }
    }

    //联系客服
    private void LianxiKefuWidown() {

        //获取客服信息
        getKefuMsg();

        // getKefuMsg has only started its request at this point, so the popup is built and shown
        // right away. The button labels and kefu fields are filled in later by handler_getKefu
        // through the two TextView fields assigned just below.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.kefu_select_windown, null, false);
        //客服微信、客服QQ
        kefu_weixin_btn_tv = (TextView) contentView.findViewById(R.id.kefu_weixin_btn_tv);
        // Kept in fields, not locals, because handler_getKefu sets their text after the contact
        // reply arrives.
        kefu_QQ_btn_tv = (TextView) contentView.findViewById(R.id.kefu_QQ_btn_tv);
        //取消
        TextView quxiao_btn_tv1 = (TextView) contentView.findViewById(R.id.quxiao_btn_tv1);


        // Copies the contact account and launches the chat app, then closes the popup whether or
        // not the launch worked.
        kefu_weixin_btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenWeiXin(kefu_weixin);

                mwindow.dismiss();
            }
        });

        //客服QQ按钮
        kefu_QQ_btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches only when the package com.tencent.mobileqq is present; otherwise a
                // toast is shown. The popup is dismissed in both branches.
                if (checkApkExist(getActivity(), "com.tencent.mobileqq")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + kefu_qq + "&version=1")));
                } else {
                    Toast.makeText(getActivity(), "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
                }
                mwindow.dismiss();
            }
        });


        // Closes the popup without any other action.
        quxiao_btn_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwindow.dismiss();
            }
        });

        // 创建弹出框，指定内容和宽高
        mwindow = new PopupWindow(contentView, SysUtils.getWidth(getActivity()), SysUtils.getHeight(getActivity()), true);
        // 设置背景颜色
        mwindow.setBackgroundDrawable(new ColorDrawable(0));
        // 点击弹出框以外的区域不关闭
        mwindow.setOutsideTouchable(false);
        // 设置弹出框可以触摸
        mwindow.setTouchable(true);

        // 居中显示弹出框
        mwindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);

    }


    //判断QQ是否安装成功
    /**
     * 检测是否安装目标应用
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true 已安装 false 未安装
     */
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name returns false without querying the PackageManager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, and that is
            // turned into false below. GET_UNINSTALLED_PACKAGES also matches packages that were
            // uninstalled but kept their data.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //打开微信，并复制微信号
    private void OpenWeiXin(String weixin) {
        try {
            // The clipboard is set before the launch attempt, so the account stays copied even
            // when the activity below cannot be found.
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

            // 将文本内容放到系统剪贴板里。
            cm.setText(weixin);

            // An explicit component names the target app's launcher activity.
            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);

            Toast.makeText(getActivity(), "客服微信号已复制到粘贴板，请使用", Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Reached when no activity matches that component; the message tells the user to
            // install the app.
            Toast.makeText(getActivity(), "您还没有安装微信，请安装后使用", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume reloads user info after the user returns from any page opened
        // here, such as login or settings.
        mRefreshLayout.autoRefresh();

    }

    //请求个人信息接口
    public void getUserInfo() {
        // With no stored token the page switches to the logged-out layout, restores the default
        // avatar and stops the refresh spinner without sending a request.
        final String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {

            Log.i(TAG, "没有存储用户信息");

            login_status_llayout.setVisibility(View.GONE);
            dianji_login_btn_tv.setVisibility(View.VISIBLE);
            headimage_imag.setBackgroundResource(R.mipmap.touxiang);


            mRefreshLayout.finishRefresh();
        } else {
            JSONObject jsonstr = JSONObject.parseObject(tokenString);
            String token = jsonstr.getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            OkhttpUtil.onPost("https://www.mall.example/api.php/user/userinfo", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Failures send a message with a null obj, which handler_userInfo treats as a
                    // network error so the spinner still stops.
                    handler_userInfo.sendMessage(new Message());
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    // 返回数据含登录凭证，不写入日志
                    Log.i(TAG, "个人信息接口已返回数据");
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_userInfo.sendMessage(message);
                    } catch (JSONException e) {
                        // Unparseable replies take the same null-obj path as a failed request.
                        handler_userInfo.sendMessage(new Message());
                    }
                }
            });
        }
    }

    /**
     * Expects msg.obj to be the parsed reply; only code "1" updates today_income and its label.
     */
    public Handler handler_todayshouyi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject.getString("code").equals("1")) {
                today_income = jsonObject.getString("today_user_income");

                today_shouyi.setText(today_income);
            }
        }
    };

    public Handler handler_userInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {//界面已销毁
                return;
            }
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject == null) {//请求失败或返回数据无法解析
                mRefreshLayout.finishRefresh();
                showToast("网络异常，请稍后重试");
                return;
            }
            // Code "1" means success. Any other code shows the server's "msg" text and falls back
            // to the logged-out layout.
            if (jsonObject.getString("code").equals("1")) {

                //登陆状态布局显示
                login_status_llayout.setVisibility(View.VISIBLE);
                //点击登陆按钮隐藏
                dianji_login_btn_tv.setVisibility(View.GONE);


                // The whole "data" string is stored as the token. Later requests read its "token"
                // field, so they depend on data carrying a "token" key.
                AuthPreferences.saveUserToken(jsonObject.getString("data"));

                AuthPreferences.saveUserInfo(jsonObject.getString("data"));
                // The same data object supplies the name, the ccm, jine and cb_jine values, the
                // avatar URL and is_vip.
                JSONObject data = jsonObject.getJSONObject("data");

                nike_name.setText(data.getString("user_name"));
                ccm_value = data.getString("ccm");
                zhuanghu_yue = data.getString("jine");
                jinri_shouyi = data.getString("jine");
                cb_jine_str = data.getString("cb_jine");


                ccm.setText(ccm_value);
                jine.setText(zhuanghu_yue);
                cb_jine.setText(cb_jine_str);

                is_vip = data.getString("is_vip");

                // Loads the avatar URL with a 10-pixel radius and zero margin, rounding only the
                // top corners.
                Glide.with(getActivity()).load(data.getString("headimage")).bitmapTransform(new RoundedCornersTransformation(getActivity(), 10, 0, RoundedCornersTransformation.CornerType.TOP)).into(headimage_imag);

                //判断是否是是会员
                if (is_vip.equals("0")) {
                    // The app name comes from resources, so both texts follow the app_name string.
                    is_vip_tv.setText("您还不是" + getString(R.string.app_name) + "商城会员");
                } else if (is_vip.equals("1")) {
                    is_vip_tv.setText(getString(R.string.app_name) + "会员");
                }


                // Both refresh and load-more are finished so neither indicator keeps spinning
                // after a success.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();

            } else {
                showToast(jsonObject.getString("msg"));
                login_status_llayout.setVisibility(View.GONE);
                dianji_login_btn_tv.setVisibility(View.VISIBLE);
                mRefreshLayout.finishRefresh();
            }
        }
    };

    //跳转到订单
    public void toOrder(String index) {
        // The index string picks the order list to show in HOrderActivity: "0" for all, "1" to "4"
        // for the status tabs.
        Intent intent1 = new Intent(getActivity(), HOrderActivity.class);
        intent1.putExtra("index", index);
        startActivity(intent1);
    }


    /**
     * Receives the broadcasts registered in onStart and reads the "chat" extra from those with
     * action WEBSOCKET_ACTION.
     */
    private BroadcastReceiver imReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //消息广播
            if ("WEBSOCKET_ACTION".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String msg = bundle.getString("chat");
                    JSONObject.parseObject(msg).getJSONObject("message");

                    if (!TextUtils.isEmpty(msg)) {
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        //注册广播
        IntentFilter filter = new IntentFilter("WEBSOCKET_ACTION");
        // Registered on the host activity's context with a filter that admits only
        // WEBSOCKET_ACTION, so imReceiver sees no other action.
        getActivity().registerReceiver(imReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册广播
        getActivity().unregisterReceiver(imReceiver);
    }


    //获取客服信息
    private void getKefuMsg() {
        // Without a token this mirrors getUserInfo's logged-out handling: the logged-out layout
        // shows and the refresh spinner stops, and no request is sent.
        final String tokenString = AuthPreferences.getUserToken();
        if (TextUtils.isEmpty(tokenString)) {

            Log.i(TAG, "没有存储用户信息");

            login_status_llayout.setVisibility(View.GONE);
            dianji_login_btn_tv.setVisibility(View.VISIBLE);
            mRefreshLayout.finishRefresh();
        } else {
            JSONObject jsonstr = JSONObject.parseObject(tokenString);
            String token = jsonstr.getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            // Failures and parse errors post nothing, so the popup keeps its default labels and
            // the kefu fields keep their previous values.
            OkhttpUtil.onPost("https://www.mall.example/api.php/user/get_kefu", data, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "客服信息接口返回的数据----->" + jsonString);
                    try {
                        JSONObject jsonObject = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = jsonObject;
                        handler_getKefu.sendMessage(message);
                    } catch (JSONException e) {

                    }
                }
            });
        }
    }

    public Handler handler_getKefu = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = (JSONObject) msg.obj;
            // Only code "1" fills the contact fields and relabels the two popup buttons. kefu_tel
            // is read here and logged but not used by any button.
            if (jsonObject.getString("code").equals("1")) {

                JSONObject data = jsonObject.getJSONObject("data");

                kefu_weixin = data.getString("wechat_account");
                kefu_tel = data.getString("tel_kefu");
                Log.i(TAG, "客服电话--->" + kefu_tel);
                kefu_qq = data.getString("qq");

                kefu_weixin_btn_tv.setText("客服微信");

                kefu_QQ_btn_tv.setText("客服QQ");

            }
        }
    };
}
