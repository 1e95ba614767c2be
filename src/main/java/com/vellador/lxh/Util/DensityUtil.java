/*
 * Converts dp to pixels by screen density and reports the screen width in pixels.
 */
package com.vellador.lxh.Util;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int widthPixels() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
