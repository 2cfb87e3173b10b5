/*
 * Robolectric tests for the home screen. start() registers a MediaStore provider and sets the
 * active network to connected Wi-Fi or to none. It then launches MainActivity through a launcher
 * intent and keeps the activity and its controller in fields. Clicks go through tap(), which first
 * moves the virtual clock past the 1500 ms click gate. Screens started for a result are answered
 * with receiveResult. The tests cover the online and offline home layouts, the exit dialog, the
 * privacy link, the slideshow timer, the premium purchase, camera and gallery picks with the
 * camera permission flow, and results that must be ignored.
 */
package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fennotro.mediapicker.media_activity.MainPickerActivity;
import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.time.Duration;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import billing.BillingStore;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {
    @Rule public final AppReset reset = new AppReset();
    private Application app;
    private MainActivity main;
    /**
     * Kept so a test can drive the activity through pause, stop and destroy and then start a fresh
     * one.
     */
    private ActivityController<MainActivity> home;

    /**
     * Runs only tasks already due, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity start(boolean online) {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A null active network makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        idle();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        home = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        main = home.get();
        idle();
        return main;
    }

    /** A tap after the click gate's 1500 ms have passed. */
    private void tap(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        main.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ShadowActivity.IntentForResult tapForResult(int id) {
        tap(id);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Clears every queued start, so later checks in the same test see only newer starts.
        shadowOf(main).clearNextStartedActivities();
        return started;
    }

    private void assertOpensCrop(Uri uri, String source) {
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(uri, crop.getData());
        assertEquals(source, crop.getStringExtra("source"));
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep plus a looper run; the assertion fails if the
        // condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void homeShowsThemesOfflineAdSlotOnlineAndAsksBeforeExit() {
        start(false);
        ViewPager pager = main.findViewById(R.id.imageviewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Offline, the home screen shows the 5-page theme pager, the version label and the
        // go-premium label.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("V2.3.3", text(R.id.version_txt));
        assertEquals(main.getString(R.string.home_go_premium), text(R.id.txt_gopremium));

        main.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The button with id yes carries the label "No"; pressing it dismisses the dialog and
        // leaves the screen running.
        Button no = exit.findViewById(R.id.yes);
        assertEquals("No", no.getText().toString());
        assertEquals("Yes", ((Button) exit.findViewById(R.id.no)).getText().toString());
        no.performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        // Registers an activity that handles https VIEW intents, so the privacy link resolves when
        // tapped.
        ComponentName browser = new ComponentName("org.example.browser", "View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        tap(R.id.btn_privacy);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(main.getString(R.string.privacy_policy)), privacy.getData());
        home.pause().stop().destroy(); // the slideshow timer ends with the screen
        // schedule on a cancelled java.util.Timer throws IllegalStateException, which shows the
        // timer was cancelled.
        assertThrows(IllegalStateException.class, () -> main.slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));

        // A fresh screen online hides the pager in favour of the ad container, which stays empty
        // here.
        start(true);
        assertEquals(View.GONE, main.findViewById(R.id.imageviewPager).getVisibility());
        ViewGroup ad = main.findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void premiumUserSeesThemesOnlineAndManagePurchase() {
        // Ownership is recorded before start, so the pager shows even online and the label offers
        // to manage the purchase.
        BillingStore.markOwned("photoglittereffects.lifetime");
        start(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageviewPager).getVisibility());
        assertEquals(main.getString(R.string.managePurchase), text(R.id.txt_gopremium));
    }

    @Test
    public void premiumOpensOnceForResultAndAPurchaseSwitchesTheLabel() {
        start(true);
        ShadowActivity.IntentForResult premium = tapForResult(R.id.btn_premium);
        main.findViewById(R.id.btn_premium).performClick(); // a second tap within 1500 ms is dropped
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(1111, premium.requestCode);
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // From the home screen the paywall is opened without the reward offer.
        assertFalse(premium.intent.getBooleanExtra("showRewardVideoDialog", true));

        // The billing store is set to accept payments before the purchase tap.
        BillingStore.acceptPayments(true);
        PremiumActivity paywall = Robolectric.buildActivity(PremiumActivity.class, premium.intent).setup().get();
        idle();
        paywall.findViewById(R.id.purchase_item_layout).performClick();
        idle();
        ShadowActivity paid = shadowOf(paywall);
        // Delivering the paywall's result switches the label to manage purchase and brings back
        // the pager.
        shadowOf(main).receiveResult(premium.intent, paid.getResultCode(), paid.getResultIntent());
        assertEquals(main.getString(R.string.managePurchase), text(R.id.txt_gopremium));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageviewPager).getVisibility());
    }

    @Test
    public void cameraPhotoOpensCrop() throws Exception {
        start(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = tapForResult(R.id.lay_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names an output URI; the test writes an 8x8 JPEG there before
        // reporting RESULT_OK.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertOpensCrop(output, "camera");
    }

    @Test
    public void deniedCameraShowsTheRationaleThenTheSettingsWay() {
        start(true);
        tap(R.id.lay_camera);
        // Two denial rounds. The first rationale offers to allow again. The second adds the
        // settings message and offers to open settings, and pressing it opens the app's details
        // settings screen.
        for (int denial = 0; denial < 2; denial++) {
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            idle();
            Dialog rationale = ShadowDialog.getLatestDialog();
            Button action = rationale.findViewById(android.R.id.button1);
            String message = ((TextView) rationale.findViewById(android.R.id.message)).getText().toString();
            // The rationale message begins with the camera message formatted with the app name.
            assertTrue(message, message.startsWith(main.getString(R.string.permission_camera_msg, main.getString(R.string.app_name))));
            assertEquals(denial == 1, message.endsWith(main.getString(R.string.permission_settings_msg)));
            assertEquals(main.getString(denial == 0 ? R.string.permission_allow : R.string.permission_open_settings), action.getText().toString());
            action.performClick();
            idle();
        }
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void galleryPickOpensCrop() throws Exception {
        start(true);
        // Grants the media permission and stores one PNG under Pictures/Trip/, so the picker finds
        // exactly one folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "a.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Trip/");
        Uri image = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult pick = tapForResult(R.id.lay_gallery);
        MainPickerActivity picker = Robolectric.buildActivity(MainPickerActivity.class, pick.intent).setup().get();
        ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.view_linearLayout)).getChildAt(0);
        // Polls until the picker grid holds one cell, the folder.
        waitUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick(); // the folder
        // Polls until the first cell's second child stops being visible before tapping the image.
        waitUntil(() -> ((ViewGroup) grid.getChildAt(0)).getChildAt(1).getVisibility() != View.VISIBLE);
        grid.getChildAt(0).performClick(); // the image
        ShadowActivity picked = shadowOf(picker);
        shadowOf(main).receiveResult(pick.intent, picked.getResultCode(), picked.getResultIntent());
        // The picked image's URI reaches the crop screen with the source gallery_picker.
        assertOpensCrop(image, "gallery_picker");
    }

    @Test
    public void resultsActOnlyOnTheirOwnRequestCode() {
        start(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent withUri = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        // Each tapForResult waits past the click gate and clears the start queue, so the three
        // intents are taken one by one.
        Intent premium = tapForResult(R.id.btn_premium).intent, camera = tapForResult(R.id.lay_camera).intent;
        Intent picker = tapForResult(R.id.lay_gallery).intent;
        // A premium result that carries data changes nothing. A canceled camera result starts
        // nothing. A canceled picker result starts nothing, even with a URI.
        shadowOf(main).receiveResult(premium, Activity.RESULT_OK, withUri);
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, withUri);
        // None of the three results may start a screen, show a dialog or change the label.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.home_go_premium), text(R.id.txt_gopremium));

        // A successful picker result with no URI shows the error dialog, and confirming it leaves
        // the screen open.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.error_txt), ((TextView) error.findViewById(R.id.msg)).getText().toString());
        error.findViewById(R.id.yes).performClick();
        assertFalse(error.isShowing());
        assertFalse(main.isFinishing());
    }
}
