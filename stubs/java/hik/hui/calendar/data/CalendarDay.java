// Replacement for the HUI calendar's day value (hik.hui.calendar.data).
package hik.hui.calendar.data;

import java.util.Calendar;

/**
 * A calendar day; the month is 0-based like {@link Calendar#MONTH}.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isAfter(CalendarDay other) {
        return year != other.year ? year > other.year : month != other.month ? month > other.month : day > other.day;
    }
}
