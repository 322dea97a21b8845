/*
 * Binds the views of an order detail screen to fields of HOrderDetailActivity and sends clicks on
 * the back, left and right buttons to its onViewClicked. Construction finds, casts and stores
 * every required view, and unbind, which may run only once, clears those fields and removes the
 * three listeners.
 */
package com.soldetia.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldetia.R;

public class HOrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Only the three clickable views are kept here, for unbind to detach their listeners; the other
   * views exist only as fields on the target.
   */
  private HOrderDetailActivity target;

  private View imagebtnBackView;

  private View btnRightView;

  private View btnLeftView;

  @UiThread
  public HOrderDetailActivity_ViewBinding(HOrderDetailActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HOrderDetailActivity_ViewBinding(final HOrderDetailActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class throws IllegalStateException at once, with the
    // description string in the message.
    view = Utils.findRequiredView(source, R.id.imagebtn_back, "field 'imagebtnBack' and method 'onViewClicked'");
    target.imagebtnBack = Utils.castView(view, R.id.imagebtn_back, "field 'imagebtnBack'", ImageButton.class);
    imagebtnBackView = view;
    // Debouncing drops a repeat click that arrives before the listener re-enables, so
    // onViewClicked runs once per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textviewName = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'textviewName'", TextView.class);
    target.textviewTel = Utils.findRequiredViewAsType(source, R.id.textview_tel, "field 'textviewTel'", TextView.class);
    // rlHaveAddr is bound without a click handler here, so tapping it triggers nothing through
    // this class.
    target.rlHaveAddr = Utils.findRequiredViewAsType(source, R.id.rl_have_addr, "field 'rlHaveAddr'", RelativeLayout.class);
    target.textviewPos = Utils.findRequiredViewAsType(source, R.id.textview_pos, "field 'textviewPos'", TextView.class);
    target.textviewRealprice = Utils.findRequiredViewAsType(source, R.id.textview_realprice, "field 'textviewRealprice'", TextView.class);
    target.textviewTop = Utils.findRequiredViewAsType(source, R.id.textview_top, "field 'textviewTop'", TextView.class);
    target.textviewOrderNum = Utils.findRequiredViewAsType(source, R.id.textview_order_num, "field 'textviewOrderNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'btnRight' and method 'onViewClicked'");
    target.btnRight = Utils.castView(view, R.id.btn_right, "field 'btnRight'", Button.class);
    btnRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // btnLeft shares the handler with btnRight and the back button; onViewClicked tells them apart
    // by the view it receives.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'onViewClicked'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textviewStatus = Utils.findRequiredViewAsType(source, R.id.textview_status, "field 'textviewStatus'", TextView.class);
    target.iamgeviewStatus = Utils.findRequiredViewAsType(source, R.id.iamgeview_status, "field 'iamgeviewStatus'", ImageView.class);
    target.textviewAddr = Utils.findRequiredViewAsType(source, R.id.textview_addr, "field 'textviewAddr'", TextView.class);
    target.textviewJine = Utils.findRequiredViewAsType(source, R.id.textview_jine, "field 'textviewJine'", TextView.class);
    // castView throws if the layout holds anything other than a LinearLayout under this id.
    target.rlout = Utils.findRequiredViewAsType(source, R.id.rlout, "field 'rlout'", LinearLayout.class);
    // Only the id drives the lookup; the field name in the string appears only in error messages.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView__, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HOrderDetailActivity target = this.target;
    // Calling unbind a second time throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagebtnBack = null;
    target.textviewName = null;
    target.textviewTel = null;
    target.rlHaveAddr = null;
    target.textviewPos = null;
    target.textviewRealprice = null;
    target.textviewTop = null;
    target.textviewOrderNum = null;
    target.btnRight = null;
    target.btnLeft = null;
    target.textviewStatus = null;
    target.iamgeviewStatus = null;
    target.textviewAddr = null;
    target.textviewJine = null;
    target.rlout = null;
    target.recyclerView = null;

    // Removing the listeners breaks their hold on the activity, which each listener keeps through
    // target.
    imagebtnBackView.setOnClickListener(null);
    imagebtnBackView = null;
    btnRightView.setOnClickListener(null);
    btnRightView = null;
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
  }
}
