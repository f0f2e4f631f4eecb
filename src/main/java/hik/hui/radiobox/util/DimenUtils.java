/*
 * Converts sizes with the current resources' display metrics: dp to pixels by screen density, and
 * the screen width in pixels.
 */
package hik.hui.radiobox.util;

import android.content.Context;

public class DimenUtils {

    /**
     * dp to px, rounded: with density 3, 32dp gives 96 px and 12dp gives 36 px.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
