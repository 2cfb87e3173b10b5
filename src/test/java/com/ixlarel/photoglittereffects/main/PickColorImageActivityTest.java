package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class PickColorImageActivityTest {
    @Rule public final AppReset reset = new AppReset();

    private static int shown(Activity picker) {
        return ((ColorDrawable) picker.findViewById(R.id.img_putcolor).getBackground()).getColor();
    }

    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void pickedPixelColoursTheSelectedSticker() throws Exception {
        GlitterActivity editor = GlitterSaveTest.startEditor();
        GlitterSaveTest.addSticker(editor);
        GlitterSaveTest.addSticker(editor);
        ViewGroup canvas = editor.findViewById(R.id.txt_stkr_rel);
        editor.findViewById(R.id.btn_piclColorS).performClick();
        Intent pick = GlitterSaveTest.await(editor, true);
        assertEquals("stkr", pick.getStringExtra("way"));
        assertEquals(1, pick.getIntExtra("visiPosition", -1));

        Activity picker = Robolectric.buildActivity(PickColorImageActivity.class, pick).setup().get();
        View image = picker.findViewById(R.id.img_base);
        touch(image, image.getWidth() / 2f, image.getHeight() / 2f);
        int sticker = shown(picker);
        touch(image, 3, 3);
        int blue = shown(picker);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 240 && Color.red(blue) < 16 && Color.green(blue) < 16);
        touch(image, -5, 3);
        touch(image, image.getWidth() + 5, 3);
        assertEquals(blue, shown(picker));
        assertNotEquals(blue, sticker);
        SystemClock.sleep(2000);
        picker.findViewById(R.id.img_done).performClick();
        ShadowActivity result = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(blue, result.getResultIntent().getIntExtra("color", 0));

        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, result.getResultIntent());
        StickerView picked = (StickerView) canvas.getChildAt(1);
        assertEquals("white", picked.getColorType());
        assertEquals(blue, picked.getColor());
        assertTrue(picked.getBorderVisbilty());
        assertEquals("colored", ((StickerView) canvas.getChildAt(0)).getColorType());

        picker = Robolectric.buildActivity(PickColorImageActivity.class, pick).setup().get();
        touch(picker.findViewById(R.id.img_base), 3, 3);
        picker.findViewById(R.id.img_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
