/*
 * Converts density-independent pixels to whole device pixels by the display density, rounding: 64
 * dp at density 2.625 is 168 px.
 */
package com.ixlerel.dev6951.app1189645;

import android.content.Context;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
