/*
 * Shows a post's image URLs in item_circle_image cells and loads each one with Glide. Tapping a
 * cell opens ActivityLargPicture at that image with the whole list.
 */
package com.soldetia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.activity.ActivityLargPicture;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区动态的图片九宫格，点击图片查看大图。
 */
public class CircleImagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Activity activity;

    public CircleImagAdapter(Activity activity, List<String> data) {
        // A copy, so replacing the adapter's data never changes the post's own list.
        super(R.layout.item_circle_image, new ArrayList<>(data));
        // Used both as Glide's context and to start the picture screen.
        this.activity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.circle_image);
        // Backslashes are stripped as in the large picture screen, so both load the same address.
        Glide.with(activity).load(item.replaceAll("\\\\", "")).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as the single-picture case: position as a string, url as the list.
                Intent intent = new Intent(activity, ActivityLargPicture.class);
                // Read at tap time, so the index stays right even if rows moved after binding; the
                // receiver turns it back into an int with parseInt.
                intent.putExtra("position", String.valueOf(helper.getAdapterPosition()));
                // A fresh ArrayList because the receiver casts the extra to ArrayList; it carries
                // the adapter's current list.
                intent.putExtra("url", new ArrayList<>(getData()));
                activity.startActivity(intent);
            }
        });
    }
}
