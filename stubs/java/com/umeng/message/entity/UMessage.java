// Stand-in for the push service (com.umeng.message.entity): one message as the server sends it; the app-defined
// payload is body.custom.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String custom;

    public UMessage(JSONObject json) throws JSONException {
        custom = json.getJSONObject("body").optString("custom");
    }
}
