/*
 * Draws a grey track, an accent-coloured filled part and a round thumb. The touch handler maps the
 * finger's x to a value, snaps it through setSelectedValue, then calls refresh so the listeners
 * hear it. onDraw maps the stored value back to an x position.
 */
package com.ixlarel.photoglittereffects.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixlarel.photoglittereffects.R;

import seekbar.SeekbarChangeListener;
import seekbar.SeekbarFinalValueListener;

/**
 * Single-thumb slider from the min to the max value in steps. Dragging reports every value to the
 * change listener and the last one to the final-value listener. setSelectedValue only moves the
 * thumb; refresh() then reports the value to the change listener.
 */
public class CrystalSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float minValue = 0;
    private float maxValue = 100;
    private float step = 1;
    private float value;
    private SeekbarChangeListener changeListener;
    private SeekbarFinalValueListener finalValueListener;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb radius is 9 dp in pixels. It also insets both track ends, so the thumb stays
        // inside the view, and half of it is the line width.
        radius = 9 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /** Moves the thumb to the value, kept within min..max on a step; nobody is told. */
    public void setSelectedValue(float value) {
        float v = Math.max(minValue, Math.min(maxValue, value));
        // Snaps to the nearest step counted from minValue, e.g. min 0, step 5, input 12 gives
        // round(2.4) = 2, so 10. The outer min pulls back a step that overshoots maxValue. A step
        // of 0 or less leaves the clamped value as it is.
        if (step > 0) {
            v = Math.min(maxValue, minValue + Math.round((v - minValue) / step) * step);
        }
        this.value = v;
        invalidate();
    }

    /** Redraws and reports the selected value to the change listener. */
    public void refresh() {
        invalidate();
        if (changeListener != null) {
            changeListener.onChange(value);
        }
    }

    public Number getSelectedMinValue() {
        return value;
    }

    public float getMinStartValue() {
        return value;
    }

    public void setOnSeekbarChangeListener(SeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnSeekbarFinalValueListener(SeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the view is no wider than two radii, there is no track to map onto, so the touch is
        // refused.
        float track = getWidth() - 2 * radius;
        int action = event.getActionMasked();
        if (!isEnabled() || track <= 0 || action == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        // Keeps a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Example: width 200, radius 10 and x 100 on a 0..100 range give (100 - 10) / 180 * 100 =
        // 50.
        setSelectedValue(minValue + (event.getX() - radius) / track * (maxValue - minValue));
        refresh();
        // Down and move events report only through refresh. The up event also reports the final
        // value.
        if (action == MotionEvent.ACTION_UP && finalValueListener != null) {
            finalValueListener.onChange(value);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float end = getWidth() - radius;
        float span = maxValue - minValue;
        // A zero or negative span puts the thumb at the left end instead of dividing by it.
        float x = radius + (span > 0 ? (value - minValue) / span : 0) * (end - radius);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, end, y, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // The accent colour covers the track from its start to the thumb.
        canvas.drawLine(radius, y, x, y, paint);
        canvas.drawCircle(x, y, radius, paint);
    }
}
