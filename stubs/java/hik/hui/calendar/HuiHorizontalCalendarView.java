// Replacement for the HUI horizontal calendar (hik.hui.calendar): one row of days to pick from.
package hik.hui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Calendar;

import hik.hui.calendar.data.CalendarDay;

/**
 * Shows the days of the current date's month up to the range's maximum as a scrollable row;
 * tapping a day selects it and tells the listener.
 */
public class HuiHorizontalCalendarView extends HorizontalScrollView {

    private final LinearLayout dayRow;
    @Nullable
    private CalendarDay minDate;
    @Nullable
    private CalendarDay maxDate;
    private Calendar currentDate = Calendar.getInstance();
    private CalendarDay selectedDate = CalendarDay.from(Calendar.getInstance());
    private OnDateSelectedListener listener;

    public HuiHorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dayRow = new LinearLayout(context);
        addView(dayRow);
    }

    public void setDateRange(@Nullable CalendarDay min, @Nullable CalendarDay max) {
        minDate = min;
        maxDate = max;
    }

    public void setSelectedDate(Calendar calendar) {
        selectedDate = CalendarDay.from(calendar);
        refresh();
    }

    public void setCurrentDate(Calendar calendar) {
        currentDate = (Calendar) calendar.clone();
        refresh();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        dayRow.removeAllViews();
        Calendar day = (Calendar) currentDate.clone();
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= days; i++) {
            day.set(Calendar.DAY_OF_MONTH, i);
            final CalendarDay calendarDay = CalendarDay.from(day);
            boolean enabled = (minDate == null || !minDate.isAfter(calendarDay))
                    && (maxDate == null || !calendarDay.isAfter(maxDate));
            TextView dayView = new TextView(getContext());
            dayView.setText(String.valueOf(i));
            dayView.setGravity(Gravity.CENTER);
            dayView.setMinWidth((int) (40 * getResources().getDisplayMetrics().density));
            dayView.setEnabled(enabled);
            boolean selected = calendarDay.getYear() == selectedDate.getYear()
                    && calendarDay.getMonth() == selectedDate.getMonth() && calendarDay.getDay() == selectedDate.getDay();
            dayView.setSelected(selected);
            dayView.setTextColor(selected ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
            dayView.setBackgroundColor(selected ? Color.parseColor("#2080F7") : Color.TRANSPARENT);
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDate = calendarDay;
                    refresh();
                    if (listener != null) {
                        listener.onDateSelected(calendarDay, true);
                    }
                }
            });
            dayRow.addView(dayView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
