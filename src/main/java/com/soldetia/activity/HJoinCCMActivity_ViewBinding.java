/*
 * Connects the join screen's views to HJoinCCMActivity fields and sends clicks on five views to
 * the activity's onViewClicked. The clicked view is passed along, so the activity tells them apart
 * by id. The constructor looks each view up under a source view, casts it to the field's type, and
 * keeps each clickable view in a private field. unbind later uses those fields to clear the
 * activity's fields and detach every listener. The binding is built once after the layout is set,
 * and unbind may run only once.
 */
package com.soldetia.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldetia.R;

/** Binds the join screen's views; back, buy code, invite and both pay rows go to onViewClicked. */
public class HJoinCCMActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here marks the binding as already released.
   */
  private HJoinCCMActivity target;

  /**
   * Each clickable view is held so unbind can remove its listener even after the activity's field
   * is nulled.
   */
  private View imagebtnBackView;

  private View buyInvitedCodeView;

  private View btnInviteView;

  private View zhifubaoRellayoutView;

  private View weixinRellayoutView;

  @UiThread
  public HJoinCCMActivity_ViewBinding(HJoinCCMActivity target) {
    // Uses the window's decor view as the lookup root, so every id below must exist in the
    // activity's current layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HJoinCCMActivity_ViewBinding(final HJoinCCMActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.imagebtn_back, "field 'imagebtnBack' and method 'onViewClicked'");
    target.imagebtnBack = Utils.castView(view, R.id.imagebtn_back, "field 'imagebtnBack'", ImageButton.class);
    imagebtnBackView = view;
    // DebouncingOnClickListener ignores a quick repeat tap, so one press reaches onViewClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view through so onViewClicked can switch on its id.
        target.onViewClicked(p0);
      }
    });
    // These views get fields only; no listener is attached to them.
    target.weixin_select_status = Utils.findRequiredViewAsType(source, R.id.weixin_select_status, "field 'weixin_select_status'", ImageView.class);
    target.zhifubao_select_status = Utils.findRequiredViewAsType(source, R.id.zhifubao_select_status, "field 'zhifubao_select_status'", ImageView.class);
    target.edittextYqm = Utils.findRequiredViewAsType(source, R.id.edittext_yqm, "field 'edittextYqm'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_invite, "field 'btnInvite' and method 'onViewClicked'");
    target.btnInvite = Utils.castView(view, R.id.btn_invite, "field 'btnInvite'", Button.class);
    btnInviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.shuru_yaoqingma_llayout = Utils.findRequiredViewAsType(source, R.id.shuru_yaoqingma_llayout, "field 'shuru_yaoqingma_llayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.zhifubao_rellayout, "field 'zhifubao_rellayout' and method 'onViewClicked'");
    target.zhifubao_rellayout = Utils.castView(view, R.id.zhifubao_rellayout, "field 'zhifubao_rellayout'", RelativeLayout.class);
    zhifubaoRellayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weixin_rellayout, "field 'weixin_rellayout' and method 'onViewClicked'");
    target.weixin_rellayout = Utils.castView(view, R.id.weixin_rellayout, "field 'weixin_rellayout'", RelativeLayout.class);
    weixinRellayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.InviteTv = Utils.findRequiredViewAsType(source, R.id.yaoqingma_or_huiyuna_tv, "field 'InviteTv'", TextView.class);
    // buy_invited_code has a listener but no activity field, so only the listener's view reference
    // is kept.
    view = Utils.findRequiredView(source, R.id.buy_invited_code, "method 'onViewClicked'");
    buyInvitedCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HJoinCCMActivity target = this.target;
    // A second unbind call stops here with an exception instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding counts as released before any field is reset.
    this.target = null;

    target.imagebtnBack = null;
    target.weixin_select_status = null;
    target.zhifubao_select_status = null;
    target.edittextYqm = null;
    target.btnInvite = null;
    target.shuru_yaoqingma_llayout = null;
    target.zhifubao_rellayout = null;
    target.weixin_rellayout = null;
    target.InviteTv = null;

    // Detaching each listener drops the anonymous listener's reference to the activity.
    imagebtnBackView.setOnClickListener(null);
    imagebtnBackView = null;
    buyInvitedCodeView.setOnClickListener(null);
    buyInvitedCodeView = null;
    btnInviteView.setOnClickListener(null);
    btnInviteView = null;
    zhifubaoRellayoutView.setOnClickListener(null);
    zhifubaoRellayoutView = null;
    weixinRellayoutView.setOnClickListener(null);
    weixinRellayoutView = null;
  }
}
