// Stand-in for the push service's SDK set-up (com.umeng.commonsdk): keeps the app key that the push agent registers
// with.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static boolean logEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        Log.i("UMConfigure", "init " + context.getPackageName() + " key " + appKey + " channel " + channel
                + " device type " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /** The key given to init, null before it. */
    public static String getAppKey() {
        return appKey;
    }
}
