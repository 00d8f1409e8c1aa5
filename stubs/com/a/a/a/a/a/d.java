// Stand-in for the toast library's palette helper (library not served here): turns "RRGGBB" into a colour.
package com.a.a.a.a.a;

import android.graphics.Color;

public class d {

    public static int a(String hex) {
        return Color.parseColor("#" + hex);
    }
}
