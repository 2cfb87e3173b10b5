/*
 * Lets the user pick one image from a RecyclerView that switches between two contents. The first
 * is the image folders. The second is the images of a folder the user opened. The constructor sets
 * colours, hands the grid to the host and either loads folders or requests read permission. The
 * host must forward permission results, back presses and onDestroy. Loads run on one background
 * thread and post back to the main thread, where they are dropped if the screen is destroyed or
 * the folder is no longer open. Picking sets the result Intent and asks the host to close.
 */
package com.fennotro.mediapicker.media_activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlarel.photoglittereffects.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.media.DpUtils;
import app.media.MediaFolderLoader;
import media.picker.core.MediaPickerInfo;
import model.MediaFolder;
import model.MediaItem;

/**
 * Lets the user pick one image: a grid of the image folders (newest first), then a grid of the
 * chosen folder's images. The picked image's content Uri is the screen's result (RESULT_OK).
 */
public class MediaPicker {

    /**
     * handlePermissionsResult ignores every other request code.
     */
    private static final int REQUEST_READ_IMAGES = 3001;
    private static final int COLUMNS = 3;

    private final Activity activity;
    private final MediaPickerView view;
    private final MediaPickerInfo info;
    /**
     * A single thread means loads run one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GridAdapter adapter = new GridAdapter();
    // The folder whose images are shown or loading; null while the folder grid is shown.
    private MediaFolder openFolder;
    /**
     * Set by onDestroy. The posted callbacks check it so that they don't touch the adapter or view
     * after destruction.
     */
    private boolean destroyed;

    MediaPicker(Activity activity, MediaPickerView view, MediaPickerInfo info) {
        this.activity = activity;
        this.view = view;
        this.info = info;
        // The background comes from info's colour, or else its fallback colour. If both are null,
        // or info is null, the view's background is left unchanged.
        if (info != null) {
            if (info.getBackgroundColor() != null) {
                view.setBackgroundColorValue(info.getBackgroundColor());
            } else if (info.getFallbackBackgroundColor() != null) {
                view.setBackgroundColorValue(info.getFallbackBackgroundColor());
            }
        }
        // The screen only adds views, so the one grid is handed over once and switches content.
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setLayoutManager(new GridLayoutManager(activity, COLUMNS));
        grid.setAdapter(adapter);
        view.setDisplayMediaPickerView(grid);

        String permission = readPermission();
        // Without permission, loading waits for the host to pass the answer to
        // handlePermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_READ_IMAGES);
        }
    }

    private static String readPermission() {
        // On API 33 and later, images have their own read permission. Earlier versions use storage
        // read access.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker starts no other screen, so no result comes back to it.
    }

    public void handleBackPressed() {
        // Inside a folder, back goes up to the folder grid, whose list is still held. At the
        // folder grid, back closes the picker.
        if (openFolder != null) {
            // Clearing openFolder also causes a still-running image load to drop its result.
            openFolder = null;
            adapter.showItems(null);
        } else {
            view.closeView();
        }
    }

    public void onDestroy() {
        destroyed = true;
        // shutdownNow drops queued loads and interrupts the running one. A load that finishes
        // anyway may still post, which is why the posted code checks destroyed.
        executor.shutdownNow();
    }

    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_READ_IMAGES) {
            return;
        }
        // An empty result array means the request was cancelled, and it counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            view.showDialog(activity.getString(R.string.mediapicker_permission_needed));
        }
    }

    private void loadFolders() {
        executor.execute(() -> {
            // This runs off the main thread, sorted newest first.
            ArrayList<MediaFolder> folders = MediaFolderLoader.getImageFolders(activity, null, null, false,
                    MediaFolderLoader.SortOrder.DATE_DESC);
            mainHandler.post(() -> {
                if (destroyed) return;
                adapter.showFolders(folders);
                // The empty grid is still shown, behind the message.
                if (folders.isEmpty()) {
                    view.showDialog(activity.getString(R.string.mediapicker_no_images));
                }
            });
        });
    }

    private void openFolder(MediaFolder folder) {
        // Set before the load, so the identity check on return can tell whether this folder is
        // still the one wanted.
        openFolder = folder;
        executor.execute(() -> {
            @SuppressWarnings("unchecked")
            ArrayList<MediaItem> items = MediaFolderLoader.getImagesInFolder(activity, folder.getBucketId(), null, false,
                    MediaFolderLoader.SortOrder.DATE_DESC);
            mainHandler.post(() -> {
                // Skipped when back was pressed (or another folder opened) while loading.
                if (destroyed || openFolder != folder) return;
                adapter.showItems(items);
            });
        });
    }

    private void pick(MediaItem item) {
        // The Uri travels as the result Intent's data.
        activity.setResult(Activity.RESULT_OK, new Intent().setData(item.getUri()));
        view.closeView();
    }

    private static class CellHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;

        CellHolder(View cell, ImageView image, TextView label) {
            super(cell);
            this.image = image;
            this.label = label;
        }
    }

    /** Shows the folders, or the images of the open folder while items is not null. */
    private class GridAdapter extends RecyclerView.Adapter<CellHolder> {
        private List<MediaFolder> folders = new ArrayList<>();
        /**
         * null means the folder grid is shown; any other value means a folder's images are shown.
         */
        private List<MediaItem> items;

        void showFolders(List<MediaFolder> folders) {
            this.folders = folders;
            notifyDataSetChanged();
        }

        void showItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : folders.size();
        }

        @NonNull
        @Override
        public CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int padding = DpUtils.dpToPx(activity, 4);
            // With a 1080 px wide screen and 8 px padding, the image is 1080 / 3 - 16 = 344 px
            // tall. That matches the cell's inner width, so the image is about square.
            int size = activity.getResources().getDisplayMetrics().widthPixels / COLUMNS - 2 * padding;
            LinearLayout cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setPadding(padding, padding, padding, padding);
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            TextView label = new TextView(activity);
            label.setGravity(Gravity.CENTER);
            label.setSingleLine(true);
            label.setEllipsize(TextUtils.TruncateAt.END);
            // Without a text colour from info, the label keeps the TextView default.
            if (info != null && info.getTextColor() != null) {
                label.setTextColor(info.getTextColor());
            }
            cell.addView(label);
            return new CellHolder(cell, image, label);
        }

        @Override
        public void onBindViewHolder(@NonNull CellHolder holder, int position) {
            Uri thumbnail;
            if (items != null) {
                MediaItem item = items.get(position);
                thumbnail = item.getUri();
                // Both branches set the label's visibility, because holders are recycled between
                // the two modes.
                holder.label.setVisibility(View.GONE);
                holder.itemView.setContentDescription(item.getName());
                // The listener is set again on each bind, so a recycled cell acts on the item it
                // now shows.
                holder.itemView.setOnClickListener(v -> pick(item));
            } else {
                MediaFolder folder = folders.get(position);
                thumbnail = folder.getUri();
                holder.label.setVisibility(View.VISIBLE);
                // The label string is formatted with the folder's name and its image count.
                holder.label.setText(activity.getString(R.string.mediapicker_folder_label, folder.getName(), folder.getCount()));
                holder.itemView.setContentDescription(folder.getName());
                holder.itemView.setOnClickListener(v -> openFolder(folder));
            }
            Glide.with(activity).load(thumbnail).centerCrop().into(holder.image);
        }
    }
}
