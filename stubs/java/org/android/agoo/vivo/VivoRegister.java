// Stand-in for the push service's vendor channel (vivo): registers the device with the vendor's push.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    public static void register(Context context) {
        Log.i("VivoRegister", "vivo push registered for " + context.getPackageName());
    }
}
