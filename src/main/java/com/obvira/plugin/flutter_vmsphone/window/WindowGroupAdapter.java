/*
 * Keeps the windows in order and tracks which one is selected. addItemView links the window back
 * to this adapter and gives it a 1-based serial equal to its position. It also selects the window
 * when it is the first one, so getCurrentItemView works only once one window has been added.
 * select updates selectedIndex and tells every window whether it is the selected one; a window not
 * in the list is ignored.
 */
package com.obvira.plugin.flutter_vmsphone.window;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗口组的窗口列表与选中窗口
 */
public class WindowGroupAdapter {

    private final List<WindowItemView> itemViews = new ArrayList<>();
    private int selectedIndex;
    private boolean dragEnabled = true;
    private boolean scrollEnabled = true;
    private boolean singleWindow;

    void addItemView(WindowItemView itemView) {
        itemView.groupAdapter = this;
        itemView.setWindowSerial(itemViews.size() + 1);
        itemViews.add(itemView);
        if (itemViews.size() == 1) {
            select(itemView);
        }
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setSingleWindow(boolean singleWindow) {
        this.singleWindow = singleWindow;
    }

    public WindowItemView getCurrentItemView() {
        return itemViews.get(selectedIndex);
    }

    public List<WindowItemView> getWindowItemViews() {
        // Returns the internal list itself, not a copy.
        return itemViews;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    void select(WindowItemView itemView) {
        int index = itemViews.indexOf(itemView);
        if (index < 0) {
            return;
        }
        selectedIndex = index;
        for (WindowItemView view : itemViews) {
            view.setWindowSelected(view == itemView);
        }
    }
}
