// Stand-in for jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup (gpuimage 2.1.0; see GPUImageFilter):
// runs its filters in the order added, joining neighbouring colour matrices into one pass.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    ColorMatrix getColorMatrix() {
        return null;
    }

    @Override
    public Bitmap render(Bitmap source) {
        Bitmap result = source;
        ColorMatrix pending = new ColorMatrix();
        for (GPUImageFilter filter : filters) {
            ColorMatrix matrix = filter.getColorMatrix();
            if (matrix != null) {
                pending.postConcat(matrix);
            } else {
                result = filter.render(apply(result, pending));
                pending.reset();
            }
        }
        return apply(result, pending);
    }
}
