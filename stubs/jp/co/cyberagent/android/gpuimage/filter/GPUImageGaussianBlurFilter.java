// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter (gpuimage 2.1.0; see
// GPUImageFilter): blurs by scaling the image down and back up, the more the larger the blur size (0..1).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float blurSize = 1.0f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    ColorMatrix getColorMatrix() {
        return null;
    }

    @Override
    public Bitmap render(Bitmap source) {
        if (blurSize <= 0) {
            return source;
        }
        float factor = 1 + 7 * blurSize;
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(w / factor)),
                Math.max(1, Math.round(h / factor)), true);
        return Bitmap.createScaledBitmap(small, w, h, true);
    }
}
