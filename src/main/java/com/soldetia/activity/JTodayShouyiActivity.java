/*
 * Shows one earnings value passed in the "shouyi" extra, with a back button that closes the
 * screen.
 */
package com.soldetia.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldetia.R;
import com.soldetia.util.StatusBarUtil;

/**
 * 今日收益（extra shouyi）
 */
public class JTodayShouyiActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton imagebtn_back;
    private TextView textview_shouyi;

    @Override
    protected int getContentView() {
        // Set here since BaseActivity calls getContentView before initView.
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        return R.layout.activity_today_shouyi;
    }

    @Override
    protected void initView() {
        imagebtn_back = findView(R.id.imagebtn_back);
        textview_shouyi = findView(R.id.textview_shouyi);
        // The extra is shown exactly as passed, with no formatting or parsing.
        textview_shouyi.setText(getIntent().getStringExtra("shouyi"));
    }

    @Override
    protected void setOnClick() {
        imagebtn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebtn_back:
                finish();
                break;
        }
    }
}
