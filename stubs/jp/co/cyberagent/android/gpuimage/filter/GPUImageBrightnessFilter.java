// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter (gpuimage 2.1.0; see
// GPUImageFilter): adds the brightness (-1..1) to each colour channel.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness = 0.0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float o = brightness * 255;
        return new ColorMatrix(new float[]{1, 0, 0, 0, o, 0, 1, 0, 0, o, 0, 0, 1, 0, o, 0, 0, 0, 1, 0});
    }
}
