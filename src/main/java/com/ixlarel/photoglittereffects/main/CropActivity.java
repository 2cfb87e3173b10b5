/*
 * Lets the user crop an image passed in by URI before handing it to the glitter screen. onCreate
 * decodes the image at roughly screen size into sourceBitmap, shows it in the crop view and wires
 * sixteen fixed ratio presets plus a free-form option to onClick, which sets the crop view's
 * aspect ratio and records a ratio label. Either done control runs cropAndContinue. That method
 * turns the crop rectangle into fractions of sourceBitmap, crops again from the source URI, saves
 * a temporary JPEG and starts GlitterActivity with its path. sourceName and cropRatioName feed
 * analytics events along the way, and the activity finishes after any crop attempt that passes the
 * tap throttle.
 */
package com.ixlarel.photoglittereffects.main;

import helpers.BitmapLoader;
import helpers.EdgeToEdgeHelper;
import helpers.FileSaver;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixlarel.photoglittereffects.R;
import com.edmodo.cropper.CropImageView;

import tools.BitmapCropper;
import logging.ErrorLogger;
import analytics.AnalyticsLogger;

/**
 * Acts as the click listener for all seventeen ratio buttons; back, done and the dialog use
 * anonymous listeners.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    CropImageView cropImageView;
    ImageButton doneImageButton;
    RelativeLayout headerLayout;
    RelativeLayout contentLayout;
    RelativeLayout footerLayout;
    RelativeLayout doneLayout;
    /**
     * Boot-relative time in milliseconds of the last accepted done tap; starting at 0 lets the
     * first tap through.
     */
    private long lastClickTime=0L;

    /**
     * Holds the seventeen ratio buttons in layout order, custom first; every slot must be filled
     * before highlightRatioButton runs, since it dereferences each one.
     */
    Button[] ratioButtons=new Button[17];

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the bitmap from the view before it is recycled below, so the view keeps no
        // reference to recycled pixels.
        if (cropImageView != null) {
            cropImageView.setImageBitmap(null);
            cropImageView = null;
        }
        if(sourceBitmap!=null)
        {
            sourceBitmap.recycle();
            sourceBitmap=null;
        }
        headerLayout = null;
        contentLayout = null;
        // These calls only request finalization and collection; the runtime decides whether and
        // when they happen.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
    /**
     * Decoded, possibly upscaled copy of the image shown in the crop view; its size is the
     * reference for normalizing the crop rectangle, and it stays null when the intent carried no
     * data.
     */
    Bitmap sourceBitmap=null;
    /**
     * Location of the original image; cropping reads the image from here again instead of cutting
     * sourceBitmap.
     */
    Uri sourceUri = null;
    /**
     * Origin label copied from the intent's source extra, sent with every analytics event and
     * passed on to GlitterActivity.
     */
    private String sourceName = "unknown";
    /**
     * Label of the last chosen ratio, sent with crop_completed; starts as custom to match the
     * initial highlight.
     */
    private String cropRatioName = "custom";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.root_crop), 15);
        // Back closes the screen, the same as the header back button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

        headerLayout = findViewById(R.id.header);
        contentLayout = findViewById(R.id.rel);
        footerLayout = findViewById(R.id.footer);
        cropImageView = findViewById(R.id.cropimage);
        doneLayout=findViewById(R.id.done);
        doneImageButton=findViewById(R.id.done_img);
        sourceName = getIntent().getStringExtra("source");
        if (sourceName == null) {
            sourceName = "unknown";
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        // With no data URI nothing is decoded and the crop view stays empty, but the buttons below
        // are still wired.
        if (getIntent().getData() != null) {
            try {
                // Height left for the image is the screen height minus the header and footer bars,
                // e.g. a 2400 px screen with bars totalling 300 px leaves 2100 px.
                int barsHeight = (int) getResources().getDimension(
                        R.dimen.header_height)
                        + (int) getResources().getDimension(
                        R.dimen.footer_height);

                int screenHeight = displaymetrics.heightPixels;
                screenHeight = screenHeight - barsHeight;

                sourceUri=getIntent().getData();
                AnalyticsLogger.logEvent(this, "crop_opened",
                        AnalyticsLogger.params("source", sourceName));
                cropImageView.setFixedAspectRatio(false);
                // Decodes against the larger side of the available area, so a 1080 px wide screen
                // with 2100 px left over asks the loader for 2100.
                int decodeSize = Math.max(screenWidth, screenHeight);
                sourceBitmap = BitmapLoader.loadBitmap(this, sourceUri, decodeSize, new ErrorLogger());
                // Upscales only when the image is smaller than the area in both dimensions, e.g.
                // an 800x600 image on a 1080x2100 area is scaled, but 1200x600 is not.
                if (sourceBitmap.getWidth() < screenWidth
                        && sourceBitmap.getHeight() < screenHeight) {

                    sourceBitmap = BitmapLoader.scaleBitmap(sourceBitmap, screenWidth, screenHeight, new ErrorLogger());
                }

                cropImageView.setImageBitmap(sourceBitmap);

            } catch (Exception | Error ex) {
                // Error is caught too, so failures such as running out of memory while decoding
                // end in the error dialog. Returning here leaves the back, ratio and done buttons
                // without listeners, and the dialog's OK, which finishes the activity, is the
                // exit.
                AnalyticsLogger.logEvent(this, "crop_failed",
                        AnalyticsLogger.params("source", sourceName, "failure_reason", "crop_render_failed"));

                ex.printStackTrace();
                new ErrorLogger().log(ex,"Exception");
                showErrorDialog();
                return;
            }

        }
        findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ratioButtons[0]=findViewById(R.id.custom);
        ratioButtons[1]=findViewById(R.id.square);
        ratioButtons[2]=findViewById(R.id.ratio1);
        ratioButtons[3]=findViewById(R.id.ratio2);
        ratioButtons[4]=findViewById(R.id.ratio3);

        ratioButtons[5]=findViewById(R.id.ratio4);
        ratioButtons[6]=findViewById(R.id.ratio5);
        ratioButtons[7]=findViewById(R.id.ratio6);
        ratioButtons[8]=findViewById(R.id.ratio7);
        ratioButtons[9]=findViewById(R.id.ratio8);
        ratioButtons[10]=findViewById(R.id.ratio9);
        ratioButtons[11]=findViewById(R.id.ratio10);
        ratioButtons[12]=findViewById(R.id.ratio11);
        ratioButtons[13]=findViewById(R.id.ratio12);
        ratioButtons[14]=findViewById(R.id.ratio13);

        ratioButtons[15]=findViewById(R.id.ratio14);
        ratioButtons[16]=findViewById(R.id.ratio15);

        // Custom is selected at start, matching setFixedAspectRatio(false) and the initial
        // cropRatioName.
        highlightRatioButton(R.id.custom);

        for(int i=0;i<ratioButtons.length;i++)
        {
            ratioButtons[i].setOnClickListener(this);
        }


        // The done layout and its image button both start the same crop; the throttle in
        // cropAndContinue drops a quick second tap on either.
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropAndContinue();
            }
        });

        doneImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropAndContinue();
            }
        });

    }

    private void cropAndContinue() {
        if (!passesClickThrottle()) {
            return;
        }
        final RectF cropRect = cropImageView.getActualCropRect();
        // Converts the crop rectangle to fractions of sourceBitmap's size, so it applies to the
        // image read again from sourceUri whatever size that decode has; for a 1080 px wide
        // bitmap, a left edge at 270 gives 0.25 and a 540 px width gives 0.5.
        final float normalizedLeft = cropRect.left / sourceBitmap.getWidth();
        final float normalizedTop = cropRect.top / sourceBitmap.getHeight();
        final float normalizedWidth = cropRect.width() / sourceBitmap.getWidth();
        final float normalizedHeight = cropRect.height() / sourceBitmap.getHeight();
        try {
            Bitmap croppedBitmap = BitmapCropper.cropBitmap(
                    1.0f,
                    sourceUri,
                    this,
                    normalizedLeft,
                    normalizedTop,
                    normalizedWidth,
                    normalizedHeight
            );
            String tempPath = FileSaver.saveBitmap(
                    this,
                    croppedBitmap,
                    "temp.jpg",
                    getString(R.string.storage_folder_name),
                    new ErrorLogger()
            );
            // Analytics records whether the save worked, but GlitterActivity is started in both
            // cases, with a null imagePath when saving returned null.
            if (tempPath != null) {
                AnalyticsLogger.logEvent(this, "crop_completed",
                        AnalyticsLogger.params("source", sourceName, "crop_ratio", cropRatioName));
            } else {
                AnalyticsLogger.logEvent(this, "crop_failed",
                        AnalyticsLogger.params("source", sourceName, "failure_reason", "temp_save_failed"));
            }

            Intent glitterIntent = new Intent(CropActivity.this, GlitterActivity.class);
            glitterIntent.putExtra("imagePath", tempPath);
            glitterIntent.putExtra("source", sourceName);
            startActivity(glitterIntent);
        } catch (Exception e) {
            // Any exception from cropping or saving is logged and shown as a toast instead of
            // starting the next screen.
            AnalyticsLogger.logEvent(this, "crop_failed",
                    AnalyticsLogger.params("source", sourceName, "failure_reason", "unknown_bounded"));
            e.printStackTrace();
            new ErrorLogger().log(e, "Exception");
            Toast.makeText(this, getString(R.string.error_txt), Toast.LENGTH_SHORT).show();
        }
        // Runs after success and failure alike, so the crop screen does not stay on the back stack
        // once a crop has been attempted.
        finish();
    }
    /**
     * Shows a one-button error dialog built from the exit-alert layout, with the no button and
     * native_ad_container hidden; pressing OK dismisses it and closes the activity.
     */
    private void showErrorDialog()
    {
        final Dialog dialog = new Dialog(CropActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        TextView header_text= dialog.findViewById(R.id.header_text);
        TextView txt_msg= dialog.findViewById(R.id.msg);
        TextView yes= dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        header_text.setText(getResources().getString(R.string.error));
        no.setVisibility(View.GONE);

        dialog.findViewById(R.id.native_ad_container).setVisibility(View.GONE);
        txt_msg.setText(getResources().getString(R.string.error_txt));
        yes.setText(getResources().getString(R.string.ok));
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    // Ignores repeated taps within 1.5 seconds
    private boolean passesClickThrottle() {
        // A tap is accepted only when at least 1500 ms of boot-relative time has passed since the
        // last accepted one: after one accepted at 10000, a tap at 11200 is dropped (1200 < 1500)
        // and one at 11600 passes. Rejected taps do not restart the window.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if(elapsedRealtime-lastClickTime<1500){
            return false;
        }
        lastClickTime=SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Each branch sets fixed-ratio mode, passes its pair of numbers to setAspectRatio, stores a
     * label and moves the highlight. The ratio_N labels follow the button ids, not the ratio
     * values: ratio14 uses 9 and 16, and ratio15 uses 16 and 9. An id that matches no branch
     * changes nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.custom){
            // Custom only turns the fixed ratio off; it passes no aspect values.
            cropImageView.setFixedAspectRatio(false);
            cropRatioName = "custom";
            highlightRatioButton(R.id.custom);
        }
        else if(id==R.id.square){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(1, 1);
            cropRatioName = "square";
            highlightRatioButton(R.id.square);
        }
        else if(id==R.id.ratio1){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(1, 2);
            cropRatioName = "ratio_1";
            highlightRatioButton(R.id.ratio1);
        }
        else if(id==R.id.ratio2){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(2, 1);
            cropRatioName = "ratio_2";
            highlightRatioButton(R.id.ratio2);
        }
        else if(id==R.id.ratio3){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(2, 3);
            cropRatioName = "ratio_3";
            highlightRatioButton(R.id.ratio3);
        }
        else if(id==R.id.ratio4){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(3, 2);
            cropRatioName = "ratio_4";
            highlightRatioButton(R.id.ratio4);
        }
        else if(id==R.id.ratio5){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(3, 4);
            cropRatioName = "ratio_5";
            highlightRatioButton(R.id.ratio5);
        }
        else if(id==R.id.ratio6){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(3, 5);
            cropRatioName = "ratio_6";
            highlightRatioButton(R.id.ratio6);
        }
        else if(id==R.id.ratio7){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(4, 3);
            cropRatioName = "ratio_7";
            highlightRatioButton(R.id.ratio7);
        }
        else if(id==R.id.ratio8){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(4, 5);
            cropRatioName = "ratio_8";
            highlightRatioButton(R.id.ratio8);
        }
        else if(id==R.id.ratio9){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(4, 7);
            cropRatioName = "ratio_9";
            highlightRatioButton(R.id.ratio9);
        }
        else if(id==R.id.ratio10){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(5, 3);
            cropRatioName = "ratio_10";
            highlightRatioButton(R.id.ratio10);
        }
        else if(id==R.id.ratio11){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(5, 4);
            cropRatioName = "ratio_11";
            highlightRatioButton(R.id.ratio11);
        }
        else if(id==R.id.ratio12){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(5, 6);
            cropRatioName = "ratio_12";
            highlightRatioButton(R.id.ratio12);
        }
        else if(id==R.id.ratio13){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(5, 7);
            cropRatioName = "ratio_13";
            highlightRatioButton(R.id.ratio13);
        }
        else if(id==R.id.ratio14){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(9, 16);
            cropRatioName = "ratio_14";
            highlightRatioButton(R.id.ratio14);
        }
        else if(id==R.id.ratio15){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(16, 9);
            cropRatioName = "ratio_15";
            highlightRatioButton(R.id.ratio15);
        }
    }

    /**
     * Gives the button with the matching id black text and every other ratio button white text; an
     * id found in none of the seventeen slots turns them all white.
     */
    public void highlightRatioButton(int id){
        for(int i=0;i<ratioButtons.length;i++){
            if(ratioButtons[i].getId()==id){
                ratioButtons[i].setTextColor(ContextCompat.getColor(this, R.color.black));
            }
            else{
                ratioButtons[i].setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }
}
