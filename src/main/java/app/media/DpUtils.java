/*
 * Converts density-independent pixels to whole pixels using the display density, rounding to
 * nearest; returns -1 without a context.
 */
package app.media;

import android.content.Context;

public abstract class DpUtils {

    public static int dpToPx(Context aContext,float aDpValue) {
        if (aContext != null) {
            return (int)(aDpValue * aContext.getResources().getDisplayMetrics().density + 0.5f);
        }
        return -1;
    }

}
