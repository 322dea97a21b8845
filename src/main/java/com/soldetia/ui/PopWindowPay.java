/*
 * Full-screen popup that shows an amount to pay and lets the user pick one of two payment options.
 * Each option is a row plus a check image, and a tap on either one selects it. The choice is kept
 * in `ifweixinpay`, which starts as true and is read through `getPayWay`. The confirm button runs
 * the caller's listener, so that listener can ask `getPayWay` which option was chosen. A release
 * above the panel closes the popup, and so does the close button.
 */
package com.soldetia.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetia.R;
import com.soldetia.util.SysUtils;

public class PopWindowPay extends PopupWindow {
    private View view;
    private TextView textview_relprice;
    private RelativeLayout rl_wechat, rl_ali;
    private ImageButton imagebtn_close;
    private Button btn_confirm_pay;
    private ImageView imagebtn_check_weixin, imagebtn_check_ali;
    private Context mContext;
    private boolean ifweixinpay = true;

    public PopWindowPay(Context mContext, View.OnClickListener itemsOnClick, String money) {
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_pay, null);
        textview_relprice = (TextView) view.findViewById(R.id.textview_relprice);
        // `money` must be numeric text. `Float.parseFloat` throws NumberFormatException on
        // non-numeric input and NullPointerException on null, so the popup is never built in those
        // cases.
        textview_relprice.setText(SysUtils.getFloat(Float.parseFloat(money)));
        rl_wechat = (RelativeLayout) view.findViewById(R.id.rl_wechat);
        rl_ali = (RelativeLayout) view.findViewById(R.id.rl_ali);
        imagebtn_close = (ImageButton) view.findViewById(R.id.imagebtn_close);
        btn_confirm_pay = (Button) view.findViewById(R.id.btn_confirm_pay);
        imagebtn_check_weixin = (ImageView) view.findViewById(R.id.imagebtn_check_weixin);
        imagebtn_check_ali = (ImageView) view.findViewById(R.id.imagebtn_check_ali);
        imagebtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // All four selection handlers follow one pattern: set the flag, give the chosen option the
        // `gou` image and give the other the `tuoyuan` image. The images therefore always match
        // `getPayWay`.
        imagebtn_check_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ifweixinpay = true;
                imagebtn_check_weixin.setImageResource(R.mipmap.gou);
                imagebtn_check_ali.setImageResource(R.mipmap.tuoyuan);
            }
        });
        rl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ifweixinpay = true;
                imagebtn_check_weixin.setImageResource(R.mipmap.gou);
                imagebtn_check_ali.setImageResource(R.mipmap.tuoyuan);
            }
        });

        rl_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ifweixinpay = false;
                imagebtn_check_weixin.setImageResource(R.mipmap.tuoyuan);
                imagebtn_check_ali.setImageResource(R.mipmap.gou);
            }
        });
        imagebtn_check_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ifweixinpay = false;
                imagebtn_check_weixin.setImageResource(R.mipmap.tuoyuan);
                imagebtn_check_ali.setImageResource(R.mipmap.gou);
            }
        });
        // The popup does not close itself on confirm, so the caller's listener must call dismiss
        // if that is wanted.
        btn_confirm_pay.setOnClickListener(itemsOnClick);
        setOutsideTouchable(true);
        // 添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top edge and the touch y are both measured against the root view.
                // For example, with the top at 600, a release at y=400 closes the popup and one at
                // y=700 does not. Returning true consumes every touch on the root.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        setContentView(view);
        // Filling the whole screen makes the tinted backdrop cover everything. The area above the
        // panel is then the tap-to-close region.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Semi-transparent black behind the panel. Setting a background also lets PopupWindow
        // handle outside touches and the back key.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.take_photo_anim);

    }

    /**
     * True selects the first option (`rl_wechat`) and false the second (`rl_ali`).
     */
    public boolean getPayWay() {
        return ifweixinpay;
    }
}
