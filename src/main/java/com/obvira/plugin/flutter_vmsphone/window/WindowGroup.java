/*
 * Builds its single playback window by reflection from the class named in the view's tag, adds it
 * at full size, and registers it with the adapter, which numbers and selects it. initWindows does
 * nothing once a window exists, so repeated calls are harmless. onMeasure forces the height by
 * integer division; for example, 1080 px wide in portrait gives 607 px tall.
 */
package com.obvira.plugin.flutter_vmsphone.window;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 播放窗口组。窗口类型由布局中的android:tag（WindowItemView子类的类名）指定；
 * 竖屏时按16:9显示，横屏时占满父布局。
 */
public class WindowGroup extends FrameLayout {

    private final WindowGroupAdapter windowGroupAdapter = new WindowGroupAdapter();

    public WindowGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 创建窗口（单窗口）
     */
    public void initWindows() {
        if (!windowGroupAdapter.getWindowItemViews().isEmpty()) {
            return;
        }
        WindowItemView itemView;
        try {
            // The tag must be the fully qualified name of a WindowItemView subclass with a public
            // (Context) constructor. A missing class or constructor, or an abstract class, becomes
            // IllegalStateException. A class of another type fails the cast with
            // ClassCastException instead. A null tag becomes the name "null" and is not found.
            itemView = (WindowItemView) Class.forName(String.valueOf(getTag()))
                    .getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("window_group needs a WindowItemView class as tag", e);
        }
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        windowGroupAdapter.addItemView(itemView);
    }

    public WindowGroupAdapter getWindowGroupAdapter() {
        return windowGroupAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? MeasureSpec.getSize(heightMeasureSpec) : width * 9 / 16;
        // The EXACTLY spec makes the children be measured to this height whatever mode the parent
        // passed.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
