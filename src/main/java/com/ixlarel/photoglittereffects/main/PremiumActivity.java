package com.ixlarel.photoglittereffects.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlarel.photoglittereffects.R;

import app.billing.BillingCatalog;
import app.billing.BillingProduct;
import app.billing.BillingState;
import app.billing.PremiumView;

import analytics.AnalyticsLogger;
import analytics.AnalyticsParams;
import logging.ErrorLogger;
import callbacks.PremiumViewListener;

public class PremiumActivity extends AppCompatActivity implements PremiumViewListener, PremiumView.PremiumListener {
    public enum RewardDialogType { WATERMARK, STICKER }

    private MainApplication application;
    private PremiumView premiumView;
    private boolean rewardVideoRequested;
    private boolean rewardEarned;
    private boolean finishing;
    private RewardDialogType rewardType = RewardDialogType.WATERMARK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_premium);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rewardVideoRequested = getIntent().getBooleanExtra("showRewardVideoDialog", false);
        Object type = getIntent().getSerializableExtra("rewardVideoDialogType");
        if (type instanceof RewardDialogType) rewardType = (RewardDialogType) type;
        if (getApplication() instanceof MainApplication) application = (MainApplication) getApplication();
        AnalyticsLogger.logEvent(this, "paywall_viewed", AnalyticsLogger.params("entry_point", entryPoint(), "reward_offer_visible", rewardVideoRequested ? "true" : "false", "premium_state", premiumState()));
        if (application == null || application.billing == null) { showPurchaseReportDialog(getString(R.string.purchase_report_message)); return; }
        premiumView = new PremiumView(this, application.billing, this, entryPoint());
        ((RelativeLayout) findViewById(R.id.premiumViewContainer)).addView(premiumView.getRoot());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishRewardFlow();
            }
        });
    }

    @Override protected void onDestroy() {
        if (premiumView != null) premiumView.unregisterBillingListener();
        super.onDestroy();
    }

    @Override
    public void onReport(String errMsg) {
        sendSupportEmail(errMsg);
    }

    @Override
    public void onPurchased() {
        finishRewardFlow();
    }

    @Override
    public void onClose() {
        finishRewardFlow();
    }

    @Override
    public void onRewardPresented() {
        AnalyticsLogger.logEvent(this, "rewarded_ad_showed", AnalyticsLogger.params("entry_point", entryPoint(), "unlock_type", unlockType()));
    }

    @Override
    public void onRewardEarned() {
        rewardEarned = true;
        AnalyticsLogger.logEvent(this, "rewarded_ad_earned", AnalyticsLogger.params("entry_point", entryPoint(), "unlock_type", unlockType()));
    }

    @Override
    public void onRewardUnavailable(String reason) {
        AnalyticsLogger.logEvent(this, "rewarded_ad_unavailable", AnalyticsLogger.params("entry_point", entryPoint(), "unlock_type", unlockType(), "failure_reason", reason));
    }

    @Override
    public void onRewardFlowFinished() {
        setResultAndFinish();
    }

    private void showRewardVideoDialog() {
        View container = findViewById(R.id.premiumViewContainer);
        if (container != null) container.setVisibility(View.INVISIBLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.general_dialog_view, null, false);
        TextView title = dialogView.findViewById(R.id.general_dialog_title_textView);
        TextView description = dialogView.findViewById(R.id.general_dialog_title_description_textView);
        TextView positive = dialogView.findViewById(R.id.general_dialog_done_textView);
        TextView negative = dialogView.findViewById(R.id.general_dialog_cancel_textView);
        title.setText(rewardType == RewardDialogType.WATERMARK ? R.string.remove_watermark : R.string.useart);
        description.setText(rewardType == RewardDialogType.WATERMARK ? R.string.remove_watermark_vid_msg : R.string.remove_sticker_vid_msg);
        positive.setText(R.string.watchnow);
        negative.setText(R.string.no1);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
        dialog.setOnShowListener(dialogInterface -> {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        AnalyticsLogger.logEvent(this, "rewarded_unlock_prompt_viewed", AnalyticsLogger.params("entry_point", entryPoint(), "unlock_type", unlockType()));
        negative.setOnClickListener(v -> {
            dialog.dismiss();
            setResultAndFinish();
        });
        positive.setOnClickListener(v -> {
            dialog.dismiss();
            if (application != null) {
                AnalyticsLogger.logEvent(this, "rewarded_ad_started", AnalyticsLogger.params("entry_point", entryPoint(), "unlock_type", unlockType()));
                AnalyticsLogger.logEvent(this, "ad_placement_requested", AnalyticsLogger.params("screen", "premium", "ad_format", "rewarded", "placement", "premium_rewarded", "premium_state", premiumState()));
                application.ads.showRewardedAd(this, 1, this);
            }
        });
        dialog.show();
    }

    private void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("isGetRewarded", rewardEarned);
        intent.putExtra("rewardVideoDialogType", rewardType);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Offers the rewarded video before leaving when the user is still not premium.
    private void finishRewardFlow() {
        if (finishing) return;
        finishing = true;
        if (application != null) application.ads.setPremium(application.isPremium());
        if (application != null && !application.isPremium() && rewardVideoRequested) {
            showRewardVideoDialog();
            finishing = false;
            return;
        }
        setResultAndFinish();
    }

    private String entryPoint() {
        if (!rewardVideoRequested) return "main";
        return rewardType == RewardDialogType.WATERMARK ? "editor_watermark" : "editor_sticker";
    }

    private String unlockType() {
        return rewardType == RewardDialogType.WATERMARK ? "watermark" : "sticker";
    }

    private String premiumState() {
        return AnalyticsParams.premiumState(application != null && application.isPremium());
    }


    private String valueOrNotAvailable(String value) {
        return value == null || value.trim().isEmpty() ? "not_available" : value;
    }

    private String basePlansText(BillingProduct product) {
        if (!"SUBS".equals(product.getType())) return "[]";
        String plan = product.getBasePlanId();
        return plan == null || plan.trim().isEmpty() ? "[]" : "[" + plan + "]";
    }

    private void showPurchaseReportDialog(String errMsg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.purchase_report_message)
                .setNegativeButton(R.string.no1, (dialog, which) -> setResultAndFinish())
                .setPositiveButton(R.string.report, (dialog, which) -> sendSupportEmail(errMsg))
                .setCancelable(false)
                .show();
    }

    private void sendSupportEmail(String error) {
        String emailAddress = getString(R.string.email_id);
        String subject = getString(R.string.app_name) + " V2.3.3 19";
        String message = buildDiagnosticReport(error);

        Uri mailtoUri = Uri.parse(
                "mailto:" + Uri.encode(emailAddress)
                        + "?subject=" + Uri.encode(subject)
                        + "&body=" + Uri.encode(message));

        Intent openEmail = new Intent(Intent.ACTION_SENDTO, mailtoUri);

        try {
            if (openEmail.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(openEmail, 4444);
                return;
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            new ErrorLogger().log(e, "Premium support email");
        }

        if (sendEmailIntent(emailAddress, subject, message, "message/rfc822")
                || sendEmailIntent(emailAddress, subject, message, "text/plain")) {
            return;
        }

        Toast.makeText(this, R.string.email_error, Toast.LENGTH_SHORT).show();
    }

    private boolean sendEmailIntent(
            String emailAddress,
            String subject,
            String message,
            String mimeType) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, message);

        if (share.resolveActivity(getPackageManager()) == null) return false;

        try {
            startActivityForResult(
                    Intent.createChooser(share, getString(R.string.report)),
                    4444);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            new ErrorLogger().log(e, "Premium support email fallback");
            return false;
        }
    }

    private String buildDiagnosticReport(String errMsg) {
        StringBuilder report = new StringBuilder();
        report.append("Id: Please do not edit below information. This information will only be used for resolving issues.\n");
        report.append(classifyBillingError(errMsg));
        report.append("\n\nProcess Log: ================ BILLING DIAGNOSTIC REPORT ================\n");

        report.append("[Google Play Billing]\n");

        report.append("Billing configuration\n");
        report.append("live subscriptions (2): [")
                .append(BillingCatalog.getYearlyProductId(this))
                .append(", ")
                .append(BillingCatalog.getMonthlyProductId(this))
                .append("]\n");
        report.append("live in-app products (1): [")
                .append(BillingCatalog.getLifetimeProductId(this))
                .append("]\n");
        report.append("legacy subscriptions (0): []\n");
        report.append("legacy in-app products (0): []\n");

        appendBillingState(report);

        report.append("[Legacy Purchase Store]\n");
        report.append("No legacy purchase store is configured/available.\n");
        report.append("================ END BILLING REPORT =======================");
        return report.toString();
    }

    // Maps a raw billing error message to a short status code for the report.
    private String classifyBillingError(String status) {
        if (status == null) return "not_available";
        String normalized = status.toUpperCase();
        if (normalized.contains("TIMEOUT")) return "SERVICE_TIMEOUT";
        if (normalized.contains("ALREADY_OWNED")) return "ITEM_ALREADY_OWNED";
        if (normalized.contains("NOT_OWNED") || normalized.contains("NOT_FOUND")) return "ITEM_NOT_OWNED";
        if (normalized.contains("CATALOG")) return "CATALOG_AMBIGUOUS";
        if (normalized.contains("CANCELED") || normalized.contains("CANCELLED")) return "USER_CANCELED";
        if (normalized.contains("BILLING_UNAVAILABLE")) return "BILLING_UNAVAILABLE";
        return "not_available";
    }

    private void appendBillingState(StringBuilder report) {
        if (application == null || application.billing == null) {
            report.append("billingState=not_available\n");
            report.append("premium=not_available\n");
            report.append("ProductDetails state products=not_available\n");
            return;
        }

        try {
            BillingState state = application.billing.getStateFlow().getValue();

            report.append("billingState=")
                    .append(state.isLoading() ? "Loading" : "Ready")
                    .append("\n");

            report.append("status=")
                    .append(state.getStatus() == null ? "not_available" : state.getStatus().name())
                    .append("\n");

            report.append("premium=")
                    .append(state.isPremium())
                    .append("\n");

            report.append(application.billing.getDiagnostics()).append("\n");

            report.append("ProductDetails state products=")
                    .append(state.getProducts().size())
                    .append("\n");

            if (state.getProducts().isEmpty()) {
                report.append("product=not_available; ")
                        .append("type=not_available; ")
                        .append("basePlans=[]; ")
                        .append("enabled=false; ")
                        .append("issue=not_available\n");
            } else {
                for (BillingProduct product : state.getProducts()) {
                    report.append("product=").append(product.getProductId())
                            .append("; type=").append(valueOrNotAvailable(product.getType()))
                            .append("; basePlans=").append(basePlansText(product))
                            .append("; enabled=").append(product.isEnabled())
                            .append("; issue=").append(valueOrNotAvailable(product.getIssue()))
                            .append("\n");
                }
            }
        } catch (Exception e) {
            report.append("billingState=not_available\n")
                    .append("status=not_available\n")
                    .append("premium=not_available\n")
                    .append("ProductDetails state products=not_available\n");
        }
    }
}
