/*
 * With the process importance set to cached, the service passes the listener only the string
 * nested at body.body.custom. Intents with no body, an empty or non-JSON body, or JSON without
 * that field deliver nothing.
 */
package com.obvira.plugin.umeng_push;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlutterUmengMessagingServiceTest {

    @Test
    public void inTheBackgroundOnlyAMessageWithACustomPayloadReachesTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        UmengMessagingPluginTest.setProcessImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        List<String> received = new ArrayList<>();
        // The listener is set statically before the service exists, so the service created below
        // reports to this list.
        FlutterUmengMessagingService.setListener(received::add);
        FlutterUmengMessagingService service = Robolectric.setupService(FlutterUmengMessagingService.class);
        service.onMessage(app, new Intent());
        service.onMessage(app, new Intent().putExtra("body", ""));
        service.onMessage(app, new Intent().putExtra("body", "not json"));
        service.onMessage(app, new Intent().putExtra("body", "{\"msg_id\":\"m1\"}"));
        service.onMessage(app, new Intent().putExtra("body", "{\"body\":{\"custom\":\"{\\\"code\\\":1}\"}}"));
        // The listener gets the inner string unescaped, {"code":1}, once.
        assertEquals(Collections.singletonList("{\"code\":1}"), received);
    }
}
