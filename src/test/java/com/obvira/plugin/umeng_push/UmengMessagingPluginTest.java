/*
 * Checks the push plugin end to end under Robolectric by building MainActivity, taking its Flutter
 * engine's DartExecutor, and talking to the plugin over CHANNEL. Calls from Dart come back as
 * reply strings such as "success …", and whatever the plugin sends to Dart is kept in sentToDart
 * as "channel method argument" strings, so assertions read the newest entry. A push is simulated
 * by handing a JSON message to PushAgent, running the service it starts, and draining the main
 * looper. The foreground, background and tap paths are then checked in that order on one activity.
 */
package com.obvira.plugin.umeng_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.ems.ent.MainActivity;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class UmengMessagingPluginTest {
    /**
     * Every expected sentToDart entry starts with this name and a space.
     */
    private static final String CHANNEL = "plugin.isms.flutter/umeng_push";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private DartExecutor dart;

    @Before
    public void startApp() {
        // setup() takes the activity through create, start and resume, so the engine and its
        // plugins exist before each test. The controller is kept so tests can later pause, stop
        // and restart the same activity.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        dart = main.get().getFlutterEngine().getDartExecutor();
    }

    /** The push server sends a message whose custom payload is given; Android runs the service it starts. */
    static void push(Application app, String custom) throws Exception {
        // The message carries the payload under body.custom, and that string reaches Dart
        // unchanged as the argument.
        PushAgent.getInstance(app).deliver(new JSONObject().put("body", new JSONObject().put("custom", custom)).toString());
        // Robolectric records the service start without running it, so the intent that deliver()
        // started is fetched and the service's create and onStartCommand are run by hand.
        Robolectric.buildService(FlutterUmengMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Runs the work the service posted to the main thread, such as sending to Dart or posting
        // a notification, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Replaces the ActivityManager process list with this process alone at the given importance.
     * The background push below depends on this.
     */
    static void setProcessImportance(Application app, int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private String lastSent() {
        // Throws IndexOutOfBoundsException if nothing has been sent yet.
        return dart.sentToDart.get(dart.sentToDart.size() - 1);
    }

    @Test
    public void pushChannelAnswersAndDeliversForegroundBackgroundAndTappedPushes() throws Exception {
        assertEquals("success null", dart.call(CHANNEL, "configure", null).get());
        // getToken answers with PushAgent's own registration id.
        assertEquals("success " + PushAgent.getInstance(app).getRegistrationId(), dart.call(CHANNEL, "getToken", null).get());

        // While the activity is resumed, a push goes straight to Dart as onMessage.
        push(app, "{\"category\":1,\"code\":3}");
        assertEquals(CHANNEL + " onMessage {\"category\":1,\"code\":3}", lastSent());

        // Stopping the activity and marking the process cached makes the next push post a
        // notification instead of calling Dart.
        main.pause().stop();
        setProcessImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        push(app, "{\"category\":3,\"code\":131588}");
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("预警通知", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("区域入侵", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the tap intent only records an activity start. The test restarts the activity
        // and hands it that intent, as Android does for a running task, and the plugin reports it
        // as onResume.
        posted.get(0).contentIntent.send();
        main.restart().resume().newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(CHANNEL + " onResume {\"category\":3,\"code\":131588}", lastSent());
    }

    @Test
    public void aLaunchByATapIsSentAsOnLaunchWhenDartConfigures() {
        Intent tap = new Intent(app, MainActivity.class).putExtra("click_action", "FLUTTER_NOTIFICATION_CLICK").putExtra("notification", "{\"code\":1}");
        DartExecutor launched = Robolectric.buildActivity(MainActivity.class, tap).setup().get().getFlutterEngine().getDartExecutor();
        // The launch payload is held until Dart calls configure, then sent exactly once as
        // onLaunch.
        assertTrue(launched.sentToDart.isEmpty());
        launched.call(CHANNEL, "configure", null);
        assertEquals(Collections.singletonList(CHANNEL + " onLaunch {\"code\":1}"), launched.sentToDart);
    }

    @Test
    public void aClickNeedsTheClickActionOrExtraAndANonEmptyPayload() {
        // Either the FLUTTER_NOTIFICATION_CLICK action or the click_action extra makes an intent a
        // click. onNewIntent returns true when a plugin handled it.
        assertTrue(newIntent(new Intent("FLUTTER_NOTIFICATION_CLICK").putExtra("notification", "a")));
        assertTrue(newIntent(new Intent().putExtra("click_action", "FLUTTER_NOTIFICATION_CLICK").putExtra("notification", "b")));
        assertEquals(CHANNEL + " onResume b", lastSent());
        // The count is recorded so the check after the rejected intents proves that an empty
        // payload, a missing payload, or neither marker sends nothing.
        int sent = dart.sentToDart.size();
        assertFalse(newIntent(new Intent("FLUTTER_NOTIFICATION_CLICK").putExtra("notification", "")));
        assertFalse(newIntent(new Intent("FLUTTER_NOTIFICATION_CLICK")));
        assertFalse(newIntent(new Intent(Intent.ACTION_VIEW).putExtra("notification", "c")));
        assertEquals(sent, dart.sentToDart.size());
    }

    private boolean newIntent(Intent intent) {
        return main.get().getFlutterEngine().getPlugins().onNewIntent(intent);
    }
}
