/*
 * ButterKnife binding for the cart fragment. The constructor finds each required view in source,
 * casts it into the fragment's field and, for clickable ones, sets a debouncing listener that
 * forwards to onViewClicked. unbind reverses this once: it clears the fields and listeners and
 * drops target, so a second call throws.
 */
package com.soldetia.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldetia.R;

/** Binds the cart fragment's views and routes its five clickable views to onViewClicked. */
public class HCartFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is how a repeated unbind is detected.
   */
  private HCartFragment target;

  /**
   * The clickable views are kept here, apart from the fragment's fields, so unbind can remove
   * their listeners.
   */
  private View imagebtnCheckView;

  private View textviewAllView;

  private View textviewEditView;

  private View btnJiesuanView;

  private View textviewJineView;

  @UiThread
  public HCartFragment_ViewBinding(final HCartFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source; the string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.imagebtn_check, "field 'imagebtnCheck' and method 'onViewClicked'");
    // castView throws if the view is not an ImageButton.
    target.imagebtnCheck = Utils.castView(view, R.id.imagebtn_check, "field 'imagebtnCheck'", ImageButton.class);
    imagebtnCheckView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has run once after a
    // click, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Same pattern for each clickable view: find it, cast it, keep it and forward its clicks.
    view = Utils.findRequiredView(source, R.id.textview_all, "field 'textviewAll' and method 'onViewClicked'");
    target.textviewAll = Utils.castView(view, R.id.textview_all, "field 'textviewAll'", TextView.class);
    textviewAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_edit, "field 'textviewEdit' and method 'onViewClicked'");
    target.textviewEdit = Utils.castView(view, R.id.textview_edit, "field 'textviewEdit'", TextView.class);
    textviewEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_jiesuan, "field 'btnJiesuan' and method 'onViewClicked'");
    target.btnJiesuan = Utils.castView(view, R.id.btn_jiesuan, "field 'btnJiesuan'", Button.class);
    btnJiesuanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rlDeal has no click handler, so a typed lookup alone is enough.
    target.rlDeal = Utils.findRequiredViewAsType(source, R.id.rl_deal, "field 'rlDeal'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.textview_jine, "field 'textviewJine' and method 'onViewClicked'");
    target.textviewJine = Utils.castView(view, R.id.textview_jine, "field 'textviewJine'", TextView.class);
    textviewJineView = view;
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
    HCartFragment target = this.target;
    // Unbinding twice is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields makes any later use of these views in the fragment fail fast instead of
    // touching a dead layout.
    target.imagebtnCheck = null;
    target.textviewAll = null;
    target.textviewEdit = null;
    target.btnJiesuan = null;
    target.rlDeal = null;
    target.textviewJine = null;

    // Removing each listener breaks the view-to-fragment reference that the listener held.
    imagebtnCheckView.setOnClickListener(null);
    imagebtnCheckView = null;
    textviewAllView.setOnClickListener(null);
    textviewAllView = null;
    textviewEditView.setOnClickListener(null);
    textviewEditView = null;
    btnJiesuanView.setOnClickListener(null);
    btnJiesuanView = null;
    textviewJineView.setOnClickListener(null);
    textviewJineView = null;
  }
}
