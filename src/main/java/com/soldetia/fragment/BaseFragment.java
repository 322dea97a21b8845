/*
 * Base for the app's fragments. It gives typed view lookup in the fragment's root view, a short
 * toast and a jump to the login screen.
 */
package com.soldetia.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.soldetia.activity.logreg.LoginActivity;

/**
 * Fragment 基类：在 onViewCreated 之后按 id 查找根布局中的控件
 */
public class BaseFragment extends Fragment {

    /** 子类在 onCreateView 中设置：是否需要浅色状态栏 */
    protected boolean ifNeedStatus;

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // getView() is null before onCreateView returns and after the view is destroyed. The
        // unchecked cast fails only where the caller assigns the result.
        return (T) getView().findViewById(id);
    }

    public <T extends View> T findView(int id) {
        // Same lookup under a second name.
        return findViewById(id);
    }

    public void showToast(String msg) {
        // Needs the fragment attached, since it uses getActivity() as the context.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /** 登录失效时去登录 */
    public void baseToLogin() {
        // Starts LoginActivity over the current activity; nothing here finishes it.
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
}
