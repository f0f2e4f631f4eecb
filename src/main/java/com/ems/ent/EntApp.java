/*
 * Application subclass that sets up Flutter, GLog and the push SDK in onCreate, and keeps a static
 * reference to itself for other classes. showPushNotification turns a push JSON string into a
 * high-importance notification. Tapping it opens MainActivity with the raw JSON in the
 * "notification" extra. Both the push listener here and AppDelegate call it.
 */
package com.ems.ent;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;

import com.altelor.GLog;
import com.blankj.utilcode.util.GsonUtils;
import com.obvira.plugin.umeng_push.FlutterUmengMessagingService;
import com.obvira.plugin.umeng_push.UmengMessagingPlugin;

import hik.common.hi.framework.manager.HiFrameworkApplication;

import io.flutter.view.FlutterMain;

import java.io.File;
import java.security.SecureRandom;

public class EntApp extends HiFrameworkApplication {

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static EntApp instance;

    private Activity currentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FlutterMain.startInitialization(this);
        //初始化日志
        GLog.getInstance().init(this, getExternalFilesDir(null).getPath() + File.separator + "log");
        // 0 is LEVEL_VERBOSE, so every level is emitted.
        GLog.getInstance().setLogLevel(0);
        GLog.getInstance().enableConsoleLogger(true);
        UmengMessagingPlugin.initialize(this, false, new FlutterUmengMessagingService.MessageListener() {
            @Override
            public void onCustomMessage(String jsonString) {
                EntApp.showPushNotification(EntApp.this,jsonString);
            }
        });
    }

    public static EntApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext makes secondary dex files available before onCreate
        // runs.
        MultiDex.install(this);
    }

    @Override
    public Activity getCurrentActivity(){
        return currentActivity;
    }

    public static void showPushNotification(Application application, String jsonString) {
        Context context = application.getApplicationContext();
        try {
            PushMessage pushMessage = GsonUtils.fromJson(jsonString, PushMessage.class);
            pushMessage.getExt();
            // The event name becomes the notification's body text.
            String eventName = pushMessage.getEventName();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Random values give each notification its own PendingIntent request code and
            // notification id, so new alerts are added rather than replacing older ones.
            SecureRandom random = new SecureRandom();
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("click_action", "FLUTTER_NOTIFICATION_CLICK");
            intent.putExtra("notification", jsonString);
            intent.setAction("FLUTTER_NOTIFICATION_CLICK");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The channel id is the package name, so all alerts share one channel.
            String CHANNEL_ID = context.getPackageName();// The id of the channel.
            CharSequence name = context.getString(R.string.app_name);// The user-visible name of the channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle("预警通知")
                    .setContentText(eventName)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setColor(Color.parseColor("#2080f7"))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setFullScreenIntent(pendingIntent, true)
                    .setAutoCancel(true);

            // Channels exist only from Android O onward. Creating an existing channel again does
            // not change its importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(random.nextInt(), builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
