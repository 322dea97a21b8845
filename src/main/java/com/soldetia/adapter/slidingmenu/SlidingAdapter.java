/*
 * Binds shopping-cart items to rows of a swipeable RecyclerView list built from the item_cart
 * layout, showing each item's image, name, spec, total price, check mark and quantity. Each bind
 * stores the row position as the tag of the six tappable views: the outer area and the delete,
 * mark, add, minus and check views. Their click handlers read that tag when clicked and pass the
 * view and position to whichever callback the caller registered through the setters. The callback
 * fields are read only at click time, so a setter called after binding still takes effect for rows
 * already on screen.
 */
package com.soldetia.adapter.slidingmenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetia.R;
import com.soldetia.bean.ItemMyCart;
import com.soldetia.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SlidingAdapter extends SlidingBaseRecyclerViewAdapter<ItemMyCart> {
    private String TAG = "SlidingAdapter";
    private OnDeleteClickLister mDeleteClickListener;
    private OnMarkClickLister mMarkClickListener;
    private OnAddClickLister onAddClickLister;
    private OnMinusClickLister onMinusClickLister;
    private OnCheckClickLister onCheckClickLister;
    private OnOutClickClickLister onOutClickClickLister;
    /**
     * Same list object handed to the superclass constructor; getData indexes it directly, so a
     * position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    private List<ItemMyCart> itemMyCarts;
    private Context context;

    public interface OnDeleteClickLister {
        public void onDeleteClick(View view, int position);
    }

    public interface OnMarkClickLister {
        public void onMarkClick(View view, int position);
    }

    public interface OnAddClickLister {
        public void onAddClick(View view, int position);
    }

    public interface OnMinusClickLister {
        public void onMinusClick(View view, int position);
    }

    public interface OnCheckClickLister {
        public void onCheckClick(View view, int position);
    }

    public interface OnOutClickClickLister {
        public void onOutClickClick(View view, int position);
    }

    public SlidingAdapter(Context context, List<ItemMyCart> data) {
        super(context, data, R.layout.item_cart);
        this.context = context;
        this.itemMyCarts = data;
    }

    public ItemMyCart getData(int position) {
        return itemMyCarts.get(position);
    }

    /**
     * When the list is null a new empty list is returned, so items added to it are not seen by the
     * adapter; otherwise the adapter's own list is returned.
     */
    public List<ItemMyCart> getDataAll(){
        return itemMyCarts==null?new ArrayList<ItemMyCart>(): itemMyCarts;
    }
    @Override
    protected void onBindData(SlidingRecyclerViewHolder holder, ItemMyCart bean, final int position) {

        View view_out = holder.getView(R.id.ll_out);
        View view_delete = holder.getView(R.id.tv_delete);
        View view_mark = holder.getView(R.id.tv_mark);
        View view_add = holder.getView(R.id.ll_add);
        View view_minus = holder.getView(R.id.ll_minus);
        View view_check = holder.getView(R.id.imagebtn_check);
        // Tags are rewritten on every bind because recycled views move between positions; the
        // handlers read the tag at click time and so report the row's current position, not the
        // one bound when the handler was attached.
        view_out.setTag(position);
        view_delete.setTag(position);
        view_mark.setTag(position);
        view_add.setTag(position);
        view_minus.setTag(position);
        view_check.setTag(position);
        // A recycled view keeps its handler, so this guard attaches it only on the view's first
        // bind instead of creating a new one each time.
        if (!view_delete.hasOnClickListeners()) {
            view_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteClickListener != null) {
                        mDeleteClickListener.onDeleteClick(v, (int) v.getTag());
                    }
                }
            });
        }
        if (!view_mark.hasOnClickListeners()) {
            view_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMarkClickListener != null) {
                        mMarkClickListener.onMarkClick(v, (int) v.getTag());
                    }
                }
            });
        }

        if (!view_add.hasOnClickListeners()) {
            view_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddClickLister != null) {
                        onAddClickLister.onAddClick(v, (int) v.getTag());
                    }
                }
            });
        }
        if (!view_minus.hasOnClickListeners()) {
            view_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMinusClickLister != null) {
                        onMinusClickLister.onMinusClick(v, (int) v.getTag());

                    }
                }
            });
        }
        if (!view_check.hasOnClickListeners()) {
            view_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCheckClickLister != null) {
                        onCheckClickLister.onCheckClick(v, (int) v.getTag());
                    }
                }
            });
        }
        // Unlike the other five views, the outer area gets a new handler on every bind, replacing
        // the previous one; it still reports the position from the tag.
        view_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOutClickClickLister != null) {
                    onOutClickClickLister.onOutClickClick(v, (int) v.getTag());
                }
            }
        });
        // Glide loads the item's face_img into the product image view, tied to the adapter's
        // context.
        Glide.with(context).load(bean.getFace_img()).into((ImageView) holder.getView(R.id.imageview_shangp));
        ((TextView) holder.getView(R.id.textview_shangp_name)).setText(bean.getGoods_name());
        // The price shown is active_price times num. For example, "12.5" and "2" give 25.0 before
        // SysUtils.getFloat formats it. A non-numeric string makes parseFloat throw. With no
        // model, the spec and price views are cleared.
        if (bean.getModel() != null) {
            ((TextView) holder.getView(R.id.textview_guige)).setText(bean.getModel().getName());
            ((TextView) holder.getView(R.id.textview_price)).setText(SysUtils.getFloat(Float.parseFloat(bean.getModel().getActive_price()) * Float.parseFloat(bean.getNum())));
        } else {
            ((TextView) holder.getView(R.id.textview_guige)).setText("");
            ((TextView) holder.getView(R.id.textview_price)).setText("");
        }
        // Any non-empty value other than "0" counts as checked: "1" shows the gou icon, while
        // null, "" or "0" show tuoyuan.
        if (!TextUtils.isEmpty(bean.getIfCheck()) && !bean.getIfCheck().equals("0")) {
            ((ImageButton) holder.getView(R.id.imagebtn_check)).setImageResource(R.mipmap.gou);
        } else {
            ((ImageButton) holder.getView(R.id.imagebtn_check)).setImageResource(R.mipmap.tuoyuan);
        }
        ((TextView) holder.getView(R.id.textview_num)).setText(bean.getNum());

    }

    /**
     * 点击回调
     */
    public void setOnOutClickListener(OnOutClickClickLister listener) {
        // Passing null stops these clicks from being forwarded, since the handler checks for null
        // before calling.
        onOutClickClickLister = listener;
    }

    /**
     * 点击删除回调
     */
    public void setOnDeleteClickListener(OnDeleteClickLister listener) {
        mDeleteClickListener = listener;
    }

    /**
     * 点击标记回调
     */
    public void setOnMarkClickListener(OnMarkClickLister listener) {
        mMarkClickListener = listener;
    }

    public void setOnAddClickListener(OnAddClickLister listener) {
        onAddClickLister = listener;
    }

    public void setOnMinusClickLister(OnMinusClickLister listener) {
        onMinusClickLister = listener;
    }

    public void setOnCheckClickLister(OnCheckClickLister listener) {
        onCheckClickLister = listener;
    }

}
