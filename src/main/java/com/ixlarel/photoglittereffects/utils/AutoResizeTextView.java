/*
 * Shrinks the text until it fits the view's inner box. The search starts from the size the view
 * was created with and stops at a 6 sp floor. fitText runs whenever the text changes and whenever
 * the size really changes. Each step measures the text with a StaticLayout at the view's width and
 * line spacing, then steps down 1 px until the layout's height fits.
 */
package com.ixlarel.photoglittereffects.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shrinks its text, down from the size it was given, until the text fits inside
 * the view's bounds (the editor's watermark box takes the size of the watermark image).
 */
public class AutoResizeTextView extends AppCompatTextView {
    private final float maxTextSize;
    private final float minTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is captured once, at construction. Because the sizes fitText sets later don't
        // change it, every fit starts again from the original size.
        maxTextSize = getTextSize();
        // The 6 sp floor is converted to pixels for the current display.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout, the width and height are 0, and fitText returns at once.
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The check skips calls where neither dimension changed.
        if (w != oldw || h != oldh) {
            fitText(w, h);
        }
    }

    private void fitText(int width, int height) {
        // Compound padding also includes the space taken by any compound drawables.
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Also skips the calls the TextView constructor makes before maxTextSize is set.
        if (maxTextSize <= 0 || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        // Measuring uses a copy, so the view's own paint is not changed by the trial sizes.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            // Only height is tested, because the layout already wraps the text to the available
            // width.
            if (layout.getHeight() <= availableHeight) {
                break;
            }
            // Steps are 1 px. For example, from 40 px, text that first fits at 31 px takes 10
            // layouts.
            size -= 1;
        }
        // The loop can stop below the floor. If the floor is 16.5 and the size steps from 17 to
        // 16, then max returns 16.5.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
    }
}
