/*
 * Base for the app's screens. onCreate inflates the layout from getContentView, binds ButterKnife
 * fields, then calls initView and setOnClick in that order, so subclasses find their views before
 * attaching listeners. getContentView runs first of all, which is why subclasses set ifNeedStatus
 * and the status bar there.
 */
package com.soldetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.soldetia.activity.logreg.LoginActivity;

import butterknife.ButterKnife;

/**
 * 页面基类：设置布局、绑定控件，再依次调用 initView() 和 setOnClick()
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Static, so one value is shared by every subclass, which use it as their log tag.
     */
    public static String TAG = "BaseActivity";

    /** 子类在 getContentView() 中设置：是否需要浅色状态栏 */
    protected boolean ifNeedStatus;
    /** 子类在 getContentView() 中设置：是否允许侧滑 */
    protected boolean ifSliding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Must follow setContentView, because binding looks views up in the layout just inflated.
        ButterKnife.bind(this);
        initView();
        setOnClick();
    }

    /** 返回页面布局 */
    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract void setOnClick();

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Unchecked cast: the type comes from the caller's assignment, and a mismatch fails there
        // with ClassCastException.
        return (T) findViewById(id);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 登录失效时去登录 */
    public void baseToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
