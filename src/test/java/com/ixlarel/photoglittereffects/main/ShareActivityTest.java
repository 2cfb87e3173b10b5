/*
 * Robolectric tests of the screen shown after a picture is saved: it displays the saved image,
 * shares it, opens store links, and runs a feedback card, a saved notice and an in-app review
 * request. setUp saves a red 40x30 PNG through FileSaver with a MediaStoreProvider registered
 * under the "media" authority. It also registers handlers for https views and mailto sends so that
 * the screen's outgoing Intents resolve. Each open builds the activity with the saved URI and a
 * "from" origin, then advances the clock two seconds and drains the main looper so that delayed
 * work has run before anything is checked.
 */
package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import helpers.FileSaver;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Base of the Play Store web links checked for the more-apps and rating actions.
     */
    private static final String STORE = "https://play.google.com/store/apps/";
    @Rule public final AppReset reset = new AppReset();
    private MainApplication app;
    private Uri saved;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Registers the provider under the MediaStore "media" authority, so the MediaStore calls
        // made while saving resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        saved = FileSaver.save(app, picture, "a.png", app.getString(R.string.storage_folder_name), null).uri;
        handles(Intent.ACTION_VIEW, "https");
        handles(Intent.ACTION_SENDTO, "mailto");
    }

    private void handles(String action, String scheme) {
        // One component per scheme, for example org.example.https, with a DEFAULT filter so
        // implicit Intents of that action and scheme resolve.
        ComponentName c = new ComponentName("org.example", "org.example." + scheme);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /** Opened as the editor and My creations open it. */
    private ShareActivity open(String from) {
        // Clearing dialogs first makes getLatestDialog show only what this open produced, or null
        // if it produced none.
        ShadowDialog.reset();
        Intent i = new Intent(app, ShareActivity.class).setData(saved).putExtra("from", from).putExtra("source", "camera");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
        idle();
        return share;
    }

    private static void idle() {
        // Advancing the clock before idling also releases tasks posted with a delay of up to two
        // seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            idle();
        }
    }

    private static int card(Activity activity) {
        return activity.findViewById(R.id.lay_helpFeedback).getVisibility();
    }

    @Test
    public void showsTheSavedPictureSharesItAndLeadsHomeOrToMoreApps() throws Exception {
        ShareActivity share = open("saveAndShare");
        SubsamplingScaleImageView image = share.findViewById(R.id.image);
        Bitmap screen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // The image view loads asynchronously, so this polls up to 200 times (draw, sleep 20 ms,
        // idle) until it reports the image as loaded.
        for (int i = 0; i < 200 && !image.isImageLoaded(); i++) {
            image.draw(new Canvas(screen));
            Thread.sleep(20);
            idle();
        }
        image.draw(new Canvas(screen));
        // The centre pixel of the drawn view must be the saved red, which shows the saved picture
        // is displayed.
        assertEquals(Color.RED, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));

        tap(share, R.id.share_rel);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND Intent whose stream is the saved URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(share, R.id.more_rel);
        assertEquals(STORE + "developer?id=" + share.getString(R.string.dev_name),
                shadowOf(share).getNextStartedActivity().getDataString());

        tap(share, R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    @Test
    public void feedbackCardShowsUntilAChoiceIsMadeAndStaysHidden() {
        ShareActivity share = open("saveAndShare");
        assertEquals(View.VISIBLE, card(share));
        // Choosing bad and then its tab opens a mail to the support address but leaves the card
        // visible.
        tap(share, R.id.lay_bad, R.id.lay_TabBad);
        Intent mail = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:" + share.getString(R.string.email_id)));
        assertEquals(View.VISIBLE, card(share));

        // Choosing excellent opens the store page for a result. The card is hidden only after that
        // result comes back, and it stays hidden when the screen is opened again from the gallery.
        tap(share, R.id.lay_excellent, R.id.lay_TabExcelent);
        Intent store = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(STORE + "details?id=" + app.getPackageName(), store.getDataString());
        shadowOf(share).receiveResult(store, Activity.RESULT_OK, null);
        assertEquals(View.GONE, card(share));
        assertEquals(View.GONE, card(open("gallery")));
    }

    @Test
    public void savedNoticeOnTwoCountedVisitsThenTheReviewRequest() {
        // Each of the first three opens, from either origin, shows the saved-image notice dialog.
        for (String from : new String[]{"saveAndShare", "gallery", "saveAndShare"}) {
            ShareActivity share = open(from);
            assertEquals(share.getString(R.string.save_img_title),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header_text)).getText().toString());
        }
        // The fourth open shows no dialog and instead requests an in-app review, which is seen in
        // the "PlayCore" log.
        open("saveAndShare");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(l -> l.msg.contains("requestInAppReview")));
    }
}
