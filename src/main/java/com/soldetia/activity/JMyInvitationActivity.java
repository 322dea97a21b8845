/*
 * Hosts two tabs, an invitation-code page and an invited-friends page, switched by a
 * CommonTabLayout that swaps the matching fragment into the fl_change container. initView
 * registers the activity with ActivityManagerUtils, wires the back button and calls initData.
 * initData builds one tab entry per title and one fragment per tab in the same order, then selects
 * the first tab. A static isForeground flag records whether the screen is between onResume and
 * onPause.
 */
package com.soldetia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.soldetia.R;
import com.soldetia.bean.TabEntity;
import com.soldetia.fragment.JMyInvitedFriendsFragment;
import com.soldetia.fragment.JMyIvitedCodeFragment;
import com.soldetia.util.ActivityManagerUtils;
import com.soldetia.util.StatusBarUtil;
import com.soldetia.util.ViewFindUtils;

import java.util.ArrayList;

/**
 * 我的邀请好友
 */
public class JMyInvitationActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton my_invited_back;
    private CommonTabLayout tabLayout_invite;
    /**
     * Static, so other classes can read it without a reference to the activity; it is true only
     * while this screen is resumed.
     */
    public static boolean isForeground = false;
    /**
     * Tab order follows this array, and mFragments is filled in the same order, so index 0 opens
     * the code page and index 1 the friends page.
     */
    private String[] mTitles = {"我的邀请码", "我的邀请好友"};
    private LinearLayout fl_change;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private View mDecorView;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    private String TAG = "我的邀请";

    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(JMyInvitationActivity.this);
        ifNeedStatus = true;
        return R.layout._activity_my_invited;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ActivityManagerUtils.getInstance().addActivity(this);
        fl_change = findViewById(R.id.fl_change);
        my_invited_back = findViewById(R.id.my_invited_back);
        tabLayout_invite = findViewById(R.id.tl_3);

        // The back button is wired here, which is why setOnClick is left empty.
        my_invited_back.setOnClickListener(this);

        initData();

    }

    @Override
    protected void setOnClick() {

    }


    private JMyIvitedCodeFragment invitedCodeFragment;
    private JMyInvitedFriendsFragment invitedFriendsFragment;
    private void initData() {

        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
        }

        invitedCodeFragment = new JMyIvitedCodeFragment();
        invitedFriendsFragment = new JMyInvitedFriendsFragment();
        mFragments.add(invitedCodeFragment);
        mFragments.add(invitedFriendsFragment);

        mDecorView = getWindow().getDecorView();
        // Looks up the same tab layout again through the window's decor view, replacing the
        // reference found in initView.
        tabLayout_invite = ViewFindUtils.find(mDecorView, R.id.tl_3);
        // setTabData pairs tab entries with fragments by index and shows each fragment inside the
        // fl_change container.
        tabLayout_invite.setTabData(mTabEntities, JMyInvitationActivity.this, R.id.fl_change, mFragments);
        tabLayout_invite.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        tabLayout_invite.setCurrentTab(0);
                        break;
                    case 1:
                        tabLayout_invite.setCurrentTab(1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        tabLayout_invite.setCurrentTab(0);
        Log.i("shop", "onCreate请求------");

    }

    //切换标签页
    public void setPage (int page) {
        // Lets callers holding this activity switch tabs; the valid pages are 0 and 1, matching
        // the two entries in mTitles.
        tabLayout_invite.setCurrentTab(page);
    }

    @Override
    protected void onResume() {
        JMyInvitationActivity.isForeground = true;
        super.onResume();
        Log.i("shop", "onResume请求------");
    }

    @Override
    protected void onPause() {
        // Cleared as the screen leaves the foreground, so anything reading isForeground sees false
        // while another screen is on top.
        JMyInvitationActivity.isForeground = false;
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_invited_back:
                
                finish();
                break;
        }
    }
    

}
