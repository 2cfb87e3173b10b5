/*
 * Robolectric tests of the premium purchase screen, opened either from home (no reward offer) or
 * from the editor with a RewardDialogType, which turns closing into a rewarded-video offer.
 * Payment outcome and ownership are set through BillingStore's acceptPayments and markOwned before
 * the actions that depend on them. The main looper is drained after each start and after each
 * click that reaches billing, so callbacks and dialogs have appeared before they are checked.
 * Results are read from the finishing activity's shadow: RESULT_OK, the isGetRewarded flag and,
 * for editor starts, the echoed dialog type. Restore and report paths are checked through the
 * mailto: Intent the screen starts once a mail handler is registered.
 */
package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.R;
import com.ixlarel.photoglittereffects.main.PremiumActivity.RewardDialogType;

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

import billing.BillingStore;

/**
 * With lazy loading on, Robolectric creates the application only when a test first asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PremiumActivityTest {
    /**
     * The annual, monthly and lifetime plan layouts, checked together for their enabled state and
     * alpha.
     */
    private static final int[] PLANS = {R.id.annual_plan_lay, R.id.monthly_plan_lay, R.id.purchase_item_layout};

    @Rule public final AppReset reset = new AppReset();

    private static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    private static Intent home() {
        // Opened as from home: closing returns at once with no reward offer.
        return new Intent(app(), PremiumActivity.class).putExtra("showRewardVideoDialog", false);
    }

    /**
     * Opened as from the editor: closing first offers a rewarded video of this type, and the type
     * is echoed back in the result.
     */
    private static Intent editor(RewardDialogType type) {
        return new Intent(app(), PremiumActivity.class).putExtra("showRewardVideoDialog", true)
                .putExtra("rewardVideoDialogType", type);
    }

    private static PremiumActivity start(Intent intent) {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a TextView's text from either an Activity or a Dialog, since both have findViewById
     * but share no common type for it.
     */
    private static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void assertResult(Activity activity, boolean rewarded, RewardDialogType type) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The default is the opposite of the expected value, so a missing isGetRewarded extra
        // fails the check instead of matching by chance.
        assertEquals(rewarded, shadow.getResultIntent().getBooleanExtra("isGetRewarded", !rewarded));
        if (type != null) assertEquals(type, shadow.getResultIntent().getSerializableExtra("rewardVideoDialogType"));
    }

    /** A mail app is installed, so the report goes out as a mailto: Intent. */
    private static void installMailApp() throws Exception {
        // Any component with this SENDTO/mailto filter lets the report's mailto: Intent resolve.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    private static String sentMailBody(Activity activity) {
        // The report is started for a result, and its data carries the whole mailto: URI.
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String uri = mail.getData().toString();
        // The recipient must be the URI-encoded R.string.email_id address, followed by a query.
        assertTrue(uri, uri.startsWith("mailto:" + Uri.encode(activity.getString(R.string.email_id)) + "?"));
        // Everything after "&body=" (six characters) is the body, URI-decoded, so body has to be
        // the last parameter. For example, "mailto:x?subject=s&body=a%0Ab" yields "a" and "b" on
        // two lines.
        return Uri.decode(uri.substring(uri.indexOf("&body=") + 6));
    }

    @Test
    public void homeShowsTheStorePricesAndCloseReturnsNoReward() {
        // Only create() runs, so the store has not answered yet and the plans are still in their
        // loading state.
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class, home()).create();
        PremiumActivity activity = controller.get();
        for (int plan : PLANS) { // the store has not answered yet: loading plans are dimmed
            assertFalse(activity.findViewById(plan).isEnabled());
            assertEquals(0.55f, activity.findViewById(plan).getAlpha(), 0.001f);
        }
        // Reaching visible and draining the looper delivers the catalog. Prices are then shown
        // with the currency code, and the annual price is also given per month: 24.0 / 12 = 2.00.
        controller.start().resume().visible();
        idle();
        assertEquals("USD 3.0 / month", text(activity, R.id.month_regular_amount_txt));
        assertEquals("USD 15.0, billed once for lifetime", text(activity, R.id.txt_price_purchase_template));
        assertEquals("USD 24.0 / year", text(activity, R.id.annual_regular_amount_txt));
        assertEquals("about USD 2.00 / month", text(activity, R.id.annual_approx_amount_txt));
        for (int plan : PLANS) {
            assertTrue(activity.findViewById(plan).isEnabled());
            assertEquals(1f, activity.findViewById(plan).getAlpha(), 0.001f);
        }
        activity.findViewById(R.id.btn_close).performClick();
        assertResult(activity, false, null);
    }

    @Test
    public void purchaseEndsUnpaidUntilTheStoreAcceptsPayment() {
        PremiumActivity activity = start(home());
        // While payments are not accepted, buying monthly keeps the screen open and shows a dialog
        // whose message is the user_canceled string.
        activity.findViewById(R.id.monthly_plan_lay).performClick();
        idle();
        Dialog billing = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.user_canceled), text(billing, android.R.id.message));
        assertFalse(activity.isFinishing());
        billing.dismiss();

        // Once payments are accepted, buying lifetime makes the billing state premium, and the
        // screen finishes with RESULT_OK and no reward.
        BillingStore.acceptPayments(true);
        activity.findViewById(R.id.purchase_item_layout).performClick();
        idle();
        assertTrue(app().billing.getStateFlow().getValue().isPremium());
        assertResult(activity, false, null);
    }

    @Test
    public void restoreWithNothingOwnedOffersAReportByMail() throws Exception {
        installMailApp();
        PremiumActivity activity = start(home());
        // With nothing owned, restore shows a dialog offering a report, and its done button sends
        // the mail.
        activity.findViewById(R.id.txt_restorePurchase).performClick();
        idle();
        Dialog restore = ShadowDialog.getLatestDialog();
        assertEquals("No purchased item found. If you have a valid purchase, Please report.",
                text(restore, R.id.general_dialog_title_description_textView));
        restore.findViewById(R.id.general_dialog_done_textView).performClick();
        String body = sentMailBody(activity);
        // The body holds the billing state, status and premium flag, then one line per catalog
        // product with its type, base plans, enabled flag and issue.
        assertTrue(body, body.contains("billingState=Ready\nstatus=not_available\npremium=false\n"));
        assertTrue(body, body.contains("ProductDetails state products=3\n"));
        assertTrue(body, body.contains("product=photoglittereffects.yearly; type=SUBS; basePlans=[yearly]; enabled=true; issue=not_available\n"));
        assertTrue(body, body.contains("product=photoglittereffects.lifetime; type=INAPP; basePlans=[]; enabled=true"));
    }

    @Test
    public void ownedPlanShowsPurchasedAndRestoreSaysRestored() {
        // The plan is marked owned before the screen starts, so it shows as purchased on first
        // display.
        BillingStore.markOwned("photoglittereffects.lifetime");
        PremiumActivity activity = start(home());
        View lifetime = activity.findViewById(R.id.purchase_item_layout);
        assertEquals(activity.getString(R.string.purchased), text(activity, R.id.btn_purchase_template));
        // The owned plan is disabled but kept at full alpha, unlike the 0.55 used while loading,
        // and the other plans stay enabled.
        assertFalse(lifetime.isEnabled());
        assertEquals(1f, lifetime.getAlpha(), 0.001f);
        assertTrue(activity.findViewById(R.id.monthly_plan_lay).isEnabled());

        activity.findViewById(R.id.txt_restorePurchase).performClick();
        idle();
        Dialog restore = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.restored_successfuly),
                text(restore, R.id.general_dialog_title_description_textView));
        // After a successful restore the dialog hides its done button, so no report can be sent
        // from it.
        assertEquals(View.GONE, restore.findViewById(R.id.general_dialog_done_textView).getVisibility());
    }

    @Test
    public void reportClassifiesTheBillingCode() throws Exception {
        installMailApp();
        PremiumActivity activity = start(home());
        // Each pair is a message passed to onReport and the code the report's second body line
        // must show. For example, "Purchase cancelled" becomes USER_CANCELED, and the unmatched
        // "restore=success" becomes not_available.
        String[][] cases = {
                {"code=SERVICE_TIMEOUT", "SERVICE_TIMEOUT"}, {"item_already_owned", "ITEM_ALREADY_OWNED"},
                {"ITEM_NOT_FOUND", "ITEM_NOT_OWNED"}, {"catalog mismatch", "CATALOG_AMBIGUOUS"},
                {"Purchase cancelled", "USER_CANCELED"}, {"BILLING_UNAVAILABLE", "BILLING_UNAVAILABLE"},
                {"restore=success", "not_available"}};
        for (String[] c : cases) {
            activity.onReport(c[0]);
            // Each report starts a new mail Intent, and sentMailBody takes the next started one,
            // so the loop reads the reports in order.
            assertEquals(c[0], c[1], sentMailBody(activity).split("\n")[1]);
        }
    }

    @Test
    public void editorOffersTheRewardedVideoOnClose() {
        // Closing from the editor does not finish the screen; it first shows the watermark offer
        // dialog.
        PremiumActivity activity = start(editor(RewardDialogType.WATERMARK));
        activity.findViewById(R.id.btn_close).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.remove_watermark), text(offer, R.id.general_dialog_title_textView));
        assertEquals(activity.getString(R.string.remove_watermark_vid_msg),
                text(offer, R.id.general_dialog_title_description_textView));
        // Accepting the offer and draining the looper finishes the screen with isGetRewarded true
        // and WATERMARK echoed.
        offer.findViewById(R.id.general_dialog_done_textView).performClick();
        idle();
        assertResult(activity, true, RewardDialogType.WATERMARK);

        activity = start(editor(RewardDialogType.STICKER));
        activity.findViewById(R.id.btn_close).performClick();
        offer = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.useart), text(offer, R.id.general_dialog_title_textView));
        assertEquals(activity.getString(R.string.remove_sticker_vid_msg),
                text(offer, R.id.general_dialog_title_description_textView));
        // Cancelling the sticker offer finishes the screen without a reward, still echoing
        // STICKER.
        offer.findViewById(R.id.general_dialog_cancel_textView).performClick();
        assertResult(activity, false, RewardDialogType.STICKER);
    }
}
