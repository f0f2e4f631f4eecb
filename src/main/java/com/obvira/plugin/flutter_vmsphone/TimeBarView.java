/*
 * Draws a day of recordings on a scale centred on currentTime, with visibleSpan milliseconds
 * across the full width, using timeToX for every position. A one-finger drag moves currentTime
 * against the finger, clamped to the chosen day, and reports start, each step and end to the
 * callback. A two-finger pinch changes visibleSpan between 10 minutes and 24 hours. Every change
 * to the time or the segments rebuilds the accessibility description and redraws.
 */
package com.obvira.plugin.flutter_vmsphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.videogo.util.DateTimeUtil;

import hik.common.isms.corewrapper.utils.TimeUtils;
import hik.common.isms.vmslogic.data.bean.RecordSegment;

/**
 * 录像时间轴：中线为当前时间，绘制录像片段；拖动报告中线下的时间，双指缩放改变可见时长。
 */
public class TimeBarView extends View {

    private static final long HOUR = 60 * 60 * 1000L;

    private final Paint segmentPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private final List<RecordSegment> segments = new ArrayList<>();
    private long currentTime;
    private long dayBegin;
    /**
     * -1 means no selection mark; any value of 0 or more draws a line at that time.
     */
    private long selectTime = -1;
    /** 可见时长 */
    private long visibleSpan = 2 * HOUR;
    /**
     * The finger's x at the previous event; each move is measured from there, not from the down
     * position, so time changes add up step by step.
     */
    private float lastX;
    private boolean dragging;
    private String resourceIndexCode;
    private TimeBarCallback callback;

    public TimeBarView(Context context) {
        this(context, null);
    }

    public TimeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        segmentPaint.setColor(Color.parseColor("#662080F7"));
        linePaint.setColor(Color.parseColor("#FF2080F7"));
        // A 2 dp stroke converted to pixels.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (callback != null) {
                    callback.onScaleStart();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A scale factor above 1 (fingers moving apart) shrinks the span. For example, 2 h
                // with factor 1.25 becomes 96 min. The result is then clamped to between 10 min
                // and 24 h.
                visibleSpan = Math.max(10 * 60 * 1000L, Math.min(24 * HOUR, (long) (visibleSpan / detector.getScaleFactor())));
                invalidate();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (callback != null) {
                    callback.onScaleEnd();
                }
            }
        });
    }

    public void setCurrentTime(long time) {
        currentTime = time;
        // The day is taken from the first time only, so dragging has bounds; a later time on
        // another day keeps the old day.
        if (dayBegin == 0) {
            setDate(new Date(time));
        }
        describe();
    }

    public void setTimeBarCallback(TimeBarCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置时间轴所在的日期，时间轴限制在这一天内
     */
    public void setDate(Date date) {
        // Dragging is then kept between dayBegin and dayBegin plus 24 h minus one second.
        dayBegin = DateTimeUtil.beginDate(date).getTime();
        invalidate();
    }

    public void setSegments(List<RecordSegment> segmentList) {
        // Copied into the owned list, so later changes to the caller's list do not affect drawing;
        // null just clears it.
        segments.clear();
        if (segmentList != null) {
            segments.addAll(segmentList);
        }
        describe();
    }

    public void setResourceIndexCode(String indexCode) {
        resourceIndexCode = indexCode;
    }

    public void resetSelection() {
        selectTime = -1;
        invalidate();
    }

    public void setSelectTime(long time) {
        selectTime = time;
        invalidate();
    }

    /**
     * 无障碍描述：中线时间与各录像片段
     */
    private void describe() {
        StringBuilder description = new StringBuilder(TimeUtils.formatTime(new Date(currentTime)));
        for (RecordSegment segment : segments) {
            // The text is the centre time, then " | " before the first segment and ", " between
            // later ones, e.g. "T | a-b, c-d".
            description.append(description.indexOf("|") < 0 ? " | " : ", ")
                    .append(TimeUtils.formatTime(new Date(TimeUtils.toMillis(segment.getBeginTime()))))
                    .append('-').append(TimeUtils.formatTime(new Date(TimeUtils.toMillis(segment.getEndTime()))));
        }
        setContentDescription(description);
        invalidate();
    }

    private float timeToX(long time) {
        // x = width/2 + (time - currentTime) * width / visibleSpan. For example, with a width of
        // 1000 px and a span of 2 h, a time 30 min after the centre lands at 500 + 250 = 750.
        return getWidth() / 2f + (time - currentTime) * getWidth() / (float) visibleSpan;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RecordSegment segment : segments) {
            float left = timeToX(TimeUtils.toMillis(segment.getBeginTime()));
            float right = timeToX(TimeUtils.toMillis(segment.getEndTime()));
            // Left and right edges are clamped to the view's width.
            canvas.drawRect(Math.max(0, left), 0, Math.min(getWidth(), right), getHeight(), segmentPaint);
        }
        if (selectTime >= 0) {
            float x = timeToX(selectTime);
            // The selection mark uses the translucent segment paint, so it stays lighter than the
            // centre line.
            canvas.drawLine(x, 0, x, getHeight(), segmentPaint);
        }
        // The centre line is drawn last so it sits above segments and the selection mark.
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first, so a pinch is seen even when the
        // single-finger handling below is skipped.
        scaleDetector.onTouchEvent(event);
        // Skipped with two or more pointers, or before layout gives a width, since width 0 would
        // divide by zero in the drag step.
        if (event.getPointerCount() > 1 || getWidth() == 0) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragging = true;
                if (callback != null) {
                    callback.onDragStart(currentTime);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moving the finger right moves time backward. For example, with a width of
                    // 1000 px and a span of 2 h, a 100 px move to the right subtracts 12 minutes.
                    long time = currentTime - (long) ((event.getX() - lastX) * visibleSpan / getWidth());
                    lastX = event.getX();
                    // Kept within the chosen day, ending one second before the next day starts.
                    currentTime = Math.max(dayBegin, Math.min(dayBegin + 24 * HOUR - 1000, time));
                    describe();
                    if (callback != null) {
                        callback.onDragging(currentTime);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // dragging guards against reporting the end of a drag that never started.
                if (dragging) {
                    dragging = false;
                    if (callback != null) {
                        callback.onDragEnd(currentTime);
                    }
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps coming to this view.
        return true;
    }

    public interface TimeBarCallback {
        void onDragStart(long time);

        void onDragging(long timestamp);

        void onDragEnd(long time);

        void onScaleStart();

        void onScaleEnd();
    }
}
