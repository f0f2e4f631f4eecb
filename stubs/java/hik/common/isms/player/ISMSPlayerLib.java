// Stand-in for the ISMS player SDK's initialisation (hik.common.isms.player): no native player here.
package hik.common.isms.player;

import android.app.Application;
import android.util.Log;

/**
 * Keeps the application the video stand-ins run in.
 */
public final class ISMSPlayerLib {

    private static Application application;

    private ISMSPlayerLib() {
    }

    public static void init(Application app) {
        application = app;
        Log.i("ISMSPlayerLib", "init " + (app == null ? null : app.getPackageName()));
    }

    public static Application getApplication() {
        return application;
    }
}
