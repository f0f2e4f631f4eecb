/*
 * Writes debug-level messages to the platform log under one fixed tag.
 */
package hik.com.hui.huiseekbar.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "HuiSeekBar";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
