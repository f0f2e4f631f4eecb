/*
 * Keeps a value, process, and the thumb's pixel touchX in step in both directions. setProcess and
 * the range setters turn the value into a pixel with positionOf; a drag turns the pixel back into
 * a value in onPositionChanged. edgePadding doubles as the width of each time-text column, so the
 * texts and the track share the bar's width without overlapping.
 */
package hik.com.hui.huiseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * Seek bar of a video: the start and end time texts sit in the spaces left and right of the track, and the thumb
 * stands for a value between minValue and maxValue. A drag reports start, every value and stop.
 */
public class HuiVideoSeekBar extends HuiSeekBar {

    /**
     * The value exactly as last set or dragged. It may lie outside minValue..maxValue when set
     * directly; only the thumb's position is clamped.
     */
    private int process;
    private String startText = "";
    private String endText = "";
    private Paint textPaint;
    private ProcessCallBack callBack;

    public HuiVideoSeekBar(Context context) {
        this(context, null);
    }

    public HuiVideoSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.hui_seek_bar_text_size));
        textPaint.setColor(Color.parseColor("#B3000000"));
    }

    public interface ProcessCallBack {
        void onStartSeek(int max, int min);

        void onProcessChanged(int process);

        void onStopSeek();
    }

    public void setProcessCallBack(ProcessCallBack callBack) {
        this.callBack = callBack;
    }

    public void setTimeText(String start, String end) {
        startText = start;
        endText = end;
        invalidate();
    }

    /**
     * 轨道左右两侧留给时间文字的宽度（px）
     */
    public void setTextWidthSpace(int space) {
        // Moving the track ends changes trackWidth, so requestLayout makes onMeasure recompute it
        // and re-place the thumb.
        edgePadding = space;
        requestLayout();
    }

    /**
     * 已播放部分的颜色
     */
    public void setOverlayColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProcess(int process) {
        this.process = process;
        touchX = positionOf(process);
        invalidate();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Re-places the thumb for the new range; a value now outside the range is drawn at the
        // nearer end.
        setProcess(process);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setProcess(process);
    }

    /**
     * x of a value on the track; values outside minValue..maxValue stay at the track ends.
     */
    private int positionOf(int value) {
        value = Math.max(minValue, Math.min(maxValue, value));
        // The product is widened to long so a large track times a large range cannot overflow int.
        // With track 240, range 0..100 and value 25: 30 + 240 * 25 / 100 = 90.
        return edgePadding + (int) ((long) trackWidth * (value - minValue) / (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The thumb is placed again after measuring because trackWidth is 0 until then, so a
        // setProcess made before layout put the thumb at edgePadding.
        touchX = positionOf(process);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the text vertically, since ascent is negative. With height 48, ascent -28 and
        // descent 7, the baseline is 24 + 10.5 = 34.5.
        float baseline = measuredHeight / 2f - (metrics.ascent + metrics.descent) / 2;
        // A 40 px start text in a 100 px column starts at (100 - 40) / 2 = 30.
        canvas.drawText(startText, (edgePadding - textPaint.measureText(startText)) / 2, baseline, textPaint);
        // The end text is centred the same way in the right-hand column: it starts at
        // measuredWidth - (100 + 40) / 2.
        canvas.drawText(endText, measuredWidth - (edgePadding + textPaint.measureText(endText)) / 2, baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires only for an enabled bar on touch down, before the base moves the thumb, and passes
        // max before min.
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN && callBack != null) {
            callBack.onStartSeek(maxValue, minValue);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPositionChanged(int position) {
        super.onPositionChanged(position);
        // The inverse of positionOf: position 90 with padding 30, track 240 and range 0..100 gives
        // 60 * 100 / 240 = 25. The division truncates, so a value can come out one lower than the
        // value that placed the thumb.
        process = minValue + (int) ((long) (position - edgePadding) * (maxValue - minValue) / trackWidth);
        if (callBack != null) {
            callBack.onProcessChanged(process);
        }
    }

    @Override
    protected void onSeekFinished() {
        super.onSeekFinished();
        if (callBack != null) {
            callBack.onStopSeek();
        }
    }
}
