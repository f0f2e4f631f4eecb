/*
 * Connects the push SDK to Flutter. The static initialize, called with an Application, reads the
 * app key and secret from manifest meta-data, starts the SDK, registers the vendor channels and
 * installs the service listener. It also registers the PushAgent, kept statically for the
 * lifecycle callbacks and getToken. Each plugin instance attached to an engine answers calls on
 * two method channels. It forwards the foreground-message broadcast to Dart as onMessage.
 * Notification taps reach Dart as onLaunch when configure is called, or as onResume when the
 * activity gets a new intent.
 */
package com.obvira.plugin.umeng_push;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * UmengMessagingPlugin
 * 处理消息回调和点击回调
 */
public class UmengMessagingPlugin extends BroadcastReceiver  implements FlutterPlugin, ActivityAware,
        MethodChannel.MethodCallHandler, PluginRegistry.NewIntentListener {

    /**
     * 初始化友盟
     * AndroidManifest.xml 里获取 UMENG_APPKEY等信息时，需要传入应用的Context
     * @param application application
     */
    public static void initialize(Application application, boolean log, FlutterUmengMessagingService.MessageListener listener) {

        // Registered before pushAgent is assigned below, and the callback dereferences pushAgent,
        // so initialize has to finish before the first activity is created.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        Context context = application.getApplicationContext();

        String appkey = PushUtils.getMetaDataValue(context, "UMENG_APPKEY");
        String secret = PushUtils.getMetaDataValue(context, "UMENG_MESSAGE_SECRET");
        // getMetaDataValue returns an empty string for absent entries, so a manifest lacking
        // either key fails here, before the SDK is started.
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(secret)) {
            throw new IllegalStateException("AndroidManifest.xml 的 <application></application> not found umeng.");
        }
        // The third argument is a fixed channel name; the secret is passed as the push secret.
        UMConfigure.init(context,appkey,"Umeng", UMConfigure.DEVICE_TYPE_PHONE,secret);
        UMConfigure.setLogEnabled(log);
        registerVendorPush(application);
        // Background messages reach the app only through this listener; passing null makes the
        // service drop them.
        FlutterUmengMessagingService.setListener(listener);

        pushAgent = PushAgent.getInstance(context);
        pushAgent.setPushIntentServiceClass(FlutterUmengMessagingService.class);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("UmengMessagingPlugin","注册成功：deviceToken：-------->" +
                        "  "+deviceToken);
                // The token is only logged, never stored; getToken asks
                // pushAgent.getRegistrationId instead.
                if(TextUtils.isEmpty(deviceToken)){
                    Log.w("UmengMessagingPlugin", "error fetching deviceToken");
                    return;
                }
            }
            @Override
            public void onFailure(String s, String s1) {
                Log.e("UmengMessagingPlugin","注册失败：-------->" +
                        "  s:"+s+",s1:"+s1);
            }
        });

    }

    /**
     * Shared by the lifecycle callbacks and getToken, and null until initialize assigns it.
     */
    private static PushAgent pushAgent;

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs for every activity the application creates, not just Flutter ones.
            pushAgent.onAppStart();
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Each registrar gets its keys from manifest meta-data; the MIPUSH values arrive with their
     * last character already removed by getMetaDataValue.
     */
    private static void registerVendorPush(Application application){
        Context context = application.getApplicationContext();
        VivoRegister.register(context);
        HuaWeiRegister.register(application);
        MiPushRegistar.register(context,PushUtils.getMetaDataValue(context, "MIPUSH_APPID"),
                PushUtils.getMetaDataValue(context, "MIPUSH_APPKEY"));
        OppoRegister.register(context,PushUtils.getMetaDataValue(context, "OPPO_APPKEY"),
                PushUtils.getMetaDataValue(context, "OPPO_APPSECRET"));
    }

    private MethodChannel channel;
    private MethodChannel backgroundChannel;
    private Context context;
    /**
     * Set only while bound to an activity; while it is null, configure skips the launch intent and
     * onNewIntent cannot store the intent.
     */
    private Activity activity;

    private void setupChannels(Context context, BinaryMessenger messenger) {
        this.context = context;
        channel = new MethodChannel(messenger, "plugin.isms.flutter/umeng_push");
        backgroundChannel =  new MethodChannel(messenger, "plugin.isms.flutter/umeng_push_background");
        // Both channels use this instance as handler, so configure and getToken are answered on
        // either one.
        channel.setMethodCallHandler(this);
        backgroundChannel.setMethodCallHandler(this);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("io.flutter.plugins.NOTIFICATION");
        // Receives the broadcast FlutterUmengMessagingService sends while the app is in the
        // foreground; onDetachedFromEngine unregisters it.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, iFilter);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        setupChannels(binding.getApplicationContext(), binding.getFlutterEngine().getDartExecutor());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // The receiver is removed and both channels drop this handler.
        LocalBroadcastManager.getInstance(binding.getApplicationContext()).unregisterReceiver(this);
        channel.setMethodCallHandler(null);
        backgroundChannel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        binding.addOnNewIntentListener(this);
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        binding.addOnNewIntentListener(this);
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    // BroadcastReceiver implementation
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        // A broadcast with an empty notification extra is dropped; otherwise the custom string
        // goes to Dart unchanged on the main channel.
        if (action.equals("io.flutter.plugins.NOTIFICATION")) {
            String notificationContent = intent.getStringExtra("notification");
            if(TextUtils.isEmpty(notificationContent)){
                return;
            }
            channel.invokeMethod("onMessage", notificationContent);
        }
    }

    // MethodCallHandler implementation
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("configure".equals(call.method)) {
            if (activity != null) {
                // The launching intent is inspected only when configure arrives, so a tap that
                // started the activity reaches Dart as onLaunch at that point; the call succeeds
                // with null either way.
                dispatchNotificationClick("onLaunch", activity.getIntent());
            }
            result.success(null);
        } else if ("getToken".equals(call.method)) {
            // Depends on initialize having set pushAgent.
            result.success(pushAgent.getRegistrationId());
        } else {
            result.notImplemented();
        }
    }

    // NewIntentListener implementation
    @Override
    public boolean onNewIntent(Intent intent) {
        boolean handled = dispatchNotificationClick("onResume", intent);
        if (handled && activity != null) {
            // Storing the handled intent makes activity.getIntent return it, so a later configure
            // sees this tap instead of the original launch intent.
            activity.setIntent(intent);
        }
        return handled;
    }

    private boolean dispatchNotificationClick(String type,Intent intent) {

        // Either the intent action or a click_action extra may mark a tap. For example, a new
        // intent with click_action FLUTTER_NOTIFICATION_CLICK and notification "{...}" sends
        // onResume with that string and returns true. A matching intent with no extras or an empty
        // notification returns false without calling Dart.
        if ("FLUTTER_NOTIFICATION_CLICK".equals(intent.getAction()) ||
                "FLUTTER_NOTIFICATION_CLICK".equals(intent.getStringExtra("click_action"))) {
            final Bundle extras = intent.getExtras();
            if(extras == null){
                return false;
            }

            String notificationContent = extras.getString("notification");
            if(TextUtils.isEmpty(notificationContent)){
                return false;
            }
            channel.invokeMethod(type, notificationContent);
            return true;
        }
        return false;
    }



}
