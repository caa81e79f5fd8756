package com.wellaren.helper;

import android.graphics.Color;

public final class ThemeType {
    public enum Style {
        LIGHT, DARK
    }

    private ThemeType() {
    }

    /** White (-1) to stand on a dark colour, black on a light one. */
    public static int getContrastColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? Color.WHITE : Color.BLACK;
    }
}
