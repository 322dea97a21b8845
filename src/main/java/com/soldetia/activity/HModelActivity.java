/*
 * A screen that shows the activity_model layout and only reacts to its back button, which closes
 * it.
 */
package com.soldetia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.soldetia.R;

public class HModelActivity extends BaseActivity {

    @BindView(R.id.imagebtn_back)
    ImageButton imagebtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
       ifNeedStatus=true;
        return R.layout.activity_model;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {

    }

    /**
     * Only the back button is bound, so the switch has just this one case.
     */
    @OnClick(R.id.imagebtn_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imagebtn_back:
                finish();
                break;

        }
    }



}
