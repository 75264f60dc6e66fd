/*
 * Delegates to Color.parseColor, which throws IllegalArgumentException for a string it cannot
 * parse.
 */
package com.CyleRia.AghaniNansyAjram;

import android.graphics.Color;

/**
 * Turns a colour written as #RRGGBB or #AARRGGBB (or a colour name) into a colour int.
 */
public final class ColorParser {
    private ColorParser() {
    }

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
