/*
 * Robolectric tests boot the app through this subclass, whose only change is the storage state it
 * sets before the superclass start runs.
 */
package com.ems.ent;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric creates this in place of EntApp (its Test prefix) for the start and the tests: the external storage is
 * mounted, as on a phone, before EntApp boots.
 */
public class TestEntApp extends EntApp {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
