// Stand-in for SuperToasts 2.0's toast builder (that version is not served here): the chain ends in a real
// Android toast with the given text, duration, colour and gravity.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class SuperActivityToast {
    private final Context context;
    private String text = "";
    private int duration;
    private Integer color;
    private int gravity;
    private int xOffset;
    private int yOffset;

    private SuperActivityToast(Context context) {
        this.context = context;
    }

    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context);
    }

    public SuperActivityToast setText(String text) {
        this.text = text;
        return this;
    }

    public SuperActivityToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public SuperActivityToast setColor(int color) {
        this.color = color;
        return this;
    }

    public SuperActivityToast setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    /** A plain toast has no animations of its own. */
    public SuperActivityToast setAnimations(int animations) {
        return this;
    }

    public void show() {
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
