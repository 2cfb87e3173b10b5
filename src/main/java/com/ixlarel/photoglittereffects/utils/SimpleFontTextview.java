/*
 * Each of the three constructors lets the superclass build the text view, then loads the typeface
 * from the bundled font asset, so views inflated from XML and views made in code both get it.
 */
package com.ixlarel.photoglittereffects.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView in the app's font, the asset BRLNSR.TTF. */
public class SimpleFontTextview extends AppCompatTextView {

    public SimpleFontTextview(Context context) {
        super(context);
        applyFont();
    }

    public SimpleFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public SimpleFontTextview(Context context, AttributeSet attrs, int defStyleAttr) {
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
