/*
 * Folding text view: render measures the content with a StaticLayout at the view's inner width.
 * Past three lines it shows either a cut-down text ending in a clickable "全文" or the full text
 * ending in "收起". The expanded and showMore flags hold the state, and setContent resets both.
 * hideMore or a width of zero skips folding, and onSizeChanged renders again once the real width
 * is known.
 */
package com.soldetia.ui.ShowMoreTextView;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可折叠的文字：超过 MAX_LINES 行时只显示前几行，末尾带“全文”，点击展开，展开后末尾带“收起”。
 * hideMore() 去掉开关，直接显示全部文字。
 */
public class ShowMoreTextView extends TextView {
    private static final int MAX_LINES = 3;
    private String content = "";
    private boolean expanded = false;
    private boolean showMore = true;

    public ShowMoreTextView(Context context) {
        this(context, null);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinkMovementMethod is what lets the ClickableSpan toggles receive taps; the transparent
        // highlight avoids a coloured box behind a tapped toggle.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 设置文字，默认折叠显示。
     */
    public void setContent(String content) {
        this.content = content == null ? "" : content;
        expanded = false;
        showMore = true;
        render();
    }

    /**
     * 不再显示“全文/收起”，直接显示全部文字。
     */
    public void hideMore() {
        showMore = false;
        render();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The line count depends on the width, so the text is laid out again once the width is known.
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            });
        }
    }

    private void render() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0 or less, so the plain text is shown and
        // onSizeChanged renders again later.
        if (!showMore || width <= 0) {
            setText(content);
            return;
        }
        StaticLayout layout = new StaticLayout(content, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        if (layout.getLineCount() <= MAX_LINES) {
            setText(content);
        } else if (expanded) {
            // The space separates the last word from "收起".
            setText(withToggle(content + " ", "收起"));
        } else {
            // Leave room on the last line for "...全文".
            int end = Math.max(0, layout.getLineEnd(MAX_LINES - 1) - 4);
            // Example: if the third line ends at character 60, the first 56 characters are kept,
            // then "..." and the toggle.
            setText(withToggle(content.substring(0, end) + "...", "全文"));
        }
    }

    private CharSequence withToggle(String text, String toggle) {
        SpannableString span = new SpannableString(toggle);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Each tap flips between folded and expanded and lays the text out again.
                expanded = !expanded;
                render();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF576B95);
                ds.setUnderlineText(false);
            }
        }, 0, toggle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(text).append(span);
    }
}
