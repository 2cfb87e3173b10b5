/*
 * Shows images saved in the app's storage folder as a two-column grid and lets the user open one
 * in ShareActivity or delete it. On Android Q and later, images are found through MediaStore by
 * relative path under Pictures or DCIM; older versions use FileSaver.queryFiles. Clicks are
 * throttled and store selectedPosition; when a MainApplication is present, an interstitial is
 * shown and this activity is passed as its listener, otherwise shareContent runs at once. Deletion
 * stores pendingDeletePosition before calling FileSaver.deleteFile, and the delete callbacks then
 * update the list. A banner ad handle follows the activity lifecycle and is dropped once the user
 * is premium.
 */
package com.ixlarel.photoglittereffects.main;

import helpers.FileSaver;
import app.media.MediaFolderLoader;
import helpers.EdgeToEdgeHelper;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.photoglittereffects.R;

import adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsLogger;
import analytics.AnalyticsParams;

import logging.ErrorLogger;

import callback.DeleteCallback;

import ads.AdHandle;

import listeners.InterstitialListener;

public class GalleryActivity extends AppCompatActivity implements DeleteCallback, InterstitialListener {
    /**
     * The time of the last accepted item click, on the elapsedRealtime clock, used by
     * isClickAllowed.
     */
    private long lastClickTime = 0;
    private RecyclerView recyclerView;
    RelativeLayout emptyLayout;
    /**
     * Each grid cell's width in pixels, handed to the adapter.
     */
    float itemWidth;
    private GalleryAdapter adapter;
    private List<Uri> images = new ArrayList<>();
    private MainApplication app = null;
    AdHandle adHandle = null;
    /**
     * The item to open in shareContent; -1 means none has been chosen.
     */
    private int selectedPosition = -1;
    /**
     * Set just before a delete starts, because the delete callbacks do not receive the position
     * themselves.
     */
    int pendingDeletePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mygallery);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.root_gallery), 15);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
        // app stays null when the application is some other class, which turns off banner loading
        // and sends item opens straight to shareContent.
        if (getApplication() instanceof MainApplication)
            app = (MainApplication) getApplication();
        if(app != null) {
            AnalyticsLogger.logEvent(this, "ad_placement_requested",
                    AnalyticsLogger.params(
                            "screen",
                            "gallery_history",
                            "ad_format",
                            "banner",
                            "placement",
                            "gallery_banner",
                            "premium_state",
                            AnalyticsParams.premiumState(app.isPremium())
                    )
            );
            adHandle = app.ads.loadBanner(findViewById(R.id.ad_container), 1, true);
        }

        emptyLayout = findViewById(R.id.lay_main);

        recyclerView = findViewById(R.id.recycle_image);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // Calculate width per item (2 columns, 3 paddings around them)
        int gridPadding = (int) getResources().getDimension(R.dimen.grid_padding);
        // Integer arithmetic before storing. For example, width 1080 and padding 30 gives (1080 -
        // 90) / 2 = 495.
        itemWidth = ((screenWidth - (gridPadding * (3))) / 2);

        // Must come after emptyLayout, recyclerView and itemWidth are set, because loadImages uses
        // all three.
        loadImages();

        ImageButton back = findViewById(R.id.back_arrow);
        back.setOnClickListener(v -> {
            // Goes through the dispatcher so the back button takes the same path as the system
            // back gesture, which finishes the activity.
            getOnBackPressedDispatcher().onBackPressed();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EdgeToEdgeHelper.refreshInsets(findViewById(R.id.root_gallery));
        // The user may have become premium while away, so the banner is removed and its handle
        // cleared. This also makes onPause and onDestroy skip it.
        if (app != null && app.isPremium()) {
            if(adHandle != null) {
                adHandle.remove();
                adHandle = null;
            }
        }else
            if(adHandle != null)
                adHandle.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adHandle != null)
            adHandle.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adHandle != null)
            adHandle.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Hands every result to FileSaver.handleResult without checking the request code here.
        FileSaver.handleResult(
                requestCode,
                resultCode,
                intent,
                new ErrorLogger()
        );
    }

    @Override
    public void onDeleteSuccess() {
        AnalyticsLogger.logEvent(this, "saved_history_delete_success",
                AnalyticsLogger.params("premium_state", getPremiumState()));
        // Removing the item shifts later items down by one. notifyItemRemoved tells the adapter
        // about that single change without rebuilding the grid.
        images.remove(pendingDeletePosition);
        adapter.notifyItemRemoved(pendingDeletePosition);
        // Switches to the empty layout when the last image is gone.
        if(images.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else{
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeleteFailed(String errorMessage) {
        AnalyticsLogger.logEvent(this, "saved_history_delete_failed",
                AnalyticsLogger.params(
                        "premium_state",
                        getPremiumState(),
                        "failure_reason",
                        "delete_failed"));
        // Clears the stored position, since nothing was removed.
        pendingDeletePosition = -1;
        Toast.makeText(this, "Image not found!!!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void shareContent() {
        // Runs only after a click or an Open tap has set a position. The image's Uri goes as the
        // intent data, with "from" telling ShareActivity where it came from.
        if(selectedPosition != -1) {
            AnalyticsLogger.logEvent(this, "saved_history_item_opened",
                    AnalyticsLogger.params("premium_state", getPremiumState()));
            Intent i = new Intent(GalleryActivity.this, ShareActivity.class);
            i.setData(images.get(selectedPosition));
            i.putExtra("from", "gallery");
            startActivity(i);
        }
    }

    /**
     * Rejects clicks within 1.5 s of the last accepted one. A rejected click does not restart the
     * window: after an accepted click at 0 ms, a click at 1000 ms is ignored and one at 1600 ms is
     * accepted.
     */
    private boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1500L)
            return false;
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void loadImages() {
        // If either query throws, images is not reassigned, so it stays this emptied list and the
        // empty layout is shown.
        images.clear();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                images = queryImagesFromMediaStore();
            } else {
                images = FileSaver.queryFiles(
                        this,
                        getString(R.string.storage_folder_name),
                        new String[]{"png", "PNG","jpg", "JPG","jpeg", "JPEG"},
                        MediaFolderLoader.SortOrder.DATE_DESC,
                        new ErrorLogger()
                );
            }
        } catch (Exception e) {
            ErrorLogger logger = new ErrorLogger();
            logger.log(e, "Exception");
        }
        if(images.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            AnalyticsLogger.logEvent(this, "saved_history_opened",
                    AnalyticsLogger.params("history_state", "empty"));
        } else{
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            AnalyticsLogger.logEvent(this, "saved_history_opened",
                    AnalyticsLogger.params("history_state", "has_items"));
            // The adapter is only created when there is at least one image; an empty gallery never
            // gets one.
            adapter = new GalleryAdapter(this, images, itemWidth);
            recyclerView.setAdapter(adapter);

            adapter.setItemListener(new GalleryAdapter.ItemListener() {
                @Override
                public void onItemClick(int position) {
                    if (isClickAllowed()) {
                        // shareContent reads the position from this field rather than taking
                        // it as a parameter.
                        selectedPosition = position; // save position for later
                        if(app != null) {
                            AnalyticsLogger.logEvent(GalleryActivity.this, "ad_placement_requested",
                                    AnalyticsLogger.params(
                                            "screen",
                                            "gallery_history",
                                            "ad_format",
                                            "interstitial",
                                            "placement",
                                            "gallery_open_interstitial",
                                            "premium_state",
                                            getPremiumState()
                                    )
                            );
                            app.ads.showInterstitial(GalleryActivity.this, 1, GalleryActivity.this);
                        }else
                            shareContent();
                    }

                }

                @Override
                public void onItemLongClick(int position) {
                    // A long press skips the click throttle and offers Open, Delete or Cancel.
                    showOptionsDialog(position);
                }
            });
        }
    }

    private void showOptionsDialog(final int position) {
        final Dialog optionsDialog = new Dialog(GalleryActivity.this);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only one of its three buttons can close it.
        optionsDialog.setCancelable(false);
        optionsDialog.setContentView(R.layout.dialog);

        TextView textViewOpen = optionsDialog.findViewById(R.id.text_open_template);
        textViewOpen.setText(getResources().getString(R.string.view));

        textViewOpen.setOnClickListener(v -> {
            // The same open path as a normal click, but without the throttle.
            selectedPosition = position; // save position for later
            if(app != null) {
                AnalyticsLogger.logEvent(GalleryActivity.this, "ad_placement_requested",
                        AnalyticsLogger.params(
                                "screen",
                                "gallery_history",
                                "ad_format",
                                "interstitial",
                                "placement",
                                "gallery_open_interstitial",
                                "premium_state",
                                getPremiumState()
                        )
                );
                app.ads.showInterstitial(GalleryActivity.this, 1, GalleryActivity.this);
            }else
                shareContent();
            optionsDialog.dismiss();
        });

        TextView textViewDelete = optionsDialog.findViewById(R.id.text_delete_template);
        textViewDelete.setOnClickListener(view -> {
            // Deletion always asks for confirmation in a second dialog, which can be cancelled.
            showDeleteDialog(position);
            optionsDialog.dismiss();
        });

        TextView textViewCancel = optionsDialog.findViewById(R.id.text_cancel);
        textViewCancel.setOnClickListener(view -> optionsDialog.dismiss());
        optionsDialog.show();
    }

    private void showDeleteDialog(int position) {
        final Dialog deleteDialog = new Dialog(GalleryActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        deleteDialog.setContentView(R.layout.delete_dialog);
        deleteDialog.setCancelable(true);

        deleteDialog.findViewById(R.id.yes).setOnClickListener(v -> {
            deleteDialog.dismiss();
            // Must be stored before deleteFile runs, because onDeleteSuccess removes the item at
            // this position.
            pendingDeletePosition = position;
            AnalyticsLogger.logEvent(GalleryActivity.this, "saved_history_delete_started",
                    AnalyticsLogger.params("premium_state", getPremiumState()));
            FileSaver.deleteFile(
                    GalleryActivity.this,
                    images.get(position),
                    GalleryActivity.this,
                    new ErrorLogger()
            );
        });

        deleteDialog.findViewById(R.id.no).setOnClickListener(v -> deleteDialog.dismiss());

        deleteDialog.show();
    }

    /**
     * Builds content Uris for images whose RELATIVE_PATH exactly matches the folder under Pictures
     * or DCIM, newest first. MediaStore stores relative paths with a trailing slash, so a folder F
     * matches "Pictures/F/" or "DCIM/F/" only, not its subfolders. Only _ID is read, and each Uri
     * is made by appending it to the collection Uri.
     */
    private List<Uri> queryImagesFromMediaStore() {
        List<Uri> list = new ArrayList<>();
        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String folderRelativePath = getString(R.string.storage_folder_name) + "/";
        String picturesPath = Environment.DIRECTORY_PICTURES + "/" + folderRelativePath;
        String dcimPath = Environment.DIRECTORY_DCIM + "/" + folderRelativePath;
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.RELATIVE_PATH + "=? OR " + MediaStore.Images.Media.RELATIVE_PATH + "=?";
        String[] selectionArgs = new String[]{picturesPath, dcimPath};
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

        // try-with-resources closes the cursor. A null cursor gives an empty list.
        try (Cursor cursor = getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder)) {
            if (cursor != null) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    Uri uri = ContentUris.withAppendedId(collection, id);
                    list.add(uri);
                }
            }
        }
        return list;
    }

    private String getPremiumState() {
        // Counts as non-premium when no MainApplication is available.
        return AnalyticsParams.premiumState(app != null && app.isPremium());
    }

}
