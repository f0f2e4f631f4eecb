// Stand-in for the ISMS player SDK's initialisation (hik.common.isms.player): no native player here.
package hik.common.isms.player;

import android.app.Application;
import android.util.Log;

/**
 * The native player needs no loading here: initialising only logs the application it runs in.
 */
public final class ISMSPlayerLib {

    private ISMSPlayerLib() {
    }

    public static void init(Application app) {
        Log.i("ISMSPlayerLib", "init " + (app == null ? null : app.getPackageName()));
    }
}
