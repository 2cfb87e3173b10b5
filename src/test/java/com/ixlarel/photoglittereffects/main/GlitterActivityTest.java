/*
 * Tests GlitterActivity, the editor CropActivity hands temp.jpg to. A 400x300 JPEG of one colour
 * is written to the cache, and the activity is opened on it. The main looper is idled until the
 * loading dialog closes. Tests then read the GPU view's captured pixels, the drawing layer's
 * pixels and the seek bars' values after simulated touches. The application is created lazily, so
 * app() is where it first appears, and AppReset's before() clears what an earlier class left.
 * Whether the tutorial shows is steered by a shared preference written before opening.
 */
package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.R;
import com.ixlarel.photoglittereffects.widgets.CrystalSeekbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import billing.BillingStore;
import tutorial.TutorialOverlay;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GlitterActivityTest {
    /**
     * Every channel lies strictly between 0 and 255, so the adjust test's ±153 shifts clamp some
     * channels and not others. For example, 80 − 153 clamps to 0 while 160 + 153 clamps to 255.
     */
    private static final int COLOR = Color.rgb(80, 160, 200);

    @Rule public final AppReset reset = new AppReset();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With lazy application loading, the first call is what creates the application.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A 400x300 JPEG in the app's cache, as CropActivity leaves temp.jpg. */
    private static String image() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COLOR);
        File file = new File(app().getCacheDir(), "temp.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    private static GlitterActivity open(String path, boolean tutorialSeen) throws Exception {
        if (tutorialSeen) {
            // commit() writes synchronously, so the activity built next reads
            // NEED_TO_SHOW_TUTORIAL as false. With tutorialSeen false, the preference is left as
            // the app last wrote it.
            app().getSharedPreferences("LensFlarePref", 0).edit().putBoolean("NEED_TO_SHOW_TUTORIAL", false).commit();
        }
        idle();
        Intent intent = new Intent(app(), GlitterActivity.class).putExtra("imagePath", path).putExtra("source", "crop");
        GlitterActivity activity = Robolectric.buildActivity(GlitterActivity.class, intent).setup().get();
        // The latest dialog is taken to be the loading one. While it shows, the loop idles and
        // sleeps 10 ms up to 300 times to let background loading finish, then one more idle runs
        // what that completion posted.
        Dialog wait = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 300 && wait.isShowing(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        return activity;
    }

    private static TutorialOverlay tutorial(GlitterActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The tutorial overlay, when present, is the last child of the content frame; any other
        // last child means no tutorial is showing.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TutorialOverlay ? (TutorialOverlay) last : null;
    }

    /** Down at the first x, moves through the others, up at the last, all at height y. */
    private static void drag(View view, float y, float... xs) {
        for (int i = 0; i < xs.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and any between ACTION_MOVE. Two
            // equal xs make a tap, while a single x would send only a down.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, 0, action, xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    private static void slide(GlitterActivity activity, int id, float value, float max) {
        View bar = activity.findViewById(id);
        // The track is taken to run from 9 dp in from each end. On a 300 px bar at density 1,
        // value 102 of 255 gives x = 9 + 282 × 0.4 = 121.8, tapped at mid-height.
        float r = 9 * bar.getResources().getDisplayMetrics().density;
        float x = r + (bar.getWidth() - 2 * r) * value / max;
        drag(bar, bar.getHeight() / 2f, x, x);
    }

    private static int value(GlitterActivity activity, int id) {
        // Reads the bar's selected minimum value as an int.
        return ((CrystalSeekbar) activity.findViewById(id)).getSelectedMinValue().intValue();
    }

    private static void click(GlitterActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The pixels the drawing layer shows, row by row. */
    private static int[] drawing(GlitterActivity activity) {
        DrawView view = activity.drawView;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the DrawView into a bitmap of its own size so strokes are read as rendered. Pixels
        // come back row-major, at index y * width + x.
        view.draw(new Canvas(shown));
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        return pixels;
    }

    /**
     * Counts pixels with non-zero alpha in the inclusive rectangle x fromX..toX, y fromRow..toRow.
     * An untouched layer counts zero.
     */
    private static int painted(int[] pixels, int width, int fromRow, int toRow, int fromX, int toX) {
        int count = 0;
        for (int y = fromRow; y <= toRow; y++) {
            for (int x = fromX; x <= toX; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) count++;
            }
        }
        return count;
    }

    private static int shown(GlitterActivity activity) throws InterruptedException {
        // Samples the filtered image at (100,100) from the GPU view's capture, whose signature
        // declares InterruptedException.
        return activity.gpuImageView.capture().getPixel(100, 100);
    }

    private static void assertRgb(int r, int g, int b, int pixel) {
        // The pixel's hex value is the failure message, and each channel may differ by up to 2.
        String message = Integer.toHexString(pixel);
        assertEquals(message, r, Color.red(pixel), 2);
        assertEquals(message, g, Color.green(pixel), 2);
        assertEquals(message, b, Color.blue(pixel), 2);
    }

    @Test
    public void loadFitsTheImageWithWatermarkAndTutorialOnFirstRunOnly() throws Exception {
        GlitterActivity activity = open(image(), false);
        View image = activity.findViewById(R.id.complete_img);
        View middle = activity.findViewById(R.id.lay_middle);
        // The middle area must fill exactly the space between header bottom and footer top.
        assertEquals(activity.findViewById(R.id.lay_header).getBottom(), middle.getTop());
        assertEquals(activity.findViewById(R.id.lay_footer).getTop(), middle.getBottom());
        assertEquals(320, image.getWidth()); // 400x300 scaled to the 320 px wide screen
        assertEquals(240, image.getHeight());
        // The image must be centred vertically in the middle area.
        assertEquals((middle.getHeight() - 240) / 2, image.getTop());
        assertRgb(80, 160, 200, shown(activity));

        View watermark = activity.findViewById(R.id.watermark_rel);
        int margin = (int) activity.getResources().getDimension(R.dimen.watermark_margin);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        // The watermark's right and bottom edges must sit one margin in from the 320x240 image's
        // corner, within half a pixel.
        assertEquals(320 - margin, watermark.getX() + watermark.getLayoutParams().width, 0.5f);
        assertEquals(240 - margin, watermark.getY() + watermark.getLayoutParams().height, 0.5f);
        assertEquals(activity.getString(R.string.tap_to_remove),
                ((TextView) activity.findViewById(R.id.watermark_text)).getText().toString());

        TutorialOverlay overlay = tutorial(activity);
        assertTrue(overlay.isShowing());
        // The overlay's next button is the second child of its first child. While it is visible, a
        // step advances by clicking it; otherwise the step waits for a tap on its target.
        View next = ((ViewGroup) overlay.getChildAt(0)).getChildAt(1);
        String[] clickSteps = {"PEN", "PEN_STICKER", "ERASER", "ERASER_ALL"};
        int clicks = 0;
        // Each round advances 400 ms. A step with no visible next button is completed by tapping,
        // through the overlay, the centre of the view findTutorialView returns for the next name
        // in clickSteps. The tap point is measured relative to the overlay's own screen position.
        for (int i = 0; i < 20 && overlay.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            if (next.getVisibility() == View.VISIBLE) {
                next.performClick();
                continue;
            }
            View target = activity.findTutorialView(clickSteps[clicks++]);
            int[] at = new int[2];
            int[] own = new int[2];
            target.getLocationOnScreen(at);
            overlay.getLocationOnScreen(own);
            drag(overlay, at[1] - own[1] + target.getHeight() / 2f, at[0] - own[0] + target.getWidth() / 2f,
                    at[0] - own[0] + target.getWidth() / 2f);
        }
        // Exactly the four tap steps must occur before the overlay closes. Finishing it must also
        // stop a later open, with the preference not set by the test, from showing it again.
        assertEquals(4, clicks);
        assertFalse(overlay.isShowing());
        assertNull(tutorial(open(image(), false)));
    }

    @Test
    public void premiumUserSeesNoWatermark() throws Exception {
        // Owning the lifetime product before the activity opens must hide the watermark, while the
        // image still shows normally.
        BillingStore.markOwned("photoglittereffects.lifetime");
        GlitterActivity activity = open(image(), true);
        assertRgb(80, 160, 200, shown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.watermark_rel).getVisibility());
    }

    @Test
    public void unreadableImageShowsErrorAndOkClosesTheEditor() throws Exception {
        GlitterActivity activity = open(new File(app().getCacheDir(), "missing.jpg").getPath(), true);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.error_txt), ((TextView) error.findViewById(R.id.msg)).getText().toString());
        // The error dialog offers only yes: no is hidden, and nothing closes until yes is pressed.
        assertEquals(View.GONE, error.findViewById(R.id.no).getVisibility());
        assertFalse(activity.isFinishing());
        error.findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void penStampsSlidersSetSpacingAndAlphaEraserClears() throws Exception {
        GlitterActivity activity = open(image(), true);
        click(activity, R.id.rel_pen);
        RecyclerView pens = activity.findViewById(R.id.recycle_pen);
        pens.findViewHolderForAdapterPosition(2).itemView.performClick(); // pen3: frame c1, colour tag
        String[] frames = {"c1", "fix1", "fix2"};
        // Pen 3 must load three frames in order, each with the same pixels as its asset file.
        assertEquals(frames.length, activity.drawView.bitmaps.size());
        for (int i = 0; i < frames.length; i++) {
            Bitmap frame = BitmapFactory.decodeStream(app().getAssets().open(frames[i]));
            assertTrue(frames[i], frame.sameAs(activity.drawView.bitmaps.get(i)));
        }

        DrawView draw = activity.drawView;
        View canvas = activity.findViewById(R.id.complete_img);
        int w = draw.getWidth();
        // Rows 0..239 cover the 240-high image area, and nothing is painted before a touch.
        assertEquals(0, painted(drawing(activity), w, 0, 239, 0, w - 1));
        slide(activity, R.id.sb_penBrushSize, 6, 6); // size 4 + 10 - 6 = 8
        slide(activity, R.id.sb_penOpacity, 102, 255);
        // 102 of 255 sets the layer alpha to 102 / 255 = 0.4.
        assertEquals(0.4f, draw.getAlpha(), 0.001f);
        // A tap at (160,120) must set spacing to w / 8. The stamp must stay near the tap, inside x
        // 100..220 and y 60..180, with nothing at x ≤ 60 or x ≥ 260.
        drag(canvas, 120, 160, 160);
        assertEquals(w / 8, draw.spacing);
        int[] pixels = drawing(activity);
        assertTrue(painted(pixels, w, 60, 180, 100, 220) > 0);
        assertEquals(0, painted(pixels, w, 0, 239, 0, 60) + painted(pixels, w, 0, 239, 260, w - 1));

        // A stroke along y 120 from x 20 to 300 must paint the band y 115..125 across that span.
        drag(canvas, 120, 20, 100, 180, 260, 300);
        assertTrue(painted(drawing(activity), w, 115, 125, 20, 300) > 0);
        click(activity, R.id.rel_eraser);
        // The eraser stroke covers the same row a little wider, and must clear the band while
        // painted pixels elsewhere remain, until erase-all leaves none.
        drag(canvas, 120, 10, 160, 310);
        pixels = drawing(activity);
        assertEquals(0, painted(pixels, w, 115, 125, 10, 310));
        assertTrue(painted(pixels, w, 0, 239, 0, w - 1) > 0);
        click(activity, R.id.btn_eraseAll);
        assertEquals(0, painted(drawing(activity), w, 0, 239, 0, w - 1));
    }

    @Test
    public void adjustKeepsEachValueResetsOnlyTheSelectedAndMapsTheFilters() throws Exception {
        GlitterActivity activity = open(image(), true);
        click(activity, R.id.rel_adjust);
        int[] buttons = {R.id.btn_brightness, R.id.btn_contrast, R.id.btn_satu, R.id.btn_warmth, R.id.btn_blur};
        // Starting values are 50 for brightness, contrast and saturation, and 0 for warmth and
        // blur. Each tool is then moved to 10, 30, 50, 70 and 90 in turn.
        int[] starts = {50, 50, 50, 0, 0};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(starts[i], value(activity, R.id.seek_adjust));
            slide(activity, R.id.seek_adjust, 10 + 20 * i, 100);
        }
        // Reselecting each tool must show the value it was left at, so values are kept per tool.
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(10 + 20 * i, value(activity, R.id.seek_adjust));
        }
        click(activity, R.id.btn_cancel); // blur
        assertEquals(0, value(activity, R.id.seek_adjust));
        // Cancel reset only the selected blur, so contrast still reads 30.
        click(activity, R.id.btn_contrast);
        assertEquals(30, value(activity, R.id.seek_adjust));
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            click(activity, R.id.btn_cancel);
            assertEquals(starts[i], value(activity, R.id.seek_adjust));
        }
        // After every tool is reset, the image must be back at COLOR.
        int original = shown(activity);
        assertRgb(80, 160, 200, original);

        click(activity, R.id.btn_brightness);
        slide(activity, R.id.seek_adjust, 0, 100); // 0 -> 20: brightness -0.6
        // −0.6 × 255 = −153 per channel: red 80 clamps to 0, green 160 becomes 7 and blue 200
        // becomes 47.
        assertRgb(0, Color.green(original) - 153, Color.blue(original) - 153, shown(activity));
        slide(activity, R.id.seek_adjust, 100, 100); // 100 -> 80: brightness +0.6
        int brighter = shown(activity);
        // +153 per channel: red 80 becomes 233, while green and blue clamp to 255.
        assertRgb(Color.red(original) + 153, 255, 255, brighter);
        assertNotEquals(original, brighter);
        click(activity, R.id.btn_cancel);
        click(activity, R.id.btn_contrast);
        slide(activity, R.id.seek_adjust, 0, 100); // 0 -> 20: contrast 0.4
        // Contrast scales around 127.5: red (80 − 127.5) × 0.4 + 127.5 = 108.5, rounded to 109.
        // Green gives 141 and blue 157.
        assertRgb(Math.round((Color.red(original) - 127.5f) * 0.4f + 127.5f),
                Math.round((Color.green(original) - 127.5f) * 0.4f + 127.5f),
                Math.round((Color.blue(original) - 127.5f) * 0.4f + 127.5f), shown(activity));
        click(activity, R.id.btn_cancel);
        click(activity, R.id.btn_satu);
        slide(activity, R.id.seek_adjust, 0, 100); // passed through: saturation 0, grey
        // Zero saturation must make all three channels equal within 1.
        int grey = shown(activity);
        assertEquals(Color.red(grey), Color.green(grey), 1);
        assertEquals(Color.red(grey), Color.blue(grey), 1);
    }
}
