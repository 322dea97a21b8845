/*
 * Connects the order list screen's back button to HOrderActivity.btnBack and routes its taps to
 * the no-argument onViewClicked. unbind clears the field and the listener, and may be called only
 * once.
 */
package com.soldetia.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldetia.R;

/** Binds the order list screen's back button and routes it to onViewClicked(). */
public class HOrderActivity_ViewBinding implements Unbinder {
  private HOrderActivity target;

  private View btnBackView;

  @UiThread
  public HOrderActivity_ViewBinding(HOrderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HOrderActivity_ViewBinding(final HOrderActivity target, View source) {
    this.target = target;

    View view;
    // Throws if btn_back is missing from the activity's layout.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This handler receives no argument, since only one view routes to it.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HOrderActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;

    // Removing the listener ends its hold on the activity.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
