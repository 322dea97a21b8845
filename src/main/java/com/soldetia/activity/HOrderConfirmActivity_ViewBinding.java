/*
 * Binds the views of an order confirmation screen to fields of HOrderConfirmActivity and sends
 * clicks back to it. The constructor finds each required view by id inside a source view, casts it
 * to the field's type and stores it on the target. It then attaches a debouncing listener to four
 * of those views, and every listener calls the activity's single onViewClicked method. unbind
 * undoes all of this: it clears the target's fields and detaches the four listeners, and it may be
 * called only once.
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

/**
 * Keeps the target and each clickable view in their own fields, so unbind can still reach the
 * views to detach listeners after it has nulled the target's fields.
 */
public class HOrderConfirmActivity_ViewBinding implements Unbinder {
  private HOrderConfirmActivity target;

  /**
   * Holds the same view as target.imagebtnBack, kept only so unbind can remove its click listener;
   * the next three fields do the same for their views.
   */
  private View imagebtnBackView;

  private View btnSubmitView;

  private View rlHaveAddrView;

  private View rlNoAddrView;

  @UiThread
  public HOrderConfirmActivity_ViewBinding(HOrderConfirmActivity target) {
    // Searches the activity's whole window through its decor view, so it finds the views only once
    // the content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HOrderConfirmActivity_ViewBinding(final HOrderConfirmActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the description string, when the id is
    // absent, so a missing view fails here rather than leaving a null field; castView throws
    // likewise when the view is not an ImageButton.
    view = Utils.findRequiredView(source, R.id.imagebtn_back, "field 'imagebtnBack' and method 'onViewClicked'");
    target.imagebtnBack = Utils.castView(view, R.id.imagebtn_back, "field 'imagebtnBack'", ImageButton.class);
    imagebtnBackView = view;
    // The debouncing listener ignores a second click that arrives before it re-enables, so a
    // double tap runs onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four clickable views report to this one method, which must tell them apart by the
        // view it is passed.
        target.onViewClicked(p0);
      }
    });
    // Views with no click handler are found and cast in a single call.
    target.textviewName = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'textviewName'", TextView.class);
    target.textviewTel = Utils.findRequiredViewAsType(source, R.id.textview_tel, "field 'textviewTel'", TextView.class);
    target.textviewAddr = Utils.findRequiredViewAsType(source, R.id.textview_addr, "field 'textviewAddr'", TextView.class);
    target.textviewCcm = Utils.findRequiredViewAsType(source, R.id.textview_ccm, "field 'textviewCcm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textviewPriceall = Utils.findRequiredViewAsType(source, R.id.textview_priceall, "field 'textviewPriceall'", TextView.class);
    // rlHaveAddr and rlNoAddr are both clickable and route to the same handler as the back and
    // submit buttons.
    view = Utils.findRequiredView(source, R.id.rl_have_addr, "field 'rlHaveAddr' and method 'onViewClicked'");
    target.rlHaveAddr = Utils.castView(view, R.id.rl_have_addr, "field 'rlHaveAddr'", RelativeLayout.class);
    rlHaveAddrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_no_addr, "field 'rlNoAddr' and method 'onViewClicked'");
    target.rlNoAddr = Utils.castView(view, R.id.rl_no_addr, "field 'rlNoAddr'", RelativeLayout.class);
    rlNoAddrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textviewCb = Utils.findRequiredViewAsType(source, R.id.textview_cb, "field 'textviewCb'", TextView.class);
    target.textviewCm = Utils.findRequiredViewAsType(source, R.id.textview_cm, "field 'textviewCm'", TextView.class);
    target.textviewPost = Utils.findRequiredViewAsType(source, R.id.textview_post, "field 'textviewPost'", TextView.class);
    target.textviewCcmGet = Utils.findRequiredViewAsType(source, R.id.textview_ccm_get, "field 'textviewCcmGet'", TextView.class);
    target.textviewRealpay = Utils.findRequiredViewAsType(source, R.id.textview_realpay, "field 'textviewRealpay'", TextView.class);
    target.llOut = Utils.findRequiredViewAsType(source, R.id.ll_out, "field 'llOut'", LinearLayout.class);
    target.linearlayoutStatus = Utils.findRequiredViewAsType(source, R.id.linearlayout_status, "field 'linearlayoutStatus'", LinearLayout.class);
    target.imageviewDingwei = Utils.findRequiredViewAsType(source, R.id.imageview_dingwei, "field 'imageviewDingwei'", ImageView.class);
    target.imageviewArrow = Utils.findRequiredViewAsType(source, R.id.imageview_arrow, "field 'imageviewArrow'", ImageView.class);
    target.imageviewArrowNoaddr = Utils.findRequiredViewAsType(source, R.id.imageview_arrow_noaddr, "field 'imageviewArrowNoaddr'", ImageView.class);
    target.recyclerViewComment = Utils.findRequiredViewAsType(source, R.id.recyclerView_comment, "field 'recyclerViewComment'", RecyclerView.class);
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HOrderConfirmActivity target = this.target;
    // Calling unbind a second time throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else is what lets the check above reject any later call.
    this.target = null;

    target.imagebtnBack = null;
    target.textviewName = null;
    target.textviewTel = null;
    target.textviewAddr = null;
    target.textviewCcm = null;
    target.btnSubmit = null;
    target.textviewPriceall = null;
    target.rlHaveAddr = null;
    target.rlNoAddr = null;
    target.textviewCb = null;
    target.textviewCm = null;
    target.textviewPost = null;
    target.textviewCcmGet = null;
    target.textviewRealpay = null;
    target.llOut = null;
    target.linearlayoutStatus = null;
    target.imageviewDingwei = null;
    target.imageviewArrow = null;
    target.imageviewArrowNoaddr = null;
    target.recyclerViewComment = null;
    target.rlBottom = null;

    // Each anonymous listener holds a reference to the activity through target, so removing it
    // lets the view drop that reference; the view field is then cleared as well.
    imagebtnBackView.setOnClickListener(null);
    imagebtnBackView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    rlHaveAddrView.setOnClickListener(null);
    rlHaveAddrView = null;
    rlNoAddrView.setOnClickListener(null);
    rlNoAddrView = null;
  }
}
