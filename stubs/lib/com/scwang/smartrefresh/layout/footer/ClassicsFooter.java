// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter, which no registry serves: a footer with
// one line of text saying what pulling up does, that it is loading, or that there is no more.
// With SpinnerStyle.Scale the text grows from nothing as the content is pulled up.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * The footer shows only one grey line of text, with no arrow or progress image as in the library's
 * footer. The release prompt shows from a pull fraction of 1. Scale style scales the text by that
 * fraction, clamped to 0..1, until loading or reset restores full size.
 */
public class ClassicsFooter extends LinearLayout implements RefreshFooter {
    public static final String TEXT_PULL = "上拉加载更多";
    public static final String TEXT_RELEASE = "释放立即加载";
    public static final String TEXT_LOADING = "正在加载...";
    public static final String TEXT_NO_MORE = "没有更多数据了";

    private final TextView title;
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(Color.GRAY);
        title.setText(TEXT_PULL);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        spinnerStyle = style;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(float percent) {
        title.setText(percent >= 1 ? TEXT_RELEASE : TEXT_PULL);
        float scale = spinnerStyle == SpinnerStyle.Scale ? Math.min(1f, Math.max(0f, percent)) : 1f;
        title.setScaleX(scale);
        title.setScaleY(scale);
    }

    @Override
    public void onLoading() {
        title.setText(TEXT_LOADING);
        title.setScaleX(1f);
        title.setScaleY(1f);
    }

    @Override
    public void onReset(boolean noMoreData) {
        title.setText(noMoreData ? TEXT_NO_MORE : TEXT_PULL);
        title.setScaleX(1f);
        title.setScaleY(1f);
    }
}
