/*
 * Records which child page the finger was lifted over, then lets normal ViewPager touch handling
 * run, and exposes the result through getTapIndex. The stored value is the matched child's tag
 * cast to int, so each page view is expected to carry an Integer tag.
 */
package com.vellador.lxh.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class HomeSeckillViewPager extends ViewPager {

    private int tapIndex;

    public int getTapIndex() {
        return tapIndex;
    }

    public HomeSeckillViewPager(@NonNull Context context) {
        super(context);
    }

    public HomeSeckillViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the finger lift is checked; a lift outside every child leaves tapIndex at its
        // previous value, which starts at 0.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v;
            if ((v = viewOfClickOnScreen(ev)) != null) {
                tapIndex = (int) v.getTag();
                indexOfChild(v);
            }
        }
        // The event is always passed on, so swipes and page clicks keep working.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The touch's screen position is compared with each child's screen bounds. Comparisons are
     * strict, so edges match nothing, and the first matching child wins.
     */
    private View viewOfClickOnScreen(MotionEvent ev) {
        int childCount = getChildCount();
        int[] location = new int[2];
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.getLocationOnScreen(location);
            int rect_left = location[0];
            int rect_top = location[1];
            int rect_right = location[0] + child.getWidth();
            int rect_bottom = location[1] + child.getHeight();
            // Raw coordinates are screen-relative, the same frame as getLocationOnScreen.
            float x = ev.getRawX();
            float y = ev.getRawY();
            if (x > rect_left && x < rect_right && y > rect_top && y < rect_bottom) {
                return child;
            }
        }
        return null;
    }
}
