/*
 * Places children left to right and wraps to a new row when the next child, with its margins and
 * the horizontal padding, would exceed the available width. onMeasure and onLayout apply the same
 * wrap test, so the measured height matches the rows children are actually placed in. Both cast
 * child params to MarginLayoutParams, which LinearLayout's params extend.
 */
package com.vellador.lxh.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FlowLayout extends LinearLayout {

    private static final String TAG = "FlowLayout";

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        View childView = null;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heihgtSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Children are measured first because the loop below reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            childView = getChildAt(i);
            MarginLayoutParams cParam = (MarginLayoutParams) childView
                    .getLayoutParams();
            int cWidth = childView.getMeasuredWidth() + cParam.leftMargin
                    + cParam.rightMargin;
            int cHeight = childView.getMeasuredHeight() + cParam.topMargin
                    + cParam.bottomMargin;
            // Example: widthSize 300, padding 10 and 10, a current row 200 wide and a child 90
            // wide give 200+90+20 = 310 > 300, so the child opens a new row and the finished row's
            // height is added.
            if (lineWidth + cWidth + getPaddingLeft() + getPaddingRight() > widthSize) {
                height += lineHeight;
                lineHeight = cHeight;
                lineWidth = cWidth;
            } else {
                lineHeight = Math.max(lineHeight, cHeight);
                lineWidth += cWidth;
            }
            // The last row is never closed by a wrap, so its height is added here; with no
            // children the loop does not run and only padding remains.
            if (i == cCount - 1) {
                height += lineHeight;
            }
            width = Math.max(width, lineWidth);
        }
        // With an EXACTLY spec the given size is used; otherwise the widest row plus horizontal
        // padding.
        width = (widthMode == MeasureSpec.EXACTLY ? widthSize
                : width + getPaddingLeft() + getPaddingRight());
        height = (heightMode == MeasureSpec.EXACTLY ? heihgtSize
                : height + getPaddingTop() + getPaddingBottom());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentWidth = r - l;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int childCount = getChildCount();
        int maxHeight = 0;
        for(int i = 0; i < childCount; i++){
            View child = getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Compares against the real width r - l, and left already includes the left padding
            // from the start of each row.
            if((left+childWidth +layoutParams.leftMargin+layoutParams.rightMargin+getPaddingRight())>parentWidth){
                left = getPaddingLeft();
                top += maxHeight;
                // The new row starts below the tallest child of the previous row, and its height
                // restarts from this child.
                maxHeight = getChildAt(i).getMeasuredHeight()+layoutParams.topMargin+layoutParams.bottomMargin;
            }else{
                maxHeight = Math.max(maxHeight,child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);

            }
            // Margins offset the child inside its slot, and left then advances past the whole
            // slot, margins included.
            child.layout(left + layoutParams.leftMargin, top+layoutParams.topMargin, left + childWidth +layoutParams.leftMargin, top + childHeight+layoutParams.topMargin);
            left = left + layoutParams.leftMargin+childWidth+layoutParams.rightMargin;
        }
    }
}
