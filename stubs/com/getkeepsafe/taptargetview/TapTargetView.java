// Stand-in for TapTargetView (not served here): a dimmed overlay on the activity's window with a circle
// around the target view, the title and the description; a tap on the target calls the listener, a tap
// elsewhere dismisses it when the target is cancelable.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

public class TapTargetView extends View {
    private final TapTarget target;
    private final Listener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int[] location = new int[2];

    /**
     * Only onTargetClick exists; the library's Listener also has cancel, long-click, outer-circle
     * and dismissed callbacks.
     */
    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }
    }

    TapTargetView(Activity activity, TapTarget target, Listener listener) {
        super(activity);
        this.target = target;
        this.listener = listener == null ? new Listener() : listener;
        density = activity.getResources().getDisplayMetrics().density;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Removes the view at once, with no animation, and no listener hears of it, where the library
     * would call onTargetDismissed.
     */
    public void dismiss(boolean tappedTarget) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private float[] targetCenter() {
        target.view.getLocationInWindow(location);
        int[] own = new int[2];
        getLocationInWindow(own);
        return new float[]{location[0] - own[0] + target.view.getWidth() / 2f, location[1] - own[1] + target.view.getHeight() / 2f};
    }

    private int color(int res) {
        return ContextCompat.getColor(getContext(), res);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] c = targetCenter();
        float radius = target.targetRadius * density;
        paint.setColor(color(target.dimColorRes));
        paint.setAlpha(target.drawShadow ? 110 : 80);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(color(target.outerCircleColorRes));
        paint.setAlpha((int) (target.outerCircleAlpha * 255));
        // Drawn at four target radii; the library sizes its outer circle to take in the target and
        // the text, and animates it.
        canvas.drawCircle(c[0], c[1], radius * 4, paint);
        paint.setColor(color(target.targetCircleColorRes));
        paint.setAlpha(255);
        if (target.transparentTarget) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        canvas.drawCircle(c[0], c[1], radius, paint);
        paint.setXfermode(null);
        paint.setTypeface(target.typeface);
        float textX = Math.max(16 * density, c[0] - radius * 3);
        float textY = c[1] > getHeight() / 2f ? c[1] - radius * 2.5f : c[1] + radius * 2f;
        int width = (int) Math.max(1, getWidth() - textX - 16 * density);
        paint.setColor(color(target.titleTextColorRes));
        paint.setTextSize(target.titleTextSize * density);
        StaticLayout title = lines(target.title, width);
        paint.setColor(color(target.descriptionTextColorRes));
        paint.setTextSize(target.descriptionTextSize * density);
        StaticLayout description = lines(target.description, width);
        // Text above the target ends there; text below it starts there.
        float top = c[1] > getHeight() / 2f ? textY - title.getHeight() - description.getHeight() : textY;
        canvas.save();
        canvas.translate(textX, top);
        title.draw(canvas);
        canvas.translate(0, title.getHeight());
        description.draw(canvas);
        canvas.restore();
    }

    /** The text wrapped to the width, in the paint's present size and colour. */
    private StaticLayout lines(String text, int width) {
        TextPaint textPaint = new TextPaint(paint);
        return StaticLayout.Builder.obtain(text == null ? "" : text, 0, text == null ? 0 : text.length(), textPaint, width).build();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float[] c = targetCenter();
        float radius = target.targetRadius * density;
        if (Math.hypot(event.getX() - c[0], event.getY() - c[1]) <= radius) {
            listener.onTargetClick(this);
        } else if (target.cancelable) {
            // A cancel tap dismisses directly; the library routes it through the listener's
            // onTargetCancel.
            dismiss(false);
        }
        return true;
    }
}
