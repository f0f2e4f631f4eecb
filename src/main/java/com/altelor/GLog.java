/*
 * Singleton front end over a native logging library, whose libraries load once when the class is
 * first used. init checks the context, external storage, base path and optional lifetime, then
 * builds the upload helper. initWriteLogger opens the file appender under <path>/<package>/logs,
 * and startCrashMonitoring starts Java and native crash capture into <path>/<package>/crashs. Both
 * read mContext and logFilePath, so init must come first. Methods return 400 on success or when
 * already done, 401 for a missing context, 402 for an empty path, 403 when storage is not mounted
 * and 404 for a bad lifetime. terminate undoes the writer and crash setup but leaves isInit set.
 */
package com.altelor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.altelor.crash.CrashHandler;
import com.altelor.send.FileUtils;
import com.altelor.send.SendLogCallback;
import com.altelor.send.UploadServer;
import com.altelor.util.ToolUtils;
import com.altelor.xlog.Log;
import com.altelor.xlog.Xlog;

import java.io.File;

public final class GLog {

    static {
        // Runs once, on first use of the class, so the native libraries are loaded before any Xlog
        // or Log call below.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("altelor");
        System.loadLibrary("marsxlogC");
    }

    //日志输出级别，默认为Verbose（0）
    private int mLogLevel = Log.LEVEL_VERBOSE;
    private static final String TAG = "GLogConfig";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; used as the upper bound and as the fallback in
     * setMaxFileSize.
     */
    private final static long MAX_FILE_SIZE = 10 * 1024 * 1024;//单个日志文件设置10M

    //初始化
    private boolean isInit;
    //初始化写文件
    private boolean isInitWrite;
    //初始化崩溃
    private boolean isInitCrash;

    //上下文
    private Context mContext;
    // 日志src路径
    private String cachePath = null;
    //日志存放路径
    private String logFilePath;

    /**
     * True selects synchronous appender mode in initWriteLogger, and the same value is passed to
     * every appenderFlush call.
     */
    private boolean appenderModeBoolean = false;
    //实例化内部类
    private InnerGLog mInnerGLog;

    /**
     * Remembered so that initWriteLogger can apply the latest console choice after it installs a
     * new Xlog implementation.
     */
    private boolean enableLogcat;

    private CrashHandler mCrashHandler = null;

    private GLog() {
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class singletonHolder {
        public static GLog mInstance = new GLog();
    }

    public static GLog getInstance() {
        return singletonHolder.mInstance;
    }

    /**
     * 终止
     */
    public void terminate() {
        // Flush and close only if the writer was opened; clearing the flag lets initWriteLogger
        // open it again later.
        if (isInitWrite) {
            Log.appenderFlush(appenderModeBoolean); //保证日志输出

            //将缓存区中的日志写入到文件中，并关闭引用的文件句柄
            Log.appenderClose();
            isInitWrite = false;
        }
        if (isInitCrash) {
            if (mCrashHandler != null) {
                mCrashHandler.unInit();
            }
            if (mContext != null) {
                // Passing false turns native crash capture off.
                Xlog.openCppCrush(false, logFilePath, mContext.getPackageName());
            }
            isInitCrash = false;
        }
        // Also installs a fresh Xlog and records console output as off, so a later initWriteLogger
        // keeps logcat silent.
        enableConsoleLogger(false);
    }

    /**
     * 设置单个日志文件最大size
     *
     * @param maxFileSize maxFileSize 限制10M以下
     */
    public void setMaxFileSize(long maxFileSize) {
        // Clamps out-of-range sizes: 0, -1 or 20 MB all become 10,485,760, while 5 MB is passed
        // through unchanged.
        if (maxFileSize <= 0 || maxFileSize > MAX_FILE_SIZE) {
            maxFileSize = MAX_FILE_SIZE;
        }
        Xlog.setMaxFileSize(maxFileSize);
    }

    /**
     * 设置日志过期时间
     *
     * @param time 单位小时 1 - 240
     */
    private int setKMaxLogLiveTime(long time) {
        // Hours are converted to seconds before the native call, e.g. 24 → 86,400 and 240 →
        // 864,000. A value of 0 or 241 returns 404 without touching the native setting.
        int result = 400;
        if (time <= 0 || time > 240) {//小于1小时 或 大于10天
            result = 404;
        } else {
            time = time * 60 * 60;//换算秒
            Xlog.setKMaxLogLiveTime(time);
            result = 400;
        }
        return result;
    }

    /**
     * 实例初始化
     */
    public int init(Context context, String relativeLogPath, long maxLiveHours) {
        // A repeat call returns 400 before any other check, so its arguments are ignored.
        if (isInit) {
            return 400;
        }
        if (context == null) {// 上下文异常
            return 401;
        }
        if (!ExistSDCard()) { // 外部存储不可用
            return 403;
        }
        if (TextUtils.isEmpty(relativeLogPath)) { // 日志文件路径异常
            return 402;
        }
        // The lifetime is applied to the native side during this check, before any field is
        // assigned; a 404 leaves the instance uninitialized.
        if (setKMaxLogLiveTime(maxLiveHours) == 404) { // 日志过期时间设置异常
            return 404;
        }

        mContext = context;
        this.logFilePath = relativeLogPath;
        mInnerGLog = new InnerGLog();
        mInnerGLog.init(mContext);
        // Always resets the per-file limit to 10 MB, overriding any earlier setMaxFileSize call.
        setMaxFileSize(MAX_FILE_SIZE);
        isInit = true;
        return 400;
    }

    /**
     * Same steps as the overload above, except that no lifetime is set.
     */
    public int init(Context context, String relativeLogPath) {
        if (isInit) {
            return 400;
        }
        if (context == null) {// 上下文异常
            return 401;
        }
        if (!ExistSDCard()) { // 外部存储不可用
            return 403;
        }
        if (TextUtils.isEmpty(relativeLogPath)) { // 日志文件路径异常
            return 402;
        }
        mContext = context;
        this.logFilePath = relativeLogPath;
        mInnerGLog = new InnerGLog();
        mInnerGLog.init(mContext);
        setMaxFileSize(MAX_FILE_SIZE);
        isInit = true;
        return 400;
    }

    /**
     * 外部存储是否已挂载
     */
    private boolean ExistSDCard() {
        // A read-only or missing volume gives a state other than MEDIA_MOUNTED, so it returns
        // false.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 写日志 开启
     *
     * @param logName 日志文件名称
     */
    public int initWriteLogger(String logName, boolean appenderModeBoolean) {
        // This checks the fields that init fills in, not isInit itself.
        if (isInitWrite) {
            return 400;
        }
        if (mContext == null) {// 上下文异常
            return 401;
        }
        if (TextUtils.isEmpty(logFilePath)) { // 日志文件路径异常
            return 402;
        }
        if (TextUtils.isEmpty(logName)) {
            logName = "log";
        }
        //日志缓存区域位置
        cachePath = mContext.getFilesDir() + "/Glog";
        this.appenderModeBoolean = appenderModeBoolean;
        // The two branches differ only in sync versus async mode. Both write to
        // <logFilePath>/<package>/logs with the same name and the same fixed last argument.
        if (appenderModeBoolean) {
            Xlog.appenderOpen(Log.LEVEL_VERBOSE,
                    Xlog.APPENDER_MODE_SYNC,
                    cachePath,
                    logFilePath + File.separator + mContext.getPackageName() + File.separator + "logs",
                    logName,
                    "60976bffe2f0115965fe018cd8af8aa6a9e791d40e422c17ce4c920b811e645c9bd91626e5a89cbdf8ab524367f67ec429599adc3fa842311ff10b23b835916f");
        } else {
            Xlog.appenderOpen(Log.LEVEL_VERBOSE,
                    Xlog.APPENDER_MODE_ASYNC,
                    cachePath,
                    logFilePath + File.separator + mContext.getPackageName() + File.separator + "logs",
                    logName,
                    "60976bffe2f0115965fe018cd8af8aa6a9e791d40e422c17ce4c920b811e645c9bd91626e5a89cbdf8ab524367f67ec429599adc3fa842311ff10b23b835916f");
        }
        //全局日志拦截器 init
        Log.setLogImp(new Xlog());
        //logcat print
        Xlog.setConsoleLogOpen(enableLogcat);
        isInitWrite = true;
        return 400;
    }


    /**
     * 输出log方法
     */
    public static void v(String tag, String log) {
        // These level methods forward unchanged to Log. setLogLevel decides which levels are
        // emitted.
        Log.v(tag, log);
    }

    public static void d(String tag, String log) {
        Log.d(tag, log);
    }

    public static void i(String tag, String log) {
        Log.i(tag, log);
    }

    public static void w(String tag, String log) {
        Log.w(tag, log);
    }

    public static void e(String tag, String log) {
        Log.e(tag, log);
    }

    public static void f(String tag, String log) {
        Log.f(tag, log);
    }

    /**
     * 设置是否开启Logcat
     */
    public void enableConsoleLogger(boolean enableLogcat) {
        //全局日志拦截器 init
        Log.setLogImp(new Xlog());
        //logcat print
        Xlog.setConsoleLogOpen(enableLogcat);
        this.enableLogcat = enableLogcat;
    }

    /**
     * 设置日志输出级别
     */
    public void setLogLevel(int logLevel) {
        // Any value outside VERBOSE..FATAL turns output off through LEVEL_NONE. For example, 0
        // keeps VERBOSE.
        if (logLevel >= Log.LEVEL_VERBOSE && logLevel <= Log.LEVEL_FATAL) {
            this.mLogLevel = logLevel;
        } else {
            this.mLogLevel = Log.LEVEL_NONE;
        }
        Log.setLevel(this.mLogLevel, true);
    }


    //=============================上传日志功能=========================================================

    /**
     * 是否存在新crash日志
     */
    public boolean isAppExistNewCrash() {
        // Returns false before init, because mInnerGLog is created there.
        if (mInnerGLog == null) {
            return false;
        }
        if (mContext == null) {// 上下文异常
            return false;
        }
        if (TextUtils.isEmpty(logFilePath)) { // 日志文件路径异常
            return false;
        }
        String combinePath = "";
        // Adds a slash only when it is missing, so "x/log" and "x/log/" both give
        // "x/log/<package>/crashs/".
        if (!logFilePath.endsWith("/")) {//判断是否有/
            combinePath = logFilePath + "/";
        } else {
            combinePath = logFilePath;
        }
        combinePath = combinePath + mContext.getPackageName();
        String path = combinePath + "/crashs/";
        File fileNew = new File(path);
        if (!fileNew.exists() || fileNew.length() == 0) {
            return false;
        }
        File[] files = fileNew.listFiles();

        // Any entry counts; listFiles returns null on an I/O error, which gives false.
        return files != null && files.length > 0 ;
    }

    /**
     * 上报crash
     *
     * @param sendLogCallback 上传回调状态
     */
    public void upLoadCrashReport(String url, SendLogCallback sendLogCallback) {
        // Before init this does nothing, and the callback is never called.
        if (mInnerGLog != null) {
            mInnerGLog.uploadAppCrash(url, sendLogCallback);
        }
    }

    /**
     * 上传日志文件
     *
     * @param sendLogCallback 上传回调状态
     */
    public void uploadLogFiles(String url, SendLogCallback sendLogCallback) {
        // Flushes first so that buffered lines reach the files before they are uploaded.
        Log.appenderFlush(appenderModeBoolean);
        if (mInnerGLog != null) {
            mInnerGLog.uploadAppLog(url, sendLogCallback);
        }
    }

    /**
     * 开启crash监控
     */
    public int startCrashMonitoring() {
        if (isInitCrash) {
            return 400;
        }
        if (mContext == null) {// 上下文异常
            return 401;
        }
        if (TextUtils.isEmpty(logFilePath)) { // 日志文件路径异常
            return 402;
        }
        // The Java handler is given the base path, while the native capture below is given the
        // crashs subfolder.
        mCrashHandler = new CrashHandler(mContext);
        mCrashHandler.init(logFilePath);

        String combinePath = logFilePath + File.separator + mContext.getPackageName() + File.separator + "crashs";
        File fileNew = new File(combinePath);
        if (!fileNew.exists()) {
            // A mkdirs failure is only logged; native capture is still opened with that path.
            if (!fileNew.mkdirs()) {
                com.altelor.xlog.Log.d(TAG, "startCrashMonitoring file.mkdirs() is false");
            }
        }
        Xlog.openCppCrush(true, combinePath, mContext.getPackageName());

        isInitCrash = true;
        return 400;
    }

    /**
     * 设置上传密钥
     */
    public void setSecretKey(String aesKey) {
        // Calls made before init are dropped, and init runs only once, so the key must be set
        // after init.
        if (mInnerGLog != null) {
            mInnerGLog.setSecretKey(aesKey);
        }
    }

    /**
     * 刷新当前日志文件
     */
    public void flushCurrentLogFile() {
        Log.appenderFlush(appenderModeBoolean);
    }


    /**
     * 清除所有日志文件
     */
    public boolean removeAllLogFiles() {
        // Closes the appender and crash capture first so open files are released before deletion.
        // This also turns logcat off.
        terminate();
        // An empty path returns true. Otherwise the whole base tree, including logs and crashs, is
        // removed, and deleteDir's result is returned.
        if (!ToolUtils.isEmptyCharSequence(this.logFilePath)) {
            File logDir = new File(this.logFilePath);
            if (logDir.exists()) {
                return FileUtils.deleteDir(logDir);
            }
        }
        return true;
    }

    /**
     * 内部类
     */
    class InnerGLog {

        /**
         * Created in init. Both upload paths use it with the shared logFilePath root.
         */
        public UploadServer mUploadServer = null;

        private void init(Context context) {
            mUploadServer = new UploadServer(context);
        }

        /**
         * 上传Crash
         */
        public void uploadAppCrash(String url, SendLogCallback sendLogCallback) {
            if (mUploadServer != null) {
                // false selects the crash upload and true in uploadAppLog selects the log upload,
                // both from the same root.
                mUploadServer.uploadAppLog(url, sendLogCallback, logFilePath, false);
            }
        }

        /**
         * 上传日志
         */
        public void uploadAppLog(String url, SendLogCallback sendLogCallback) {
            if (mUploadServer != null) {
                mUploadServer.uploadAppLog(url, sendLogCallback, logFilePath, true);
            }
        }

        /**
         * 设置加密/解密密钥
         */
        public void setSecretKey(String aesKey) {
            if (mUploadServer != null) {
                mUploadServer.setSecretKey(aesKey);
            }
        }
    }
}
