/*
 * Hosts a media picker: onCreate reads a MediaPickerInfo from the launching intent and builds a
 * MediaPicker, then forwards activity results, permission results, back presses and destruction to
 * it. The picker calls back through the MediaPickerView methods to insert its view into the
 * layout, set the background, show a message dialog or close the screen.
 */
package com.fennotro.mediapicker.media_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlarel.photoglittereffects.R;
import media.picker.core.MediaPickerInfo;

public class MainPickerActivity extends Activity implements MediaPickerView {
    private MediaPicker picker;
    private MediaPickerInfo pickerInfo;
    /**
     * Guards showDialog so only one message dialog is open at a time; the dialog's dismiss
     * listener resets it.
     */
    private boolean isDialogShowing = false;
    public MainPickerActivity() {
    }

    public void initContentView() {
        setContentView(R.layout.mediapicker_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is assigned only in onCreate, so each forwarding callback checks it first
        // rather than assuming it exists.
        if (this.picker != null) {
            this.picker.handleActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is handed to the picker instead of closing the screen; the activity only finishes
        // when the picker calls closeView.
        if (this.picker != null) {
            this.picker.handleBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initContentView();
        // showDialog reads this info without a null check, so the launching intent must carry it
        // under this key.
        this.pickerInfo = this.getIntent().getParcelableExtra("MediaPickerInfo");
        this.picker = MediaPickerBuilder.create(this, this.pickerInfo).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.picker != null) {
            this.picker.onDestroy();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (this.picker != null) {
            this.picker.handlePermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void setDisplayMediaPickerView(View view) {
        LinearLayout linearLayout = this.findViewById(R.id.view_linearLayout);
        // Each call appends another child, so repeated calls stack views rather than replacing the
        // earlier one.
        linearLayout.addView(view);
    }

    @Override
    public void setBackgroundColorValue(int color) {
        this.findViewById(R.id.view_linearLayout).setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResourceValue(int background) {
        this.findViewById(R.id.view_linearLayout).setBackgroundResource(background);
    }

    @Override
    public void closeView() {
        // Calls the superclass directly, because this class's own onBackPressed would route back
        // into the picker instead of closing.
        super.onBackPressed();
    }

    @Override
    public void showDialog(String message) {
        if(isDialogShowing) return;

        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.mediapicker_dialog);
        // Background colour comes from the main colour, else the fallback; if both are null the
        // layout's own background stays.
        if(pickerInfo.getBackgroundColor()!=null) {
            dialog.findViewById(R.id.dialog_layout).setBackgroundColor(pickerInfo.getBackgroundColor());
        }else if(pickerInfo.getFallbackBackgroundColor()!=null){
            dialog.findViewById(R.id.dialog_layout).setBackgroundColor(pickerInfo.getFallbackBackgroundColor());
        }

        if(pickerInfo.getTextColor()!=null) {
            ((TextView) dialog.findViewById(R.id.textHeader)).setTextColor(pickerInfo.getTextColor());
            ((TextView) dialog.findViewById(R.id.txt_message)).setTextColor(pickerInfo.getTextColor());
        }

        TextView text = dialog.findViewById(R.id.txt_message);
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        text.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The flag is cleared on every dismissal, whether by the OK button or by cancelling, since
        // the dialog is cancelable.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isDialogShowing = false;
            }
        });
        isDialogShowing = true;
    }
}
