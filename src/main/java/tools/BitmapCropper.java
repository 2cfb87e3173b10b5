package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import com.ixlarel.photoglittereffects.R;

import java.io.IOException;

import helpers.BitmapLoader;
import logging.ErrorLogger;

/** Bitmap work of the crop screen and the editor: cropping, layering and the watermark. */
public class BitmapCropper {

    /** The watermark's width as a share of the image width. */
    private static final float WATERMARK_WIDTH_SHARE = 0.3f;

    /**
     * Decodes src again at full size (upright, as BitmapLoader.loadBitmap turns it), times scale,
     * and cuts out the rectangle given in fractions 0..1 of the image's width and height.
     */
    public static Bitmap cropBitmap(float scale, Uri src, Context context, float left, float top,
                                    float width, float height) throws IOException {
        Bitmap source = BitmapLoader.loadBitmap(context, src, Integer.MAX_VALUE, new ErrorLogger());
        if (source == null) {
            throw new IOException("Cannot decode " + src);
        }
        if (scale != 1.0f) {
            Bitmap scaled = Bitmap.createScaledBitmap(source,
                    Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
            if (scaled != source) {
                source.recycle();
            }
            source = scaled;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int x = Math.min(Math.max(Math.round(left * w), 0), w - 1);
        int y = Math.min(Math.max(Math.round(top * h), 0), h - 1);
        int cropWidth = Math.min(Math.max(Math.round(width * w), 1), w - x);
        int cropHeight = Math.min(Math.max(Math.round(height * h), 1), h - y);
        Bitmap cropped = Bitmap.createBitmap(source, x, y, cropWidth, cropHeight);
        if (cropped != source) {
            source.recycle();
        }
        return cropped;
    }

    /**
     * Builds the watermark for an image imageWidth pixels wide: the watermark picture scaled to
     * a share of that width (times scale), keeping its aspect ratio.
     */
    public static Bitmap createWatermark(Context context, int imageWidth, float scale) {
        Bitmap mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
        int width = Math.max(1, Math.round(imageWidth * scale * WATERMARK_WIDTH_SHARE));
        int height = Math.max(1, Math.round(mark.getHeight() * (float) width / mark.getWidth()));
        Bitmap sized = Bitmap.createScaledBitmap(mark, width, height, true);
        if (sized != mark) {
            mark.recycle();
        }
        return sized;
    }

    /** A new bitmap the size of base, with top drawn over base from the top-left corner. */
    public static Bitmap overlay(Bitmap base, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }

    /**
     * Draws watermark into image's bottom-right corner, inset by watermark_margin: where the
     * editor shows it on screen. A too short image gets it at the top margin instead. Returns
     * image itself when it can be drawn on, else a copy.
     */
    public static Bitmap addWatermark(Context context, Bitmap image, Bitmap watermark) {
        float margin = context.getResources().getDimension(R.dimen.watermark_margin);
        float x = image.getWidth() - watermark.getWidth() - margin;
        float y = image.getHeight() > watermark.getHeight()
                ? image.getHeight() - watermark.getHeight() - margin
                : margin;
        Bitmap result = image.isMutable() ? image : image.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(watermark, x, y, null);
        return result;
    }
}
