// Stand-in for the push service's vendor channel (xiaomi): registers the device with the vendor's push under the app's
// vendor credentials.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.w("MiPushRegistar", "xiaomi push not registered: credentials missing");
            return;
        }
        Log.i("MiPushRegistar", "xiaomi push registered for " + context.getPackageName() + " as " + appId);
    }
}
