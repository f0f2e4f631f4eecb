/*
 * Application delegate that the module framework finds through its annotations. All lifecycle
 * hooks are empty; only receiveRemoteNotification does work. It turns the payload into a JSON
 * string and either shows a system notification while the app is in the background or sends a
 * local broadcast to the Flutter side.
 */
package com.ems.ent;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.modulecompiler.annotation.HiApplicationDelegateAnnotation;
import hik.common.hi.framework.modulecompiler.annotation.HiModuleAnnotation;

import java.util.Map;

import org.json.JSONObject;

@Keep
@HiModuleAnnotation(moduleName = "AppDelegate")
@HiApplicationDelegateAnnotation
public class AppDelegate implements IHiApplicationDelegate {

    private static final String TAG = "AppDelegate";

    @Override
    public void onCreate() {

    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void enterForeground() {

    }

    @Override
    public void enterBackground() {

    }

    @Override
    public void receiveRemoteNotification(boolean allowNotification, Map<String, Object> notificationData) {
        // notificationData must not be null, because toString is called on it here.
        Log.d(TAG, "receiveRemoteNotification :" + notificationData.toString());
        final JSONObject jsonObject = new JSONObject(notificationData);
        String extraString = jsonObject.toString();
        // Relies on EntApp.instance, which EntApp.onCreate sets.
        if (EntApp.getInstance().isAppRunningBackground()) {
            EntApp.showPushNotification(EntApp.getInstance(), extraString);
        } else {
            // The payload goes in the "notification" extra, the same key that notification taps
            // put on the MainActivity intent.
            Intent intent = new Intent("io.flutter.plugins.NOTIFICATION");
            intent.putExtra("notification", extraString);
            LocalBroadcastManager.getInstance(EntApp.getInstance()).sendBroadcast(intent);
        }
    }

}
