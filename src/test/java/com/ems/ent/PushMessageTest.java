/*
 * Checks how PushMessage, parsed from JSON by GsonUtils, gets its event name. Categories 1 to 3
 * look the code up, and the same code 3 that names an event under category 1 gives the fallback
 * name under category 3. Category 4 takes the payload's own eventName field.
 */
package com.ems.ent;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static String eventName(String json) {
        return GsonUtils.fromJson(json, PushMessage.class).getEventName();
    }

    @Test
    public void theCategoryChoosesTheLookupOfTheCodeElseThePayloadNamesTheEvent() {
        assertEquals("压力超上限", eventName("{\"category\":1,\"code\":3}"));
        assertEquals("较高风险", eventName("{\"category\":2,\"code\":2}"));
        assertEquals("区域入侵", eventName("{\"category\":3,\"code\":131588,\"ext\":{\"id\":\"a1\"}}"));
        assertEquals("未知", eventName("{\"category\":3,\"code\":3}"));
        assertEquals("烟感", eventName("{\"category\":4,\"code\":3,\"eventName\":\"烟感\"}"));
    }
}
