/*
 * Runs the home screen. Taps on the camera, gallery, saved-creations and premium tiles pass
 * through a shared 1.5-second tap guard and, where needed, runtime permission checks before they
 * reach the image loader or another screen. A picked image URI goes on to the crop screen. The
 * pick callback, both permission launchers and the update launcher are all built in onCreate, and
 * each import path first writes the screen bounds into the shared ImagePickCallback.maxSize array.
 * The application's premium state chooses between an ad slot and a timer-driven theme slideshow,
 * and an immediate Play in-app update is checked at start and resumed in onResume.
 */
package com.ixlarel.photoglittereffects.main;

import helpers.BitmapLoader;
import helpers.EdgeToEdgeHelper;
import permissions.PermissionHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import callbacks.ImagePickCallback;
import callbacks.SimpleImagePickCallback;

import com.ixlarel.photoglittereffects.R;
import com.ixlarel.photoglittereffects.utils.SimpleFontButton;
import com.ixlarel.photoglittereffects.utils.SimpleFontTextview;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import adapters.ThemePagerAdapter;
import analytics.AnalyticsLogger;
import analytics.AnalyticsParams;
import logging.ErrorLogger;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Time of the last accepted tap from SystemClock.elapsedRealtime; the starting 0 lets the
     * first tap through.
     */
    private long lastClickTime = 0;
    /**
     * Set to true in the camera permission callback after a denial, and passed to
     * PermissionHelper.showRationale on every later rationale.
     */
    private boolean cameraPermissionRequested = false;
    /**
     * Built in onCreate and handed to both BitmapLoader result handlers in onActivityResult.
     */
    private ImagePickCallback imagePickCallback;

    private ErrorLogger errorReporter;
    /**
     * Filled in init: screenWidth is the display width in pixels and contentHeight is the display
     * height less the header and footer dimensions. Both are copied into ImagePickCallback.maxSize
     * before each import.
     */
    float screenWidth, contentHeight;

    private ActivityResultLauncher<String[]> cameraPermissionLauncher;
    private ActivityResultLauncher<String[]> galleryPermissionLauncher;
    private AppUpdateManager appUpdateManager;
    private Task<AppUpdateInfo> appUpdateInfoTask;
    private ActivityResultLauncher<IntentSenderRequest> updateLauncher;
    /**
     * Five slides; the slideshow wraps its index at this length.
     */
    Integer[] themeDrawables = {R.drawable.theme1, R.drawable.theme2, R.drawable.theme3, R.drawable.theme4, R.drawable.theme5};

    /**
     * Index of the next slide to show. A restart of the slideshow does not reset it, so the cycle
     * continues from where it stopped.
     */
    int slideIndex = 0;

    SimpleFontTextview versionText;
    Timer slideTimer;
    private ViewPager imagePager;

    private MainApplication app = null;
    private boolean galleryPermissionRequested = false;
    /**
     * Stays "unknown" until a camera or gallery launch sets it. The pick callback reads it for
     * analytics, and openCropActivity passes it on as the "source" extra.
     */
    private String importSource = "unknown";
    /**
     * Fixed to IMMEDIATE; the update check, the flow start and the resume check in onResume all
     * use this same value.
     */
    private int updateType = AppUpdateType.IMMEDIATE;

    /**
     * Asks Play for update info and, only on success, starts the update flow when an update is
     * available and the immediate type is allowed. updateLauncher is passed into the flow, so it
     * must be registered before this runs. A failed info task starts nothing. The manager and the
     * task stay in fields that onResume checks.
     */
    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(updateType)) {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        updateLauncher,
                        AppUpdateOptions.newBuilder(updateType).build());
            }
        });
    }

    /**
     * Decides on each call whether to hide the pager or to run the slideshow. It is called from
     * onCreate and from every onResume, so it follows the current network and premium state. When
     * app is null, the slideshow is shown.
     */
    private void startImageSlideshow() {
        boolean isOnline = isNetworkConnected();

        // Free users who are online see the native ad instead of the theme slideshow
        if (isOnline && app != null && !app.isPremium()) {
            imagePager.setVisibility(View.GONE);
        } else {
            imagePager.setVisibility(View.VISIBLE);
            ThemePagerAdapter themePagerAdapter = new ThemePagerAdapter(MainActivity.this, themeDrawables);
            imagePager.setAdapter(themePagerAdapter);

            // Handler() binds to the looper of the calling thread, here the main thread. The Timer
            // thread's posts therefore change the page on the UI thread, where the ViewPager must
            // be touched.
            final Handler handler = new Handler();
            final Runnable showNextSlide = new Runnable() {
                public void run() {
                    // With five themes the index runs 0, 1, 2, 3, 4. When it reaches 5 it goes
                    // back to 0 before the page change, so the pager cycles without going past the
                    // last page.
                    if (slideIndex == themeDrawables.length) {
                        slideIndex = 0;
                    }
                    imagePager.setCurrentItem(slideIndex++, true);
                }
            };
            // Cancels the timer from an earlier call, so repeated calls from onResume leave only
            // one timer running.
            if (slideTimer != null) {
                slideTimer.cancel();
            }
            slideTimer = new Timer();
            // Shows the first slide after 500 ms, then one every 3000 ms.
            slideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(showNextSlide);
                }
            }, 500, 3000);
        }
    }

    /**
     * Returns false when there is no active network or the active one is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Stores the bounds, marks the source and logs the start before capture. If capture throws, a
     * failure event is logged and the exception is rethrown, so it still reaches the onClick
     * caller.
     */
    private void launchCamera() {
        ImagePickCallback.maxSize[0] = screenWidth;
        ImagePickCallback.maxSize[1] = contentHeight;
        importSource = "camera";
        AnalyticsLogger.logEvent(this, "image_import_started", AnalyticsLogger.params("source", "camera"));
        try {
            BitmapLoader.captureImage(this, errorReporter);
        } catch (Exception e) {
            AnalyticsLogger.logEvent(this, "image_import_failed",
                    AnalyticsLogger.params("source", importSource, "failure_reason", "camera_unavailable"));
            throw e;
        }
    }

    /**
     * Reached only once the SAVED_HISTORY permission is granted, either directly from onClick or
     * from the permission callback.
     */
    private void openSavedCreations() {
        startActivity(new Intent(this, GalleryActivity.class));
    }

    /**
     * Follows the same sequence as launchCamera for the system picker, titled with the
     * select_picture string. No permission check comes before it in onClick.
     */
    private void openGalleryPicker() {
        ImagePickCallback.maxSize[0] = screenWidth;
        ImagePickCallback.maxSize[1] = contentHeight;
        importSource = "gallery_picker";
        AnalyticsLogger.logEvent(this, "image_import_started", AnalyticsLogger.params("source", "gallery_picker"));
        try {
            BitmapLoader.pickImage(this, getString(R.string.select_picture), errorReporter);
        } catch (Exception e) {
            AnalyticsLogger.logEvent(this, "image_import_failed",
                    AnalyticsLogger.params("source", importSource, "failure_reason", "gallery_unavailable"));
            throw e;
        }
    }

    /**
     * Reuses the exit dialog layout as a one-button error notice: the title and message are
     * replaced, and the "no" view and the ad container are hidden, so only OK is left to dismiss
     * it. It is shown when the pick callback gets a null URI.
     */
    private void showErrorDialog() {
        Dialog dialog = new Dialog(MainActivity.this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        TextView title = dialog.findViewById(R.id.header_text);
        TextView dialogmessage = dialog.findViewById(R.id.msg);
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        title.setText(getResources().getString(R.string.error));
        no.setVisibility(View.GONE);
        dialog.findViewById(R.id.native_ad_container)
                .setVisibility(View.GONE);
        dialogmessage.setText(getResources().getString(R.string.error_txt));
        yes.setText(getResources().getString(R.string.ok));
        yes.setOnClickListener(v -> {
            dialog.dismiss();
        });
        no.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * Shared tap guard. Example: a tap accepted at 10000 ms stores that time; a tap at 11000 is
     * rejected (1000 < 1500) and does not move the stored time; a tap at 11600 is accepted.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Wires the four tiles to onClick and measures the area that images are fitted into.
     */
    private void init() {
        findViewById(R.id.lay_camera).setOnClickListener(this);
        findViewById(R.id.lay_gallery).setOnClickListener(this);
        findViewById(R.id.lay_mycreation).setOnClickListener(this);
        findViewById(R.id.btn_premium).setOnClickListener(this);

        versionText = findViewById(R.id.version_txt);

        DisplayMetrics metrics = new DisplayMetrics();
        MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Example: a height of 1920 px with a 120 px header and a 160 px footer gives 1640.
        contentHeight = metrics.heightPixels
                - (getResources().getDimension(R.dimen.header_height)
                + getResources().getDimension(R.dimen.footer_height));

        versionText.setText(String.format("V%s", "2.3.3"));
    }

    /**
     * Shown for every back press through the dispatcher callback. The ad request sits inside try,
     * so any exception there is logged and the dialog still appears.
     */
    public void showExitConfirmDialog() {

        Dialog dialog = new Dialog(MainActivity.this, R.style.MyAlertDialogStyle);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        try {
            if (app != null) {
                dialog.findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
                AnalyticsLogger.logEvent(this, "ad_placement_requested", AnalyticsLogger.params(
                        "screen", "exit_dialog",
                        "ad_format", "native",
                        "placement", "exit_native",
                        "premium_state", AnalyticsParams.premiumState(app.isPremium())
                ));
                app.ads.o(dialog.findViewById(R.id.native_ad_container), 1, true);
            }
        } catch (Exception e) {
            if (errorReporter != null) errorReporter.log(e, "Exception");
            e.printStackTrace();
        }

        // The view with id "no" gets the Yes label and the exit action; the view with id "yes"
        // gets the No label and only dismisses.
        SimpleFontButton yes = dialog.findViewById(R.id.no);
        SimpleFontButton no = dialog.findViewById(R.id.yes);
        yes.setText(getResources().getString(R.string.yes));
        no.setText(getResources().getString(R.string.no));

        yes.setOnClickListener(view -> {
            // Ends the whole process, not just this activity.
            System.exit(0);
            MainActivity.this.finish();
            dialog.dismiss();
        });

        no.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Sends the picked image URI as the intent data, with the import path under "source".
     */
    public void openCropActivity(Uri pickedImage) {
        Intent cropintent = new Intent(MainActivity.this, CropActivity.class);
        cropintent.setData(pickedImage);
        cropintent.putExtra("source", importSource);
        startActivity(cropintent);
    }

    /**
     * Every result goes to both BitmapLoader handlers, together with its request code, before the
     * premium check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BitmapLoader.handleCameraResult(this, requestCode, resultCode, imagePickCallback, errorReporter);
        BitmapLoader.handleGalleryResult(this, requestCode, resultCode, data, imagePickCallback, errorReporter);
        // 1111: returning from PremiumActivity
        if (resultCode == RESULT_OK && requestCode == 1111) {
            // The screen switches to premium only if billing now reports premium. Restarting the
            // slideshow lets the themes replace the ad slot.
            if (app != null && app.isPremium()) {
                // Brings the ads object in line with the new premium state before the slideshow
                // restarts.
                app.ads.setPremium(app.isPremium());
                ((TextView) findViewById(R.id.txt_gopremium)).setText(getResources().getString(R.string.managePurchase));
                startImageSlideshow();
            }
        }
    }

    /**
     * Every branch first passes isClickAllowed, so all tiles share one 1.5 s window: a camera tap
     * blocks a gallery tap made inside it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_camera) {
            if (isClickAllowed()) {
                PermissionHelper.PermissionType kind = PermissionHelper.PermissionType.CAMERA;
                // Three paths: if the permission is granted, act at once; if a rationale is due,
                // show it with the requested flag; otherwise request through the launcher, whose
                // callback decides the next step.
                if (PermissionHelper.isGranted(this, kind)) {
                    launchCamera();
                } else if (PermissionHelper.shouldShowRationale(this, kind)) {
                    PermissionHelper.showRationale(this, getString(R.string.app_name), cameraPermissionRequested, kind, cameraPermissionLauncher);
                } else {
                    PermissionHelper.requestPermission(cameraPermissionLauncher, kind);
                }
            }
        } else if (id == R.id.lay_gallery) {
            if (isClickAllowed()) {
                openGalleryPicker();
            }
        } else if (id == R.id.lay_mycreation) {
            if (isClickAllowed()) {
                PermissionHelper.PermissionType kind = PermissionHelper.PermissionType.SAVED_HISTORY;
                if (PermissionHelper.isGranted(this, kind)) {
                    openSavedCreations();
                } else if (PermissionHelper.shouldShowRationale(this, kind)) {
                    PermissionHelper.showRationale(this, getString(R.string.app_name), galleryPermissionRequested, kind, galleryPermissionLauncher);
                } else {
                    PermissionHelper.requestPermission(galleryPermissionLauncher, kind);
                }
            }
        } else if (id == R.id.btn_privacy) {
            if (isClickAllowed()) {
                try {
                    // onCreate relabels this button on the same ads.j() check, so the label and
                    // the action follow one condition.
                    if (app != null && app.ads.j()) {
                        app.ads.q(this);
                        return;
                    }

                    final String privacyPolicyUrl = getResources().getString(R.string.privacy_policy);
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setData(Uri.parse(privacyPolicyUrl));
                    // resolveActivity returns null when no app can view the URL, so a toast is
                    // shown in place of startActivity.
                    if (appIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(appIntent);
                    } else {
                        Toast.makeText(this, R.string.error_txt, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (errorReporter != null) errorReporter.log(e, "Exception");
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.btn_premium) {
            if (isClickAllowed()) {
                Intent intent = new Intent(this, PremiumActivity.class);
                intent.putExtra("showRewardVideoDialog", false);
                // Request code 1111 matches the check in onActivityResult; showRewardVideoDialog
                // is passed as false.
                startActivityForResult(intent, 1111);
            }
        }
    }

    /**
     * All three registerForActivityResult calls must happen before the activity is started, so
     * every launcher is created here. The update check runs last because it needs updateLauncher.
     * errorReporter is created before any path that reads it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.root_main), 15);
        AnalyticsLogger.logEvent(this, "home_opened");

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitConfirmDialog();
            }
        });

        // app stays null if the application is not a MainApplication; every later use checks for
        // null.
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }
        if (app != null) {
            app.ads.setPremium(app.isPremium());
        }

        if (app != null && !app.isPremium()) {
            app.ads.g(this);
            if (app.ads.j()) {
                ((TextView) findViewById(R.id.btn_privacy)).setText(R.string.privacy_settings);
            }
        }

        errorReporter = new ErrorLogger();
        imagePager = findViewById(R.id.imageviewPager);
        startImageSlideshow();
        init();

        imagePickCallback = new SimpleImagePickCallback() {
            @Override
            public void onImagePicked(Uri pickedImage) {
                // A null URI counts as a failure: it logs no_image_uri and shows the error dialog
                // instead of opening the crop screen.
                if (pickedImage != null) {
                    AnalyticsLogger.logEvent(MainActivity.this, "image_import_success",
                            AnalyticsLogger.params("source", importSource));
                    openCropActivity(pickedImage);
                } else {
                    AnalyticsLogger.logEvent(MainActivity.this, "image_import_failed",
                            AnalyticsLogger.params("source", importSource, "failure_reason", "no_image_uri"));
                    showErrorDialog();
                }
            }
        };

        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    PermissionHelper.PermissionType kind = PermissionHelper.PermissionType.CAMERA;
                    // Checks the grant again through PermissionHelper and does not read the result
                    // map. On a denial, the rationale gets the flag value from before this denial
                    // (false the first time), and only then is the flag set to true.
                    if (PermissionHelper.isGranted(this, kind)) {
                        launchCamera();
                    } else {
                        PermissionHelper.showRationale(this, getString(R.string.app_name), cameraPermissionRequested, kind, cameraPermissionLauncher);
                        cameraPermissionRequested = true;
                    }
                }
        );

        galleryPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    PermissionHelper.PermissionType kind = PermissionHelper.PermissionType.SAVED_HISTORY;
                    if (PermissionHelper.isGranted(this, kind)) {
                        openSavedCreations();
                    } else {
                        PermissionHelper.showRationale(this, getString(R.string.app_name), galleryPermissionRequested, kind, galleryPermissionLauncher);
                        galleryPermissionRequested = true;
                    }
                }
        );

        // Check again when the user leaves the update flow without completing it
        updateLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    // Any result other than OK, such as the user cancelling, runs
                    // checkForAppUpdate again, which offers the immediate update again if one is
                    // still available.
                    if (result.getResultCode() != RESULT_OK) {
                        checkForAppUpdate();
                    }
                }
        );

        checkForAppUpdate();
    }

    /**
     * Stops the timer thread so it no longer posts slide changes after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (slideTimer != null) {
            slideTimer.cancel();
        }
    }

    /**
     * Runs after onCreate and on every return to the screen. It refreshes the insets, the premium
     * label and the ad request for free users, picks up an update that was already started, and
     * restarts the slideshow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EdgeToEdgeHelper.refreshInsets(findViewById(R.id.root_main));
        if (app != null && app.isPremium()) {
            ((TextView) findViewById(R.id.txt_gopremium)).setText(getResources().getString(R.string.managePurchase));
        }
        if (app != null && !app.isPremium()) {
            AnalyticsLogger.logEvent(this, "ad_placement_requested", AnalyticsLogger.params(
                    "screen", "home",
                    "ad_format", "native",
                    "placement", "home_native",
                    "premium_state", "free"
            ));
            app.ads.o(findViewById(R.id.native_ad_container), 1, false);
        }

        // Resume an immediate update that was started but not finished
        if (updateType == AppUpdateType.IMMEDIATE && appUpdateManager != null && appUpdateInfoTask != null) {
            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> {
                        Log.e("UpdateLog", "Resume Update flow Success " + appUpdateInfo.updateAvailability());
                        if (appUpdateInfo.updateAvailability()
                                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    updateLauncher,
                                    AppUpdateOptions.newBuilder(updateType).build());
                        }
                    });
        }
        // On first launch this follows the call in onCreate, and the restart cancels that earlier
        // timer.
        startImageSlideshow();
    }
}
