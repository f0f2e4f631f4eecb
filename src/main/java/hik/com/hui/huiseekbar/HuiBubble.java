/*
 * Draws a bubble image with a line of text over it, both centred horizontally on an x coordinate
 * set from outside. The constructor turns the bubble drawable into a bitmap once. onMeasure sizes
 * the view from that drawable's intrinsic size, clamped to 24–208 px, and then adds bottomPadding.
 * setPosition and setText only store the new value and call invalidate. onDraw then paints the
 * bitmap first and the text on top of it.
 */
package hik.com.hui.huiseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import hik.com.hui.huiseekbar.util.Logger;

public class HuiBubble extends View {

    private int offsetX = 0;


    private int defaultPosition = 30;

    /**
     * position is the x of the bubble's centre in view pixels. onDraw reads it for both the image
     * and the text.
     */
    int position = defaultPosition, measuredWidth, measuredHeight;
    String text = ""; // 文字


    private Context context;
    private Drawable bubbleDrawable;
    private Bitmap bubbleBitmap;
    private Paint textPaint;

    /**
     * These bounds clamp the size that onMeasure asks for. They do not limit the size the parent
     * finally grants.
     */
    int minWidth = 24, maxWidth = 208;
    int minHeight = 24, maxHeight = 208;
    /**
     * bottomPadding is added to the measured height. Half of it is the gap above the bitmap, and
     * the text baseline is offset by all of it.
     */
    int bottomPadding = 10;

    public HuiBubble(Context context) {
        this(context, null);
        this.context = context;
    }

    public HuiBubble(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        // The other constructors delegate here, so the drawable, bitmap and paint are always set.
        bubbleDrawable = context.getResources().getDrawable(R.mipmap.hui_seek_msg);

        bubbleBitmap = toBitmap(bubbleDrawable);


        int textSize = context.getResources().getDimensionPixelSize(R.dimen.hui_seek_bar_text_size);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        // The colour is parsed as #AARRGGBB, so the text is white with partial alpha.
        textPaint.setColor(Color.parseColor("#C0FFFFFF"));
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public HuiBubble(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * drawable to bitmap.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        // The bitmap is exactly the drawable's intrinsic size, so that size must be positive.
        // Bitmap.createBitmap throws IllegalArgumentException on zero or negative sizes, which a
        // drawable with no intrinsic size reports as -1.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // The 16-bit RGB_565 format is used only when the drawable reports itself opaque. Anything
        // translucent needs ARGB_8888 to keep its alpha.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dw = 0;
        int dh = 0;
        /**
         * 如果您有一个绘制对象，你想要的大小开始，要么从这个观点的背景或前景可绘制的背景，这一步可能涉及到以下代码：
         */
        if (bubbleDrawable != null) {
            // For example, an intrinsic width of 300 becomes min(208, 300) = 208. A width of 10
            // becomes max(24, 10) = 24.
            dw = Math.max(minWidth, Math.min(maxWidth, bubbleDrawable.getIntrinsicWidth()));
            dh = Math.max(minHeight, Math.min(maxHeight,bubbleDrawable.getIntrinsicHeight()));
        }
        measuredWidth = resolveSizeAndState(dw, widthMeasureSpec, 0);
        measuredHeight = resolveSizeAndState(dh, heightMeasureSpec, 0);
        Logger.log("measuredWidth "+ measuredWidth+" , widthMeasureSpec"+widthMeasureSpec);
        // The padding is added after the spec is resolved, so the height ends up bottomPadding
        // larger than the spec even when the spec is exact.
        measuredHeight+=bottomPadding;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBubbleImage(canvas);
        drawBubbleText(canvas);
    }

    private void drawBubbleImage(Canvas canvas) {
        if (bubbleDrawable != null) {
            // The bitmap's left edge is half its width left of position. For example, a 40 px
            // bubble at position 30 starts at x = 10.
            int left = position - bubbleDrawable.getIntrinsicWidth() / 2;
            canvas.save();
            canvas.drawBitmap(bubbleBitmap, left, bottomPadding/2, new Paint());
            canvas.restore();
        }
    }

    private void drawBubbleText(Canvas canvas) {
        Rect rect = new Rect();
        // getTextBounds measures the tight box around the glyphs. text.length() is read here, so
        // text must not be null.
        textPaint.getTextBounds(text, 0, text.length(), rect);
        int w = rect.width();
        int h = rect.height();
        /*绘制文字*/
        int left = position - w / 2;
        // The baseline sits at bottomPadding plus half the bubble height. For a 60 px bubble that
        // is 10 + 30 = 40.
        canvas.drawText(text, left, bottomPadding+bubbleDrawable.getIntrinsicHeight()/2, textPaint);
    }

}
