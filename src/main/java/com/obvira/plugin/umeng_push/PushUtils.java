/*
 * Reads values from the app's manifest meta-data and decides whether the app's own process is in
 * the foreground. The push plugin uses the first to fetch SDK keys and the second to choose how an
 * incoming message is routed.
 */
package com.obvira.plugin.umeng_push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

public final class PushUtils {

    /**
     * Returns an empty string when the package lookup fails, when there is no meta-data or when
     * the key is absent; non-string values are turned into text with String.valueOf.
     */
    public static String getMetaDataValue(@NonNull Context context, @NonNull String name) {
        PackageManager packageManager = context.getPackageManager();
        String value = "";
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object res = appInfo.metaData == null ? null : appInfo.metaData.get(name);
            value = res == null ? "" : String.valueOf(res);
            // 小米推送的值去掉最后一个字符
            if(("MIPUSH_APPID".equals(name) || "MIPUSH_APPKEY".equals(name)) && !TextUtils.isEmpty(value)){
                value = value.substring(0,value.length() - 1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 判断程序是在前台还是后台运行
     * @param context Context
     * @return true=前台，false=后台
     */
    public static boolean isAppInForeground(Context context) {

        KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A locked keyguard counts as background, whatever the process importance.
        if(kgm.isKeyguardLocked()) {
            //锁定状态为后台
            return false;
        }else{
            int currentPid = Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.pid == currentPid) {
                        // Only IMPORTANCE_FOREGROUND counts. Any other importance, a null process
                        // list or no entry for this pid gives false.
                        return appProcess.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        }

        return false;
    }
}
