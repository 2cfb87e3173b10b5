/*
 * Robolectric tests for pressing Done in the photo editor and for the watermark. startEditor
 * writes a solid blue 100x150 JPEG, stores the tutorial flag as false, starts GlitterActivity, and
 * waits for the finished image to be laid out. The save is checked through a MediaStore provider
 * registered under the "media" authority. save() presses Done, waits for ShareActivity, checks the
 * analytics log and the stored row, then decodes the saved PNG. Blue pixels mark places where only
 * the photo shows, so a non-blue pixel means a drawing, a sticker or the watermark covers that
 * spot.
 */
package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class GlitterSaveTest {
    @Rule public final AppReset reset = new AppReset();

    static GlitterActivity startEditor() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("LensFlarePref", 0).edit().putBoolean("NEED_TO_SHOW_TUTORIAL", false).commit();
        Bitmap photo = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent(app, GlitterActivity.class).putExtra("imagePath", file.getPath()).putExtra("source", "gallery");
        GlitterActivity editor = Robolectric.buildActivity(GlitterActivity.class, intent).setup().get();
        // Polls at most 200 rounds until complete_img is at least 10 px wide, then returns even if
        // it never was.
        for (int i = 0; i < 200 && editor.findViewById(R.id.complete_img).getWidth() < 10; i++) idle();
        return editor;
    }

    /**
     * Runs only the tasks already due, then sleeps 20 ms of real time so the editor's worker
     * thread can move on between looper runs.
     */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    static void addSticker(GlitterActivity editor) throws Exception {
        editor.findViewById(R.id.rel_sticker).performClick();
        idle();
        RecyclerView list = editor.findViewById(R.id.recycle_sticker);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    /** Waits for the editor's worker thread and returns the next activity it starts. */
    static Intent await(GlitterActivity editor, boolean forResult) throws Exception {
        ShadowActivity shadow = shadowOf(editor);
        // Polls at most 300 rounds; the loop ends early once a start of the wanted kind is queued.
        for (int i = 0; i < 300; i++) {
            idle();
            if (forResult ? shadow.peekNextStartedActivityForResult() != null : shadow.peekNextStartedActivity() != null) break;
        }
        // The plain started-activity queue is popped once in both cases. For a result request, the
        // for-result record is then popped as well and its intent is returned.
        Intent started = shadow.getNextStartedActivity();
        return forResult ? shadow.getNextStartedActivityForResult().intent : started;
    }

    private static boolean isBlue(int c) {
        // The tolerances allow for JPEG rounding of the pure blue source.
        return Color.blue(c) > 240 && Color.red(c) < 16 && Color.green(c) < 16;
    }

    /** Presses Done and returns the saved picture, checking its name, folder and the share screen. */
    private static Bitmap save(GlitterActivity editor) throws Exception {
        // Moves the clock 2 s forward so the Done button's click guard accepts the press.
        SystemClock.sleep(2000);
        // Clears earlier log lines so the analytics check sees only this save.
        ShadowLog.clear();
        editor.findViewById(R.id.btn_done).performClick();
        Intent share = await(editor, false);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("saveAndShare", share.getStringExtra("from"));
        assertTrue(ShadowLog.getLogsForTag("AnalyticsLogger").stream().anyMatch(l -> l.msg.startsWith("event photo_save_success ")));
        ContentResolver resolver = editor.getContentResolver();
        try (Cursor row = resolver.query(share.getData(), new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(0), row.getString(0).matches("Image_\\d{13}\\.png"));
            assertEquals("Pictures/" + editor.getString(R.string.storage_folder_name) + "/", row.getString(1));
        }
        try (InputStream in = resolver.openInputStream(share.getData())) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            View shown = editor.findViewById(R.id.complete_img);
            // The saved picture takes the displayed image's size rather than the 100x150 source
            // size.
            assertEquals(shown.getWidth(), saved.getWidth());
            assertEquals(shown.getHeight(), saved.getHeight());
            // A pixel 3 px in from the left at half height must still show the blue photo.
            assertTrue(isBlue(saved.getPixel(3, saved.getHeight() / 2)));
            return saved;
        }
    }

    /** True when the bottom-right corner, where the watermark sits, is covered. */
    private static boolean marked(GlitterActivity editor, Bitmap saved) {
        int margin = (int) editor.getResources().getDimension(R.dimen.watermark_margin);
        // Samples 3 px inside the corner margin at the bottom right.
        return !isBlue(saved.getPixel(saved.getWidth() - margin - 3, saved.getHeight() - margin - 3));
    }

    @Test
    public void doneSavesDrawingAndItemsOverThePhotoAndOpensShare() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        GlitterActivity editor = startEditor();
        addSticker(editor);
        editor.findViewById(R.id.rel_pen).performClick();
        View draw = editor.findViewById(R.id.draw);
        // A single tap with the pen at (40, 40), which must leave more than 20 non-blue pixels in
        // the top-left 80x80 area of the saved picture.
        draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 40, 0));
        Bitmap saved = save(editor);
        // The sticker added at the canvas centre must cover the saved picture's centre.
        assertFalse(isBlue(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        int drawn = 0;
        for (int x = 0; x < 80; x++) for (int y = 0; y < 80; y++) if (!isBlue(saved.getPixel(x, y))) drawn++;
        assertTrue(drawn > 20);
        assertTrue(marked(editor, saved));
    }

    @Test
    public void failedSaveShowsTheErrorDialog() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        // A plain file takes the storage folder's name under Pictures, and the test expects the
        // save to fail.
        new File(pictures, RuntimeEnvironment.getApplication().getString(R.string.storage_folder_name)).createNewFile();
        GlitterActivity editor = startEditor();
        SystemClock.sleep(2000);
        editor.findViewById(R.id.btn_done).performClick();
        Dialog dialog = null;
        // Polls at most 300 rounds for the latest dialog to have a header_text view.
        for (int i = 0; i < 300 && (dialog == null || dialog.findViewById(R.id.header_text) == null); i++) {
            idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals(editor.getString(R.string.error), ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());
        assertEquals(editor.getString(R.string.save_error), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("AnalyticsLogger").stream().anyMatch(l -> l.msg.startsWith("event photo_save_failed ")));
        // No share screen starts on failure, and confirming the dialog only dismisses it while the
        // editor stays open.
        assertNull(shadowOf(editor).getNextStartedActivity());
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void rewardRemovesTheWatermarkFromEditorAndSavedPicture() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        GlitterActivity editor = startEditor();
        View mark = editor.findViewById(R.id.watermark_rel);
        View image = editor.findViewById(R.id.watermark_image), text = editor.findViewById(R.id.watermark_text);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The watermark alternates its image and text: after 900 ms the image is fully shown and
        // the text hidden, and after 2800 ms it is the other way round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(1f, image.getAlpha(), 0.01f);
        assertEquals(0f, text.getAlpha(), 0.01f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0f, image.getAlpha(), 0.01f);
        assertEquals(1f, text.getAlpha(), 0.01f);

        mark.performClick();
        // The watermark tap opens PremiumActivity for result with the watermark reward offer.
        Intent offer = await(editor, true);
        assertEquals(PremiumActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(PremiumActivity.RewardDialogType.WATERMARK, offer.getSerializableExtra("rewardVideoDialogType"));
        Activity premium = Robolectric.buildActivity(PremiumActivity.class, offer).setup().get();
        idle();
        premium.findViewById(R.id.btn_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_done_textView).performClick();
        idle();
        shadowOf(editor).receiveResult(offer, shadowOf(premium).getResultCode(), shadowOf(premium).getResultIntent());
        // The accepted reward hides the watermark as soon as the result arrives.
        assertEquals(View.GONE, mark.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000)); // the round under way ends the loop
        float shown = image.getAlpha();
        // Alpha holding still for another 1800 ms shows that the fade loop has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(shown, image.getAlpha(), 0.01f);
        // After the reward, the saved corner shows the photo, and the watermark stays hidden after
        // the save.
        assertFalse(marked(editor, save(editor)));
        assertEquals(View.GONE, mark.getVisibility());
    }
}
