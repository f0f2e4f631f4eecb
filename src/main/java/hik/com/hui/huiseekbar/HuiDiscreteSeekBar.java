/*
 * Turns HuiSeekBar into a selector that snaps to five fixed values. onMeasure fills nodePositions
 * with the pixel x of each value. Each position change picks the nearest node as selectedIndex,
 * and when the seek finishes touchX jumps to that node. drawPointLayer paints the node icons,
 * choosing the icon set from the enabled state. drawContent paints the labels at a fixed baseline,
 * and the line and point tops are shifted down by extraOffset to leave room for the labels.
 */
package hik.com.hui.huiseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import hik.com.hui.huiseekbar.util.Logger;

public class HuiDiscreteSeekBar extends HuiSeekBar {

    private String[] labels = new String[]{"0", "25", "50", "75", "100"};
    private int[] values = new int[]{0, 25, 50, 75, 100};
    /**
     * nodePositions holds the pixel x of each node. It is null until the first onMeasure, and
     * nearestIndex and onSeekFinished read it.
     */
    private int[] nodePositions;
    private int selectedIndex = 0;
    /**
     * Every line and point top is moved 20 px down from the parent's position.
     */
    private int extraOffset = 20;

    Drawable selectedDrawable;
    Bitmap selectedBitmap;
    Drawable disabledDrawable;
    Bitmap disabledBitmap;

    private Paint textPaint;

    public HuiDiscreteSeekBar(Context context) {
        this(context, null);
    }

    public HuiDiscreteSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint();
        preferredHeight = 80;

        selectedDrawable = context.getResources().getDrawable(R.mipmap.hui_seek_current_node);
        selectedBitmap = toBitmap(selectedDrawable);
        disabledDrawable = context.getResources().getDrawable(R.mipmap.hui_seek_point_disable);
        disabledBitmap = toBitmap(disabledDrawable);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The positions are recomputed after each measure because they depend on measuredWidth.
        computePositions();
    }

    /**
     * 画出不可用状态下的图标
     */
    protected void drawDisabledPoints(Canvas canvas) {
        canvas.save();
        int width = measuredWidth - edgePadding * 2;
        for (int i = 0; i < values.length; i++) {
            if (values[i] < minValue || values[i] > maxValue) {
                continue;
            }
            float x = ((values[i] - minValue) * width) / (maxValue - minValue) + edgePadding;
            // In the disabled state only the selected node uses pointBitmap. Every other node uses
            // disabledPointBitmap.
            int w = this.pointDrawable.getIntrinsicWidth();
            if (i == selectedIndex) {
                canvas.drawBitmap(pointBitmap, x - w / 2, getPointTop(), new Paint());
            } else {
                canvas.drawBitmap(disabledPointBitmap, x - w / 2, getPointTop(), new Paint());
            }
        }
        canvas.restore();
    }

    @Override
    protected void drawPointLayer(Canvas canvas){
        if(!isEnabled()){
            drawDisabledPoints(canvas);
        }else {
            drawPoints(canvas);
        }
    }
    /**
     * 画出可用状态下的图标
     */
    private void drawPoints(Canvas canvas) {
        canvas.save();
        int width = measuredWidth - edgePadding * 2;
        for (int i = 0; i < values.length; i++) {
            if (values[i] < minValue || values[i] > maxValue) {
                continue;
            }
            float x = ((values[i] - minValue) * width) / (maxValue - minValue) + edgePadding;
            // All icons are centred using the disabled drawable's width.
            int w = disabledDrawable.getIntrinsicWidth();
            //当前进度
            if (i < selectedIndex) {
                canvas.drawBitmap(pointBitmap, x - w / 2, getPointTop(), new Paint());
            } else if (i == selectedIndex) {
                if (touchX < nodePositions[i]) { //在指定的点范围外
                    canvas.drawBitmap(disabledBitmap, x - w / 2, getPointTop(), new Paint());
                }else{
                    canvas.drawBitmap(pointBitmap, x - w / 2, getPointTop(), new Paint());
                }
            } else {
                //后
                canvas.drawBitmap(disabledBitmap, x - w / 2, getPointTop(), new Paint());
            }
        }
        canvas.restore();
    }

    @Override
    protected void drawContent(Canvas canvas) {

        // Only labels are drawn here; the node icons come from drawPointLayer.
        drawLabels(canvas);
    }

    /**
     * 初始化Paint
     */
    void initPaint() {
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.hui_seek_bar_text_size);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#B3000000"));
    }

    /**
     * 绘制每个点的文字
     */
    private void drawLabels(Canvas canvas) {
        int width = measuredWidth - edgePadding * 2;
        Rect rect = new Rect();
        for (int i = 0; i < values.length; i++) {
            if (values[i] < minValue || values[i] > maxValue) {
                continue;
            }
            float x = ((values[i] - minValue) * width) / (maxValue - minValue) + edgePadding;
            textPaint.getTextBounds(labels[i], 0, labels[i].length(), rect);
            int w = rect.width();
            if (0 == i) { //第一个
                // The baseline is fixed at 50 px whatever the measured height. Edge labels are
                // aligned as in HuiDegreeSeekBar.
                canvas.drawText(labels[i], x, 50, textPaint);
            } else if (values.length - 1 == i) { //last
                canvas.drawText(labels[i], x - w, 50, textPaint);
            } else {//其他
                canvas.drawText(labels[i], x - w / 2, 50, textPaint);
            }
        }
    }

    @Override
    protected int getLineBottom() {
        return super.getLineBottom() + extraOffset;
    }

    @Override
    protected int getLineTop() {
        return super.getLineTop() + extraOffset;
    }

    @Override
    protected int getPointTop() {
        return super.getPointTop() + extraOffset;
    }

    private void computePositions() {
        // For example, with measuredWidth 360 and edgePadding 30 the span is 300, so value 75 on a
        // 0..100 range gives 225 + 30 = 255. maxValue must differ from minValue, or the division
        // throws.
        nodePositions = new int[values.length];
        int width = measuredWidth - edgePadding * 2;
        for (int i = 0; i < values.length; i++) {
            nodePositions[i] = (values[i] - minValue) * width / (maxValue - minValue) + edgePadding;
        }

    }

    private int nearestIndex(int position) {
        int min = Integer.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            // The comparison is strict, so on equal distances the lower index wins. For example,
            // position 67 with nodes at 30 and 105 gives distances 37 and 38, so index 0 is
            // chosen.
            if (min > Math.abs(position - nodePositions[i])) {
                min = Math.abs(position - nodePositions[i]);
                index = i;
            }
        }
        return index;
    }

    @Override
    protected void onPositionChanged(int position) {
        super.onPositionChanged(position);
        // The nearest node is re-evaluated on every position change, so selectedIndex follows the
        // finger before release.
        selectedIndex = nearestIndex(position);
        Logger.log("curPosition " + selectedIndex);
    }

    @Override
    protected void onSeekFinished() {
        //最终对齐刻度
        touchX = nodePositions[selectedIndex];
        invalidate();

        super.onSeekFinished();
    }


}
