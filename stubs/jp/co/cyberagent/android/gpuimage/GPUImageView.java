// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageView (gpuimage 2.1.0, not usable here: it renders through
// OpenGL ES, which this host lacks, so it cannot be built and capture() never returns). This one is a plain view
// that shows the image drawn through its filter (see filter.GPUImageFilter), stretched to the view's bounds.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap image;
    private Bitmap rendered;
    private GPUImageFilter filter = new GPUImageFilter();
    private boolean dirty;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    /** Marks the image for rendering again through the current filter; the work is done when it is next drawn. */
    public synchronized void requestRender() {
        dirty = true;
        postInvalidate();
    }

    /** Returns a new bitmap of the view's size (the image's size before layout) holding what the view shows. */
    public Bitmap capture() throws InterruptedException {
        Bitmap frame = frame();
        int w = getWidth() > 0 ? getWidth() : frame != null ? frame.getWidth() : 1;
        int h = getHeight() > 0 ? getHeight() : frame != null ? frame.getHeight() : 1;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(result), frame, w, h);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        draw(canvas, frame(), getWidth(), getHeight());
    }

    private void draw(Canvas canvas, Bitmap frame, int w, int h) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, w, h), paint);
        }
    }

    private synchronized Bitmap frame() {
        if (dirty && image != null) {
            rendered = filter.render(image);
            dirty = false;
        }
        return rendered;
    }
}
