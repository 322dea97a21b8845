/*
 * Shows a web page in a WebView under a title bar, both taken from the intent's "title" and "url"
 * extras; the back button closes the screen.
 */
package com.soldetia.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldetia.R;
import com.soldetia.util.OkhttpUtil;
import com.soldetia.util.StatusBarUtil;

/**
 * 网页：商品详情、物流、规则、协议等（extra title、url）
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton imagebtn_back;
    private TextView textview_title;
    private WebView webview;

    @Override
    protected int getContentView() {
        StatusBarUtil.StatusBarLightMode(this);
        ifNeedStatus = true;
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        imagebtn_back = findView(R.id.imagebtn_back);
        textview_title = findView(R.id.textview_title);
        webview = findView(R.id.webview);

        textview_title.setText(getIntent().getStringExtra("title"));
        // JavaScript is on, so pages that rely on scripts render.
        webview.getSettings().setJavaScriptEnabled(true);
        //页面内的链接仍在本页打开
        webview.setWebViewClient(new WebViewClient());
        // The "url" extra is passed through OkhttpUtil.serverUrl and the result is loaded; the
        // client is set before this so navigation from the first page already uses it.
        webview.loadUrl(OkhttpUtil.serverUrl(getIntent().getStringExtra("url")));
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
