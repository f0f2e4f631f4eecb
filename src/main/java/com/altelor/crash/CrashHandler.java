/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps whichever handler
 * was there before. When a thread dies, it writes a report with the time, package name, thread
 * name and stack trace into the directory built in init, flushes the log appender, then passes the
 * same thread and throwable to the earlier handler. init must run before any crash because it sets
 * mCrashPath. unInit puts the earlier handler back only while this one is still installed.
 */
package com.altelor.crash;

import android.content.Context;

import com.altelor.xlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Java 崩溃捕获：未捕获异常写入 logFilePath/包名/crashs/ 下的崩溃文件，再交给之前的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String mCrashPath;

    public CrashHandler(Context context) {
        mContext = context;
    }

    /**
     * @param logFilePath 日志根路径
     */
    public void init(String logFilePath) {
        mCrashPath = logFilePath + File.separator + mContext.getPackageName() + File.separator + "crashs";
        // Read before replacing it, so uncaughtException can pass the crash on afterwards.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 恢复之前的处理器
     */
    public void unInit() {
        // The check leaves in place any handler that other code installed after this one.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashFile(thread, ex);
        //保证崩溃前的日志写入文件
        Log.appenderFlush(true);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashFile(Thread thread, Throwable ex) {
        File dir = new File(mCrashPath);
        dir.mkdirs();
        Date now = new Date();
        // One file per crash, named from the same instant as the time line inside it, down to the
        // millisecond.
        File file = new File(dir, "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".log");
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(file))) {
            writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now));
            writer.println("package: " + mContext.getPackageName());
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("CrashHandler", "save crash file failed: " + e);
        }
    }
}
