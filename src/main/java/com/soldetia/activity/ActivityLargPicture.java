/*
 * Shows a list of image URLs as a swipeable full-screen pager that opens at a chosen index and
 * closes on any tap. initView reads the "url" list and the "position" extra, attaches
 * PictureAdapter, then jumps to that index. The adapter builds one ImageView per page on demand,
 * loads it with Glide, and removes it again when the pager discards the page.
 */
package com.soldetia.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soldetia.R;

import java.util.ArrayList;

/**
 * 查看大图：extra url（图片地址列表）、position（起始序号，字符串），点击图片关闭
 */
public class ActivityLargPicture extends BaseActivity {

    private ViewPager viewpager_picture;
    private ArrayList<String> urls;

    @Override
    protected int getContentView() {
        return R.layout.activity_larg_picture;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        viewpager_picture = findView(R.id.viewpager_picture);
        // The "url" extra must be a serializable ArrayList of strings; it is the adapter's only
        // data source.
        urls = (ArrayList<String>) getIntent().getSerializableExtra("url");
        viewpager_picture.setAdapter(new PictureAdapter());
        // Runs after setAdapter so the pager has pages to move to; "position" must be a decimal
        // string such as "2", since parseInt throws on null or non-numeric text.
        viewpager_picture.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("position")));
    }

    @Override
    protected void setOnClick() {

    }

    private class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ActivityLargPicture.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(ActivityLargPicture.this).load(urls.get(position).replaceAll("\\\\", "")).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
