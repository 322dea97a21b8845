// Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (not served in this API): a small header
// showing the refresh state and the last update time; only the members this app calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows only the title and update-time texts, with no arrow or progress image, unlike the
 * library's header.
 */
public class ClassicsHeader extends LinearLayout {

    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    private static final String[] STATE_TEXTS = {"下拉可以刷新", "释放立即刷新", "正在刷新..."};

    private final TextView mTitleText;
    private final TextView mUpdateText;
    private Date mLastTime;
    private DateFormat mFormat = new SimpleDateFormat("上次更新 M-d HH:mm", Locale.CHINA);

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        mTitleText = new TextView(context);
        mTitleText.setTextSize(15);
        mUpdateText = new TextView(context);
        mUpdateText.setTextSize(12);
        mUpdateText.setVisibility(GONE);
        addView(mTitleText);
        addView(mUpdateText);
        setAccentColor(Color.parseColor("#666666"));
        setState(STATE_PULL);
    }

    /** Shows the text of one of the STATE_ constants. */
    public void setState(int state) {
        mTitleText.setText(STATE_TEXTS[state]);
    }

    public void setAccentColor(int color) {
        mTitleText.setTextColor(color);
        mUpdateText.setTextColor(color);
    }

    public void setLastUpdateTime(Date time) {
        mLastTime = time;
        showTime();
    }

    public void setTimeFormat(DateFormat format) {
        mFormat = format;
        showTime();
    }

    private void showTime() {
        if (mLastTime != null) {
            mUpdateText.setText(mFormat.format(mLastTime));
            mUpdateText.setVisibility(VISIBLE);
        }
    }
}
