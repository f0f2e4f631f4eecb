/*
 * A two-thumb range picker. leftX and rightX are the left edges of the two thumb bitmaps, and
 * touchX is the finger's x clamped to the track. On ACTION_DOWN, moveTo selects whichever thumb
 * centre is nearer. On ACTION_MOVE, dragTo keeps the selected thumb between a track end and the
 * other thumb. onDraw then stores touchX into the selected thumb's edge and paints grey, red and
 * grey track segments. The callback receives pixel x values, not scaled values.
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

import hik.com.hui.huiseekbar.util.Logger;

public class HuiIntervalSeekBar extends View {
     int measuredWidth, measuredHeight;


    /**
     * This is the inset of both track ends. touchX is clamped to the range
     * edgePadding..measuredWidth − edgePadding.
     */
    private int edgePadding = 30;
    /**
     * This initial value is replaced in the constructor by the dimension resource.
     */
    protected int lineHeight = 6;//进度条宽度

    private Drawable progressDrawable;
    /**
     * 不可用状态滑块Drawable
     */
    private Drawable disabledDrawable;

    private Context context;
    /**
     * 滑动Drawable对应的Bitmap
     */
    private Bitmap progressBitmap, pointBitmap, disabledBitmap;

    int minWidth = 24, maxWidth = 208;
    int minHeight = 24, maxHeight = 208;
    int bottomPadding = 10;

    /**
     * leftIndex and rightIndex are the two identifiers selectedIndex can take. The thumb named by
     * selectedIndex is the one that follows touchX.
     */
    int leftIndex = 0;
    int rightIndex = 1;
    int selectedIndex = rightIndex;

    /**
     * Field initialisers run in order, so edgePadding is already 30 here.
     */
    int touchX = edgePadding;
    int leftX, rightX;
    /**
     * -1 means not yet computed for the current measuredHeight.
     */
    int pointTop = -1;
    public HuiIntervalSeekBar(Context context) {
        this(context, null);
        this.context = context;
    }

    public HuiIntervalSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        // progressDrawable comes from XML, else it is the red point as in HuiSeekBar. It is
        // dereferenced here, in moveTo and in dragTo without a null check.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HuiSeekBar, defStyleAttr, 0);
        progressDrawable = typedArray.getDrawable(R.styleable.HuiSeekBar_progressDrawable);
        if (progressDrawable == null) {
            progressDrawable = context.getResources().getDrawable(R.mipmap.hui_seek_point_red);
        }
        // The left thumb is drawn with progressBitmap and the right thumb always with the red
        // point.
        progressBitmap = toBitmap(progressDrawable);

        pointBitmap= toBitmap(context.getResources().getDrawable(R.mipmap.hui_seek_point_red));

        disabledDrawable = context.getResources().getDrawable(R.mipmap.hui_seek_point_disable);
        disabledBitmap = toBitmap(disabledDrawable);

        // Both thumbs start centred on the same x, the left end of the track.
        leftX = touchX - progressDrawable.getIntrinsicWidth() / 2;
        rightX = touchX - progressDrawable.getIntrinsicWidth() / 2;

        typedArray.recycle();

        selectedPaint = new Paint();
        selectedPaint.setColor(Color.parseColor("#ff0000"));
        selectedPaint.setStyle(Paint.Style.FILL);

        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#CCCCCC"));
        trackPaint.setStyle(Paint.Style.FILL);

        // The dimension is truncated to whole pixels.
        lineHeight = (int) context.getResources().getDimension(R.dimen.hui_seek_bar_line_height);

    }

    public HuiIntervalSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * drawable to bitmap.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }


    public void setDrawableRes(int res){
        // Only the disabled icon is replaced. There is no invalidate, so the new icon appears at
        // the next draw.
        disabledDrawable = context.getResources().getDrawable(res);
        disabledBitmap = toBitmap(disabledDrawable);
        Logger.log(" "+disabledDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dw = 0;
        int dh = 0;
        if (progressDrawable != null) {
            dw = Math.max(minWidth, Math.min(maxWidth, progressDrawable.getIntrinsicWidth()));
            dh = Math.max(minHeight, Math.min(maxHeight,progressDrawable.getIntrinsicHeight()));
        }
        measuredWidth = resolveSizeAndState(dw, widthMeasureSpec, 0);
        measuredHeight = resolveSizeAndState(dh, heightMeasureSpec, 0);
        Logger.log("measuredWidth "+ measuredWidth+" , widthMeasureSpec"+widthMeasureSpec);
        measuredHeight+=bottomPadding;
        setMeasuredDimension(measuredWidth, measuredHeight);
        pointTop = -1;
    }


    protected int getLineTop() {
        // The line is centred vertically. For example, a height of 44 and a lineHeight of 6 give a
        // top of 19 and a bottom of 25.
        return (measuredHeight - lineHeight) / 2;
    }

    protected int getLineBottom() {
        return (measuredHeight + lineHeight) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!isEnabled()){
            /*不可用，绘制上灰色的轨道线*/
            canvas.drawRoundRect(new RectF(edgePadding, getLineTop(), measuredWidth-edgePadding, getLineBottom()), lineHeight / 2.0f, lineHeight / 2.0f, trackPaint);
            drawDisabledThumbs(canvas);
        }else {
            drawTrack(canvas);
            drawThumbs(canvas);
        }

    }

    private Paint selectedPaint;
    private Paint trackPaint; //轨道画笔


    private void drawTrack(Canvas canvas){
        /*选中部分*/
        int leftCenter = leftX + progressDrawable.getIntrinsicWidth()/2;
        int rightCenter = rightX + progressDrawable.getIntrinsicWidth()/2;

        // The selected thumb's end follows the finger so the red span tracks it before thumbs
        // redraw.
        if(selectedIndex==leftIndex){
            /*靠近start*/
            leftCenter= touchX;
        }else{
            rightCenter = touchX;
        }
        // The track is drawn as three rounded rects: grey from the left track end to the left
        // centre, red between the two centres, and grey to the right end.
        canvas.drawRoundRect(new RectF(edgePadding, getLineTop(), leftCenter, getLineBottom()), lineHeight / 2.0f, lineHeight / 2.0f, trackPaint);

        canvas.drawRoundRect(new RectF(leftCenter, getLineTop(), rightCenter, getLineBottom()), lineHeight / 2.0f, lineHeight / 2.0f, selectedPaint);

        //右边的灰线
        canvas.drawRoundRect(new RectF(rightCenter, getLineTop(), measuredWidth - edgePadding, getLineBottom()), lineHeight / 2.0f, lineHeight / 2.0f, trackPaint);
    }

    private void drawThumbs(Canvas canvas) {
        if(pointTop==-1){
            // Computed again after each measure, so the thumbs follow height changes.
            pointTop = (measuredHeight - progressDrawable.getIntrinsicHeight()) / 2;
        }
        if (progressDrawable != null) {
            // This becomes the left edge of the thumb under the finger. Storing it into leftX or
            // rightX is the only place thumb positions change, so moveTo and dragTo see the
            // positions from the last draw.
            int left = touchX - progressDrawable.getIntrinsicWidth() / 2;
            canvas.save();
            if(selectedIndex==leftIndex){
                leftX =left;
                canvas.drawBitmap(progressBitmap, leftX, pointTop, new Paint());
                canvas.drawBitmap(pointBitmap, rightX, pointTop, new Paint());
            }else{
                rightX = left;
                canvas.drawBitmap(progressBitmap, leftX, pointTop, new Paint());
                canvas.drawBitmap(pointBitmap, rightX, pointTop, new Paint());
            }

            canvas.restore();
        }
    }

    private void drawDisabledThumbs(Canvas canvas) {
        if (disabledDrawable != null) {
            canvas.save();
            // Disabled thumbs are drawn at bottomPadding / 2 from the top rather than at pointTop.
            canvas.drawBitmap(disabledBitmap, leftX, bottomPadding / 2, new Paint());
            canvas.drawBitmap(disabledBitmap, rightX, bottomPadding / 2, new Paint());
            canvas.restore();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        return super.onCreateDrawableState(extraSpace);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed while disabled, so they do nothing and are not passed on to
        // other views.
        if (!isEnabled()) {
            return true;
        }
        // This local shadows the field. moveTo stores the clamped value into the field.
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        String msg = String.format("(x, y) = (%d, %d)", touchX, touchY);
        Logger.log(msg);

        // Only DOWN, MOVE and UP are handled, and the thumb chosen on DOWN stays selected for the
        // rest of the gesture.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                moveTo(touchX);

                break;
            case MotionEvent.ACTION_MOVE:
                dragTo((int) event.getX());
                break;
            case MotionEvent.ACTION_UP:
                if (callback != null) {
                    // The stop notification carries no position. Listeners use the last x reported
                    // through onProgressChanged.
                    callback.onStopTracking();
                }
                break;
        }
        return true;
    }

    /**
     * This is null unless setProcessCallBack is called, and while it is null every notification is
     * skipped.
     */
    private ProgressCallback callback = null;


    public interface ProgressCallback {

        void onProgressChanged(int x);
        void onStopTracking();
    }

    public void setProcessCallBack(ProgressCallback callback) {
        this.callback = callback;
    }

    protected void moveTo(int newX){
        touchX = newX;

        if (touchX < edgePadding) {
            touchX = edgePadding;
        }
        if (touchX > measuredWidth - edgePadding) {
            touchX = measuredWidth - edgePadding;
        }
        int leftCenter = leftX + progressDrawable.getIntrinsicWidth()/2;
        int rightCenter = rightX + progressDrawable.getIntrinsicWidth()/2;

        // A tie goes to the right thumb. At start both centres are equal, so the first touch
        // always selects the right thumb.
        if(Math.abs(touchX -leftCenter)< Math.abs(touchX -rightCenter)){
            /*靠近start*/
            selectedIndex = leftIndex;
        }else{
            selectedIndex = rightIndex;
        }

        // The callback fires before the redraw, and the selected thumb's edge is updated only when
        // that draw happens.
        if (callback != null) {
            callback.onProgressChanged(touchX);
        }
        invalidate();
    }

    /**
     * @description 拖动
     */
    private void dragTo(int newX) {

        Logger.log("curPoint="+selectedIndex +", mLeftX="+leftX+", mRightX="+rightX);
        touchX = newX;
        /*边界判断*/
        int min = edgePadding;
        int max = measuredWidth-edgePadding;
        // The selected thumb's centre is bounded by the track ends, as in moveTo, and by the other
        // thumb's centre, 1 px short of it, so the two do not cross.
        if(selectedIndex == leftIndex){
            //不能超过右侧滑块
            max = rightX+progressDrawable.getIntrinsicWidth()/2-1;
        }
        if(selectedIndex == rightIndex){
            //不能小于左侧滑块
            min = leftX+progressDrawable.getIntrinsicWidth()/2+1;
        }

        // If min exceeds max, the second check wins and touchX ends at max. This happens, for
        // example, when the left thumb is selected while both centres sit at 30: min is 30 and max
        // is 29.
        if (touchX < min) {
            touchX = min;
        }
        if (touchX >  max) {
            touchX = max;
        }

        if (callback != null) {
            callback.onProgressChanged(touchX);
        }

        invalidate();
    }



}
