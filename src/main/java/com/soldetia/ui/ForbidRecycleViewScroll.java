/*
 * LinearLayoutManager whose vertical scrolling can be switched off at runtime through
 * setScrollEnabled.
 */
package com.soldetia.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 可以关闭竖向滑动的 LinearLayoutManager（列表嵌在可滑动的页面里时使用）。
 */
public class ForbidRecycleViewScroll extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public ForbidRecycleViewScroll(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold; a horizontal manager stays non-scrolling vertically either way.
        return isScrollEnabled && super.canScrollVertically();
    }
}
