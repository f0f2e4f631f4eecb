// Replaces the video module's base library helper (hik.common.isms.basic): the activity of a view, app strings.
package hik.common.isms.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.Utils;

public class ISMSUtils {

    /** The activity the view's context wraps, or null. */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static String getString(@StringRes int id) {
        return Utils.getApp().getString(id);
    }
}
