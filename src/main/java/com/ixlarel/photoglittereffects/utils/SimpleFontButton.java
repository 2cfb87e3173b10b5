/*
 * Each of the three constructors lets the superclass build the button, then loads the typeface
 * from the bundled font asset, so buttons inflated from XML and buttons made in code both get it.
 */
package com.ixlarel.photoglittereffects.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** A Button in the app's font, the asset BRLNSR.TTF. */
public class SimpleFontButton extends AppCompatButton {

    public SimpleFontButton(Context context) {
        super(context);
        applyFont();
    }

    public SimpleFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public SimpleFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        // Skipped in the layout editor's preview, which keeps the default typeface.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "BRLNSR.TTF"));
        }
    }
}
