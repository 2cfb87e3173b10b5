package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GlitterSaveTest {
    @Rule public final AppReset reset = new AppReset();

    static GlitterActivity startEditor() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("LensFlarePref", 0).edit().putBoolean("NEED_TO_SHOW_TUTORIAL", false).commit();
        Bitmap photo = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent(app, GlitterActivity.class).putExtra("imagePath", file.getPath()).putExtra("source", "gallery");
        GlitterActivity editor = Robolectric.buildActivity(GlitterActivity.class, intent).setup().get();
        View watermark = editor.findViewById(R.id.watermark_rel);
        for (int i = 0; i < 200 && editor.findViewById(R.id.complete_img).getWidth() < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return editor;
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    static void addSticker(GlitterActivity editor) throws Exception {
        editor.findViewById(R.id.rel_sticker).performClick();
        idle();
        RecyclerView list = editor.findViewById(R.id.recycle_sticker);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    /** Waits for the worker thread and returns the next activity the editor starts. */
    static Intent await(GlitterActivity editor, boolean forResult) throws Exception {
        ShadowActivity shadow = shadowOf(editor);
        for (int i = 0; i < 300; i++) {
            idle();
            if (forResult ? shadow.peekNextStartedActivityForResult() != null : shadow.peekNextStartedActivity() != null) break;
        }
        return forResult ? shadow.getNextStartedActivityForResult().intent : shadow.getNextStartedActivity();
    }

    @Test
    public void explore() throws Exception {
        GlitterActivity e = startEditor();
        View c = e.findViewById(R.id.complete_img);
        System.out.println("container " + c.getWidth() + "x" + c.getHeight());
        View w = e.findViewById(R.id.watermark_rel);
        System.out.println("wm " + w.getVisibility() + " " + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight());
    }
}
