/*
 * Custom View that draws a light gray full ring and, on top of it, a primary-colored arc for the
 * progress fraction. setMax and setProgress store a value and invalidate, and onDraw works out the
 * bounds again on every pass from the view's size and padding, so the ring follows layout changes
 * without any other hook.
 */
package com.minelix.app.twofa.otp.code.generate.CircleProgressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.minelix.app.twofa.otp.code.generate.R;

/**
 * A ring with an arc that grows clockwise from the top as progress goes from 0 to max.
 */
public class CircleProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels turned into pixels; at density 2.0 the stroke is 6 px,
        // shared by track and arc.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Only the arc gets round caps, so its ends look rounded against the plain ring.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centered on its path, so inset by half its width keeps it inside the view; a
        // 6 px stroke is inset 3 px on each side.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, trackPaint);
        // With max at 0 or below the arc is skipped, which avoids dividing by zero; only the track
        // is drawn.
        if (max > 0) {
            // -90 degrees is twelve o'clock and positive sweep is clockwise; progress 25 of max
            // 100 gives 360 × 25 / 100 = 90 degrees, a quarter ring.
            canvas.drawArc(bounds, -90, 360f * progress / max, false, progressPaint);
        }
    }
}
