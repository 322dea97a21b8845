/*
 * Launch screen: it shows the splash layout, then after SPLASH_DISPLAY_LENGHT milliseconds reads
 * the stored first-run flag and opens either the welcome guide or the home page with the same
 * transition. It finishes itself after starting the next screen, and the back key is ignored while
 * it is showing.
 */
package com.soldetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.soldetia.R;
import com.soldetia.util.AuthPreferences;

public class SplashActivity extends Activity {

	private Handler handler;

    private int height_statusbar = 0;
    /**
     * 启动页显示的毫秒数
     */
    private final int SPLASH_DISPLAY_LENGHT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // An empty flag or "1" leads to WelcomeGuideActivity and any other value leads to
                // HomePageActivity; each branch calls finish so Back from the next screen does not
                // come back here.
                String is_first=AuthPreferences.getFirst();
                if (TextUtils.isEmpty(is_first)){//第一次安装
                    startActivity(new Intent(SplashActivity.this, WelcomeGuideActivity.class));
                    SplashActivity.this.overridePendingTransition(R.anim.ap2, R.anim.ap1);//过渡动画
                    finish();
                    return;
                }else if(is_first.equals("1")){
                    startActivity(new Intent(SplashActivity.this, WelcomeGuideActivity.class));
                    SplashActivity.this.overridePendingTransition(R.anim.ap2, R.anim.ap1);//过渡动画
                    finish();
                    return;
                }else{
                    startActivity(new Intent(SplashActivity.this, HomePageActivity.class));
                    SplashActivity.this.overridePendingTransition(R.anim.ap2, R.anim.ap1);//过渡动画
                    finish();
                    return;
                }
            }
        }, SPLASH_DISPLAY_LENGHT);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the splash cannot be closed before the delayed routing
        // runs; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
