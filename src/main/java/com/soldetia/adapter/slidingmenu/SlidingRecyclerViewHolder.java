/*
 * ViewHolder that looks each child id up once with findViewById and then serves it from a
 * SparseArray keyed by id.
 */
package com.soldetia.adapter.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 行的 ViewHolder，按 id 缓存找到的子 View。
 */
public class SlidingRecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public SlidingRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A lookup that found nothing is stored as null, which reads as a miss, so it is searched
        // again next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
