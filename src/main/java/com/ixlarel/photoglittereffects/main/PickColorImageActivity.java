/*
 * Shows GlitterActivity.compositeBitmap scaled to the screen area below the header. The pixel
 * under the finger becomes the selected color, with a live preview swatch, and is returned as the
 * activity result. The incoming "color" extra seeds both the selection and the swatch, while "way"
 * and "visiPosition" are read at start and echoed back unchanged. Done sends RESULT_OK with these
 * extras; cancel and back only finish.
 */
package com.ixlarel.photoglittereffects.main;

import helpers.BitmapLoader;
import helpers.EdgeToEdgeHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlarel.photoglittereffects.R;

import logging.ErrorLogger;

/**
 * Lets the user pick a color by touching a scaled copy of GlitterActivity.compositeBitmap. The
 * color is returned together with the caller's "way" and "visiPosition" extras.
 */
public class PickColorImageActivity extends AppCompatActivity {
    /**
     * Scaled copy of the composite; touch coordinates index straight into this bitmap.
     */
    Bitmap bitmap;
    float touchX, touchY;
    /**
     * The WHITE default is replaced in onCreate by the "color" extra, or by TRANSPARENT when the
     * caller sends none.
     */
    int selectedColor = Color.WHITE, visiblePosition = 0;
    private long lastClickTime = 0;
    String fromScreen, pickWay;
    private ErrorLogger errorReporter;

    /**
     * 1500 ms tap guard; only the done button uses it.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_color);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.root_pick_color), 15);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
        fromScreen = getIntent().getStringExtra("from");
        pickWay = getIntent().getStringExtra("way");
        visiblePosition = getIntent().getIntExtra("visiPosition", 0);
        selectedColor = getIntent().getIntExtra("color", Color.TRANSPARENT);
        errorReporter = new ErrorLogger();

        DisplayMetrics metrics = new DisplayMetrics();
        PickColorImageActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float screenWidth = metrics.widthPixels;
        // Only the header is subtracted, and its dimension is truncated to int first. Example:
        // 1920 px minus a 120 px header gives 1800.
        float contentHeight = metrics.heightPixels - (int) (getResources().getDimension(R.dimen.header_height));

        final ImageView baseView = findViewById(R.id.img_base);
        // GlitterActivity.compositeBitmap must already be set when this screen starts; it is
        // scaled to fit within the screen width and the content height.
        bitmap = BitmapLoader.scaleBitmap(GlitterActivity.compositeBitmap,
                                    (int) screenWidth,
                                    (int) contentHeight,
                                    errorReporter);
        // Sizing the view to the bitmap makes view coordinates equal bitmap pixels. Example: a
        // touch at (120.7, 45.2) reads pixel (120, 45).
        baseView.getLayoutParams().width = bitmap.getWidth();
        baseView.getLayoutParams().height = bitmap.getHeight();
        baseView.setImageBitmap(bitmap);

        final ImageView putColor = findViewById(R.id.img_putcolor);
        putColor.setBackgroundColor(selectedColor);
        ImageView done = findViewById(R.id.img_done);
        ImageView cancel = findViewById(R.id.img_back);

        // Picks the color under the finger while touching the image
        baseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        try {
                            // getPixel throws IllegalArgumentException for coordinates outside the
                            // bitmap, for example when a drag passes an edge. The exception is
                            // logged and the previous color stays.
                            selectedColor = bitmap.getPixel((int) touchX, (int) touchY);
                            putColor.setBackgroundColor(selectedColor);
                        } catch (IllegalArgumentException e) {
                            if (errorReporter != null) errorReporter.log(e, "Exception");
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchX = event.getX();
                        touchY = event.getY();
                        try {
                            selectedColor = bitmap.getPixel((int) touchX, (int) touchY);
                            putColor.setBackgroundColor(selectedColor);
                        } catch (IllegalArgumentException e) {
                            if (errorReporter != null) errorReporter.log(e, "Exception");
                            e.printStackTrace();
                        }
                        break;
                }
                // Returning true for every event, ACTION_DOWN included, keeps the following
                // ACTION_MOVE events coming to this listener.
                return true;
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    Bundle resultExtras = new Bundle();
                    resultExtras.putString("way", pickWay);
                    resultExtras.putInt("visiPosition", visiblePosition);
                    resultExtras.putInt("color", selectedColor);
                    Intent intent = new Intent();
                    intent.putExtras(resultExtras);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the back dispatcher to the callback registered above, which
                // finishes. No result is set, so the caller receives RESULT_CANCELED.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }
}
