/*
 * First-launch guide screen: its single button marks the guide as seen and moves on to the home
 * screen.
 */
package com.soldetia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.soldetia.R;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.StatusBarUtil;

/**
 * 首次安装的引导页
 */
public class WelcomeGuideActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_experience;

    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        return R.layout.activity_welcome_guide;
    }

    @Override
    protected void initView() {
        btn_experience = findView(R.id.btn_experience);
    }

    @Override
    protected void setOnClick() {
        btn_experience.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_experience:
                //记录已看过引导页，下次启动直接进入首页
                AuthPreferences.saveFirst("2");
                // Home opens before finish, so the guide leaves the back stack and back does not
                // return to it.
                startActivity(new Intent(this, HomePageActivity.class));
                // Called right after startActivity so the custom enter and exit animations apply
                // to this switch.
                overridePendingTransition(R.anim.ap2, R.anim.ap1);
                finish();
                break;
        }
    }
}
