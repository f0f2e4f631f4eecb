/*
 * Drives MiPushActivity with and without a click intent. A click whose body extra holds a payload
 * must forward it to MainActivity and finish, while a bare launch starts nothing and stays open.
 */
package com.ems.ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiPushActivityTest {

    @Test
    public void aVendorClickWithABodyOpensMainActivityWithItsPayloadAndFinishes() {
        // The body extra is JSON whose body.custom field is itself a JSON string. The test expects
        // that inner string, {"code":1}, unescaped, as the notification extra.
        Intent click = new Intent().putExtra("body", "{\"body\":{\"custom\":\"{\\\"code\\\":1}\"}}");
        MiPushActivity activity = Robolectric.buildActivity(MiPushActivity.class, click).setup().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("FLUTTER_NOTIFICATION_CLICK", opened.getAction());
        assertEquals("{\"code\":1}", opened.getStringExtra("notification"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutABodyItStaysOpen() {
        // Built with no intent extras, so there is no payload to forward.
        MiPushActivity activity = Robolectric.buildActivity(MiPushActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
