/*
 * Keeps an end time on the elapsedRealtime clock and reposts a tick on the view that recomputes
 * the time left from it. Each update clamps at zero, may fire the interval listener and reformats
 * the text. It relays out only when the text length changes. Detaching removes the pending tick;
 * attaching restarts through start with the attach listener's value.
 */
package com.common.app.utils.COUNTDOWN;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * Counts down to zero once a second and draws the time left as D:HH:MM:SS (HH:MM:SS under a
 * day) in white on a rounded background. The interval listener hears the time left each time
 * another interval has passed, and the attach listener gives a fresh time left whenever the view
 * is attached again, so a recycled view restarts from the current value.
 */
public class CountdownView extends View {

    public interface OnCountdownIntervalListener {
        void onInterval(CountdownView countdownView, long remainTime);
    }

    public interface OnAttachedToWindowListener {
        long onAttached();
    }

    private static final long SECOND = 1000;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();
    private final float padding;

    /**
     * On the elapsedRealtime base, so wall-clock changes do not shift the countdown.
     */
    private long endTime;
    private long remainTime;
    private String timeText = format(0);

    private long interval;
    /**
     * Time left at the last interval callback; the next one fires once the time left has dropped
     * by interval from it.
     */
    private long lastIntervalRemainTime;
    private OnCountdownIntervalListener onCountdownIntervalListener;
    private OnAttachedToWindowListener onAttachedToWindowListener;

    /**
     * Deriving the time left from endTime keeps late ticks from adding drift. The delay is
     * shortened near the end: with 400 ms left, the next tick is posted after 400 ms, so the last
     * tick lands on zero.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update(endTime - SystemClock.elapsedRealtime());
            if (remainTime > 0)
                postDelayed(this, Math.min(SECOND, remainTime));
        }
    };

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        backgroundPaint.setColor(Color.DKGRAY);
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    }

    /**
     * Starts counting down from the given milliseconds; zero or less shows zero and stops.
     */
    public void start(long millis) {
        // Drops any pending tick so repeated starts never run two loops.
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millis;
        // Resets the interval baseline so the listener counts from this start; for example,
        // start(300000) with interval 60000 fires first once 240000 or less is left.
        lastIntervalRemainTime = millis;
        update(millis);
        if (remainTime > 0)
            postDelayed(tick, Math.min(SECOND, remainTime));
    }

    public void dynamicShow(DynamicConfig config) {
        if (config.backgroundInfo != null && config.backgroundInfo.color != null) {
            backgroundPaint.setColor(config.backgroundInfo.color);
            invalidate();
        }
    }

    public void setOnCountdownIntervalListener(long interval, OnCountdownIntervalListener listener) {
        this.interval = interval;
        // Counts the first interval from the time left at registration; an interval of 0 or less
        // turns callbacks off.
        this.lastIntervalRemainTime = remainTime;
        this.onCountdownIntervalListener = listener;
    }

    public void setOnAttachedToWindowListener(OnAttachedToWindowListener listener) {
        this.onAttachedToWindowListener = listener;
    }

    private void update(long millis) {
        remainTime = Math.max(millis, 0);
        if (onCountdownIntervalListener != null && interval > 0
                && lastIntervalRemainTime - remainTime >= interval) {
            lastIntervalRemainTime = remainTime;
            onCountdownIntervalListener.onInterval(this, remainTime);
        }
        String text = format(remainTime);
        // Width depends on the text; going from "1:00:00:00" to "23:59:59" shortens it, so only a
        // length change needs a new measure.
        if (text.length() != timeText.length())
            requestLayout();
        timeText = text;
        invalidate();
    }

    private static String format(long millis) {
        // Rounds up to whole seconds, so 1 ms left shows 00:00:01 and only 0 shows 00:00:00;
        // 90061000 ms gives 1 day, 1 h, 1 min and 1 s, shown as "1:01:01:01".
        long seconds = (millis + SECOND - 1) / SECOND;
        long days = seconds / 86400;
        long hours = seconds / 3600 % 24;
        long minutes = seconds / 60 % 60;
        if (days > 0)
            return String.format(Locale.US, "%d:%02d:%02d:%02d", days, hours, minutes, seconds % 60);
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without an attach listener a reattached view stays stopped, because detaching removed
        // the tick.
        if (onAttachedToWindowListener != null)
            start(onAttachedToWindowListener.onAttached());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Pill width is the text plus padding on both sides, then the view's own padding;
        // resolveSize applies the parent's limits.
        int width = (int) Math.ceil(textPaint.measureText(timeText) + padding * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + padding) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = textPaint.measureText(timeText) + padding * 2;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent + padding;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        backgroundRect.set(centerX - textWidth / 2, centerY - textHeight / 2, centerX + textWidth / 2, centerY + textHeight / 2);
        canvas.drawRoundRect(backgroundRect, padding, padding, backgroundPaint);
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the glyphs on centerY.
        canvas.drawText(timeText, centerX, centerY - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
