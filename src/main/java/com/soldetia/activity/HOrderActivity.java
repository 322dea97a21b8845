/*
 * Shows orders in five tabs, each backed by its own HOrderAllFragment built with a status string
 * "0" to "4" in the same order as the tab titles. A CommonTabLayout and a ViewPager are kept in
 * step by two listeners: choosing a tab moves the pager, and swiping the pager moves the tab
 * indicator. The page shown first comes from the "index" intent extra, which is parsed as an
 * integer.
 */
package com.soldetia.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.soldetia.R;
import com.soldetia.bean.TabEntity;
import com.soldetia.fragment.HOrderAllFragment;
import com.soldetia.util.StatusBarUtil;
import com.soldetia.util.ViewFindUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

/**
 * 订单页面，按订单状态分页
 */
public class HOrderActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * mTitles and params line up by index: the second tab, "待付款", gets fragment parameter "1".
     */
    private final String[] mTitles = {"全部", "待付款", "待发货","已发货" ,"已完成"};
    private final String[] params={"0","1","2","3","4"};
    private CommonTabLayout mTabLayout_2;
    /**
     * Both icon arrays need at least as many entries as mTitles, since the loop in initView
     * indexes them by tab position.
     */
    private int[] mIconUnselectIds = {
            R.mipmap.ic_launcher,R.mipmap.ic_launcher,
            R.mipmap.ic_launcher,R.mipmap.ic_launcher,R.mipmap.ic_launcher};
    private int[] mIconSelectIds = {
            R.mipmap.ic_launcher,R.mipmap.ic_launcher,
            R.mipmap.ic_launcher,R.mipmap.ic_launcher,R.mipmap.ic_launcher};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private View mDecorView;
    private ClassicsHeader mClassicsHeader;
    private RecyclerView mRecyclerView;
    private Drawable mDrawableProgress;
    private LinearLayout linearlayout_status,linearlayout_nodata;
    private RefreshLayout mRefreshLayout;
    private int height_statusbar = 0;
    private String TAG="HOrderActivity";
    private int pageOutter=1;
    private int numOutter=15;
    private boolean ifFirst=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
    }

    @Override
    protected int getContentView() {
        ifNeedStatus = true;
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        // Must hold a number from 0 to 4; the parseInt at the end of initView throws on a null or
        // non-numeric value. For example, "2" opens the "待发货" tab.
        String index= getIntent().getStringExtra("index");//初始显示的分页序号，对应mTitles
        Log.i(TAG,"index--->"+index);
        // Built in the same order as params, so fragment i is the page for tab i.
        mFragments.add(new HOrderAllFragment(params[0]));
        mFragments.add(new HOrderAllFragment(params[1]));
        mFragments.add(new HOrderAllFragment(params[2]));
        mFragments.add(new HOrderAllFragment(params[3]));
        mFragments.add(new HOrderAllFragment(params[4]));
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mDecorView = getWindow().getDecorView();
        mViewPager = ViewFindUtils.find(mDecorView, R.id.vp_2);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mTabLayout_2 = ViewFindUtils.find(mDecorView, R.id.tl_2);
        mTabLayout_2.setTabData(mTabEntities);
        // Tab selection drives the pager; the page-change listener below does the reverse, so
        // either control keeps the other in step.
        mTabLayout_2.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout_2.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the page-change listener is added, so jumping to the requested page also
        // updates the tab indicator through onPageSelected.
        mViewPager.setCurrentItem(Integer.parseInt(index));
    }
    @Override
    protected void setOnClick() {

    }


    @Override
    public void onClick(View v) {

    }

    @OnClick(R.id.btn_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Serves the prebuilt fragments from mFragments by position and takes page titles from
     * mTitles, so both lists must stay the same length.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
