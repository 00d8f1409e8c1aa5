// Stand-in for SuperToasts 2.0's palette helper (that version is not served here): turns "RRGGBB" into a colour.
package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

public class PaletteUtils {

    public static int getSolidColor(String hex) {
        return Color.parseColor("#" + hex);
    }
}
