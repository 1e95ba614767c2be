// Stand-in for SmartRefreshLayout 1.x's MaterialHeader, which no registry serves: a refresh header
// drawing a round spinner: an arc that grows while the content is pulled and turns while it
// refreshes.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * A header that draws a white disc holding a blue arc. While pulled, the arc sweeps from the top,
 * up to 300 degrees at a fraction of 1. While refreshing, a 270-degree arc turns once a second and
 * is redrawn every 16 ms until onReset.
 */
public class MaterialHeader extends View implements RefreshHeader {
    private final Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private float percent;
    private boolean refreshing;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        disc.setColor(Color.WHITE);
        disc.setShadowLayer(2 * density, 0, density, 0x33000000);
        arc.setColor(0xFF2196F3);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(3 * density);
        arc.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    public void onRefreshing() {
        refreshing = true;
        invalidate();
    }

    @Override
    public void onReset() {
        refreshing = false;
        percent = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!refreshing && percent <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = 18 * density;
        canvas.drawCircle(cx, cy, r, disc);
        float inner = r - 7 * density;
        oval.set(cx - inner, cy - inner, cx + inner, cy + inner);
        if (refreshing) {
            float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
            canvas.drawArc(oval, start, 270, false, arc);
            postInvalidateDelayed(16);
        } else {
            canvas.drawArc(oval, -90, Math.min(percent, 1f) * 300, false, arc);
        }
    }
}
