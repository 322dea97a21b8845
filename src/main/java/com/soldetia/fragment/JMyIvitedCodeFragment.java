/*
 * Lists the signed-in user's invitation codes in a paged, pull-to-refresh list, and lets the user
 * copy an unused code to the clipboard. The refresh listener sets the page to 1 and the load-more
 * listener increments it; both then call initDataBonus. initDataBonus posts the stored token and
 * paging values and forwards the OkHttp outcome to handler_dongtai_bonus: the parsed JSON goes in
 * obj and the requested page in arg1. The handler updates views: it replaces rows for page 1,
 * appends for later pages, and restores the page counter when a later page fails. The adapter
 * decides per row whether its copy control is enabled from the code's is_use flag.
 */
package com.soldetia.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.InvitedCodeBean;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.DynamicTimeFormat;
import com.soldetia.util.GsonTool;
import com.soldetia.util.OkhttpUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 我的邀请码
 */

public class JMyIvitedCodeFragment extends BaseFragment {
    private InvitedCodeAdapter mAdapter;
    private RecyclerView recyclerView_code;
    private ClassicsHeader mClassicsHeader;
    private RefreshLayout mRefreshLayout;
    private Drawable mDrawableProgress;
    /**
     * Only the last parsed page is kept here; the adapter owns the full list shown.
     */
    private List<InvitedCodeBean> itemBonus = new ArrayList<>();
    /**
     * Page number counted from 1, shared by both listeners, the request and the handler.
     */
    private int pageOutter = 1;
    /**
     * Number of codes requested per page, sent as page_num.
     */
    private int numOutter = 10;
    private LinearLayout linearlayout_nodata;
    private String TAG = "我的邀请码";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ifNeedStatus = false;
        return inflater.inflate(R.layout.my_invitedcode_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        recyclerView_code = (RecyclerView) findViewById(R.id.recyclerView_code);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.mRefreshLayout);
        linearlayout_nodata = (LinearLayout) findViewById(R.id.linearlayout_nodata);
        // Random offset under one week in milliseconds (7*24*60*60*1000 = 604,800,000, within int
        // range). The header's last-update time is set to a moment within the past seven days.
        int deta = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        mClassicsHeader = ((ClassicsHeader) mRefreshLayout.getRefreshHeader());
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // Replaces the SimpleDateFormat set on the line above, so DynamicTimeFormat produces the
        // header's time text.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        mAdapter = new InvitedCodeAdapter();

        recyclerView_code.setAdapter(mAdapter);
        // Enters the refreshing state programmatically so the first page loads when the view is
        // shown.
        mRefreshLayout.autoRefresh();


        recyclerView_code.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView_code.setItemAnimator(new DefaultItemAnimator());
        mRefreshLayout.setEnableHeaderTranslationContent(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Runs the reset and request later through the layout's message queue, not inside
                // the listener call itself.
                refreshlayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fenye", "onRefresh");
                        //更新列表数据
                        pageOutter = 1;
                        // Resetting to 1 first makes the handler replace the list instead of
                        // appending to it.
                        initDataBonus(pageOutter);
                    }
                });
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("fenye", "onLoadmore");
                // Incremented before the request; the handler decrements it again if this page
                // fails.
                pageOutter = pageOutter + 1;
                initDataBonus(pageOutter);

            }
        });
    }

    public class InvitedCodeAdapter extends BaseQuickAdapter<InvitedCodeBean, BaseViewHolder> {
        public InvitedCodeAdapter() {
            super(R.layout.invited_code_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, final InvitedCodeBean item) {
            // Container that acts as the copy button; its enabled state follows the code's is_use
            // value.
            LinearLayout ctrl_c = (LinearLayout) helper.getView(R.id.ctrl_c);
            // "0" marks an unused code: the label reads 复制 and the container is enabled. "1" marks
            // a used code: the label reads 已邀请 and the container is disabled. Any other value sets
            // neither label nor state, so a recycled holder keeps whatever the previous row left.
            if (item.getIs_use().equals("0")) {//0 可用 1不可用
                helper.setText(R.id.status_tv, "复制");
                ctrl_c.setEnabled(true);
            }else if (item.getIs_use().equals("1")){
                helper.setText(R.id.status_tv, "已邀请");
                ctrl_c.setEnabled(false);
            }

            // The click listener is attached for every row; a disabled container does not deliver
            // clicks, so only unused codes can be copied.
            helper.setText(R.id.invited_code, item.getCode()).setOnClickListener(R.id.ctrl_c, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 得到剪贴板管理器
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the code as plain text and confirms with a long toast.
                    cmb.setText(item.getCode());
                    Toast.makeText(getActivity(), "复制成功，可以到输入框粘贴使用", Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }
    /**
     * Needs a stored user record whose JSON contains "token". Both OkHttp callbacks only create
     * Messages; arg1 carries pageInner in every case so the handler can tell refresh (1) from
     * load-more (greater than 1). All view changes happen in the handler.
     */
    public void initDataBonus(final int pageInner) {
        String userinfo = AuthPreferences.getUserToken();
        // No stored user means no request and no message, so this path makes no finish call on the
        // refresh layout.
        if (TextUtils.isEmpty(userinfo)) {
            Log.i(TAG, "没有存储用户信息");
        } else {
            JSONObject user = JSONObject.parseObject(userinfo);
            String token = user.getString("token");
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("page", String.valueOf(pageOutter));
            data.put("page_num",  String.valueOf(numOutter));
            OkhttpUtil.onPost("https://www.backend.example/api.php/user/my_code", data, new com.squareup.okhttp.Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    // A Message without obj signals failure to the handler.
                    Message message = new Message();
                    message.arg1 = pageInner;
                    handler_dongtai_bonus.sendMessage(message);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String jsonString = GsonTool.getGosnString(response.body().byteStream());
                    Log.i(TAG, "我的邀请码返回数据onResponse---->" + jsonString);
                    try {
                        JSONObject result = JSON.parseObject(jsonString);
                        Message message = new Message();
                        message.obj = result;
                        message.arg1 = pageInner;
                        handler_dongtai_bonus.sendMessage(message);

                    } catch (JSONException e1) {
                        Message message = new Message();
                        message.arg1 = pageInner;
                        handler_dongtai_bonus.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Bound to the looper of the thread that builds the fragment, so handleMessage touches views
     * there and not on the OkHttp callback thread.
     */
    public Handler handler_dongtai_bonus = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = (JSONObject) msg.obj;
            if (result == null) {//请求失败或返回数据无法解析
                // A failed later page restores the counter. For example, if page 4 fails,
                // pageOutter goes from 4 back to 3, so the next load-more requests page 4 again.
                if (msg.arg1 > 1) {
                    pageOutter = pageOutter - 1;
                    mRefreshLayout.finishLoadMore();
                } else {
                    mRefreshLayout.finishRefresh();
                }
                showToast("网络异常，请稍后重试");
                return;
            }
            // Code "1" carries a "data" array; it is serialised back to text and parsed into
            // InvitedCodeBean objects.
            if (result.getString("code").equals("1")) {
                linearlayout_nodata.setVisibility(View.GONE);
                JSONArray jsonArray = result.getJSONArray("data");

                String string = JSONArray.toJSONString(jsonArray);
                itemBonus = JSONObject.parseArray(string, InvitedCodeBean.class);

                // Page 1 replaces every row and ends the refresh; any later page appends and ends
                // the load-more.
                if (msg.arg1 == 1) {
                    mAdapter.replaceData(itemBonus);
                    mRefreshLayout.finishRefresh();
                }
                if (msg.arg1 > 1) {
                    mAdapter.addData(itemBonus);
                    mRefreshLayout.finishLoadMore();
                }
            } else if (result.getString("code").equals("0")) {
                // Code "0" on page 1 shows the no-data view and clears the list; on later pages it
                // only ends the load-more, keeping earlier rows. Codes other than "1" and "0"
                // change neither the list nor the indicators.
                if (msg.arg1 == 1) {
                    linearlayout_nodata.setVisibility(View.VISIBLE);
                    mAdapter.replaceData(new ArrayList<InvitedCodeBean>());
                    mRefreshLayout.finishRefresh();
                    mAdapter.notifyDataSetChanged();
                }
                if (msg.arg1 > 1) {
                    mRefreshLayout.finishLoadMore();
                }
            }
        }
    };
}
