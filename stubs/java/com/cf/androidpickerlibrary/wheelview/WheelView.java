// Replacement for the picker library's wheel (com.cf.androidpickerlibrary.wheelview).
package com.cf.androidpickerlibrary.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items with the selected one in the middle row. Dragging moves it by
 * rows; when loop is on it wraps around. The listener hears the item left in the middle.
 */
public class WheelView extends View {

    public enum DividerType {FILL, WRAP}

    private static final int VISIBLE_ROWS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private boolean loop;
    private DividerType dividerType = DividerType.FILL;
    private int currentItem;
    private int textColorCenter = Color.BLACK;
    private int textColorOut = Color.GRAY;
    private float downY;
    private int downItem;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        dividerPaint.setColor(Color.LTGRAY);
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        setCurrentItem(currentItem);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
    }

    public void setCurrentItem(int index) {
        currentItem = items.isEmpty() ? 0 : Math.max(0, Math.min(items.size() - 1, index));
        describe();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
    }

    /**
     * The accessibility text is the item in the middle row.
     */
    private void describe() {
        setContentDescription(items.isEmpty() ? null : items.get(currentItem));
        invalidate();
    }

    private float rowHeight() {
        return getHeight() / (float) VISIBLE_ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float row = rowHeight();
        for (int r = 0; r < VISIBLE_ROWS; r++) {
            int index = currentItem + r - VISIBLE_ROWS / 2;
            if (loop) {
                index = Math.floorMod(index, items.size());
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            textPaint.setColor(r == VISIBLE_ROWS / 2 ? textColorCenter : textColorOut);
            canvas.drawText(items.get(index), getWidth() / 2f, row * r + row * 0.65f, textPaint);
        }
        float inset = dividerType == DividerType.FILL ? 0 : getWidth() / 4f;
        canvas.drawLine(inset, row * 2, getWidth() - inset, row * 2, dividerPaint);
        canvas.drawLine(inset, row * 3, getWidth() - inset, row * 3, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty() || getHeight() == 0) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                break;
            case MotionEvent.ACTION_MOVE:
                int index = downItem - Math.round((event.getY() - downY) / rowHeight());
                currentItem = loop ? Math.floorMod(index, items.size()) : Math.max(0, Math.min(items.size() - 1, index));
                describe();
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null && currentItem != downItem) {
                    listener.onItemSelected(currentItem);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
