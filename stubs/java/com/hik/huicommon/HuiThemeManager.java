// Replaces the HUI common theme library's HuiThemeManager: the current theme's colours, shared with ThemeManager.
package com.hik.huicommon;

import android.content.Context;

public class HuiThemeManager {

    private static final HuiThemeManager INSTANCE = new HuiThemeManager();

    public static HuiThemeManager getInstance() {
        return INSTANCE;
    }

    /** The same colours the radio widgets get from ThemeManager, so every screen shows one theme. */
    public ThemeManager.ColorConfig getTheme(Context context) {
        return ThemeManager.getInstance().getColorConfig(context);
    }
}
