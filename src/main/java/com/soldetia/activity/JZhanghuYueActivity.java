/*
 * Balance history screen: it shows the balance string from the "zhanghu" extra, loads entries page
 * by page from the jinelog endpoint into a RecyclerView driven by pull-to-refresh and load-more,
 * and opens the withdrawal screen with the same balance. The field pageOutter is the shared page
 * cursor: refresh resets it to 1, load-more increments it before requesting, and a failed
 * load-more decrements it so the same page is asked for again. Every reply, failed or not, reaches
 * handler_dongtai_bonus tagged with its page in arg1, and arg1 decides whether the list is
 * replaced and the refresh finished (1) or appended and the load-more finished (above 1).
 */
package com.soldetia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.ZhanghuyueBean;
import com.soldetia.ui.DividerItemDecoration;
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
账户余额明细
 */
public class JZhanghuYueActivity extends BaseActivity implements View.OnClickListener{

	private String TAG="账户余额详情";

	private ImageButton zhanghu_yue_back;
	private String zhanghu_yue;
	private TextView zhanghu_yue_tv;
	/**
	 * Holds only the most recently parsed page and is reassigned on each successful reply; the
	 * adapter owns the accumulated list.
	 */
	private List<ZhanghuyueBean> itemBonus=new ArrayList<ZhanghuyueBean>();
	/**
	 * Page sent as "page" by initDataBonus; it starts at 1 and moves with refresh and load-more as
	 * described above.
	 */
	private int pageOutter = 1;
	/**
	 * Page size sent to the server as page_num.
	 */
	private int numOutter = 10;
	private ClassicsHeader mClassicsHeader;
	private ZhanghuyueAdapter mAdapter;
	private Drawable mDrawableProgress;
	private RecyclerView recyclerView_found;
	private RefreshLayout mRefreshLayout;
	private LinearLayout linearlayout_nodata;

	private Button tixian_btn;//提现按钮

	@SuppressLint("HandlerLeak")
	public Handler handler_dongtai_bonus = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject = (JSONObject) msg.obj;
			// Covers a connection failure, an unparseable body and a null parse result alike. For
			// example, a failed load-more of page 3 sets pageOutter back to 2, so the next pull
			// asks for page 3 again.
			if (jsonObject == null) {//请求失败或返回为空
				if (msg.arg1 == 1) {
					mRefreshLayout.finishRefresh();
				} else {
					pageOutter = pageOutter - 1;
					mRefreshLayout.finishLoadMore();
				}
				showToast("网络异常，请稍后重试");
				return;
			}
			// On success the no-data view is hidden and the rows are parsed into ZhanghuyueBean;
			// page 1 replaces the adapter data, so a refresh drops earlier pages, while later
			// pages are appended.
			if (jsonObject.getString("code").equals("1")) {
				linearlayout_nodata.setVisibility(View.GONE);
				JSONArray array = jsonObject.getJSONArray("data");
				String itemHomeListsString = JSONArray.toJSONString(array);
				itemBonus = JSONObject.parseArray(itemHomeListsString, ZhanghuyueBean.class);
				if (msg.arg1 == 1) {
					mAdapter.replaceData(itemBonus);
					mRefreshLayout.finishRefresh();
				}
				if (msg.arg1 > 1) {
					mAdapter.addData(itemBonus);
					mRefreshLayout.finishLoadMore();
				}
			} else if (jsonObject.getString("code").equals("0")) {
				if (msg.arg1 == 1) {
					linearlayout_nodata.setVisibility(View.VISIBLE);
					mAdapter.replaceData(new ArrayList<ZhanghuyueBean>());
					mRefreshLayout.finishRefresh();
					mAdapter.notifyDataSetChanged();
				}
				if (msg.arg1 > 1) {
					mRefreshLayout.finishLoadMore();
				}

			}

		}
	};

	@Override
	protected int getContentView() {
		ifNeedStatus = true;
		return R.layout._activity_zhanghu_yue;
	}

	@Override
	protected void initView() {
		zhanghu_yue_back= (ImageButton) findView(R.id.zhanghu_yue_back);
		tixian_btn= (Button) findView(R.id.tixian_btn);
		recyclerView_found = (RecyclerView) findViewById(R.id.recyclerView_found);
		mRefreshLayout= (RefreshLayout) findViewById(R.id.mRefreshLayout);
		linearlayout_nodata= (LinearLayout) findViewById(R.id.linearlayout_nodata);
		zhanghu_yue_tv= (TextView) findView(R.id.zhanghu_yue_tv);
		Intent intent=getIntent();
		zhanghu_yue=intent.getStringExtra("zhanghu");
		zhanghu_yue_tv.setText(zhanghu_yue);

		//随机设置上次更新时间（一周以内）
		int deta = new Random().nextInt(7*24*60*60*1000);
		mClassicsHeader= (ClassicsHeader) mRefreshLayout.getRefreshHeader();
		mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()-deta));
		mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
		mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
		mAdapter=new ZhanghuyueAdapter();
		recyclerView_found.setAdapter(mAdapter);
		mRefreshLayout.autoRefresh();
		recyclerView_found.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
		recyclerView_found.setItemAnimator(new DefaultItemAnimator());
		mRefreshLayout.setEnableHeaderTranslationContent(true);
		recyclerView_found.addItemDecoration(new DividerItemDecoration(this));
		// A refresh always restarts from page 1, both in the cursor and in the arg1 tag passed to
		// initDataBonus.
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				refreshlayout.getLayout().post(new Runnable() {
					@Override
					public void run() {
						Log.i("fenye", "onRefresh");
						pageOutter = 1;
						initDataBonus(1);

					}
				});
			}
		});

		mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				// The cursor is advanced before the request; handler_dongtai_bonus undoes this
				// step only in its null branch.
				pageOutter = pageOutter + 1;
				initDataBonus(pageOutter);
			}
		});
	}

	@Override
	protected void setOnClick() {
		zhanghu_yue_back.setOnClickListener(this);
		tixian_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zhanghu_yue_back:
				finish();
				break;
			case R.id.tixian_btn://提现
				Intent intent=new Intent(this,JYueTixianActivity.class);
				intent.putExtra("yue",zhanghu_yue);
				startActivity(intent);
				break;
		}
	}

	/**
	 * pageInner is used only to tag the reply's Message; the "page" parameter itself is read from
	 * the pageOutter field, so callers set the field before calling.
	 */
	public void initDataBonus(final int pageInner) {
		String gsonString = AuthPreferences.getUserToken();
		if (TextUtils.isEmpty(gsonString)) {
			Log.i(TAG, "没有存储用户信息");
		} else {
			JSONObject jsonobject = JSONObject.parseObject(gsonString);
			String token = jsonobject.getString("token");
			Map<String, String> parmsa = new HashMap<>();
			parmsa.put("token", token);
			parmsa.put("page", String.valueOf(pageOutter));
			parmsa.put("page_num", String.valueOf(numOutter));

			String url = "https://www.app-server.example/api.php/user/jinelog";
			OkhttpUtil.onPost(url, parmsa, new com.squareup.okhttp.Callback() {

				// A Message with no obj sends the handler into its failure branch, which finishes
				// the spinner and rolls back the page for load-more.
				@Override
				public void onFailure(Request request, IOException e) {
					Message message = new Message();
					message.arg1 = pageInner;
					handler_dongtai_bonus.sendMessage(message);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					String result = GsonTool.getGosnString(response.body().byteStream());
					Log.i(TAG, "账户余额接口返回数据onResponse---->" + result);
					try {
						JSONObject obJect = JSON.parseObject(result);
						Message message = new Message();
						message.obj = obJect;
						message.arg1 = pageInner;
						handler_dongtai_bonus.sendMessage(message);
					} catch (JSONException e) {
						Message message = new Message();
						message.arg1 = pageInner;
						handler_dongtai_bonus.sendMessage(message);
					}

				}
			});

		}

	}
	/**
	 余额明细列表
	 */
	public class ZhanghuyueAdapter extends BaseQuickAdapter<ZhanghuyueBean, BaseViewHolder> {

		/**
		 * Rows use the ccm_yue_shuyi_item layout; convert fills each row's description, amount and
		 * creation time directly from the bean's strings, with no formatting.
		 */
		public ZhanghuyueAdapter() {
			super(R.layout.ccm_yue_shuyi_item);
		}

		@Override
		protected void convert(BaseViewHolder helper, ZhanghuyueBean item) {
			helper
					.setText(R.id.desc_tv,item.getType())
					.setText(R.id.vlaue_price_tv, item.getJine())
					.setText(R.id.creat_time_tv, item.getCreate_time());
		}
	}


}
