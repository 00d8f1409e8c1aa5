/*
 * Feeds every touch to a scale detector and turns each pinch step into view scaling centred
 * between the fingers.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.lib.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that a pinch zooms, from its own size up to four times, around the pinch.
 */
public class ImageViewTouch extends ImageView {
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // Each factor multiplies the running scale, which is clamped to 1..4; for example,
                // 3 times 1.5 gives 4.5, stored as 4.
                scale = Math.max(1f, Math.min(scale * gesture.getScaleFactor(), 4f));
                setPivotX(gesture.getFocusX());
                setPivotY(gesture.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, but no touch reaches
        // ImageView's own handling.
        return true;
    }
}
