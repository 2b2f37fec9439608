package app.util;

import android.content.Context;

public final class DisplayUtil {

    /**
     * Density-independent pixels to whole pixels, rounded to the nearest.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
