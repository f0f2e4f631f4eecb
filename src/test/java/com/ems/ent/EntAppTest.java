/*
 * Boots MainActivity under Robolectric and checks four things in one pass. The application
 * singleton must be the runtime application, and the push agent must already hold a registration
 * id. GLog output must reach the Android log, and the Flutter engine must carry the security and
 * push plugins.
 */
package com.ems.ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altelor.GLog;
import com.obvira.plugin.umeng_push.UmengMessagingPlugin;
import com.obvira.security.SecurityPlugin;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntAppTest {

    @Test
    public void appBootsWithConsoleLoggingPushRegisteredAndPluginsAttached() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), EntApp.getInstance());
        // Only the id's length is checked, so any 44-character id passes, but registration must
        // have finished by the time setup returns.
        assertEquals(44, PushAgent.getInstance(activity).getRegistrationId().length());
        GLog.i("EntAppTest", "console");
        assertEquals(1, ShadowLog.getLogsForTag("EntAppTest").size());
        // The engine hands back plugin instances, so they are reduced to classes; contains then
        // ignores order and duplicates.
        List<Class<?>> plugins = new ArrayList<>();
        for (Object plugin : activity.getFlutterEngine().getPlugins().getAll()) {
            plugins.add(plugin.getClass());
        }
        assertTrue(plugins.contains(SecurityPlugin.class));
        assertTrue(plugins.contains(UmengMessagingPlugin.class));
    }
}
