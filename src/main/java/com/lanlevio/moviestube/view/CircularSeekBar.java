/*
 * Draws a ring, a progress arc that starts at twelve o'clock and runs clockwise, and a pointer
 * with a halo at the arc's end. Progress is an int kept between 0 and max, and max is at least 1,
 * so the angle math never divides by zero. Touches turn the finger's angle around the centre into
 * progress through updateProgress, the same path setProgress uses. So the listener hears only real
 * changes and is told whether the user caused them.
 */
package com.lanlevio.moviestube.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A circular seek bar with a progress arc and a draggable pointer. */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float pointerRadius;
    private final float haloRadius;
    /**
     * These alphas are applied to the halo: pointerAlpha when idle and pointerAlphaOnTouch while a
     * finger is down.
     */
    private int pointerAlpha = 135;
    private int pointerAlphaOnTouch = 100;
    private int max = 100;
    private int progress;
    private boolean touching;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        pointerRadius = 8 * density;
        haloRadius = 12 * density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4 * density);
        circlePaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.RED);
        pointerPaint.setColor(Color.RED);
        haloPaint.setColor(Color.RED);
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        invalidate();
    }

    /**
     * Only the alpha channel of the given color is kept; onDraw applies it to the halo on every
     * draw, overriding any alpha set through setPointerHaloColor.
     */
    public void setPointerAlphaOnTouch(int color) {
        pointerAlphaOnTouch = Color.alpha(color);
        invalidate();
    }

    public void setPointerAlpha(int color) {
        pointerAlpha = Color.alpha(color);
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        // Shrinking max below the current progress clamps progress through setProgress, so the
        // listener gets onProgressChanged with fromUser false.
        if (progress > this.max) {
            setProgress(this.max);
        }
        invalidate();
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int progress, boolean fromUser) {
        // With max 100, -5 becomes 0 and 130 becomes 100; if the clamped value equals the current
        // one, nothing is notified or redrawn.
        int value = Math.max(0, Math.min(max, progress));
        if (value != this.progress) {
            this.progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, value, fromUser);
            }
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves room for the halo so it is not clipped at the view's edge; a view too
        // small for the halo draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - haloRadius;
        if (radius <= 0) {
            return;
        }
        float sweep = 360f * progress / max;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
        // Progress 25 of 100 gives a sweep of 90 degrees; sin is then 1 and cos is 0, so the
        // pointer sits at (cx + radius, cy), at three o'clock.
        double angle = Math.toRadians(sweep);
        float px = cx + (float) (radius * Math.sin(angle));
        float py = cy - (float) (radius * Math.cos(angle));
        haloPaint.setAlpha(touching ? pointerAlphaOnTouch : pointerAlpha);
        canvas.drawCircle(px, py, haloRadius, haloPaint);
        canvas.drawCircle(px, py, pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // atan2 of the x offset and the upward y offset measures clockwise from twelve
            // o'clock. A touch straight right of centre gives 90 degrees, so with max 100 progress
            // becomes 25. A touch on the left half gives a negative angle, which adding 360 moves
            // into 180 to 360.
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
            if (angle < 0) {
                angle += 360;
            }
            updateProgress((int) Math.round(angle / 360 * max), true);
            // Redraws even when progress did not change, so the halo shows its touch alpha right
            // after ACTION_DOWN.
            invalidate();
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
