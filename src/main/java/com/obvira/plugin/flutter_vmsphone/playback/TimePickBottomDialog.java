/*
 * Bottom-sheet dialog that picks a date, hour and minute for playback. It starts from the
 * condition's current calendar, or from now when that is null, and edits a private copy. The
 * calendar view, hour wheel and minute wheel each write their own field into that copy. Confirming
 * zeroes seconds and milliseconds and hands the copy to the listener. The sheet cannot be
 * cancelled while shown, and both title buttons re-enable cancelling before hiding it.
 */
package com.obvira.plugin.flutter_vmsphone.playback;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.cf.androidpickerlibrary.wheelview.OnItemSelectedListener;
import com.cf.androidpickerlibrary.wheelview.WheelView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altelor.GLog;
import com.obvira.plugin.flutter_vmsphone.R;

import hik.common.isms.basic.widget.IsmsCommonTitleBar;
import hik.common.isms.corewrapper.utils.TimeUtils;
import hik.common.isms.vmslogic.data.bean.RecordQueryCondition;
import hik.hui.calendar.HuiHorizontalCalendarView;
import hik.hui.calendar.OnDateSelectedListener;
import hik.hui.calendar.data.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 回放时间选择弹窗
 */

public class TimePickBottomDialog extends BottomSheetDialog {

    private WheelView hourWheel;
    private WheelView minuteWheel;
    private HuiHorizontalCalendarView calendarView;
    /**
     * A working copy, so that picks never modify the calendar held by the condition.
     */
    private Calendar calendar;
    private BottomSheetBehavior sheetBehavior;
    private OnTimeSelectedListener listener;

    public TimePickBottomDialog(@NonNull Context context, RecordQueryCondition condition) {
        super(context);
        initView(condition);
    }

    private void initView(@NonNull RecordQueryCondition condition) {
        View contentView = getLayoutInflater().inflate(R.layout.vmsphone_dialog_playback_time_pick, null);
        setContentView(contentView);
        Calendar currentCalendar = condition.getCurrCalendar();
        if (currentCalendar == null) {
            currentCalendar = TimeUtils.getCurrentCalendar();
        }
        this.calendar = copyCalendar(currentCalendar);

        IsmsCommonTitleBar titleBar = contentView.findViewById(R.id.time_picker_titler);
        titleBar.setLeftTextStr(getContext().getString(R.string.vmsphone_cancel));
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling is re-enabled here because show() disabled it, and the hidden state
                // closes the sheet.
                setCancelable(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        titleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCancelable(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (listener != null) {
                    // Confirming truncates to the minute; for example, 14:05:37.250 becomes
                    // 14:05:00.000. The same internal instance is passed on every confirm.
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    listener.onTimeSelected(calendar);
                }
            }
        });

        calendarView = contentView.findViewById(R.id.calendarView);
        // There is no lower bound; the upper bound is the last day of the current month, so later
        // days in this month stay selectable.
        calendarView.setDateRange(null, CalendarDay.from(lastDayOfMonth()));
        calendarView.refresh();
        calendarView.setSelectedDate(currentCalendar);
        calendarView.setCurrentDate(currentCalendar);
        calendarView.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull CalendarDay date, boolean selected) {
                GLog.i("timePick", "year is: " + date.getYear() + " ,month is :" + date.getMonth() + " ,day is :" + date.getDay());
                calendar.set(date.getYear(), date.getMonth(), date.getDay());
            }
        });

        hourWheel = contentView.findViewById(R.id.hour_select_wv);
        // The items run "00" to "23", so a wheel index equals the hour it shows, and HOUR_OF_DAY
        // can preselect it directly.
        hourWheel.setItems(buildNumberList(24));
        hourWheel.setLoop(true);
        hourWheel.setDividerType(WheelView.DividerType.FILL);
        hourWheel.setCurrentItem(currentCalendar.get(Calendar.HOUR_OF_DAY));
        hourWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                calendar.set(Calendar.HOUR_OF_DAY, index);
            }
        });

        minuteWheel = contentView.findViewById(R.id.minute_select_wv);
        minuteWheel.setItems(buildNumberList(60));
        minuteWheel.setLoop(true);
        minuteWheel.setDividerType(WheelView.DividerType.FILL);
        minuteWheel.setCurrentItem(currentCalendar.get(Calendar.MINUTE));
        minuteWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                calendar.set(Calendar.MINUTE, index);
            }
        });

        setupBottomSheet(contentView);
    }

    /**
     * Values below 10 get a leading zero; for example, a count of 3 gives "00", "01", "02".
     */
    private List<String> buildNumberList(int count) {
        List<String> numbers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            if (i < 10) {
                numbers.add("0" + i);
            } else {
                numbers.add(String.valueOf(i));
            }
        }
        return numbers;
    }

    private Calendar lastDayOfMonth() {
        Calendar now = Calendar.getInstance();
        // Keeps the current time of day and moves to the month's last day, for example the 28th in
        // a non-leap February.
        now.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH));
        return now;
    }

    private Calendar copyCalendar(Calendar source) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(source.getTimeInMillis());
        return calendar;
    }

    private void setupBottomSheet(View view) {
        // Must run after setContentView, since the content view has no parent before that; the
        // parent is the sheet container whose behavior is configured here.
        View parent = (View) view.getParent();
        sheetBehavior = BottomSheetBehavior.from(parent);
        view.measure(0, 0);
        // A peek height of the full screen, with a height of MATCH_PARENT and top gravity,
        // opens the sheet fully expanded from the top.
        sheetBehavior.setPeekHeight(ScreenUtils.getScreenHeight());
        sheetBehavior.setSkipCollapsed(false);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(layoutParams);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so that back presses and outside taps do not dismiss the sheet;
        // only the title buttons close it.
        setCancelable(false);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSelectedListener {

        void onTimeSelected(Calendar calendar);
    }
}
