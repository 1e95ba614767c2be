/*
 * Animates each ViewPager page by its offset from the centre. As a page nears the centre, its
 * shade fades out, its white bottom background fades in, it rises into place and its two point
 * views grow to full size. A page one or more widths away is held in the fully hidden state.
 */
package com.vellador.lxh.Util;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.vellador.lxh.R;

/**
 * 滑动材料实现
 */

public class CardTransformer implements ViewPager.PageTransformer {

    /**
     *
     * @param view view
     * @param position 页面相对位置
     */
    @Override
    public void transformPage(@NonNull View view, float position) {
        View seckillShade = view.findViewById(R.id.seckill_shade);
        //白色背景
        LinearLayout linearLayout = view.findViewById(R.id.bottom_bg);

        View point_1 = view.findViewById(R.id.seckill_point_1);
        View point_2 = view.findViewById(R.id.seckill_point_2);
        if (position < 1 && position > -1) {
            //position的范围是-1——1
            float rate = 1 - Math.abs(position);
            seckillShade.setAlpha(1 - rate);
            linearLayout.setAlpha(rate);
            view.setTranslationY(70 - (1 - Math.abs(position)) * 70);
            point_1.setScaleX(rate);
            point_1.setScaleY(rate);
            point_2.setScaleX(rate);
            point_2.setScaleY(rate);
        } else {
            //将隐藏的部分都恢复（非常重要，因为滑动速度很快的时候会偶现page径直到边界而不显示中间的渐变效果）
            seckillShade.setAlpha(1);
            linearLayout.setAlpha(0);
            view.setTranslationY(70);
            point_1.setScaleX(0);
            point_1.setScaleY(0);
            point_2.setScaleX(0);
            point_2.setScaleY(0);
        }
    }
}
