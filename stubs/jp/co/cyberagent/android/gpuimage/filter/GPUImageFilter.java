// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter (gpuimage 2.1.0, not usable here: its
// filters are OpenGL ES shaders and this host has no GL). Here a filter is a colour matrix applied to the pixels.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;

public class GPUImageFilter {

    /** The filter's colour matrix (identity here), or null for a filter that is no colour matrix. */
    ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }

    /** The stand-in's render step, used by GPUImageView: returns the source drawn through this filter. */
    public Bitmap render(Bitmap source) {
        return apply(source, getColorMatrix());
    }

    static Bitmap apply(Bitmap source, ColorMatrix matrix) {
        float[] m = matrix.getArray();
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float r = Color.red(c), g = Color.green(c), b = Color.blue(c), a = Color.alpha(c);
            pixels[i] = Color.argb(channel(m, 15, r, g, b, a), channel(m, 0, r, g, b, a),
                    channel(m, 5, r, g, b, a), channel(m, 10, r, g, b, a));
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int channel(float[] m, int row, float r, float g, float b, float a) {
        float v = m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4];
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
