package net.fennoren.app.custom_ui_components;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

import net.fennoren.app.R;
import net.fennoren.app.models.ReturnAction;

/**
 * Ring showing the elapsed part of a reservation as an orange arc, clockwise from the top. timer
 * counts the remaining time down once a second on the main thread.
 */
public class CircularSeekBar extends View {

    private static final long TICK_MILLIS = 1000;
    private static final long SLIDE_MILLIS = 1000;

    Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF arcRect = new RectF();

    /**
     * Elapsed part of the reservation, from 0 to 1.
     */
    float progress = 0f;
    /**
     * Share of progress drawn. smoothSlide takes it from 0 to 1.
     */
    float slide = 1f;

    ValueAnimator slideAnimator;
    Handler handler;
    Runnable tick;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFFE0E0E0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.FennoRenBrightOrange));
    }

    /**
     * Grows the arc from empty to the elapsed part.
     */
    public void smoothSlide(Activity activity) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        slideAnimator = ValueAnimator.ofFloat(0f, 1f);
        slideAnimator.setDuration(SLIDE_MILLIS);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slide = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        slideAnimator.start();
    }

    /**
     * Counts down from now to end, all epoch seconds, start being the reservation's start. The
     * first tick runs at once; each tick hands the remaining time as "HH:mm:ss" (hours can pass
     * 24) to onTimeChanged. At the end it sends "00:00:00", then onTimerEnd, and stops. A running
     * timer is replaced.
     */
    public void timer(Activity activity, final int now, final int end, final int start, final ReturnAction action) {
        stopTimer();
        final long startedAt = SystemClock.uptimeMillis();
        handler = new Handler(activity.getMainLooper());
        tick = new Runnable() {
            @Override
            public void run() {
                long elapsedMillis = SystemClock.uptimeMillis() - startedAt;
                int current = now + (int) (elapsedMillis / 1000);
                setProgress(start, end, current);
                int remaining = end - current;
                if (remaining <= 0) {
                    tick = null;
                    action.onTimeChanged(formatTime(0));
                    action.onTimerEnd();
                } else {
                    action.onTimeChanged(formatTime(remaining));
                    handler.postDelayed(this, TICK_MILLIS - elapsedMillis % TICK_MILLIS);
                }
            }
        };
        tick.run();
    }

    /**
     * Stops the countdown and finishes the slide animation.
     */
    public void stopTimer() {
        if (handler != null && tick != null) {
            handler.removeCallbacks(tick);
        }
        tick = null;
        if (slideAnimator != null) {
            slideAnimator.end();
            slideAnimator = null;
        }
    }

    private void setProgress(int start, int end, int current) {
        if (end <= start) {
            progress = 1f;
        } else {
            progress = Math.max(0f, Math.min(1f, (float) (current - start) / (end - start)));
        }
        invalidate();
    }

    private static String formatTime(int seconds) {
        return String.format(Locale.ITALY, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcRect.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        canvas.drawArc(arcRect, -90, 360 * progress * slide, false, arcPaint);
    }
}
