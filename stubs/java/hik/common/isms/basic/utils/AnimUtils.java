// Replacement for the ISMS basic library's show/hide animations (hik.common.isms.basic.utils).
package hik.common.isms.basic.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for bars at the top and bottom of a video window.
 */
public final class AnimUtils {

    private static final long DURATION = 300;

    private AnimUtils() {
    }

    public static Animation topInAnimation() {
        return slide(-1f, 0f);
    }

    public static Animation topOutAnimation() {
        return slide(0f, -1f);
    }

    public static Animation bottomInAnimation() {
        return slide(1f, 0f);
    }

    public static Animation bottomOutAnimation() {
        return slide(0f, 1f);
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
