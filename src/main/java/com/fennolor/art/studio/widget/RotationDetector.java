/*
 * Reports a two-finger turn from the pointer events a view forwards to onTouchEvent. The second
 * finger going down records the start angle of the line and resets the turn to zero. Each later
 * move recomputes the turn and calls the listener. Any finger lifting, or a cancel, stops
 * reporting until exactly two fingers are down again.
 */
package com.fennolor.art.studio.widget;

import android.view.MotionEvent;

/**
 * The turn of two fingers: the angle, in degrees, between the line through them now and when the
 * second finger went down. It grows as the fingers turn counter-clockwise on screen.
 */
public class RotationDetector {
    private final RotationListener listener;
    private float startAngle;
    private float angle;
    private boolean active;

    public interface RotationListener {
        void onRotate(RotationDetector detector);
    }

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Uses pointers 0 and 1 only. The result is in degrees in (-180, 180], and because screen y
     * grows downward, a counter-clockwise turn on screen lowers it.
     */
    private static float lineAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the change from one finger to two starts a turn; a third finger going down
                // keeps the current start angle.
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0;
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    // The start and current angles are each in (-180, 180], so delta lies strictly
                    // between -360 and 360.
                    float delta = startAngle - lineAngle(event);
                    // Folds delta into [-180, 180) so a turn across the atan2 seam stays small.
                    // For example, delta 350 gives (890 % 360) - 180 = -10, and delta -200 gives
                    // 340 - 180 = 160; adding 540 keeps the dividend positive, so Java's % never
                    // sees a negative number.
                    angle = ((delta + 540) % 360) - 180;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                break;
            default:
                break;
        }
        return true;
    }
}
