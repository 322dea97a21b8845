/*
 * Home screen with a search entry, a row of goods group buttons and a bottom tab bar that swaps
 * three fragments in one container. initView builds one equal-width button per group title; each
 * button opens HShangPingGroupActivity with its paired title and type. It then wires the tab bar
 * to the fragments. A "home" message on the event bus only sets toFirstTab, and the tab switch
 * waits for onResumeFragments. The bus registration made in onCreate is removed in onDestroy.
 */
package com.soldetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.soldetia.R;
import com.soldetia.bean.MessageEventBus;
import com.soldetia.bean.TabEntity;
import com.soldetia.fragment.HCartFragment;
import com.soldetia.fragment.JFoundFragment;
import com.soldetia.fragment.JMineFragment;
import com.soldetia.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 首页：搜索、商品分组入口，底部标签切换社区、购物车、我的
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab labels in tab order; the fragments added in initView must follow the same order.
     */
    private final String[] mTitles = {"社区", "购物车", "我的"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private CommonTabLayout tl_home;
    private TextView textview_search;
    private LinearLayout ll_group;
    /** 收到登录成功消息，回到首页时切到第一个标签 */
    private boolean toFirstTab;

    @Override
    protected int getContentView() {
        // Set here because BaseActivity calls getContentView before anything else in onCreate.
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        return R.layout.activity_homepage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so initView has already run before any message can
        // arrive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        textview_search = findView(R.id.textview_search);
        ll_group = findView(R.id.ll_group);
        tl_home = findView(R.id.tl_home);

        //商品分组入口
        final String[] groupTitles = getResources().getStringArray(R.array.home_group_titles);
        // Paired with groupTitles by index; it needs at least as many entries, or a click reads
        // past its end.
        final String[] groupTypes = getResources().getStringArray(R.array.home_group_types);
        for (int i = 0; i < groupTitles.length; i++) {
            // A final copy of i, since the click listener runs later and needs this button's own
            // index.
            final int index = i;
            Button button = new Button(this);
            button.setText(groupTitles[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomePageActivity.this, HShangPingGroupActivity.class);
                    intent.putExtra("title", groupTitles[index]);
                    intent.putExtra("param", groupTypes[index]);
                    startActivity(intent);
                }
            });
            // Zero width with weight 1 shares the row equally; four titles give each button a
            // quarter.
            ll_group.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        for (int i = 0; i < mTitles.length; i++) {
            // Text-only tabs: both icon ids are 0.
            mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
        }
        mFragments.add(new JFoundFragment());
        mFragments.add(new HCartFragment());
        mFragments.add(new JMineFragment());
        // Fragments are shown inside fl_home; tab i shows mFragments.get(i).
        tl_home.setTabData(mTabEntities, this, R.id.fl_home, mFragments);
        tl_home.setCurrentTab(0);
    }

    @Override
    protected void setOnClick() {
        textview_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_search:
                startActivity(new Intent(this, HSearchActivity.class));
                break;
        }
    }

    /** 登录成功后回到首页第一个标签：首页此时被登录页盖住，等回到首页时再切换 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEventBus e) {
        // The constant comes first, so a null message is ignored.
        if ("home".equals(e.getMessage())) {
            toFirstTab = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (toFirstTab) {
            // Cleared before switching so later resumes don't switch again; several messages
            // before one resume still cause a single switch.
            toFirstTab = false;
            tl_home.setCurrentTab(0);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
