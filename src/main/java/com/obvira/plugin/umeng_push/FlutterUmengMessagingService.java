/*
 * Receives messages from the Umeng push SDK as a service callback, parses the JSON body and takes
 * its custom field. While the app is in the foreground, that string goes out as a local broadcast,
 * which UmengMessagingPlugin.onReceive relays to Dart. Otherwise it goes to the static listener
 * installed by UmengMessagingPlugin.initialize.
 */
package com.obvira.plugin.umeng_push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件服务
 * 接收友盟消息，筛选并转发Flutter感兴趣的数据
 **/
public class FlutterUmengMessagingService extends UmengMessageService {

    public interface MessageListener {
        void onCustomMessage(String message);
    }
    /**
     * Shared across the process and replaced by each setListener call; while it is null, messages
     * arriving in the background are dropped.
     */
    private static MessageListener listener;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("body");
        // A missing or empty body is ignored; malformed JSON is logged in the catch below and the
        // message is dropped.
        if(message == null || message.isEmpty()){
            return ;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            UMessage msg = new UMessage(jsonObject);
            String custom = msg.custom;
            // 前台时通过本地广播交给插件，否则交给监听器
            if(PushUtils.isAppInForeground(this)){
                Intent notification = new Intent();
                // The action and the extra key must match the filter and the extra read in
                // UmengMessagingPlugin.onReceive, or the broadcast is never delivered.
                notification.setAction("io.flutter.plugins.NOTIFICATION");
                notification.putExtra("notification",custom);
                LocalBroadcastManager.getInstance(FlutterUmengMessagingService.this).sendBroadcast(notification);
            }else{
                if(listener != null){
                    listener.onCustomMessage(custom);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setListener(MessageListener l){
        listener = l;
    }
}
