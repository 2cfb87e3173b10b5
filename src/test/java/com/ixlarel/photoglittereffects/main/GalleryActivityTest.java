/*
 * Drives the My Creations flow. Each test saves solid-colour PNGs through FileSaver into the
 * MediaStore provider and back-dates them via DATE_ADDED. It opens GalleryActivity by clicking
 * through from MainActivity, then asserts on the grid, its empty layout, and the Intents and
 * dialogs its items lead to. setUp must run before the helpers because it registers the provider,
 * grants the read permission and clears Glide. idle() advances the clock as well as the looper, so
 * delayed work also runs.
 */
package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import helpers.FileSaver;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule public final AppReset reset = new AppReset();
    private MainApplication app;
    private String folder;

    @Before
    public void setUp() {
        Glide.tearDown(); // row ids restart with each test's store, so no thumbnail may stay cached
        app = (MainApplication) RuntimeEnvironment.getApplication();
        folder = app.getString(R.string.storage_folder_name);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Granted on the shadow application, so the activities find the image-read permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Saves a 40x30 bitmap of one colour as "<added>.png" in the given folder, then overwrites its
     * DATE_ADDED with added. This lets tests fix the newest-first order: dates 300, 200 and 100
     * list green, blue, red.
     */
    private Uri save(String folder, int color, long added) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Uri uri = FileSaver.save(app, bitmap, added + ".png", folder, null).uri;
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATE_ADDED, added);
        app.getContentResolver().update(uri, v, null, null);
        return uri;
    }

    private static void idle() {
        // Advancing the shadow clock by 2 s before idling lets delayed main-thread callbacks due
        // within that time run, not only those already due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GalleryActivity openFromHome() {
        // The home screen is built and its lay_mycreation view clicked, so the gallery is opened
        // with exactly the Intent MainActivity starts.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(R.id.lay_mycreation).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return gallery;
    }

    private static View item(GalleryActivity gallery, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so callers
        // must only ask for items on screen.
        return ((RecyclerView) gallery.findViewById(R.id.recycle_image))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertOpened(GalleryActivity gallery, Uri uri) {
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(uri, share.getData());
        assertEquals("gallery", share.getStringExtra("from"));
    }

    private static void longPress(GalleryActivity gallery, int position, int choice) {
        // The long press opens a choice dialog, and the latest dialog is the one clicked, so no
        // other dialog may open in between.
        item(gallery, position).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
    }

    @Test
    public void myCreationsListsTheAppFolderNewestFirstAndOpensOne() throws Exception {
        // A picture in another folder must not be listed even though it is newest, so the gallery
        // still shows its empty layout.
        save("Other", Color.BLACK, 400);
        GalleryActivity gallery = openFromHome();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.lay_main).getVisibility());

        save(folder, Color.RED, 100);
        Uri green = save(folder, Color.GREEN, 300), blue = save(folder, Color.BLUE, 200);
        gallery = openFromHome();
        assertEquals(View.GONE, gallery.findViewById(R.id.lay_main).getVisibility());
        assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.recycle_image)).getAdapter().getItemCount());
        int[] colors = {Color.GREEN, Color.BLUE, Color.RED};
        for (int i = 0; i < colors.length; i++) {
            ImageView thumb = (ImageView) item(gallery, i);
            // Glide decodes off the main thread. This polls up to 200 times, sleeping 20 ms and
            // idling each time, before requiring a drawable.
            for (int wait = 0; wait < 200 && thumb.getDrawable() == null; wait++) {
                Thread.sleep(20);
                idle();
            }
            assertNotNull(thumb.getDrawable());
            // Solid fills make any pixel identify the picture. Position 0 must be green (added
            // 300), then blue (200), then red (100).
            assertEquals(colors[i], ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5));
        }

        item(gallery, 0).performClick();
        assertOpened(gallery, green);
        // The long-press menu's open choice must start the same ShareActivity Intent as a plain
        // click.
        longPress(gallery, 1, R.id.text_open_template);
        assertOpened(gallery, blue);
    }

    @Test
    public void deleteRemovesThePictureAndTheLastLeavesTheEmptyState() {
        Uri first = save(folder, Color.RED, 100);
        save(folder, Color.GREEN, 200);
        GalleryActivity gallery = openFromHome();
        RecyclerView grid = gallery.findViewById(R.id.recycle_image);

        // Position 1 is the older red picture, first; the yes button then confirms the delete.
        longPress(gallery, 1, R.id.text_delete_template);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        // The MediaStore row itself must be gone, not only the grid item.
        try (Cursor c = app.getContentResolver().query(first, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(1, grid.getAdapter().getItemCount());
        // With one picture left the empty layout stays hidden. Deleting the last one shows it and
        // hides the grid.
        assertEquals(View.GONE, gallery.findViewById(R.id.lay_main).getVisibility());

        longPress(gallery, 0, R.id.text_delete_template);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.lay_main).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }
}
