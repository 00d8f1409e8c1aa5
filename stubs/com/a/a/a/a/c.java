// Stand-in for the toast library's toast builder (library not served here): the chain ends in a real Android
// toast with the given text, duration, colour and gravity.
package com.a.a.a.a;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class c {
    private final Context context;
    private String text = "";
    private int duration;
    private Integer color;
    private int gravity;
    private int xOffset;
    private int yOffset;

    private c(Context context) {
        this.context = context;
    }

    public static c a(Context context, b style, int type) {
        return new c(context);
    }

    public c a(String text) {
        this.text = text;
        return this;
    }

    public c a(int duration) {
        this.duration = duration;
        return this;
    }

    public c b(int color) {
        this.color = color;
        return this;
    }

    public c a(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    /** Animation of the toast library; a plain toast has none. */
    public c c(int animation) {
        return this;
    }

    public void n() {
        Toast toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null && color != null) {
            view.setBackgroundColor(color);
        }
        if (gravity != 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
