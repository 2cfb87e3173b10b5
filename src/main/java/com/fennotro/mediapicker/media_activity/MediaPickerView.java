package com.fennotro.mediapicker.media_activity;

import android.view.View;

/** The screen that hosts a MediaPicker: it shows the picker's view, its messages and closes. */
public interface MediaPickerView {

    void setDisplayMediaPickerView(View view);

    void setBackgroundColorValue(int color);

    void setBackgroundResourceValue(int background);

    void closeView();

    void showDialog(String message);
}
