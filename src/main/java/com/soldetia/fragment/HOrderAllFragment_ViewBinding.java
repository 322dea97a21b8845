/*
 * ButterKnife binding for the order-list fragment. It casts four required views into the
 * fragment's fields and clears them in unbind, which throws if called twice.
 */
package com.soldetia.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.soldetia.R;

/** Binds the order list fragment's views; it has no click bindings. */
public class HOrderAllFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is how a repeated unbind is detected.
   */
  private HOrderAllFragment target;

  @UiThread
  public HOrderAllFragment_ViewBinding(HOrderAllFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type.
    target.recyclerViewComment = Utils.findRequiredViewAsType(source, R.id.recyclerView_comment, "field 'recyclerViewComment'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.linearlayoutNodata = Utils.findRequiredViewAsType(source, R.id.linearlayout_nodata, "field 'linearlayoutNodata'", LinearLayout.class);
    target.rlout = Utils.findRequiredViewAsType(source, R.id.rlout, "field 'rlout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HOrderAllFragment target = this.target;
    // Unbinding twice is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only fields are cleared, since no listeners were set.
    target.recyclerViewComment = null;
    target.refreshLayout = null;
    target.linearlayoutNodata = null;
    target.rlout = null;
  }
}
