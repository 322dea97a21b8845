/*
 * Connects the search screen's input, cancel text, two lists, refresh layout and no-data panel to
 * HSearchActivity fields, looking each one up under the window's decor view. Only the cancel text
 * gets a click handler, which calls the no-argument onViewClicked. unbind nulls all six fields and
 * detaches that handler, and throws if called twice.
 */
package com.soldetia.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.soldetia.R;

/** Binds the search screen's views and routes the cancel text to onViewClicked(). */
public class HSearchActivity_ViewBinding implements Unbinder {
  private HSearchActivity target;

  /**
   * Kept only so unbind can remove the cancel listener.
   */
  private View textviewCancelView;

  @UiThread
  public HSearchActivity_ViewBinding(HSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSearchActivity_ViewBinding(final HSearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds and casts; a missing id or a view of another type throws
    // at bind time.
    target.edittextSearch = Utils.findRequiredViewAsType(source, R.id.edittext_search, "field 'edittextSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.textview_cancel, "field 'textviewCancel' and method 'onViewClicked'");
    target.textviewCancel = Utils.castView(view, R.id.textview_cancel, "field 'textviewCancel'", TextView.class);
    textviewCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onViewClicked takes no argument because the cancel text is the only clickable view here.
        target.onViewClicked();
      }
    });
    // recyclerView_remen and recyclerView_comment are separate ids bound to separate fields.
    target.recyclerViewRemen = Utils.findRequiredViewAsType(source, R.id.recyclerView_remen, "field 'recyclerViewRemen'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerViewComment = Utils.findRequiredViewAsType(source, R.id.recyclerView_comment, "field 'recyclerViewComment'", RecyclerView.class);
    target.linearlayoutNodata = Utils.findRequiredViewAsType(source, R.id.linearlayout_nodata, "field 'linearlayoutNodata'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSearchActivity target = this.target;
    // A released binding throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edittextSearch = null;
    target.textviewCancel = null;
    target.recyclerViewRemen = null;
    target.refreshLayout = null;
    target.recyclerViewComment = null;
    target.linearlayoutNodata = null;

    // Removing the listener drops its reference to the activity.
    textviewCancelView.setOnClickListener(null);
    textviewCancelView = null;
  }
}
