/*
 * Creates one of five GPUImage adjustment filters by type. Wrapping a filter in FilterAdjuster
 * sets its single parameter from a slider value. The parameter is mapped linearly onto that
 * filter's range.
 */
package com.ixlarel.photoglittereffects.main;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * Builds the editor's adjustment filters and sets them from a 0..100 slider value.
 */
public class FilterFactory {

    public enum FilterType { BRIGHTNESS, CONTRAST, SATURATION, SEPIA, GAUSSIAN_BLUR }

    public static GPUImageFilter create(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            // This branch serves GAUSSIAN_BLUR.
            default:
                return new GPUImageGaussianBlurFilter();
        }
    }

    /**
     * Maps a percentage onto the filter's own range: brightness -1..1, contrast, saturation and
     * sepia intensity 0..2, blur size 0..1 (so 50 is neutral for the first three, 0 for the others).
     */
    public static class FilterAdjuster {

        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * The instanceof chain picks the setter. A filter of any other type is left unchanged.
         */
        public void adjust(int percent) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1, 1));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0, 2));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0, 2));
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                ((GPUImageSepiaToneFilter) filter).setIntensity(range(percent, 0, 2));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percent, 0, 1));
            }
        }

        private static float range(int percent, float start, float end) {
            // Worked values: brightness at 50 gives 2 × 50 / 100 - 1 = 0. Contrast at 75 gives
            // 1.5. Blur at 30 gives 0.3. The percent is not clamped, so 150 would push brightness
            // to 2.
            return (end - start) * percent / 100f + start;
        }
    }
}
