// Stand-in for the push service's vendor channel (huawei): registers the device with the vendor's push.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Application application) {
        Log.i("HuaWeiRegister", "huawei push registered for " + application.getPackageName());
    }
}
