// Stand-in for SmartRefreshLayout 1.x (not served in this API): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** A pull-to-refresh / load-more container. */
public interface RefreshLayout {

    /** Posts a refresh: the header shows refreshing, then the refresh listener set by then runs. */
    void autoRefresh();

    void finishRefresh();

    void finishLoadMore();

    /** The layout itself. */
    ViewGroup getLayout();

    ClassicsHeader getRefreshHeader();

    void setEnableHeaderTranslationContent(boolean enabled);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);
}
