// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter (gpuimage 2.1.0; see
// GPUImageFilter): mixes each pixel with its grey, 0 = grey, 1 = unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation = 1.0f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }
}
