// Replaces the HUI common theme library's ThemeManager: the colours and text sizes the HUI widgets take from the theme.
package com.hik.huicommon;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Gives the light theme, or the dark one when the Context is in night mode. A null Context gets the light theme,
 * as the widgets ask for it before their own context field is set.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private final ColorConfig lightColors = new ColorConfig("#E5E5E5", "#FFFFFF", "#F2F2F2", "#2080F7", "#333333");
    private final ColorConfig darkColors = new ColorConfig("#3A3A3A", "#1E1E1E", "#2C2C2C", "#4C9AFF", "#E0E0E0");
    private final TextSizeConfig textSizes = new TextSizeConfig(16, 14);

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public ColorConfig getColorConfig(Context context) {
        return isNight(context) ? darkColors : lightColors;
    }

    public TextSizeConfig getTextSizeConfig(Context context) {
        return textSizes;
    }

    private static boolean isNight(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Colours as "#RRGGBB" strings, for Color.parseColor. */
    public static class ColorConfig {
        private final String dividerColor, backgroundColor, pressedColor, selectedTextColor, textColor;

        ColorConfig(String dividerColor, String backgroundColor, String pressedColor, String selectedTextColor,
                    String textColor) {
            this.dividerColor = dividerColor;
            this.backgroundColor = backgroundColor;
            this.pressedColor = pressedColor;
            this.selectedTextColor = selectedTextColor;
            this.textColor = textColor;
        }

        public String getDividerColor() {
            return dividerColor;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getPressedColor() {
            return pressedColor;
        }

        public String getSelectedTextColor() {
            return selectedTextColor;
        }

        public String getTextColor() {
            return textColor;
        }
    }

    /** Text sizes in dp. */
    public static class TextSizeConfig {
        private final int majorTextTitle, minorTextTitle;

        TextSizeConfig(int majorTextTitle, int minorTextTitle) {
            this.majorTextTitle = majorTextTitle;
            this.minorTextTitle = minorTextTitle;
        }

        public int getMajorTextTitle() {
            return majorTextTitle;
        }

        public int getMinorTextTitle() {
            return minorTextTitle;
        }
    }
}
