/*
 * Keeps one process-wide business-log handle, points it at the log service found by
 * LogServiceLocator, and writes audit entries through it. configureTransport resolves the service
 * URL, swaps in a fresh handle, and sets the server and local-buffer settings on it. writeLog
 * builds an entry from its arguments, the stored user fields and the device addresses, then hands
 * it to the handle on an io thread. Both paths share the handle field, which is guarded by the
 * instance lock, so an entry written while no handle exists is dropped.
 */
package com.mellera.flutter_blog;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.altelor.GLog;
import com.hik.businesslog.BusinessLog;
import com.hik.businesslog.BusinessLogInfo;
import com.hik.businesslog.BusinessLogInterface;
import com.hik.businesslog.TransModeInfo;
import com.hik.businesslog.TransServerInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BusinessLogReporter {
    /**
     * The holder class delays building the singleton until getInstance first runs, and JVM class
     * initialisation makes that build happen once.
     */
    private static class InstanceHolder {
        private final static BusinessLogReporter instance = new BusinessLogReporter();
    }

    public static BusinessLogReporter getInstance() {
        return InstanceHolder.instance;
    }

    private BusinessLogReporter() {
    }

    /**
     * The method lock only covers subscribing. The URL query and the map step run later on an io
     * thread, so their handle swap relies on the locks inside releaseBusinessLog and
     * createBusinessLog; between those two calls writeLog sees no handle and drops its entry.
     * Failures, including a malformed URL, reach the error consumer and are only logged.
     */
    @SuppressLint("CheckResult")
    public synchronized void configureTransport() {
        final LogServiceLocator locator = new LogServiceLocator();
        locator.queryLogServiceUrl()
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String logServiceUrl) throws Exception {
                        // The old handle is released and a new one created before the URL is
                        // checked, so an empty URL still leaves a fresh but unconfigured handle.
                        BusinessLogReporter.getInstance().releaseBusinessLog();
                        BusinessLogInterface businessLog = BusinessLogReporter.getInstance().createBusinessLog();
                        GLog.i(TAG,"get log service Url is :"+logServiceUrl);
                        if (TextUtils.isEmpty(logServiceUrl)) {
                            return false;
                        }

                        TransServerInfo transServerInfo = new TransServerInfo();
                        // Only a lowercase "https" prefix selects protocol type 1; anything else,
                        // including "http", gives 0.
                        if (logServiceUrl.startsWith("https")) {
                            transServerInfo.setProtoType(1);
                        } else {
                            transServerInfo.setProtoType(0);
                        }

                        URL url = new URL(logServiceUrl);
                        transServerInfo.setIP(url.getHost());
                        transServerInfo.setPort(url.getPort() + "");
                        transServerInfo.setUploadIdentifer(url.getAuthority());
                        transServerInfo.setToken(LogServiceLocator.requestClientToken());
                        // Every slash in the path is removed, so "/logservice/" becomes
                        // "logservice" and a nested "/a/b/" becomes "ab".
                        transServerInfo.setURLContent(url.getPath().replace("/", ""));

                        // The local database sits in an ismslog folder under the app's external
                        // files directory; a failed mkdirs ends configuration with false.
                        String logFolderPath = Utils.getApp().getExternalFilesDir(null) + File.separator + "ismslog";
                        File logFolder = new File(logFolderPath);
                        if (!logFolder.exists()) {
                            boolean result = logFolder.mkdirs();
                            if (!result) {
                                return false;
                            }
                        }

                        String dataBasePath = logFolderPath + File.separator + "dataBase.db";
                        String utf8DatabasePath = toUtf8(dataBasePath);
                        if (utf8DatabasePath == null) {
                            return false;
                        }
                        TransModeInfo transModeInfo = new TransModeInfo();
                        transModeInfo.setFilePath(utf8DatabasePath);
                        transModeInfo.setLogSize(MAX_DATABASE_SIZE);
                        transModeInfo.setTimeInteval(1 * 60);
                        transModeInfo.setTransMode(1);

                        // The library's return code 0 is treated as success; any other value
                        // yields false.
                        return businessLog.BLSetTransInfo(transServerInfo, transModeInfo) == 0;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            GLog.e(TAG,"set businesslog transServerInfo true");
                        } else {
                            GLog.e(TAG,"set businesslog transServerInfo failed");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        GLog.e(TAG,"set businesslog transServerInfo failed");
                    }
                });
    }

    /**
     * Round-trips the string through UTF-8 bytes. It returns null only if the charset is reported
     * unsupported, which configureTransport treats as failure.
     */
    private String toUtf8(String from) {
        try {
            return new String(from.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private final static int MAX_DATABASE_SIZE = 20;
    private final static String TAG = "ContentValues";
    private BusinessLogInterface businessLog;

    /**
     * Overwrites the field without deleting any earlier handle, so callers release first, as
     * configureTransport does.
     */
    public synchronized BusinessLogInterface createBusinessLog() {
        businessLog = BusinessLog.BLCreate();
        return businessLog;
    }

    /**
     * Does nothing when no handle exists; afterwards the field is null, which writeLog reads as no
     * handle.
     */
    public synchronized void releaseBusinessLog() {
        if (businessLog != null) {
            businessLog.BLDelete();
            businessLog = null;
        }
    }

    /**
     * The user fields are read when the queued write runs, not when writeLog is called, so a
     * setter called in between changes an entry already requested.
     */
    private String userName = "";

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private String userId = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String personId = "";

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    /**
     * Returns at once: the entry is built and written on an io thread, and the emitted result has
     * no consumer, so callers cannot learn whether the write succeeded. Success maps to result "1"
     * and failure to "0".
     */
    @SuppressLint("CheckResult")
    public synchronized void writeLog(final String componentId, final String moduleId,
                                      final String serviceId, final String objectType,
                                      final String objectName, final String actionMultiLang,
                                      final String objectId, final String action,
                                      final String actionDetail, final String actionMessageId,
                                      final boolean isSuccess, final String traceId) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Colons in the MAC address become dashes, e.g. "aa:bb" becomes "aa-bb".
                String mac = com.blankj.utilcode.util.DeviceUtils.getMacAddress().replace(":", "-");
                BusinessLogInfo businessLogInfo = new BusinessLogInfo();
                businessLogInfo.setUserID(userId);
                businessLogInfo.setUserName(userName);
                businessLogInfo.setComponetID(componentId);
                String ip = com.blankj.utilcode.util.NetworkUtils.getIPAddress(true);
                // Falls back to the IPv6 address when there is no IPv4 one.
                if (TextUtils.isEmpty(ip)) {
                    ip = com.blankj.utilcode.util.NetworkUtils.getIPAddress(false);
                }
                businessLogInfo.setIp(ip);
                businessLogInfo.setMac(mac);
                businessLogInfo.setServiceId(serviceId);
                businessLogInfo.setAction(action);
                businessLogInfo.setActionDetail(actionDetail);
                businessLogInfo.setActionMultiLang(actionMultiLang);
                businessLogInfo.setActionMessageID(actionMessageId);
                businessLogInfo.setObjectType(objectType);
                businessLogInfo.setObjectName(objectName);
                businessLogInfo.setObjectID(objectId);
                businessLogInfo.setModuleID(moduleId);
                businessLogInfo.setPersonId(personId);
                businessLogInfo.setResult(isSuccess ? "1" : "0");
                businessLogInfo.setTerminalType("2");
                businessLogInfo.setOperationTime(getOperationTime());
                businessLogInfo.setTraceId(traceId);
                // The handle is read at write time, under the lock that release and create take.
                // With no handle the entry is dropped and false is emitted.
                synchronized (BusinessLogReporter.this) {
                    if (businessLog == null) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }

                    boolean writeResult = businessLog.BLWriteLog(businessLogInfo) == 0;
                    emitter.onNext(writeResult);
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Formats local time with a numeric zone offset and inserts a colon two characters from the
     * end, so "...:05.123+0800" becomes "...:05.123+08:00". A new formatter per call avoids
     * sharing SimpleDateFormat, which is not thread-safe.
     */
    public synchronized String getOperationTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        String string = sdf.format(Calendar.getInstance().getTime());
        if (string.length() - 2 > 0) {
            StringBuilder stringBuilder = new StringBuilder(string);
            stringBuilder.insert(string.length() - 2, ":");
            string = stringBuilder.toString();
        }
        return string;
    }
}
