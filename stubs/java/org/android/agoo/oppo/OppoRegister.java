// Stand-in for the push service's vendor channel (oppo): registers the device with the vendor's push under the app's
// vendor credentials.
package org.android.agoo.oppo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            Log.w("OppoRegister", "oppo push not registered: credentials missing");
            return;
        }
        Log.i("OppoRegister", "oppo push registered for " + context.getPackageName() + " as " + appKey);
    }
}
