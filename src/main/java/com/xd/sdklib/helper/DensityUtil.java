/*
 * Scales dp by the context's display density, then truncates after adding 0.5.
 */
package com.xd.sdklib.helper;

import android.content.Context;

public class DensityUtil {
    /**
     * dp to pixels, rounded: 8 dp at density 2.0 gives 16.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
