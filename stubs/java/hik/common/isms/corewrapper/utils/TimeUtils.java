// Replacement for the ISMS core wrapper's time helpers (hik.common.isms.corewrapper.utils).
package hik.common.isms.corewrapper.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formats of the video platform: record segment times are ISO 8601 with offset
 * (yyyy-MM-dd'T'HH:mm:ss.SSSXXX).
 */
public final class TimeUtils {

    public static final String PLATFORM_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    private TimeUtils() {
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public static String toPlatformTime(long millis) {
        return new SimpleDateFormat(PLATFORM_TIME_PATTERN, Locale.US).format(new Date(millis));
    }

    /**
     * @return the platform time in epoch milliseconds, -1 when it can't be parsed
     */
    public static long toMillis(String platformTime) {
        try {
            return new SimpleDateFormat(PLATFORM_TIME_PATTERN, Locale.US).parse(platformTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * @return 23:59:59.999 of the day of the given time
     */
    public static long getDayEnd(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }
}
