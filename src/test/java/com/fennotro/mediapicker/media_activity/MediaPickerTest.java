/*
 * Drives the image picker end to end under Robolectric. MediaStoreProvider, registered under the
 * "media" authority, holds the test images. BitmapLoader.pickImage starts MainPickerActivity from
 * a host activity, and BitmapLoader.handleGalleryResult turns the picker's result back into a
 * picked Uri. The grid first lists folders and then a folder's images, and tests wait on it by
 * polling shown(). The cases are picking an image, stepping back, a denied permission and an empty
 * store.
 */
package com.fennotro.mediapicker.media_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.photoglittereffects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import callbacks.SimpleImagePickCallback;
import helpers.BitmapLoader;
import logging.ErrorLogger;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    /**
     * Most tests grant this before starting the picker; the denied-permission test checks that the
     * picker asks for it and nothing else.
     */
    private static final String READ = "android.permission.READ_MEDIA_IMAGES";
    private Activity host;
    /**
     * Holds the intent and request code pickImage started, so the picker can be built from that
     * intent and deliverResult can hand back the same request code.
     */
    private ShadowActivity.IntentForResult started;
    private final List<Uri> picked = new ArrayList<>();

    @Before
    public void setUp() {
        // "media" is the MediaStore authority, so inserts on
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Inserts a PNG row whose RELATIVE_PATH puts it in folder and whose DATE_ADDED sets its sort
     * place, then writes a 4x4 red PNG into the row so the picker has real bytes to decode.
     */
    private Uri addImage(String folder, String name, long dateAdded) throws Exception {
        ContentResolver resolver = host.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder + "/");
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    private MainPickerActivity startPicker() {
        BitmapLoader.pickImage(host, "Select picture", new ErrorLogger());
        started = shadowOf(host).getNextStartedActivityForResult();
        return Robolectric.buildActivity(MainPickerActivity.class, started.intent).setup().get();
    }

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper each time so posted load results
     * land; after about five seconds the final assert fails.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView grid(Activity picker) {
        return (RecyclerView) ((ViewGroup) picker.findViewById(R.id.view_linearLayout)).getChildAt(0);
    }

    // Folder cells show their label, image cells their name (content description).
    private static List<String> shown(RecyclerView grid) {
        // Child 1 of each cell is the label, visible on folder cells; image cells fall back to
        // their content description.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i);
            TextView label = (TextView) cell.getChildAt(1);
            texts.add(label.getVisibility() == View.VISIBLE ? label.getText().toString() : cell.getContentDescription().toString());
        }
        return texts;
    }

    /**
     * The callback only appends to picked, so an empty list after a cancel shows it was never
     * called.
     */
    private void deliverResult(Activity picker) {
        ShadowActivity shadow = shadowOf(picker);
        BitmapLoader.handleGalleryResult(host, started.requestCode, shadow.getResultCode(), shadow.getResultIntent(),
                new SimpleImagePickCallback() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        picked.add(uri);
                    }
                }, new ErrorLogger());
    }

    private RecyclerView openHolidayFolder(Activity picker) throws Exception {
        RecyclerView grid = grid(picker);
        // Folder labels read "name (count)": Holiday holds h1, h2 and h3, so it reads (3), and
        // Pets reads (2). Inside Holiday the images run newest first by DATE_ADDED: h2 at 300, h3
        // at 200, h1 at 100.
        waitUntil(() -> shown(grid).equals(Arrays.asList("Holiday (3)", "Pets (2)")));
        grid.getChildAt(0).performClick();
        waitUntil(() -> shown(grid).equals(Arrays.asList("h2.png", "h3.png", "h1.png")));
        return grid;
    }

    /**
     * The dates make the image order in a folder differ from the insert order, so the sort is
     * actually tested; callers add h3 themselves, as openHolidayFolder expects it.
     */
    private void addTwoFolders() throws Exception {
        addImage("Holiday", "h1.png", 100);
        addImage("Holiday", "h2.png", 300);
        addImage("Pets", "p1.png", 150);
        addImage("Pets", "p2.png", 50);
    }

    @Test
    public void pickingAnImageReturnsItsUriToTheCaller() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(READ);
        addTwoFolders();
        Uri h3 = addImage("Holiday", "h3.png", 200);
        MainPickerActivity picker = startPicker();

        // Cell 1 is h3 (date 200), so the picked Uri must be h3 itself.
        openHolidayFolder(picker).getChildAt(1).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        deliverResult(picker);
        assertEquals(Arrays.asList(h3), picked);
    }

    @Test
    public void backGoesToFoldersThenCancels() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(READ);
        addTwoFolders();
        addImage("Holiday", "h3.png", 200);
        MainPickerActivity picker = startPicker();
        RecyclerView grid = openHolidayFolder(picker);

        // The first back returns to the folder list without finishing; the second finishes with
        // RESULT_CANCELED.
        picker.onBackPressed();
        waitUntil(() -> shown(grid).equals(Arrays.asList("Holiday (3)", "Pets (2)")));
        assertFalse(picker.isFinishing());
        picker.onBackPressed();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        deliverResult(picker);
        assertTrue(picked.isEmpty());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString();
    }

    @Test
    public void deniedPermissionShowsOneMessage() throws Exception {
        addTwoFolders();
        MainPickerActivity picker = startPicker();
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Arrays.asList(READ), Arrays.asList(request.requestedPermissions));

        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The denial arrives twice, yet only one dialog appears, it carries the permission
        // message, and the grid stays empty.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(host.getString(R.string.mediapicker_permission_needed), dialogMessage());
        assertTrue(shown(grid(picker)).isEmpty());
    }

    @Test
    public void noImagesShowsTheMessage() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(READ);
        // The store stays empty, so the picker shows the no-images dialog once loading ends, hence
        // the wait.
        startPicker();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(host.getString(R.string.mediapicker_no_images), dialogMessage());
    }
}
