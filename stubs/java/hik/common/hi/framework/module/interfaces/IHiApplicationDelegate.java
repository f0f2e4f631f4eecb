// Replaces the platform framework (hik.common.hi.framework): what a module's application delegate is told.
package hik.common.hi.framework.module.interfaces;

import android.content.res.Configuration;

import java.util.Map;

public interface IHiApplicationDelegate {
    void onCreate();

    void onTerminate();

    void onLowMemory();

    void onTrimMemory(int level);

    void onConfigurationChanged(Configuration newConfig);

    void enterForeground();

    void enterBackground();

    void receiveRemoteNotification(boolean allowNotification, Map<String, Object> notificationData);
}
