/*
 * Connects the goods group screen's back button, title, list, refresh layout, banner and no-data
 * panel to HShangPingGroupActivity fields, looking each up under the window's decor view. Only the
 * back button gets a click handler, which calls onViewClicked with no argument. unbind nulls the
 * six fields and detaches the handler, and throws if called a second time.
 */
package com.soldetia.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.soldetia.R;
import com.youth.banner.Banner;

/** Binds the goods group screen's views and routes the back button to onViewClicked(). */
public class HShangPingGroupActivity_ViewBinding implements Unbinder {
  private HShangPingGroupActivity target;

  /**
   * Held so unbind can still reach the back button after the activity's field is cleared.
   */
  private View imagebtnBackView;

  @UiThread
  public HShangPingGroupActivity_ViewBinding(HShangPingGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HShangPingGroupActivity_ViewBinding(final HShangPingGroupActivity target, View source) {
    this.target = target;

    View view;
    // The required lookup throws if imagebtn_back is missing; its message names both the field and
    // the method.
    view = Utils.findRequiredView(source, R.id.imagebtn_back, "field 'imagebtnBack' and method 'onViewClicked'");
    target.imagebtnBack = Utils.castView(view, R.id.imagebtn_back, "field 'imagebtnBack'", ImageButton.class);
    imagebtnBackView = view;
    // The debouncing listener drops a rapid second tap, so the handler runs once per press.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.textviewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textviewTitle'", TextView.class);
    target.recyclerViewComment = Utils.findRequiredViewAsType(source, R.id.recyclerView_comment, "field 'recyclerViewComment'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    // banner is typed as the Banner library view; a view of another type under this id throws
    // during the cast.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.linearlayoutNodata = Utils.findRequiredViewAsType(source, R.id.linearlayout_nodata, "field 'linearlayoutNodata'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HShangPingGroupActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagebtnBack = null;
    target.textviewTitle = null;
    target.recyclerViewComment = null;
    target.refreshLayout = null;
    target.banner = null;
    target.linearlayoutNodata = null;

    // Detaching the listener ends its reference to the activity.
    imagebtnBackView.setOnClickListener(null);
    imagebtnBackView = null;
  }
}
