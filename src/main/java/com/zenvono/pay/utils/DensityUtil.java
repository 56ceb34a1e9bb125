/*
 * Converts dp lengths to whole pixels using the display density.
 */
package com.zenvono.pay.utils;

import android.content.Context;

/**
 * 说明：dp 与 px 换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 18 dp at density 2.75
        // is 49.5 px, which gives 50.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
