/*
 * A HuiSeekBar subclass that draws a fixed icon at each entry of values along the track, with that
 * entry's label near the top of the view. drawContent paints the icons first and the labels after.
 * The line and point top hooks return the parent's values plus extraOffset, which stays 0. Only
 * the two-argument constructor calls initPaint, loads nodeDrawable and sets preferredHeight,
 * edgePadding and touchX.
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

public class HuiDegreeSeekBar  extends HuiSeekBar{


    /**
     * labels[i] is the text drawn at values[i]. The values use the same minValue..maxValue scale
     * as the parent.
     */
    public String[] labels = new String[]{"0", "25", "50", "75", "100"};
    /*注意 labels个数和values是同样的*/
    public int[] values = new int[]{0, 25, 50, 75, 100};

    private Paint textPaint;

    private int extraOffset = 0;

    protected Drawable nodeDrawable;
    protected Bitmap nodeBitmap;

    public HuiDegreeSeekBar(Context context) {
        super(context);
    }

    public HuiDegreeSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint();

        preferredHeight = 100;
        edgePadding = 30;
        // This starts touchX at the left end of the track, which is inset by the new edgePadding
        // of 30 px.
        touchX = edgePadding;

        nodeDrawable = context.getResources().getDrawable(R.mipmap.hui_seek_degress);
        nodeBitmap = toBitmap(nodeDrawable);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawNodes(canvas);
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
     * 画出每个点的图标
     */
    private void drawNodes(Canvas canvas) {
        if (nodeDrawable != null) {
            // The icon is centred vertically in the measured height.
            int top = (measuredHeight - nodeDrawable.getIntrinsicHeight()) / 2;
            canvas.save();
            for (int i = 0; i < values.length; i++) {
                // The value is mapped linearly onto trackWidth, then shifted right by edgePadding
                // and left by half the icon width. Multiplying before the integer division keeps
                // precision. For example, with trackWidth 300, a 0..100 range, value 25,
                // edgePadding 30 and a 20 px icon: 75 + 30 − 10 = 95.
                int left = (trackWidth * (values[i] - minValue)) / (maxValue - minValue) + edgePadding - nodeDrawable.getIntrinsicWidth() / 2;
                canvas.drawBitmap(nodeBitmap, left, top, new Paint());
            }
            canvas.restore();
        }
    }


    /**
     * 绘制每个点的文字
     */
    private void drawLabels(Canvas canvas) {
        // The span is recomputed from measuredWidth here instead of reading trackWidth.
        int width = measuredWidth - edgePadding * 2;
        Rect rect = new Rect();
        for (int i = 0; i < values.length; i++) {
            // Entries outside minValue..maxValue get no label.
            if (values[i] < minValue || values[i] > maxValue) {
                continue;
            }
            // The arithmetic is integer and is converted to float only on assignment. For example,
            // value 50 on a 300 px span with a 0..100 range gives 150 + 30 = 180.
            float x = ((values[i] - minValue) * width) / (maxValue - minValue) + edgePadding;
            textPaint.getTextBounds(labels[i], 0, labels[i].length(), rect);
            int h = rect.height();
            int w = rect.width();
            // The first label starts at its x, the last one ends at its x, and the others are
            // centred on it. This keeps the end labels inside the track ends. All labels share the
            // baseline h + 10.
            if (0 == i) { //第一个
                canvas.drawText(labels[i], x, h + 10, textPaint);
            } else if (values.length - 1 == i) { //last
                canvas.drawText(labels[i], x - w, h + 10, textPaint);
            } else {//其他
                canvas.drawText(labels[i], x - w / 2, h + 10, textPaint);
            }
        }
    }



    @Override
    protected int getLineBottom() {
        // extraOffset is 0, so this returns the same value as the parent.
        return super.getLineBottom()+extraOffset;
    }

    @Override
    protected int getLineTop() {
        return super.getLineTop()+extraOffset;
    }

    @Override
    protected int getPointTop(){
        return super.getPointTop()+extraOffset;
    }
}
