// Replaces the video module's base library helper (hik.common.isms.basic): the white flash over a captured window.
package hik.common.isms.basic.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class FlashAnimUtils {
    private static final long FLASH_MILLIS = 300;

    public static void flash(final ImageView view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(FLASH_MILLIS);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
