// Replacement for the HUI calendar's selection listener (hik.hui.calendar).
package hik.hui.calendar;

import androidx.annotation.NonNull;

import hik.hui.calendar.data.CalendarDay;

public interface OnDateSelectedListener {
    void onDateSelected(@NonNull CalendarDay date, boolean selected);
}
