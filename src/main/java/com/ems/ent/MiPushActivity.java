/*
 * Activity that receives a notification tap through the push SDK's onMessage. It parses the "body"
 * JSON into a UMessage and forwards its custom field to MainActivity. It uses the same action and
 * "notification" extra as EntApp's notifications, so Flutter sees both paths the same way.
 */
package com.ems.ent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushActivity extends UmengNotifyClickActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("MipushActivity", "onCreate: ");
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Log.e("MipushActivity", "onMessage: " + body);
        // An empty body leaves this activity open without navigating anywhere.
        if (TextUtils.isEmpty(body)) {
            return;
        }

        try {
            UMessage message = new UMessage(new JSONObject(body));


            String custom = message.custom;
            Intent launchIntent = new Intent(this, MainActivity.class);
            launchIntent.setAction("FLUTTER_NOTIFICATION_CLICK");
            launchIntent.putExtra("notification", custom);
            launchIntent.putExtra("click_action", "FLUTTER_NOTIFICATION_CLICK");

            startActivity(launchIntent);

            // Finishing after the launch keeps this pass-through activity out of the back stack.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
