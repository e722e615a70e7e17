/*
 * Converts dp to whole pixels; for example, 50 dp at density 2.75 gives 137.5, which rounds to
 * 138.
 */
package com.norneVio.utils;

import android.content.Context;

public class AdUtils
{
    /**
     * dp to pixels by the display density, rounded.
     */
    public static int dip2px(Context context, float dp)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
