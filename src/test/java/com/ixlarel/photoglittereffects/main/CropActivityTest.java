/*
 * Exercises CropActivity under Robolectric with synthetic four-quadrant images. Helpers write a
 * red/green/blue/yellow PNG either to a cache file exposed through FileProvider or into the
 * MediaStore provider registered under "media". Each test then starts the activity on that Uri and
 * taps buttons after letting the main looper run. It reads back either the displayed bitmap or the
 * temp image whose path the Done Intent carries. Colour checks at known pixels show which part of
 * the original ended up where, and the AppReset rule clears shared state before and after each
 * test.
 */
package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.edmodo.cropper.CropImageView;
import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    /**
     * Each row is {button id, width part, height part}. The last row, custom, has only the id, and
     * the ratio test uses that shorter length to expect the free crop window instead of a fixed
     * ratio.
     */
    private static final int[][] RATIOS = {{R.id.square, 1, 1}, {R.id.ratio1, 1, 2}, {R.id.ratio2, 2, 1},
            {R.id.ratio3, 2, 3}, {R.id.ratio4, 3, 2}, {R.id.ratio5, 3, 4}, {R.id.ratio6, 3, 5}, {R.id.ratio7, 4, 3},
            {R.id.ratio8, 4, 5}, {R.id.ratio9, 4, 7}, {R.id.ratio10, 5, 3}, {R.id.ratio11, 5, 4},
            {R.id.ratio12, 5, 6}, {R.id.ratio13, 5, 7}, {R.id.ratio14, 9, 16}, {R.id.ratio15, 16, 9}, {R.id.custom}};
    /**
     * Indexed by quadrant: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. That is the
     * order draw paints them and the index assertColors takes.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Rule public final AppReset reset = new AppReset();
    private final Application app = RuntimeEnvironment.getApplication();
    private CropActivity crop;

    /** w x h, split at x = splitX and mid-height: red and green on top, blue and yellow below. */
    private static void draw(OutputStream out, int w, int h, int splitX) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(COLORS[i]);
            // i % 2 picks the left or right of splitX, and i < 2 the top or bottom half. For
            // 200x100 split at 100, i = 3 fills x 100..200, y 50..100 with yellow.
            canvas.drawRect(i % 2 == 0 ? 0 : splitX, i < 2 ? 0 : h / 2f, i % 2 == 0 ? splitX : w, i < 2 ? h / 2f : h, paint);
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs the work it posted, so the image is in place before a test inspects it.
     */
    private void start(Uri uri, String source) {
        crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).setData(uri).putExtra("source", source)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri cameraPhoto(int w, int h, int splitX) throws Exception {
        // The bytes written are PNG despite the .jpg name. The Uri comes from the app's
        // FileProvider authority, so CropActivity reads it through a content Uri rather than a
        // file path.
        File file = new File(app.getCacheDir(), "capture.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            draw(out, w, h, splitX);
        }
        return FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
    }

    private Uri galleryImage(int w, int h, int splitX) throws Exception {
        // The provider is registered before inserting because both insert and openOutputStream on
        // the MediaStore Uri resolve through it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "big.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            draw(out, w, h, splitX);
        }
        return uri;
    }

    private Bitmap shown() {
        // The ImageView is taken to be the first child of the CropImageView, cast to a ViewGroup.
        // Its drawable is the bitmap the cropper displays, after any scaling done on decode.
        ImageView image = (ImageView) ((ViewGroup) crop.findViewById(R.id.cropimage)).getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private void tap(int id) {
        // Moves the main-looper clock 1.6 s forward, running posted and delayed work due by then,
        // before each click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        crop.findViewById(id).performClick();
    }

    /** Taps Done; returns the saved temp image after checking the editor's Intent. */
    private Bitmap done(String source) {
        tap(R.id.done_img);
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(GlitterActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(source, editor.getStringExtra("source"));
        String path = editor.getStringExtra("imagePath");
        // Whatever the source, Done must write the crop to PhotoGlitter/temp.jpg in the cache dir
        // and finish the activity.
        assertEquals(new File(app.getCacheDir(), "PhotoGlitter/temp.jpg").getAbsolutePath(), path);
        assertTrue(crop.isFinishing());
        return BitmapFactory.decodeFile(path);
    }

    /** Each {x, y, colour index}: the pixel shows that colour, give or take the JPEG loss. */
    private static void assertColors(Bitmap bitmap, int... xyc) {
        for (int i = 0; i < xyc.length; i += 3) {
            int pixel = bitmap.getPixel(xyc[i], xyc[i + 1]), want = COLORS[xyc[i + 2]];
            // The summed channel difference may be up to 60 away from zero. For example, red read
            // back as (250, 6, 4) gives 5 + 6 + 4 = 15 and passes.
            assertEquals(xyc[i] + "," + xyc[i + 1], 0, Math.abs(Color.red(want) - Color.red(pixel))
                    + Math.abs(Color.green(want) - Color.green(pixel)) + Math.abs(Color.blue(want) - Color.blue(pixel)), 60);
        }
    }

    @Test
    public void donePassesTheCroppedPhotoToTheEditor() throws Exception {
        start(cameraPhoto(200, 100, 100), "camera");
        Bitmap shown = shown(); // smaller than the screen on both sides: scaled up to fit it
        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
        // (10,10) and (310,150) fall in the red top-left and yellow bottom-right of the picture
        // enlarged 1.6 times.
        assertColors(shown, 10, 10, 0, 310, 150, 3);

        Bitmap temp = done("camera"); // the free crop window starts 10 % inside each edge
        // Trace: a 10 % inset of the 200x100 original is x 20..180, y 10..90, so 160x80. The four
        // probes land in all four quadrants; for example, (155,5) is original (175,15), which is
        // green.
        assertEquals(160, temp.getWidth());
        assertEquals(80, temp.getHeight());
        assertColors(temp, 5, 5, 0, 155, 5, 1, 5, 75, 2, 155, 75, 3);
    }

    @Test
    public void ratioButtonsFixTheirRatioAndHighlightThemselves() throws Exception {
        // Decoded at 600x400 (see the next test), so the crop rect is compared in those units.
        start(galleryImage(1200, 800, 600), "gallery_picker");
        CropImageView view = crop.findViewById(R.id.cropimage);
        for (int[] ratio : RATIOS) {
            tap(ratio[0]);
            RectF rect = view.getActualCropRect();
            String name = crop.getResources().getResourceEntryName(ratio[0]);
            if (ratio.length == 3) {
                // Fixed ratios are checked by aspect only, within 0.02. For example, ratio14 must
                // give width/height near 9/16 = 0.5625.
                assertEquals(name, (float) ratio[1] / ratio[2], rect.width() / rect.height(), 0.02f);
            } else {
                // Custom must restore the free window at its starting 10 % inset. On the 600x400
                // bitmap that is 60,40 to 540,360, with the four offsets summing to at most 0.01.
                assertEquals(name, 0, Math.abs(rect.left - 60) + Math.abs(rect.top - 40) + Math.abs(rect.right - 540) + Math.abs(rect.bottom - 360), 0.01f);
            }
            for (int[] other : RATIOS) {
                // After every tap, only the tapped button has black text and all others white, so
                // the highlight moves rather than accumulates.
                int color = crop.getColor(other[0] == ratio[0] ? R.color.black : R.color.white);
                assertEquals(name, color, ((Button) crop.findViewById(other[0])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void cropTakesTheSameRegionFromTheOriginalWhenDecodedSmaller() throws Exception {
        start(galleryImage(1200, 800, 300), "gallery_picker");
        // The picture is shown decoded at half size, 600 wide, while the crop must still be cut
        // from the 1200x800 original.
        assertEquals(600, shown().getWidth());
        tap(R.id.square);
        Bitmap temp = done("gallery_picker"); // the square spans x 200..1000 of the original
        assertEquals(800, temp.getWidth(), 4); // the cropper rounds its window to whole screen pixels
        assertEquals(800, temp.getHeight(), 4);
        // With the split at x 300, temp x 80 and 120 are original x 280 and 320, either side of
        // it. That gives red then green on top, and blue and yellow below.
        assertColors(temp, 80, 10, 0, 120, 10, 1, 80, 790, 2, 790, 790, 3);
    }

    @Test
    public void unreadableImageShowsTheErrorAndOkCloses() {
        // No file exists at this Uri, so decoding fails. The activity must stay open until the
        // error dialog's yes button is pressed.
        start(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg")), "camera");
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(crop.getString(R.string.error_txt), ((TextView) error.findViewById(R.id.msg)).getText().toString());
        assertFalse(crop.isFinishing());
        error.findViewById(R.id.yes).performClick();
        assertFalse(error.isShowing());
        assertTrue(crop.isFinishing());
    }
}
