/*
 * Robolectric tests of the colour picker as the glitter editor uses it. The editor opens
 * PickColorImageActivity with an Intent whose "way" names the target, the picker samples the
 * tapped pixel of its base image, and Done returns that colour for the editor to apply to a
 * sticker or to text. Helpers tap an editor button and capture the Intent it starts through
 * GlitterSaveTest.await. They also pass the picker's result back to the editor with receiveResult,
 * since the two activities are driven separately. The picker's preview colour is read from the
 * background of its img_putcolor view.
 */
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
import android.widget.EditText;

import com.fennotro.textmodule.TextActivity;
import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sticker.StickerView;
import textsticker.TextStickerView;

@RunWith(RobolectricTestRunner.class)
public class PickColorImageActivityTest {
    @Rule public final AppReset reset = new AppReset();

    /**
     * Reads the colour the picker is previewing; this requires the background of img_putcolor to
     * be a ColorDrawable.
     */
    private static int shown(Activity picker) {
        return ((ColorDrawable) picker.findViewById(R.id.img_putcolor).getBackground()).getColor();
    }

    /**
     * Sends a single ACTION_DOWN at view-local x and y with no move or up, which is enough for the
     * picker to sample a colour.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /**
     * Accepts a near-pure blue (blue above 240, red and green below 16), tolerating a few units of
     * difference from an exact value.
     */
    private static boolean isBlue(int c) {
        return Color.blue(c) > 240 && Color.red(c) < 16 && Color.green(c) < 16;
    }

    /** Taps a pick button of the editor and returns the Intent it opens the picker with. */
    private static Intent pickWith(GlitterActivity editor, int button) throws Exception {
        // Under Robolectric this advances the clock, so consecutive taps are two seconds apart.
        SystemClock.sleep(2000);
        editor.findViewById(button).performClick();
        return GlitterSaveTest.await(editor, true);
    }

    /** Presses Done in the picker and hands its result to the editor. */
    private static Intent done(GlitterActivity editor, Intent pick, Activity picker) {
        SystemClock.sleep(2000);
        picker.findViewById(R.id.img_done).performClick();
        // Done must finish with RESULT_OK. Its result Intent is then delivered to the editor as
        // the answer to the original pick request.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void pickedPixelColoursTheSelectedSticker() throws Exception {
        GlitterActivity editor = GlitterSaveTest.startEditor();
        // With two stickers added, the second one (child index 1) is the selected one, and the
        // request must carry that index as visiPosition.
        GlitterSaveTest.addSticker(editor);
        GlitterSaveTest.addSticker(editor);
        ViewGroup canvas = editor.findViewById(R.id.txt_stkr_rel);
        Intent pick = pickWith(editor, R.id.btn_piclColorS);
        assertEquals("stkr", pick.getStringExtra("way"));
        assertEquals(1, pick.getIntExtra("visiPosition", -1));
        assertTrue(pick.hasExtra("color"));

        Activity picker = Robolectric.buildActivity(PickColorImageActivity.class, pick).setup().get();
        View image = picker.findViewById(R.id.img_base);
        touch(image, image.getWidth() / 2f, image.getHeight() / 2f);
        // The centre sample is kept only to check below that it differs from the corner colour.
        int sticker = shown(picker);
        // The pixel at (3, 3) of the base image is expected to be blue.
        touch(image, 3, 3);
        int blue = shown(picker);
        assertTrue(Integer.toHexString(blue), isBlue(blue));
        // Taps outside the image on the left and on the right must be ignored, so the preview
        // still shows the blue taken at (3, 3).
        touch(image, -5, 3);
        touch(image, image.getWidth() + 5, 3);
        assertEquals(blue, shown(picker));
        assertNotEquals(blue, sticker);
        assertEquals(blue, done(editor, pick, picker).getIntExtra("color", 0));
        // Applying the colour to the sticker at index 1 sets its colour type to "white" with the
        // picked colour and shows its border, while the other sticker stays "colored".
        StickerView picked = (StickerView) canvas.getChildAt(1);
        assertEquals("white", picked.getColorType());
        assertEquals(blue, picked.getColor());
        assertTrue(picked.getBorderVisbilty());
        assertEquals("colored", ((StickerView) canvas.getChildAt(0)).getColorType());

        // A second picker opened with the same request checks that Back after a tap finishes with
        // RESULT_CANCELED.
        picker = Robolectric.buildActivity(PickColorImageActivity.class, pick).setup().get();
        touch(picker.findViewById(R.id.img_base), 3, 3);
        picker.findViewById(R.id.img_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void pickedColoursStyleTheTextItsShadowAndBackground() throws Exception {
        GlitterActivity editor = GlitterSaveTest.startEditor();
        // rel_text starts TextActivity. Typing "Hi" and pressing Done returns the text, which the
        // editor adds to the canvas as its first child, a TextStickerView.
        Intent open = pickWith(editor, R.id.rel_text);
        Activity typing = Robolectric.buildActivity(TextActivity.class, open).setup().get();
        ((EditText) typing.findViewById(R.id.text_input)).setText("Hi");
        typing.findViewById(R.id.text_done).performClick();
        shadowOf(editor).receiveResult(open, Activity.RESULT_OK, shadowOf(typing).getResultIntent());
        TextStickerView text = (TextStickerView) ((ViewGroup) editor.findViewById(R.id.txt_stkr_rel)).getChildAt(0);
        // Ways and buttons are paired by index: text colour, shadow colour, background colour.
        String[] ways = {"txtColor", "txtShadow", "txtBg"};
        int[] buttons = {R.id.btn_piclColor, R.id.btn_piclColor2, R.id.btn_piclColor3};
        for (int i = 0; i < 3; i++) {
            Intent pick = pickWith(editor, buttons[i]);
            assertEquals(ways[i], pick.getStringExtra("way"));
            Activity picker = Robolectric.buildActivity(PickColorImageActivity.class, pick).setup().get();
            touch(picker.findViewById(R.id.img_base), 3, 3);
            done(editor, pick, picker);
        }
        assertTrue(isBlue(text.getTextColor()));
        assertTrue(isBlue(text.getTextShadowColor()));
        assertTrue(isBlue(text.getBgColor()));
        // Picking a shadow or background colour also makes it show, so the shadow progress and the
        // background alpha are both above zero afterwards.
        assertTrue(text.getTextShadowProg() > 0);
        assertTrue(text.getBgAlpha() > 0);
    }
}
