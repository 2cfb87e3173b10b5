// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter (gpuimage 2.1.0; see
// GPUImageFilter): the sepia matrix mixed with the identity by the intensity (0 = unchanged, 1 = sepia).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageSepiaToneFilter extends GPUImageFilter {

    private static final float[] SEPIA = {
            0.3588f, 0.7044f, 0.1368f, 0, 0,
            0.2990f, 0.5870f, 0.1140f, 0, 0,
            0.2392f, 0.4696f, 0.0912f, 0, 0,
            0, 0, 0, 1, 0};

    private float intensity = 1.0f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float[] identity = new ColorMatrix().getArray();
        float[] m = new float[20];
        for (int i = 0; i < m.length; i++) {
            m[i] = intensity * SEPIA[i] + (1 - intensity) * identity[i];
        }
        return new ColorMatrix(m);
    }
}
