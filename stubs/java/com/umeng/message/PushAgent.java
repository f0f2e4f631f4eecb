// Stand-in for the push service (com.umeng.message): registers this device under the configured app key (the token is
// derived from the key, the package and the device id) and starts the app's message service with each message the
// server delivers to it.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private Class<? extends UmengMessageService> serviceClass;
    private String registrationId;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public void register(IUmengRegisterCallback callback) {
        String appKey = UMConfigure.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            callback.onFailure("-1", "UMConfigure.init has not run");
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((appKey + "|" + context.getPackageName() + "|" + device).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (int i = 0; i < 22; i++) {
                token.append(String.format("%02x", digest[i]));
            }
            registrationId = token.toString();
        } catch (NoSuchAlgorithmException e) {
            callback.onFailure("-2", e.getMessage());
            return;
        }
        callback.onSuccess(registrationId);
    }

    public void onAppStart() {
        Log.i(TAG, "app start, token " + registrationId);
    }

    /** The device token, null until register succeeds. */
    public String getRegistrationId() {
        return registrationId;
    }

    /** The server delivers a message (JSON) to this device: the service set above is started with it as extra "body". */
    public void deliver(String message) {
        if (registrationId == null || serviceClass == null) {
            Log.w(TAG, "not registered: message dropped");
            return;
        }
        context.startService(new Intent(context, serviceClass).putExtra("body", message));
    }
}
