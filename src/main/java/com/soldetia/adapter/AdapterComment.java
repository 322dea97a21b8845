/*
 * Binds a post's comments to item_comment rows, one row per CommentBean, showing the author name
 * followed by a colon and then the comment text.
 */
package com.soldetia.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldetia.R;
import com.soldetia.bean.FoundBean;

import java.util.ArrayList;

/**
 * 社区动态下的评论列表：评论人和评论内容。
 */
public class AdapterComment extends BaseQuickAdapter<FoundBean.CommentBean, BaseViewHolder> {
    public AdapterComment(FoundBean item, Activity activity) {
        // A copy, so replacing the adapter's data never changes the post's own list.
        super(R.layout.item_comment, new ArrayList<>(item.getComment_list()));
    }

    @Override
    protected void convert(BaseViewHolder helper, FoundBean.CommentBean item) {
        // A full-width colon is appended to the name, so name "A" and content "ok" show "A：" and
        // "ok".
        helper.setText(R.id.comment_name, item.getName() + "：")
                .setText(R.id.comment_content, item.getContent());
    }
}
