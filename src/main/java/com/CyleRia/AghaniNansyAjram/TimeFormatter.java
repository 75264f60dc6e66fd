/*
 * Turns a millisecond count into the clock-style strings that the seek listeners and progress
 * updates show.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Formats a time in milliseconds for the player's time texts.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** Returns the time as m:ss, or h:mm:ss from one hour on; a negative time counts as 0. */
    public static String format(int milliseconds) {
        // Negative values are clamped to 0 and sub-second remainders are dropped: -500 gives
        // "0:00".
        int totalSeconds = Math.max(milliseconds, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;

        // For example, 3725000 gives 3725 s, so 1 h, 2 min, 5 s, shown as "1:02:05"; 65000 has no
        // hours and gives "1:05".
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
