/*
 * Wraps a framework AlertDialog in a custom layout and offers chainable setters for the title, the
 * message and up to two buttons. The constructor does all the setup: it sets the window width as a
 * fraction of `SysUtils.getWidth`, makes the dialog non-cancelable, shows it, swaps in the custom
 * layout and looks up its views. Both buttons send clicks to this object's `onClick`. It closes
 * the dialog and then calls whichever stored listener matches the clicked button's id.
 */
package com.soldetia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldetia.R;
import com.soldetia.util.SysUtils;

public class BAlertDialog implements View.OnClickListener {
    private AlertDialog alertDialog;
    private TextView titleView, messageView, positiveButton, negativeButton;
    private View.OnClickListener positiveClickListener,negativeButtonClickListener;
    public BAlertDialog(Context context, boolean ifNeedTitle, float height, float width) {
        alertDialog = new AlertDialog.Builder(context).create();
        // The attributes are taken from the created but not yet shown dialog, so only the width is
        // changed here.
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值

        // If `SysUtils.getWidth` returns 1080 and width is 0.8f, then p.width becomes 864.
        p.width = (int) (SysUtils.getWidth(context) * width); //宽度为屏幕宽度乘以width
        alertDialog.getWindow().setAttributes(p);

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its content is replaced. The dialog's own setup therefore
        // runs first, and the custom layout set next is the one the findViewById calls below read
        // from.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.__balertdialog);

        titleView = (TextView) window.findViewById(R.id.tv_dialog_layout_confirm_title_auth);
        messageView = (TextView) window.findViewById(R.id.cb_rember_statue_auth);
        positiveButton = (TextView) window.findViewById(R.id.tv_dialog_layout_confirm_auth);
        negativeButton = (TextView) window.findViewById(R.id.tv_dialog_layout_cancel_auth);
        // Binding both buttons here means a click closes the dialog even when no setter has stored
        // a listener.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        if (ifNeedTitle){
            titleView.setVisibility(View.VISIBLE);
        }else {
            titleView.setVisibility(View.GONE);
        }
    }
    public BAlertDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }
    public BAlertDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
    public BAlertDialog setPositiveButton(String text, View.OnClickListener listener){
        positiveButton.setText(text);
        positiveClickListener=listener;
        positiveButton.setOnClickListener(this);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }
    public BAlertDialog setNegativeButton(String text, View.OnClickListener listener){
        negativeButton.setText(text);
        negativeButtonClickListener=listener;
        negativeButton.setOnClickListener(this);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }
    public BAlertDialog setSimpleButton(String text, View.OnClickListener listener){
        positiveButton.setText(text);
        positiveClickListener=listener;
        positiveButton.setOnClickListener(this);
        positiveButton.setVisibility(View.VISIBLE);
        // With the negative button gone, only the single positive button remains.
        negativeButton.setVisibility(View.GONE);
        return this;
    }
    public void show(){
        alertDialog.show();
    }
    public void dismiss(){
        alertDialog.dismiss();
    }
    public boolean isShowing(){
        return alertDialog.isShowing();
    }
    @Override
    public void onClick(View v) {
        // Dismissal comes first and does not depend on the id or on a listener being present.
        // Callbacks therefore run after the dialog has closed.
        alertDialog.dismiss();
        // The two buttons share this handler, and their layout ids tell them apart.
        if (positiveClickListener!=null&&v.getId()==R.id.tv_dialog_layout_confirm_auth){
            positiveClickListener.onClick(v);
        }
        if (negativeButtonClickListener!=null&&v.getId()==R.id.tv_dialog_layout_cancel_auth){
            negativeButtonClickListener.onClick(v);
        }
    }

}
