/*
 * Converts density-independent pixels to pixels and reads the screen width in pixels.
 */
package com.rallero.library.util.common;

import android.content.Context;

public class DimenUtils {

    public static int dipToPixels(float dip, Context context) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
        // which gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return dipToPixels(dip, context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
