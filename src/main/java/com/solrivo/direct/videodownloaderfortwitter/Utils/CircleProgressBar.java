/*
 * Paints a ring in two colours with a stroke 8 density-independent pixels wide, and a centred
 * whole-number percentage inside it. setProgress stores the value and invalidates the view, so
 * onDraw repaints with it. setProgressWithAnimation lets ObjectAnimator call that same setter
 * through the "progress" property over 500 ms.
 */
package com.solrivo.direct.videodownloaderfortwitter.Utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solrivo.direct.videodownloaderfortwitter.R;

/**
 * Draws a download's progress, 0 to 100, as an arc around a circle with the percentage inside.
 */
public class CircleProgressBar extends View {

    private float progress;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On a density of 2 the stroke is 16 px, and the text below becomes 3 × 16 = 48 px tall.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(3 * stroke);
        text.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        // Given a single value, ObjectAnimator reads the start from getProgress and calls
        // setProgress on each frame, so both methods must keep these exact names.
        ObjectAnimator.ofFloat(this, "progress", progress).setDuration(500).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the view; without it half the
        // ring would be clipped at the edges.
        float inset = track.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 sweeps 360 ×
        // 25 / 100 = 90 degrees, to the right side.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, arc);
        // The cast truncates, so 49.9 shows as 49%; subtracting ascent and descent centres the
        // glyph box vertically instead of the baseline.
        canvas.drawText((int) progress + "%", getWidth() / 2f, (getHeight() - text.ascent() - text.descent()) / 2, text);
    }
}
