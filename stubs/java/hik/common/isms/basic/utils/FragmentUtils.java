// Replacement for the ISMS basic library's fragment helper (hik.common.isms.basic.utils).
package hik.common.isms.basic.utils;

import androidx.annotation.AnimatorRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Adds a fragment over a container with enter/exit animations.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, @IdRes int containerId,
                                   String tag, @AnimatorRes int enter, @AnimatorRes int exit) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(enter, exit)
                .add(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }
}
