// Replacement for the ISMS player's traffic formatter (hik.common.isms.player.util).
package hik.common.isms.player.util;

import java.util.Locale;

/**
 * Formats stream traffic: a per-second amount as a speed ("12.5KB/s") and a total ("3.2MB").
 */
public final class TrafficFormatter {

    private TrafficFormatter() {
    }

    public static String formatSpeed(long bytesPerSecond) {
        return formatTotal(bytesPerSecond) + "/s";
    }

    public static String formatTotal(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + "B";
        }
        double value = bytes / 1024.0;
        String[] units = {"KB", "MB", "GB"};
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
