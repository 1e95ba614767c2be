// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout, which no registry serves: a ViewGroup
// around one content view (its first child from the layout) with a header above it and a footer
// below it.
// - Pulling the content down while it is at its top moves it with the finger (at half speed);
//   letting go past the header's height starts a refresh: the header stays open and the refresh
//   listener runs. autoRefresh() does the same without a finger and always runs the listener.
//   finishRefresh() closes it (a load-more in progress goes on); finishRefresh(ms) does so later.
// - When the content has been scrolled to its end (watched from API 23 with the scrolling view's
//   View.setOnScrollChangeListener, so that slot is taken), or is pulled up there past the footer's height,
//   the load-more listener runs and the footer stays open until finishLoadMore() (or
//   finishLoadMoreWithNoMoreData()). After finishLoadMoreWithNoMoreData() no more loads start until
//   resetNoMoreData(). autoLoadMore() starts one without a finger, under the same conditions.
// - setEnableOverScrollDrag(true) (the default) lets the content be pulled even when nothing would
//   start; it springs back on release.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayDeque;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean overScrollDrag = true;
    private boolean refreshing, loading, noMoreData;
    /** How far the content is moved: down (header showing) when positive, up when negative. */
    private int offset;
    private final int touchSlop;
    private final int defaultTrigger;
    private float downY;
    private boolean dragging;
    private final Runnable finishRefreshTask = this::finishRefresh;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultTrigger = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        overScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader h) {
        if (header != null) removeView(header.getView());
        header = h;
        if (h != null) addView(h.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter f) {
        if (footer != null) removeView(footer.getView());
        footer = f;
        if (f != null) {
            addView(f.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            f.onReset(noMoreData);
        }
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        removeCallbacks(finishRefreshTask);
        refreshing = false;
        if (header != null) header.onReset();
        if (offset > 0) setOffset(0);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        removeCallbacks(finishRefreshTask);
        if (delayed <= 0) return finishRefresh();
        postDelayed(finishRefreshTask, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        if (footer != null) footer.onReset(noMoreData);
        if (offset < 0) setOffset(0);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        if (footer != null && !loading) footer.onReset(false);
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (refreshListener == null) return false;
        beginRefresh();
        return true;
    }

    /** Starts loading more, unless there is no listener, no more data, or a load or refresh runs. */
    public boolean autoLoadMore() {
        if (loadMoreListener == null || noMoreData || loading || refreshing) return false;
        loading = true;
        setOffset(-footerHeight());
        if (footer != null) footer.onLoading();
        loadMoreListener.onLoadMore(this);
        return true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    private void beginRefresh() {
        removeCallbacks(finishRefreshTask);
        if (loading) {
            loading = false;
            if (footer != null) footer.onReset(noMoreData);
        }
        refreshing = true;
        setOffset(headerHeight());
        if (header != null) header.onRefreshing();
        refreshListener.onRefresh(this);
    }

    // ---- children ----

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if ((header == null || v != header.getView()) && (footer == null || v != footer.getView())) return v;
        }
        return null;
    }

    /** The view whose scrolling decides whether the content is at its top or end. */
    private View scrollTarget() {
        View content = content();
        if (content == null) return null;
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(content);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v instanceof ScrollingView || v instanceof AbsListView || v instanceof ScrollView || v instanceof WebView) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) queue.add(g.getChildAt(i));
            }
        }
        return content;
    }

    private boolean canScroll(int direction) {
        View target = scrollTarget();
        return target != null && target.canScrollVertically(direction);
    }

    private int headerHeight() {
        return header != null && header.getView().getMeasuredHeight() > 0
                ? header.getView().getMeasuredHeight() : defaultTrigger;
    }

    private int footerHeight() {
        return footer != null && footer.getView().getMeasuredHeight() > 0
                ? footer.getView().getMeasuredHeight() : defaultTrigger;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        View content = content();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) continue;
            child.measure(MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        if (content != null) {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                int innerH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
                content.measure(MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.EXACTLY));
            } else {
                measureChild(content, widthMeasureSpec, heightMeasureSpec);
                height = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // an open header or footer is exactly as tall as it measured (not the guess made before)
        if (refreshing && offset > 0) offset = headerHeight();
        if (loading && offset < 0) offset = -footerHeight();
        place();
    }

    private void place() {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        View content = content();
        int contentBottom = top;
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
            contentBottom = top + content.getMeasuredHeight();
        }
        if (header != null) {
            View h = header.getView();
            h.layout(left, top - h.getMeasuredHeight(), left + h.getMeasuredWidth(), top);
        }
        if (footer != null) {
            View f = footer.getView();
            f.layout(left, contentBottom, left + f.getMeasuredWidth(), contentBottom + f.getMeasuredHeight());
        }
    }

    /** Moves header, content and footer together; laying them out here would drop a layout they asked for. */
    private void setOffset(int value) {
        int dy = value - offset;
        offset = value;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetTopAndBottom(dy);
        invalidate();
    }

    // ---- touches ----

    private boolean canStartDrag(float dy) {
        if (refreshing || loading) return false;
        if (dy > touchSlop) return !canScroll(-1) && (refreshListener != null || overScrollDrag);
        if (dy < -touchSlop) return !canScroll(1) && ((loadMoreListener != null && !noMoreData) || overScrollDrag);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev.getY() - downY)) dragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (!dragging) {
                    if (!canStartDrag(dy)) return true;
                    dragging = true;
                }
                int pulled = (int) (dy / 2);
                int max = 3 * Math.max(headerHeight(), footerHeight());
                if (pulled > 0 && offset >= 0) {
                    setOffset(Math.min(pulled, max));
                    if (header != null) header.onPulling(offset / (float) headerHeight());
                } else if (pulled < 0 && offset <= 0) {
                    setOffset(Math.max(pulled, -max));
                    if (footer != null) footer.onPulling(-offset / (float) footerHeight());
                } else {
                    setOffset(0);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) release();
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) springBack();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (offset > 0 && offset >= headerHeight() && refreshListener != null) {
            beginRefresh();
        } else if (offset < 0 && -offset >= footerHeight() && autoLoadMore()) {
            // loading; autoLoadMore placed the footer
        } else {
            springBack();
        }
    }

    private void springBack() {
        if (header != null) header.onReset();
        if (footer != null) footer.onReset(noMoreData);
        setOffset(0);
    }

    // ---- reaching the end by scrolling ----

    private void onContentScrolled() {
        View target = scrollTarget();
        if (target != null && !dragging && target.canScrollVertically(-1) && !target.canScrollVertically(1)) {
            autoLoadMore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View target = scrollTarget();
        // View.OnScrollChangeListener came in API 23; below it only pulling up loads more
        if (target != null && Build.VERSION.SDK_INT >= 23) {
            target.setOnScrollChangeListener((v, x, y, oldX, oldY) -> onContentScrolled());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(finishRefreshTask);
        super.onDetachedFromWindow();
    }
}
