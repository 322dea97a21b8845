// Stand-in for SmartRefreshLayout 1.x (not served in this API): only the members this app calls.
// A vertical layout holding a header and one content child: a downward drag at the top of the
// content refreshes, an upward drag when the content cannot scroll further down loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Date;

/**
 * Loading more shows no footer view here, unlike the library; only the load-more listener is
 * called, and the header appears and disappears at once rather than being animated.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private ClassicsHeader mHeader;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mHeaderTranslationContent = true;
    private final int mTouchSlop;
    private final float mThreshold;
    private float mDownY;
    /** 1 while dragging down (refresh), -1 while dragging up (load more), 0 otherwise. */
    private int mDragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getRefreshHeader();
    }

    @Override
    public ClassicsHeader getRefreshHeader() {
        if (mHeader == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ClassicsHeader) {
                    mHeader = (ClassicsHeader) getChildAt(i);
                }
            }
            if (mHeader == null) {
                mHeader = new ClassicsHeader(getContext());
                addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mHeader.setVisibility(GONE);
        }
        return mHeader;
    }

    /** The one content child (the child that is not the header). */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing) {
                    startRefresh();
                }
            }
        });
    }

    private void startRefresh() {
        mRefreshing = true;
        ClassicsHeader header = getRefreshHeader();
        header.setState(ClassicsHeader.STATE_REFRESHING);
        header.setVisibility(VISIBLE);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        mLoading = true;
        mLoadMoreListener.onLoadMore(this);
    }

    @Override
    public void finishRefresh() {
        mRefreshing = false;
        ClassicsHeader header = getRefreshHeader();
        header.setLastUpdateTime(new Date());
        header.setState(ClassicsHeader.STATE_PULL);
        header.setVisibility(GONE);
    }

    @Override
    public void finishLoadMore() {
        mLoading = false;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public void setEnableHeaderTranslationContent(boolean enabled) {
        // The flag is stored but never read, so content never moves with the header whatever is
        // passed, unlike the library, where it decides whether the content is translated.
        mHeaderTranslationContent = enabled;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Decides from a move of dy whether a refresh or load-more drag starts. */
    private int dragDirection(float dy) {
        View content = getContent();
        if (dy > mTouchSlop && !mRefreshing && (content == null || !content.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < -mTouchSlop && !mLoading && !mRefreshing && mLoadMoreListener != null
                && (content == null || !content.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragging == 0) {
            mDragging = dragDirection(ev.getY() - mDownY);
        }
        return mDragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 0) {
                    mDragging = dragDirection(dy);
                }
                if (mDragging == 1) {
                    getRefreshHeader().setState(dy > mThreshold
                            ? ClassicsHeader.STATE_RELEASE : ClassicsHeader.STATE_PULL);
                    mHeader.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mDragging == 1) {
                    if (up && dy > mThreshold) {
                        startRefresh();
                    } else {
                        mHeader.setVisibility(GONE);
                    }
                } else if (mDragging == -1 && up && dy < -mThreshold) {
                    startLoadMore();
                }
                mDragging = 0;
                return true;
            default:
                return true;
        }
    }
}
