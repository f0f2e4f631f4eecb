/*
 * Base view for one playback window: it draws a border over its children while selected and
 * reports clicks along with its position. The adapter sets groupAdapter and the serial when the
 * window is added. selectWindow goes through that adapter, so only one window in the group is
 * marked. Clicks report serial minus 1 as the clicked index, together with the adapter's selected
 * index, which is 0 when there is no adapter.
 */
package com.obvira.plugin.flutter_vmsphone.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

/**
 * 窗口组中的一个播放窗口：序号、选中状态（选中边框）、可见状态和单击回调。
 */
public abstract class WindowItemView extends RelativeLayout {

    /**
     * Only stored and returned here; defaults to true.
     */
    private boolean userVisibleHint = true;
    private int windowSerial;
    private boolean windowSelected;
    private final Paint borderPaint = new Paint();
    /**
     * Package-private so the adapter can set it; null until the window is added, and then
     * selectWindow does nothing.
     */
    WindowGroupAdapter groupAdapter;

    public WindowItemView(Context context) {
        super(context);
        init();
    }

    public WindowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke straddles the view's edge, so about half of it falls outside and is clipped.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisibleHint = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return userVisibleHint;
    }

    /**
     * 窗口序号，从1开始
     */
    public int getWindowSerial() {
        return windowSerial;
    }

    void setWindowSerial(int windowSerial) {
        this.windowSerial = windowSerial;
    }

    /**
     * Until this is called, the border uses the Paint's default color, black.
     */
    public void setWindowSelectedColor(@ColorInt int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setOnSingleClickListener(final OnSingleClickListener listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = groupAdapter == null ? 0 : groupAdapter.getSelectedIndex();
                // For example, the first window (serial 1) clicked while it is selected reports
                // (0, 0).
                listener.onSingleClick(windowSerial - 1, selectedIndex);
            }
        });
    }

    /**
     * 选中本窗口
     */
    public void selectWindow() {
        if (groupAdapter != null) {
            groupAdapter.select(this);
        }
    }

    void setWindowSelected(boolean selected) {
        windowSelected = selected;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the border sits on top of the video.
        super.dispatchDraw(canvas);
        if (windowSelected) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }

    public interface OnSingleClickListener {
        void onSingleClick(int singleClickedIndex, int windowGroupSelectedIndex);
    }
}
