/*
 * Provides the measuring, drawing and touch handling shared by the seek bars, and leaves the layer
 * above the track to subclasses. All geometry comes from edgePadding and the measured size:
 * onMeasure fixes trackWidth, and onDraw centres both the track and the thumb bitmap vertically. A
 * touch is clamped into the track before onPositionChanged moves touchX. Subclasses map touchX to
 * their own values and hook the release through onSeekFinished.
 */
package hik.com.hui.huiseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Base of the seek bars: a track from edgePadding to measuredWidth - edgePadding, coloured up to touchX, then the
 * subclass layer (drawContent), then the point layer (by default the thumb at touchX). A touch moves touchX within
 * the track and calls onPositionChanged; the release calls onSeekFinished.
 */
public abstract class HuiSeekBar extends View {

    protected Context context;
    /**期望高度（px）**/
    protected int preferredHeight;
    /**轨道两端到控件边缘的距离（px）**/
    protected int edgePadding = 30;
    /**滑块中心位置（px）**/
    protected int touchX = edgePadding;
    protected int measuredWidth, measuredHeight;
    /**轨道长度 = measuredWidth - 2 * edgePadding**/
    protected int trackWidth;
    /**
     * The base draws by pixels alone and never reads minValue or maxValue; only a subclass's value
     * mapping uses them.
     */
    protected int minValue = 0;
    protected int maxValue = 100;
    /**
     * The constructor overwrites this with the hui_seek_bar_line_height dimension, so 6 holds only
     * until then.
     */
    protected int lineHeight = 6;

    protected Drawable pointDrawable;
    /**
     * Drawn while the bar is enabled; disabledPointBitmap is drawn otherwise. Both are rendered
     * once in the constructor and reused on every draw.
     */
    protected Bitmap pointBitmap;
    protected Bitmap disabledPointBitmap;
    protected Paint trackPaint;
    protected Paint progressPaint;

    public HuiSeekBar(Context context) {
        this(context, null);
    }

    public HuiSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With attrs null, as from the one-argument constructor, no progressDrawable is found, so
        // the red default below is used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HuiSeekBar);
        pointDrawable = typedArray.getDrawable(R.styleable.HuiSeekBar_progressDrawable);
        typedArray.recycle();
        if (pointDrawable == null) {
            pointDrawable = context.getResources().getDrawable(R.mipmap.hui_seek_point_red);
        }
        pointBitmap = toBitmap(pointDrawable);
        disabledPointBitmap = toBitmap(context.getResources().getDrawable(R.mipmap.hui_seek_point_disable));
        // Asks for twice the thumb's height, so a bar left free by its parent keeps room around
        // the thumb; a 24 px thumb asks for 48 px.
        preferredHeight = pointDrawable.getIntrinsicHeight() * 2;
        lineHeight = (int) context.getResources().getDimension(R.dimen.hui_seek_bar_line_height);

        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#CCCCCC"));
        trackPaint.setStyle(Paint.Style.FILL);
        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#ff0000"));
        progressPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * drawable to bitmap.
     */
    protected static Bitmap toBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable with any transparency needs the alpha channel of ARGB_8888; an opaque one
        // fits the smaller RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only within its bounds, so they are set to the bitmap's full size
        // before drawing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent offers; the height is preferredHeight unless the parent fixes it.
        measuredWidth = getDefaultSize(edgePadding * 2, widthMeasureSpec);
        measuredHeight = resolveSize(preferredHeight, heightMeasureSpec);
        // A 300 px bar with edgePadding 30 has a 240 px track. Subclasses divide by this value
        // when mapping, so it is meaningful only after the first measure.
        trackWidth = measuredWidth - edgePadding * 2;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the line height makes the rounded ends semicircles; a 6 px line gives a radius of
        // 3.
        float radius = lineHeight / 2.0f;
        canvas.drawRoundRect(new RectF(edgePadding, getLineTop(), measuredWidth - edgePadding, getLineBottom()), radius, radius, trackPaint);
        // The coloured part up to touchX appears only while enabled, so a disabled bar shows the
        // bare grey track.
        if (isEnabled()) {
            canvas.drawRoundRect(new RectF(edgePadding, getLineTop(), touchX, getLineBottom()), radius, radius, progressPaint);
        }
        drawContent(canvas);
        drawPointLayer(canvas);
    }

    /**
     * 子类绘制的内容（刻度、文字），在轨道之上、滑块之下
     */
    protected abstract void drawContent(Canvas canvas);

    /**
     * 滑块
     */
    protected void drawPointLayer(Canvas canvas) {
        Bitmap bitmap = isEnabled() ? pointBitmap : disabledPointBitmap;
        // The bitmap's left edge sits half the thumb width left of touchX, which centres it on the
        // touch. With touchX 150 and a 24 px thumb it is drawn from x 138.
        canvas.drawBitmap(bitmap, touchX - pointDrawable.getIntrinsicWidth() / 2, getPointTop(), new Paint());
    }

    protected int getLineTop() {
        // Integer halves: with a measured height of 48 and a line of 6, the line spans 21 to 27.
        return (measuredHeight - lineHeight) / 2;
    }

    protected int getLineBottom() {
        return (measuredHeight + lineHeight) / 2;
    }

    protected int getPointTop() {
        // With a height of 48 and a 24 px thumb the top is 12, so the thumb is centred on the
        // line.
        return (measuredHeight - pointDrawable.getIntrinsicHeight()) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar still consumes the event, so no parent handles it, but the thumb does not
        // move.
        if (!isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Clamps the touch to the track. On a 300 px bar with padding 30, a touch at x 10
                // gives 30 and one at 295 gives 270.
                int position = Math.max(edgePadding, Math.min(measuredWidth - edgePadding, (int) event.getX()));
                onPositionChanged(position);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onSeekFinished();
                break;
        }
        // Returning true for ACTION_DOWN is what keeps the following MOVE and UP events coming to
        // this view.
        return true;
    }

    /**
     * The thumb follows the touch: position is the x in px, already kept within the track.
     */
    protected void onPositionChanged(int position) {
        touchX = position;
        // invalidate schedules onDraw, which paints the progress and thumb at the new touchX.
        invalidate();
    }

    /**
     * Called on release, after a subclass has settled touchX.
     */
    protected void onSeekFinished() {
    }
}
