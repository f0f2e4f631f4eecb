// Stand-in for the platform push client (MPS, hik.common.hi.core.function.msg): open() accepts a valid push attribute;
// a message a server delivers while open goes through HiFrameworkApplication to the module delegates.
package hik.common.hi.core.function.msg.business;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import hik.common.hi.core.function.msg.callback.OnHiMessagePushManagerCallback;
import hik.common.hi.core.function.msg.entity.HiPushAttribute;
import hik.common.hi.core.function.msg.entity.HiPushType;
import hik.common.hi.framework.manager.HiErrorManager;
import hik.common.hi.framework.manager.HiFrameworkApplication;

public class HiMessagePushManager {
    public static final int ERROR_INVALID_ATTRIBUTE = 0x10010001;

    private static final HiMessagePushManager INSTANCE = new HiMessagePushManager();
    private HiPushAttribute attribute;
    private OnHiMessagePushManagerCallback callback;
    private boolean allowAlternateConnect;
    private volatile boolean opened;

    public static HiMessagePushManager getInstance() {
        return INSTANCE;
    }

    public void setAllowAlternateConnect(boolean allowAlternateConnect) {
        this.allowAlternateConnect = allowAlternateConnect;
    }

    public void setPushAttribute(HiPushAttribute attribute) {
        this.attribute = attribute;
    }

    public void setHiMessagePushManagerCallback(OnHiMessagePushManagerCallback callback) {
        this.callback = callback;
    }

    /** Opens the push link when the attribute names a push address, an app and a type (a vendor type also needs a device token). */
    public synchronized boolean open() {
        String problem = checkAttribute();
        if (problem != null) {
            HiErrorManager.setLastError(ERROR_INVALID_ATTRIBUTE, problem);
            return false;
        }
        opened = true;
        if (callback != null) {
            callback.messagePushOpen(attribute.getPushType());
        }
        return true;
    }

    public synchronized void close() {
        boolean wasOpened = opened;
        opened = false;
        if (wasOpened && callback != null) {
            callback.messagePushClose();
        }
    }

    /** A server delivers a push (a JSON object): while open it goes to the app's framework as a notification map. */
    public boolean deliver(String json) throws Exception {
        if (!opened) {
            return false;
        }
        JSONObject message = new JSONObject(json);
        Map<String, Object> notificationData = new HashMap<>();
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            notificationData.put(key, message.get(key));
        }
        ((HiFrameworkApplication) Utils.getApp()).receiveRemoteNotification(true, notificationData);
        return true;
    }

    private String checkAttribute() {
        if (attribute == null) {
            return "no push attribute";
        }
        try {
            URI uri = new URI(attribute.getPushUrl());
            if (uri.getScheme() == null || uri.getHost() == null) {
                return "bad push url " + attribute.getPushUrl();
            }
        } catch (Exception e) {
            return "bad push url " + attribute.getPushUrl();
        }
        if (TextUtils.isEmpty(attribute.getAppId()) || attribute.getPushType() == null) {
            return "no app id or push type";
        }
        if (attribute.getPushType() == HiPushType.UMENG && TextUtils.isEmpty(attribute.getDeviceToken())) {
            return "vendor push needs a device token";
        }
        return null;
    }
}
