/*
 * Shows a saved image with zoom support and lets the user share it, open the developer's store
 * page, go home, or rate the app through a three-level feedback card. onCreate reads the image Uri
 * and the "from" extra from the launching intent. When the application is a MainApplication, it
 * also loads a banner and a more-apps panel. It then uses two persisted preferences: "feedBack"
 * decides whether the feedback card or the more-apps panel shows, and "savingCount" decides
 * whether a save-confirmation dialog appears at once or after the Play in-app review flow. Store
 * rating and feedback email both launch with request code 2299, so onActivityResult can hide the
 * card afterwards. The lifecycle methods pause, resume, remove or destroy the banner handle.
 */
package com.ixlarel.photoglittereffects.main;

import helpers.BitmapLoader;
import helpers.EdgeToEdgeHelper;
import helpers.FileSaver;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixlarel.photoglittereffects.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.fennotro.android_module_ads.main.MoreAppsAd;

import analytics.AnalyticsLogger;
import analytics.AnalyticsParams;
import logging.ErrorLogger;

import listeners.InterstitialListener;

import ads.AdHandle;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener, InterstitialListener {
    RelativeLayout relContainer, allContainer;
    ImageButton backArrow;
    ImageView homeButton, shareIcon, moreIcon;
    RelativeLayout shareLayout, moreLayout;
    TextView heading;
    SharedPreferences preferences;
    LinearLayout helpFeedbackLayout, instructionsLayout;
    SharedPreferences.Editor preferencesEditor;
    ErrorLogger errorReporter;
    /**
     * Last accepted tap time from SystemClock.elapsedRealtime, shared by isClickAllowed across the
     * home, more, share and rating-tab handlers.
     */
    private long lastClickTime = 0;
    /**
     * Holds the "from" extra. It stays empty when the intent lacks extras or data, and
     * getEntryPoint then reports "unknown".
     */
    String fromSource = "";
    /**
     * Set only when the intent carries both extras and data. It is both the image shown and the
     * media handed to BitmapLoader.shareMedia.
     */
    Uri shareUri = null;
    /**
     * Each of these three arrays is indexed the same way, 0 = bad, 1 = good, 2 = excellent, and is
     * filled from the layout in onCreate.
     */
    View[] viewsIcon = new View[3];
    RelativeLayout[] viewsLayout = new RelativeLayout[3];
    TextView[] viewText = new TextView[3];
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;
    private MainApplication mainApplication = null;
    AdHandle adHandle = null;
    /**
     * Last rating tab chosen, sent with the feedback_email_started event. It remains "unknown"
     * until a tab is tapped.
     */
    private String feedbackChoice = "unknown";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.root_share), 15);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
        // Every ad, more-apps and premium lookup below is guarded by mainApplication != null, so
        // an application of another type simply runs without them.
        if (getApplication() instanceof MainApplication) {
            mainApplication = (MainApplication) getApplication();
        }
        if (mainApplication != null) {
            AnalyticsLogger.logEvent(this, "ad_placement_requested", AnalyticsLogger.params(
                    "screen", "share",
                    "ad_format", "banner",
                    "placement", "share_banner",
                    "premium_state", getPremiumState()
            ));
            // The handle is kept so onPause, onResume and onDestroy can drive the banner, and so a
            // premium user's banner can be removed.
            adHandle = mainApplication.ads.loadBanner(findViewById(R.id.ad_container), 1, true);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();

        errorReporter = new ErrorLogger();
        BaseBundle bundle = getIntent().getExtras();
        // Both extras and a data Uri must be present; otherwise shareUri stays null and the viewer
        // stays empty.
        if (bundle != null && (getIntent().getData() != null)) {
            shareUri = getIntent().getData();
            fromSource = bundle.getString("from");
        }
        if (mainApplication != null) {
            MoreAppsAd.Style adConfig = new MoreAppsAd.Style();

            adConfig.primaryColor = getResources().getColor(R.color.color_dark);
            adConfig.headerFont = "BRLNSR.TTF";
            adConfig.accentColor = getResources().getColor(R.color.base_color);
            adConfig.contentFont = "BRLNSR.TTF";
            mainApplication.ads.showMoreApps(this, findViewById(R.id.moreAppAd_rel), adConfig);
            AnalyticsLogger.logEvent(this, "more_apps_surface_viewed", AnalyticsLogger.params(
                    "screen", "share",
                    "premium_state", getPremiumState()
            ));
        }
        relContainer = findViewById(R.id.rel);
        allContainer = findViewById(R.id.allrel);
        homeButton = findViewById(R.id.home);
        shareIcon = findViewById(R.id.share);
        moreIcon = findViewById(R.id.more);

        homeButton.setColorFilter(ContextCompat.getColor(ShareActivity.this, R.color.color_light));
        shareIcon.setColorFilter(ContextCompat.getColor(ShareActivity.this, R.color.color_light));
        moreIcon.setColorFilter(ContextCompat.getColor(ShareActivity.this, R.color.color_light));

        shareLayout = findViewById(R.id.share_rel);
        moreLayout = findViewById(R.id.more_rel);
        heading = findViewById(R.id.heading);
        backArrow = findViewById(R.id.back_arrow);

        //--------------feedback------------//
        findViewById(R.id.lay_good).setOnClickListener(this);
        findViewById(R.id.lay_bad).setOnClickListener(this);
        findViewById(R.id.lay_excellent).setOnClickListener(this);

        findViewById(R.id.lay_good_Hide).setOnClickListener(this);
        findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
        findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);

        viewsIcon[0] = findViewById(R.id.img_b);
        viewsIcon[1] = findViewById(R.id.img_g);
        viewsIcon[2] = findViewById(R.id.img_e);

        viewText[0] = findViewById(R.id.txt_b);
        viewText[1] = findViewById(R.id.txt_g);
        viewText[2] = findViewById(R.id.txt_e);

        viewsLayout[0] = findViewById(R.id.lay_UseBad);
        viewsLayout[1] = findViewById(R.id.lay_UseGood);
        viewsLayout[2] = findViewById(R.id.lay_UseExcellent);

        viewsLayout[0].setOnClickListener(this);
        viewsLayout[1].setOnClickListener(this);
        viewsLayout[2].setOnClickListener(this);

        helpFeedbackLayout = findViewById(R.id.lay_helpFeedback);
        instructionsLayout = findViewById(R.id.lay_instructions);

        TextView helpTitle = findViewById(R.id.txt_helpTitle);
        helpTitle.setText(getResources().getString(R.string.txt_helpFeed) +
                " " + getResources().getString(R.string.txt_creation) + "?");

        // "feedBack" turns true once any rating tab is tapped, so from then on the card stays
        // hidden and the more-apps panel takes its place.
        if (preferences.getBoolean("feedBack", false)) {

            helpFeedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        } else {

            helpFeedbackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
            AnalyticsLogger.logEvent(this, "feedback_card_shown",
                    AnalyticsLogger.params("entry_point", getEntryPoint()));
        }

        //--------------feedback------------//

        if (preferences.getInt("savingCount", 0) < 2) {

            showSaveDialog();

        } else {

            reviewManager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            // Runs asynchronously after onCreate returns. If the request fails, reviewInfo stays
            // null and neither the review nor the save dialog appears.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    reviewInfo = task.getResult();
                    requestInAppReview();

                }
            });

        }

        RelativeLayout layTabBad = findViewById(R.id.lay_TabBad);
        layTabBad.setOnClickListener(this);
        RelativeLayout layTabGood = findViewById(R.id.lay_TabGood);
        layTabGood.setOnClickListener(this);
        RelativeLayout layTabExcelent = findViewById(R.id.lay_TabExcelent);
        layTabExcelent.setOnClickListener(this);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatching back reaches the callback registered above, which already calls
                // finish.
                getOnBackPressedDispatcher().onBackPressed();
                finish();
            }
        });

        SubsamplingScaleImageView imageView = findViewById(R.id.image);
        AnalyticsLogger.logEvent(this, "share_opened", AnalyticsLogger.params(
                "entry_point", getEntryPoint(),
                "premium_state", getPremiumState()
        ));
        // Image loading is wrapped so a failure only gets logged and leaves the screen usable.
        try {
            if (shareUri != null) {
                imageView.setImage(ImageSource.uri(shareUri));
            }
        } catch (Exception ex) {
            if (errorReporter != null)
                errorReporter.log(ex,"Exception");
            ex.printStackTrace();
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isClickAllowed()) {

                    // SINGLE_TOP with CLEAR_TOP returns to an existing MainActivity and drops the
                    // activities above it, instead of stacking a new copy.
                    Intent vBack = new Intent(getApplicationContext(), MainActivity.class);
                    vBack.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    vBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(vBack);
                    finish();
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an application instance, the share goes through an interstitial request
                // with this activity as listener. Without one, shareContent runs directly.
                if (mainApplication != null) {
                    AnalyticsLogger.logEvent(ShareActivity.this, "ad_placement_requested", AnalyticsLogger.params(
                            "screen", "share",
                            "ad_format", "interstitial",
                            "placement", "share_interstitial",
                            "premium_state", getPremiumState()
                    ));
                    mainApplication.ads.showInterstitial(ShareActivity.this, 1, ShareActivity.this);
                } else {
                    shareContent();
                }
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isClickAllowed()) {

                    // Builds the developer listing URL from the dev_name string resource and opens
                    // it with no result expected.
                    final String MORE_APPS_LINK = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);
                    Intent vMoreApps = new Intent(Intent.ACTION_VIEW);
                    Uri vUri = Uri.parse(MORE_APPS_LINK);
                    vMoreApps.setData(vUri);
                    startIntent(vMoreApps, false);
                }
            }
        });

        // Opening from the gallery does not count as a save, so only save-flow visits move the
        // counter toward the review branch.
        if (!fromSource.equals("gallery")) {

            int counter = preferences.getInt("savingCount", 0);
            preferencesEditor.putInt("savingCount", ++counter);
            // commit writes synchronously, so the new count is stored before the activity can be
            // left.
            preferencesEditor.commit();
        }

    }

    /**
     * Launches only when resolveActivity finds a handler, and shows the error toast otherwise.
     * With expectResult, it uses request code 2299 so onActivityResult hides the feedback card.
     * Launch exceptions are logged and produce the same toast.
     */
    private void startIntent(Intent intent, boolean expectResult) {
        try {
            PackageManager packageManager = getPackageManager();
            ComponentName componentName = intent.resolveActivity(packageManager);
            if (componentName != null) {
                if (expectResult) {
                    startActivityForResult(intent, 2299);
                } else {
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_txt, Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException exception) {
            if (errorReporter != null)
                errorReporter.log(exception,"External intent");
            Toast.makeText(this, R.string.error_txt, Toast.LENGTH_SHORT).show();
        } catch (SecurityException exception) {
            if (errorReporter != null)
                errorReporter.log(exception,"External intent");
            Toast.makeText(this, R.string.error_txt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports non-premium when mainApplication is null.
     */
    private String getPremiumState() {
        return AnalyticsParams.premiumState(mainApplication != null && mainApplication.isPremium());
    }

    /**
     * Opens an email composer with recipient, subject and body taken from resources and an empty
     * cc.
     */
    private void sendFeedbackEmail() {
        AnalyticsLogger.logEvent(this, "feedback_email_started",
                AnalyticsLogger.params("feedback_value", feedbackChoice));
        String emailId = getResources().getString(R.string.email_id);
        String ccMailId = "";

        String subject = getResources().getString(R.string.app_name) + " V2.3.3 19";
        String message = getResources().getString(R.string.email_msg);

        // Subject and body pass through Uri.encode so spaces, "&" or "?" in them do not break the
        // mailto query.
        String uriText = "mailto:" + emailId + "?cc=" + ccMailId + "&subject=" + Uri.encode(subject) + "&body=" + Uri.encode(message);

        // ACTION_SENDTO with a mailto Uri restricts the choice to email handlers.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse(uriText));
        try {
            PackageManager packageManager = getPackageManager();
            ComponentName componentName = sendIntent.resolveActivity(packageManager);
            if (componentName != null) {
                // Uses the same 2299 code as the store rating, so returning from the email app
                // also hides the feedback card.
                startActivityForResult(sendIntent, 2299);
            } else {
                Toast.makeText(ShareActivity.this, R.string.email_error, Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException exception) {
            if (errorReporter != null)
                errorReporter.log(exception,"Exception");
            Toast.makeText(ShareActivity.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        } catch (SecurityException exception) {
            if (errorReporter != null)
                errorReporter.log(exception,"Exception");
            Toast.makeText(ShareActivity.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps fromSource to the analytics entry point: "gallery" gives saved_history, "saveAndShare"
     * gives save_flow, and anything else gives unknown.
     */
    private String getEntryPoint() {
        if ("gallery".equals(fromSource)) {
            return "saved_history";
        }
        if ("saveAndShare".equals(fromSource)) {
            return "save_flow";
        }
        return "unknown";
    }

    /**
     * Does nothing when reviewInfo is null.
     */
    private void requestInAppReview() {
        if (reviewInfo != null) {
            AnalyticsLogger.logEvent(this, "rating_flow_requested",
                    AnalyticsLogger.params("rating_surface", "play_in_app_review"));
            Task<Void> flow = reviewManager.launchReviewFlow(ShareActivity.this, reviewInfo);
            // The listener runs whether or not the flow succeeded, so the save dialog always
            // follows a launched review.
            flow.addOnCompleteListener(task -> {
                showSaveDialog();
            });
        }
    }

    /**
     * Reuses the exit-alert layout. It hides the yes button and the native ad container, leaving a
     * single OK button that dismisses it.
     */
    private void showSaveDialog() {

        // custom dialog
        final Dialog dialog = new Dialog(ShareActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);

        TextView header_text = dialog.findViewById(R.id.header_text);
        TextView msg = dialog.findViewById(R.id.msg);
        Button dialogButton = dialog.findViewById(R.id.yes);
        Button dialogButton_no = dialog.findViewById(R.id.no);

        final Resources resources = getResources();
        header_text.setText(resources.getString(R.string.save_img_title));
        // Second line names the save location, for example "Pictures -> " followed by the
        // storage_folder_name string.
        msg.setText(getResources().getString(R.string.saved) + "\n"
                + String.format("%s -> %s", Environment.DIRECTORY_PICTURES, getString(R.string.storage_folder_name)));
        dialogButton_no.setText(resources.getString(R.string.ok));
        dialogButton.setVisibility(View.GONE);
        dialog.findViewById(R.id.native_ad_container).setVisibility(View.GONE);

        // if button is clicked, close the custom dialog
        dialogButton_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Debounces taps with a 1500 ms window. Rejected taps do not move lastClickTime. Traced: an
     * accepted tap at 10000 ms, then a tap at 11000 (diff 1000) is refused, and one at 11600 (diff
     * 1600) is accepted. Starting from 0, the first tap passes once the device has been up more
     * than 1.5 s.
     */
    private boolean isClickAllowed() {
        long clickTime = SystemClock.elapsedRealtime();
        if (clickTime - lastClickTime < 1500L) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * Shows the one layout whose view id equals id and hides the other two. An id matching none of
     * them hides all three.
     */
    public void selectUseLayout(int id) {

        for (RelativeLayout view : viewsLayout) {

            if (view.getId() == id) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colors the matching text green and the rest black. An unmatched id leaves all three black.
     */
    public void highlightFeedbackText(int id) {

        for (TextView view : viewText) {

            if (view.getId() == id) {
                view.setTextColor(ContextCompat.getColor(ShareActivity.this, R.color.green));
            } else {
                view.setTextColor(ContextCompat.getColor(ShareActivity.this, R.color.black));
            }
        }
    }

    /**
     * Shares the image with a text made of resource strings followed by this package's store link.
     * It is debounced, and it is the path taken after the interstitial request.
     */
    @Override
    public void shareContent() {

        if (isClickAllowed()) {
            try {
                String vStrShareText = getResources().getString(R.string.sharetext)
                        + " " + getResources().getString(R.string.app_name) + ". "
                        + getResources().getString(R.string.sharetext1) + "\n\n";

                AnalyticsLogger.logEvent(ShareActivity.this, "share_started", AnalyticsLogger.params(
                        "entry_point", getEntryPoint(),
                        "premium_state", getPremiumState()
                ));
                vStrShareText += "https://play.google.com/store/apps/details?id=" + getPackageName();
                // The premium flag is passed through to BitmapLoader. Any exception here,
                // including from the share helper, is logged as external_share_failed instead of
                // crashing.
                BitmapLoader.shareMedia(ShareActivity.this, shareUri,
                        getString(R.string.app_name), vStrShareText, mainApplication.isPremium(), FileSaver.MediaType.IMAGE,
                        errorReporter);
            } catch (Exception ex) {
                AnalyticsLogger.logEvent(this, "external_share_failed", AnalyticsLogger.params(
                        "entry_point", getEntryPoint(),
                        "failure_reason", "share_intent_failed"
                ));
                if (errorReporter != null)
                    errorReporter.log(ex,"Exception");
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both the store rating and the feedback email use 2299. The card hides no matter what
        // resultCode is returned.
        if (requestCode == 2299) {
            helpFeedbackLayout.setVisibility(View.GONE);
            // The more-apps panel returns only for non-premium users, or when no MainApplication
            // is available.
            if (mainApplication == null || !mainApplication.isPremium()) {
                findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three lay_Tab ids are the action buttons. The lay_good, lay_bad and lay_excellent
        // ids, with their _Hide twins, pick a rating and change only the view.
        int id = v.getId();
        if (id == R.id.lay_TabBad) {
            if (isClickAllowed()) {
                // The flag is stored before leaving the app, so the card stays hidden on later
                // visits even if no result ever comes back.
                preferencesEditor.putBoolean("feedBack", true);
                preferencesEditor.commit();
                feedbackChoice = "bad";
                AnalyticsLogger.logEvent(this, "feedback_selected",
                        AnalyticsLogger.params("feedback_value", "bad"));
                sendFeedbackEmail();
            }
        } else if (id == R.id.lay_TabGood) {
            if (isClickAllowed()) {
                preferencesEditor.putBoolean("feedBack", true);
                preferencesEditor.commit();
                feedbackChoice = "good";
                AnalyticsLogger.logEvent(this, "feedback_selected",
                        AnalyticsLogger.params("feedback_value", "good"));
                sendFeedbackEmail();
            }
        } else if (id == R.id.lay_TabExcelent) {
            if (isClickAllowed()) {
                preferencesEditor.putBoolean("feedBack", true);
                preferencesEditor.commit();
                feedbackChoice = "excellent";
                AnalyticsLogger.logEvent(this, "feedback_selected",
                        AnalyticsLogger.params("feedback_value", "excellent"));
                AnalyticsLogger.logEvent(this, "rating_flow_requested",
                        AnalyticsLogger.params("rating_surface", "developer_store"));
                final String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                Uri storeUri = Uri.parse(storeLink);
                rateIntent.setData(storeUri);
                // Requests a result so onActivityResult hides the card when the user returns from
                // the store page.
                startIntent(rateIntent, true);
            }
        } else if (id == R.id.lay_good || id == R.id.lay_good_Hide) {

            // Each rating branch sets the _2 drawable only on the chosen index and the plain
            // drawables on the other two. It then highlights the matching text and shows the
            // matching use layout.
            instructionsLayout.setVisibility(View.GONE);
            viewsIcon[0].setBackgroundResource(R.drawable.bad);
            viewsIcon[1].setBackgroundResource(R.drawable.good_2);
            viewsIcon[2].setBackgroundResource(R.drawable.excellent);
            highlightFeedbackText(R.id.txt_g);
            selectUseLayout(R.id.lay_UseGood);
        } else if (id == R.id.lay_bad || id == R.id.lay_bad_Hide) {

            instructionsLayout.setVisibility(View.GONE);
            viewsIcon[0].setBackgroundResource(R.drawable.bad_2);
            viewsIcon[1].setBackgroundResource(R.drawable.good);
            viewsIcon[2].setBackgroundResource(R.drawable.excellent);
            highlightFeedbackText(R.id.txt_b);
            selectUseLayout(R.id.lay_UseBad);
        } else if (id == R.id.lay_excellent || id == R.id.lay_excellent_Hide) {

            instructionsLayout.setVisibility(View.GONE);
            viewsIcon[0].setBackgroundResource(R.drawable.bad);
            viewsIcon[1].setBackgroundResource(R.drawable.good);
            viewsIcon[2].setBackgroundResource(R.drawable.excellent_2);
            highlightFeedbackText(R.id.txt_e);
            selectUseLayout(R.id.lay_UseExcellent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EdgeToEdgeHelper.refreshInsets(findViewById(R.id.root_share));
        // Covers becoming premium while away: the banner is removed and the handle nulled, so
        // onPause and onDestroy skip it afterwards.
        if (mainApplication != null && mainApplication.isPremium()) {
            if (adHandle != null) {
                adHandle.remove();
                adHandle = null;
            }
        } else {
            if (adHandle != null) {
                adHandle.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHandle != null) {
            adHandle.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner only when it was loaded and not already removed in onResume.
        if (adHandle != null) {
            adHandle.destroy();
        }
    }
}
