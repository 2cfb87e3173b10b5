/*
 * Builds a MediaPicker for an activity that is also its own MediaPickerView. Each build creates a
 * new picker, which checks the read permission or starts loading at once.
 */
package com.fennotro.mediapicker.media_activity;

import android.app.Activity;

import media.picker.core.MediaPickerInfo;

/** Builds the MediaPicker for a screen; info may be null (no colours). */
public class MediaPickerBuilder {

    private final Activity activity;
    private final MediaPickerView view;
    private final MediaPickerInfo info;

    private MediaPickerBuilder(Activity activity, MediaPickerView view, MediaPickerInfo info) {
        this.activity = activity;
        this.view = view;
        this.info = info;
    }

    /**
     * The bound requires A to be both an Activity and a MediaPickerView, so the same object fills
     * both roles.
     */
    public static <A extends Activity & MediaPickerView> MediaPickerBuilder create(A activity, MediaPickerInfo info) {
        return new MediaPickerBuilder(activity, activity, info);
    }

    public MediaPicker build() {
        return new MediaPicker(activity, view, info);
    }
}
