/*
 * Base adapter that inflates one layout for every row, wraps it in a SlidingRecyclerViewHolder,
 * and hands each row and its list element to the subclass's onBindData.
 */
package com.soldetia.adapter.slidingmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 侧滑列表的基础适配器：每行用 layoutId 布局，子类在 onBindData 里填数据。
 * 列表按引用保存，外面对它的增删在 notify 之后就会显示。
 */
public abstract class SlidingBaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<SlidingRecyclerViewHolder> {
    protected Context mContext;
    protected List<T> mData;
    private int mLayoutId;

    public SlidingBaseRecyclerViewAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data;
        this.mLayoutId = layoutId;
    }

    @Override
    public SlidingRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the row take the RecyclerView's layout params while RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new SlidingRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlidingRecyclerViewHolder holder, int position) {
        // position is always below getItemCount, so get() stays in range while the list matches
        // the last notify.
        onBindData(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return mData == null ? 0 : mData.size();
    }

    protected abstract void onBindData(SlidingRecyclerViewHolder holder, T bean, int position);
}
