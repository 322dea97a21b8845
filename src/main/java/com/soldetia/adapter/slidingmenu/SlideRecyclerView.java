/*
 * Drives swipe-to-reveal row menus. onInterceptTouchEvent watches each gesture and takes it over
 * once the finger moves mostly sideways on a row that has menu children. onTouchEvent then scrolls
 * that row within [0, menu width] and snaps it open or shut on release. openItem is the state
 * shared by these handlers, closeMenu, the scroll-state hook and the detach hook, so at most one
 * row stays scrolled.
 */
package com.soldetia.adapter.slidingmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 可左滑出菜单的列表。每行的根布局是横向排列的：第一个子 View 是行内容（与行同宽），
 * 其后的子 View 是菜单（固定宽度，平时在行的右边之外）。左滑时把行的根布局横向滚动，
 * 最多滚动菜单的总宽度；松手时滑过一半就打开，否则关上。同一时间只有一行打开。
 */
public class SlideRecyclerView extends RecyclerView {
    /**
     * Distance in pixels the finger must move sideways from the down point before a drag starts.
     */
    private final int touchSlop;
    /** 手指按下的那一行 */
    private View touchedItem;
    /** 菜单已打开的那一行 */
    private View openItem;
    /**
     * Set in onInterceptTouchEvent, cleared on up/cancel and at each new down; while true,
     * onTouchEvent scrolls touchedItem instead of passing events to RecyclerView.
     */
    private boolean dragging;
    /**
     * downX/downY fix where the gesture began, for the direction test; lastX is the previous x, so
     * each move scrolls by the step since then.
     */
    private int downX, downY, lastX;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 关闭已打开的菜单。
     */
    public void closeMenu() {
        if (openItem != null) {
            // Scroll 0 puts the menu back outside the row's right edge.
            openItem.scrollTo(0, 0);
            openItem = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                dragging = false;
                // Null when the touch lands outside every row; a move then never starts a drag.
                touchedItem = findChildViewUnder(x, y);
                // Touching another row, or empty space, closes the open menu; touching the open
                // row keeps it, so it can be dragged shut.
                if (openItem != null && openItem != touchedItem) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is measured from the down point, so small moves add up to the slop; with slop
                // 8, dx -10 and dy 3 start a drag.
                int dx = x - downX;
                int dy = y - downY;
                // Rows with no menu children measure 0 and are never dragged; dx may be either
                // sign, so an open row can be dragged right.
                if (touchedItem != null && getMenuWidth(touchedItem) > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    // Restarting lastX here means the first scroll step counts from this event, so
                    // the row does not jump by the slop.
                    lastX = x;
                    // Returning true routes the rest of the gesture to onTouchEvent, and the row's
                    // own children get ACTION_CANCEL.
                    return true;
                }
                break;
        }
        // Otherwise RecyclerView's own interception decides, which covers vertical scrolling.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        // Measured again on each event from the row's current child widths.
        int menuWidth = getMenuWidth(touchedItem);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int x = (int) e.getX();
                // A leftward move adds to scrollX: scrollX 40, lastX 300 and x 280 give 60.
                int scroll = touchedItem.getScrollX() + lastX - x;
                // Clamps the scroll to the menu width: with width 200, 230 becomes 200 and -15
                // becomes 0.
                touchedItem.scrollTo(Math.max(0, Math.min(menuWidth, scroll)), 0);
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // More than half opens the menu: width 200 needs scrollX above 100. Integer
                // division also makes 201 need above 100.
                if (touchedItem.getScrollX() > menuWidth / 2) {
                    touchedItem.scrollTo(menuWidth, 0);
                    // Any other open row was already closed on ACTION_DOWN, so this one is now the
                    // only open row.
                    openItem = touchedItem;
                } else {
                    touchedItem.scrollTo(0, 0);
                    // Only clears openItem when the row being shut is the one recorded as open.
                    if (openItem == touchedItem) {
                        openItem = null;
                    }
                }
                dragging = false;
                break;
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Starting a vertical drag of the list shuts any open menu.
        if (state == SCROLL_STATE_DRAGGING) {
            closeMenu();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        // A recycled row must come back closed.
        child.scrollTo(0, 0);
        // Clears openItem so it does not keep pointing at a row that is about to be reused.
        if (child == openItem) {
            openItem = null;
        }
    }

    /**
     * 菜单宽度：行根布局里第一个子 View 之后的所有子 View 的宽度之和。
     */
    private int getMenuWidth(View item) {
        // Anything that is not a ViewGroup measures 0 and cannot be swiped.
        int width = 0;
        if (item instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) item;
            // Starts at index 1 to skip the content child; widths read 0 until the row has been
            // laid out.
            for (int i = 1; i < group.getChildCount(); i++) {
                width += group.getChildAt(i).getWidth();
            }
        }
        return width;
    }
}
