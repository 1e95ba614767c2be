// Stand-in for youth banner 1.x's Banner, which no registry serves: a ViewPager of images, one page
// per entry of setImages, each made and filled by the ImageLoader. After start() it turns to the
// next page every setDelayTime ms (wrapping to the first; paused while touched or detached), shows
// a row of dots for the current page, and a tap on a page reports that page's position to the
// OnBannerListener.
// Style: 0 shows no dots, anything else shows them. Dot row gravity: 5 left, 6 centre (default),
// 7 right.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Every style other than 0 gets the same row of dots here. In youth banner 1.x, style 2 and above
 * show a page-number indicator or titles instead.
 */
public class Banner extends FrameLayout {
    private static final int STYLE_NO_INDICATOR = 0;
    private static final int GRAVITY_LEFT = 5;
    private static final int GRAVITY_RIGHT = 7;

    private final ViewPager pager;
    private final LinearLayout dots;
    private final float density;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int style = 1;
    private int delayTime = 2000;
    private boolean started;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (count > 1) {
                int next = (pager.getCurrentItem() + 1) % count;
                // After the last page this jumps back to page 0 with no animation, because next is
                // 0 and so smooth is false. Youth banner 1.x keeps scrolling forward in an endless
                // loop instead.
                pager.setCurrentItem(next, next != 0);
            }
            scheduleTurn();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (8 * density);
        dots.setPadding(pad, pad, pad, pad);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        style = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) images.addAll(imageUrls);
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            // A transformer class that cannot be built this way throws IllegalArgumentException
            // here. Youth banner 1.x catches that failure and only logs an error.
            pager.setPageTransformer(true, transformer.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make " + transformer, e);
        }
        return this;
    }

    public Banner setDelayTime(int delay) {
        delayTime = delay;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        int horizontal = gravity == GRAVITY_LEFT ? Gravity.LEFT
                : gravity == GRAVITY_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        LayoutParams lp = (LayoutParams) dots.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | horizontal;
        dots.setLayoutParams(lp);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener bannerListener) {
        listener = bannerListener;
        return this;
    }

    /** Shows the images given so far from the first and starts turning. */
    public Banner start() {
        pager.setAdapter(new Pages(new ArrayList<>(images)));
        pager.setCurrentItem(0, false);
        dots.removeAllViews();
        int size = (int) (6 * density);
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            dots.addView(dot, lp);
        }
        dots.setVisibility(style != STYLE_NO_INDICATOR && images.size() > 1 ? VISIBLE : GONE);
        markDot(0);
        started = true;
        scheduleTurn();
        return this;
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            dots.getChildAt(i).setBackground(d);
        }
    }

    private void scheduleTurn() {
        removeCallbacks(turn);
        if (started && images.size() > 1 && delayTime > 0 && isAttachedToWindow()) {
            postDelayed(turn, delayTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turn);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleTurn();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class Pages extends PagerAdapter {
        private final List<Object> items;

        Pages(List<Object> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = imageLoader != null ? imageLoader.createImageView(getContext())
                    : new ImageView(getContext());
            if (imageLoader != null) imageLoader.displayImage(getContext(), items.get(position), imageView);
            imageView.setOnClickListener(v -> {
                if (listener != null) listener.OnBannerClick(position);
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
