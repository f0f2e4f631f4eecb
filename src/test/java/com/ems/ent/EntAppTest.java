package com.ems.ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.altelor.GLog;
import com.obvira.plugin.umeng_push.UmengMessagingPlugin;
import com.obvira.security.SecurityPlugin;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class EntAppTest {

    @Test
    public void appBootsWithConsoleLoggingPushRegisteredAndPluginsAttached() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), EntApp.getInstance());
        assertEquals(44, PushAgent.getInstance(activity).getRegistrationId().length());
        GLog.i("EntAppTest", "console");
        assertEquals(1, ShadowLog.getLogsForTag("EntAppTest").size());
        List<Class<?>> plugins = new ArrayList<>();
        for (Object plugin : activity.getFlutterEngine().getPlugins().getAll()) {
            plugins.add(plugin.getClass());
        }
        assertTrue(plugins.contains(SecurityPlugin.class));
        assertTrue(plugins.contains(UmengMessagingPlugin.class));
    }

    @Test
    public void aPlatformPushGoesToDartWhileAnActivityIsStartedElseToANotification() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = main.get().getFlutterEngine().getDartExecutor();
        EntApp.getInstance().receiveRemoteNotification(true, Collections.singletonMap("category", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("plugin.isms.flutter/umeng_push onMessage {\"category\":2}", dart.sentToDart.get(dart.sentToDart.size() - 1));
        main.pause().stop();
        assertTrue(EntApp.getInstance().isAppRunningBackground());
        EntApp.getInstance().receiveRemoteNotification(true, Collections.singletonMap("category", 5));
        List<Notification> posted = shadowOf((NotificationManager) EntApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("预警通知", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
