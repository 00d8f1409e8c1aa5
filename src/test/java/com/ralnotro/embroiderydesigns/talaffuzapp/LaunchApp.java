/*
 * Runs the app's home screen once as a launch and reports it: first the visible texts, then a PNG
 * of the whole window.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's launcher (README): the host's part only. It opens TabActivity against the
 * backend replacement, lets the first load answer, prints the texts on screen and saves a
 * screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends TestSupport {

    @Test
    public void launch() throws Exception {
        TabActivity activity = open(TabActivity.class, null);
        final GridView grid = activity.findViewById(R.id.grid);
        // More than two entries means the categories have arrived after the two header cells.
        waitFor("the first load", () -> grid.getAdapter().getCount() > 2);
        long imagesDue = System.currentTimeMillis() + 1500;
        // Images load on their own, so the test simply lets a fixed 1.5 seconds pass before
        // drawing.
        waitFor("the images", () -> System.currentTimeMillis() > imagesDue);
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen texts:");
        print(screen);
        // The bitmap takes the decor view's size, so the shot covers the whole window; the NATIVE
        // graphics mode above lets Robolectric draw real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    static void print(View view) {
        // Walks the view tree depth first and prints each shown TextView that has text; buttons
        // print too, since they are TextViews.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
