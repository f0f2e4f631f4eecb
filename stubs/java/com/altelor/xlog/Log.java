// Replaces the xlog logging facade of the native file appender (libmarsxlogC): keeps the level and hands each line to the set LogImp.
package com.altelor.xlog;

/**
 * 日志门面：级别 0=Verbose … 5=Fatal，6=None。低于当前级别的日志被丢弃。
 */
public class Log {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int LEVEL_NONE = 6;

    /**
     * 日志实现（文件写入/控制台）
     */
    public interface LogImp {
        void log(int level, String tag, String msg);

        void setAppenderLevel(int level);

        void appenderFlush(boolean isSync);

        void appenderClose();
    }

    private static LogImp logImp = null;
    private static int level = LEVEL_VERBOSE;

    public static synchronized void setLogImp(LogImp imp) {
        logImp = imp;
    }

    /**
     * @param jni true 时文件写入端也使用此级别
     */
    public static synchronized void setLevel(int newLevel, boolean jni) {
        level = newLevel;
        if (jni && logImp != null) {
            logImp.setAppenderLevel(newLevel);
        }
    }

    public static synchronized void appenderFlush(boolean isSync) {
        if (logImp != null) {
            logImp.appenderFlush(isSync);
        }
    }

    public static synchronized void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }

    private static synchronized void print(int lineLevel, String tag, String msg) {
        if (logImp != null && lineLevel >= level) {
            logImp.log(lineLevel, tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        print(LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(LEVEL_ERROR, tag, msg);
    }

    public static void f(String tag, String msg) {
        print(LEVEL_FATAL, tag, msg);
    }
}
