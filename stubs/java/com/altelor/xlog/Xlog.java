// Replaces the native file appender of libmarsxlogC (Mars-like xlog): writes plain-text log files under the log dir, with level filter, logcat console, max file size and live time.
package com.altelor.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件写入端。日志文件为 logDir/namePrefix_yyyyMMdd.log，超过最大大小时续写 namePrefix_yyyyMMdd_1.log 等；
 * 打开时删除超过保存时间的文件。mode 0 异步（缓存，flush 时写入），1 同步（每行写入）。
 * 公钥用于原生端加密，此处日志以明文写入。
 */
public class Xlog implements Log.LogImp {

    public static final int APPENDER_MODE_ASYNC = 0;
    public static final int APPENDER_MODE_SYNC = 1;

    private static final char[] LEVEL_CHARS = {'V', 'D', 'I', 'W', 'E', 'F'};
    private static final int[] LOGCAT_PRIORITIES = {android.util.Log.VERBOSE, android.util.Log.DEBUG,
            android.util.Log.INFO, android.util.Log.WARN, android.util.Log.ERROR, android.util.Log.ASSERT};
    private static final int BUFFER_LIMIT = 150 * 1024;

    private static boolean consoleLogOpen = false;
    private static long maxFileSize = 0; // 0 不限制
    private static long maxLogLiveTime = 10 * 24 * 60 * 60; // 秒，默认10天

    private static boolean appenderOpened = false;
    private static int appenderLevel = Log.LEVEL_VERBOSE;
    private static int appenderMode = APPENDER_MODE_ASYNC;
    private static File logDirFile;
    private static String logNamePrefix;
    private static final StringBuilder buffer = new StringBuilder();

    private static boolean cppCrashOpen = false;
    private static String cppCrashDir;

    public static synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, String pubKey) {
        new File(cacheDir).mkdirs();
        logDirFile = new File(logDir);
        logDirFile.mkdirs();
        appenderLevel = level;
        appenderMode = mode;
        logNamePrefix = namePrefix;
        buffer.setLength(0);
        File[] files = logDirFile.listFiles();
        long oldest = System.currentTimeMillis() - maxLogLiveTime * 1000;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.lastModified() < oldest) {
                    file.delete();
                }
            }
        }
        appenderOpened = true;
    }

    public static synchronized void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    public static synchronized void setMaxFileSize(long size) {
        maxFileSize = size;
    }

    public static synchronized void setKMaxLogLiveTime(long seconds) {
        maxLogLiveTime = seconds;
    }

    /**
     * 原生崩溃捕获开关：记录崩溃目录（Java 端无原生崩溃可捕获）
     */
    public static synchronized void openCppCrush(boolean open, String dir, String packageName) {
        cppCrashOpen = open;
        cppCrashDir = open ? dir : null;
    }

    @Override
    public void log(int level, String tag, String msg) {
        synchronized (Xlog.class) {
            if (consoleLogOpen) {
                android.util.Log.println(LOGCAT_PRIORITIES[level], tag, String.valueOf(msg));
            }
            if (!appenderOpened || level < appenderLevel) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            buffer.append('[').append(LEVEL_CHARS[level]).append("][").append(time).append("][")
                    .append(Thread.currentThread().getName()).append("][").append(tag).append("] ")
                    .append(msg).append('\n');
            if (appenderMode == APPENDER_MODE_SYNC || buffer.length() > BUFFER_LIMIT) {
                writeBuffer();
            }
        }
    }

    @Override
    public void setAppenderLevel(int level) {
        synchronized (Xlog.class) {
            appenderLevel = level;
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (Xlog.class) {
            if (appenderOpened) {
                writeBuffer();
            }
        }
    }

    @Override
    public void appenderClose() {
        synchronized (Xlog.class) {
            if (appenderOpened) {
                writeBuffer();
                appenderOpened = false;
            }
        }
    }

    /**
     * 将缓存写入当前文件，超过最大大小的行写入下一个文件
     */
    private static void writeBuffer() {
        if (buffer.length() == 0) {
            return;
        }
        logDirFile.mkdirs();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        int start = 0;
        int index = 0;
        while (start < buffer.length()) {
            int end = buffer.indexOf("\n", start) + 1;
            byte[] line = buffer.substring(start, end).getBytes(StandardCharsets.UTF_8);
            File file = new File(logDirFile, logNamePrefix + "_" + day + (index == 0 ? "" : "_" + index) + ".log");
            if (maxFileSize > 0 && file.length() > 0 && file.length() + line.length > maxFileSize) {
                index++;
                continue;
            }
            try (OutputStream out = new FileOutputStream(file, true)) {
                out.write(line);
            } catch (IOException e) {
                android.util.Log.e("Xlog", "write " + file + " failed: " + e);
            }
            start = end;
        }
        buffer.setLength(0);
    }
}
