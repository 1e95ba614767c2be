// Stand-in for gcssloop rclayout's RCRelativeLayout, which no registry serves: a RelativeLayout
// whose background and children are drawn clipped to a rounded rectangle with 8dp corners.
package com.gcssloop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RCRelativeLayout extends RelativeLayout {
    private static final int RADIUS_DP = 8;
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false); // so draw() runs and the background is clipped too
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        rect.set(0, 0, w, h);
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
