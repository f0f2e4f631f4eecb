/*
 * Walks a platform push from registration to delivery. Calls over the flutter_core channel set the
 * account and then register. Messages handed to HiMessagePushManager go to Dart while MainActivity
 * is in the foreground, and become a system notification once it is paused and stopped. The order
 * matters, since delivery needs a completed registration and is routed by the activity's lifecycle
 * state at delivery time.
 */
package com.ems.ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hik.common.hi.core.function.msg.business.HiMessagePushManager;
import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class PlatformPushTest {

    @Test
    public void platformPushGoesToDartInTheForegroundAndToANotificationInTheBackground() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = main.get().getFlutterEngine().getDartExecutor();
        Map<String, Object> account = new HashMap<>();
        // The core address points at a local stub file and the platform address at loopback, so
        // registration needs no outside network.
        account.put("coreAddress", "file:stubs/platform.json");
        account.put("platformAddress", "http://127.0.0.1:8080");
        dart.call("plugins.flutter.isms.hik/flutter_core", "setHiAccount", account);
        DartExecutor.Reply opened = dart.call("plugins.flutter.isms.hik/flutter_core", "registerMps", new HashMap<>());
        // The registration reply arrives asynchronously, so the main looper is idled and the
        // thread slept at most 500 times at 5 ms, about 2.5 seconds, before the assertion fails.
        for (int i = 0; i < 500 && opened.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("success true", opened.get());

        assertTrue(HiMessagePushManager.getInstance().deliver("{\"eventName\":\"door\"}"));
        // Idling runs the posted forwarding, so sentToDart holds the message on the push channel
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.sentToDart.contains("plugin.isms.flutter/umeng_push onMessage {\"eventName\":\"door\"}"));

        // Pausing and stopping puts the activity in the background, which must switch the next
        // delivery to a notification instead of Dart.
        main.pause().stop();
        assertTrue(HiMessagePushManager.getInstance().deliver("{\"category\":2,\"code\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected, so the earlier foreground message must not have
        // posted one too.
        assertEquals(1, posted.size());
        assertEquals("预警通知", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("高风险", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
