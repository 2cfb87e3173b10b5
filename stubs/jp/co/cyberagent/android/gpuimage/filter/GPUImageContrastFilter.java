// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter (gpuimage 2.1.0; see
// GPUImageFilter): scales each colour channel around mid-grey, (c - 0.5) * contrast + 0.5.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast = 1.2f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float c = contrast;
        float o = 127.5f * (1 - c);
        return new ColorMatrix(new float[]{c, 0, 0, 0, o, 0, c, 0, 0, o, 0, 0, c, 0, o, 0, 0, 0, 1, 0});
    }
}
