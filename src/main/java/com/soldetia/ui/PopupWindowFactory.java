/*
 * Builds a PopupWindow around a given view and manages its showing, using `ifCancel` to decide how
 * back-key and touch events close it. The constructor keeps its arguments so that `init` can build
 * the popup again later. `dismiss`, and `showAsDropDown` on a popup that is already showing, set
 * `mPop` to null. The show methods then rebuild it through `init`. Because of this,
 * `getPopupWindow` returns null after a dismissal until the next show.
 */
package com.soldetia.ui;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupWindowFactory {
    private String TAG = "PopupWindowFactory";
    private PopupWindow mPop;
    private Context mContext;
    private boolean ifCancel;
    private View contentview, view;
    private int width, heigth;

    /**
     * The arguments are kept in fields because every later rebuild reuses them.
     */
    public PopupWindowFactory(Context mContext, View view, int width, int heigth, boolean ifCancel) {
        super();
        this.view = view;
        this.width = width;
        this.heigth = heigth;
        this.ifCancel = ifCancel;
        this.mContext = mContext;
        init(mContext, view, width, heigth, ifCancel);
    }

    /**
     * Defaults to wrap-content size in both directions, with cancelling enabled.
     */
    public PopupWindowFactory(Context mContext, View view) {
        this(mContext, view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * Each call creates a new PopupWindow and sets the key and touch listeners on the same view
     * again, replacing the earlier ones rather than adding to them.
     */
    private void init(Context mContext, View view, int width, int heigth, boolean ifCancle) {
        this.mContext = mContext;
        this.contentview = view;
        //让取得焦点
        view.setFocusable(true);
        //设置可以获取集点
        view.setFocusableInTouchMode(ifCancle);
        //建立PopupWindow对象
        mPop = new PopupWindow(view, width, heigth, true);
        //设置可触
        mPop.getContentView().setFocusableInTouchMode(true);
        //按下android回退物理键 PopuWindow消失解决
        if (ifCancle) {
            // The back key closes the popup, and returning true consumes the key.
            view.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isKey = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mPop.dismiss();
                        isKey = true;
                    }
                    return isKey;
                }
            });
        } else {
            // The content view is the same view passed in. Even in this non-cancelable branch, the
            // back key still closes the popup, but returning false passes the key on.
            Log.i(TAG, "禁用");
            mPop.getContentView().setFocusable(true);
            mPop.getContentView().setFocusableInTouchMode(true);
            mPop.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mPop.dismiss();
                    }
                    return false;
                }
            });
            // Outside touches are only logged. Every path returns false, so no touch is
            // intercepted.
            mPop.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        Log.e(TAG, "out side ...");
                        return false;
                    }
                    return false;
                }
            });
        }


        if (ifCancle) {
            // Any touch action anywhere on the content view closes a showing popup and is
            // consumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    boolean isTouch = false;
                    if (mPop != null && mPop.isShowing()) {
                        mPop.dismiss();
                        isTouch = true;
                    }
                    return isTouch;
                }
            });
        } else {
            // Returning false leaves touches to the view's children.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }

    }

    public PopupWindow getPopupWindow() {
        return this.mPop;
    }

    /**
     * 显示在Gravity的Location位置
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A popup that was dismissed is rebuilt with the stored size and mode.
        if (this.mPop == null) {
            init(mContext, this.view, this.width, this.heigth, this.ifCancel);
        }
        // Calling this while the popup is already showing does nothing, so it cannot be moved this
        // way.
        if (!mPop.isShowing()) {
            mPop.showAtLocation(parent, gravity, x, y);
        }

    }

    /**
     * 显示在Anchor的下面
     */
    public void showAsDropDown(View anchor) {
        if (this.mPop == null) {
            init(mContext, this.view, this.width, this.heigth, this.ifCancel);
        }
        showAsDropDown(anchor, 0, 0);
    }

    /**
     * 显示在Anchor的下面的x，y位置
     */
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (this.mPop == null) {
            init(mContext, this.view, this.width, this.heigth, this.ifCancel);
        }
        // Unlike `showAtLocation`, a popup that is showing is torn down and rebuilt, so each call
        // shows it again at the new anchor and offsets.
        if (mPop.isShowing()) {
            Log.i(TAG, "mPop.isShowing()--->" + mPop.isShowing());
            mPop.dismiss();
            mPop = null;
            init(mContext, this.view, this.width, this.heigth, this.ifCancel);
        }
        mPop.showAsDropDown(anchor, xoff, yoff);
    }

    public void dismiss() {
        // `mPop` is cleared only if it was showing. A popup that exists but is hidden is left in
        // place.
        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
            mPop = null;
        }
    }

    public boolean ifShow() {
        // A null popup counts as not showing, so this is safe to call after a dismissal.
        return mPop != null ? mPop.isShowing() : false;
    }
}
