/*
 * Checks PushUtils' manifest meta-data lookup and its foreground test, using the app's manifest
 * and Robolectric shadows for package info, the keyguard and process importance.
 */
package com.obvira.plugin.umeng_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void manifestValuesAreReadAndTheXiaomiOnesLoseTheirLastCharacter() {
        assertEquals("ent-umeng-appkey", PushUtils.getMetaDataValue(app, "UMENG_APPKEY"));
        assertEquals("1000000000001", PushUtils.getMetaDataValue(app, "MIPUSH_APPID"));
        assertEquals("5000000000001", PushUtils.getMetaDataValue(app, "MIPUSH_APPKEY"));
    }

    @Test
    public void aMissingKeyOrMetaDataGivesAnEmptyValue() {
        // Both a key absent from the meta-data and a null meta-data bundle yield an empty string
        // rather than null.
        assertEquals("", PushUtils.getMetaDataValue(app, "NO_SUCH_KEY"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", PushUtils.getMetaDataValue(app, "UMENG_APPKEY"));
    }

    @Test
    public void onlyAnUnlockedForegroundProcessCountsAsForeground() {
        // Counting as foreground needs IMPORTANCE_FOREGROUND and an unlocked keyguard.
        UmengMessagingPluginTest.setProcessImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertTrue(PushUtils.isAppInForeground(app));
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        assertFalse(PushUtils.isAppInForeground(app));
        // The keyguard is unlocked again first, so the VISIBLE check fails on importance alone.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
        UmengMessagingPluginTest.setProcessImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
        assertFalse(PushUtils.isAppInForeground(app));
    }
}
