/*
 * Robolectric tests that drive the photo editor screen with stickers and text items on its canvas.
 * open() writes a 300x400 JPEG to the cache and stores the tutorial flag as false. It then starts
 * GlitterActivity with that path and waits until the finished image has a width. Small helpers
 * turn ids into clicks, taps, drags and list rows, and they advance the paused main looper's
 * virtual clock after each action. For each TextActivity or PremiumActivity the editor starts, the
 * test builds it, uses it, and passes its result back with receiveResult. The tests cover adding,
 * colouring, moving, copying and deleting stickers, locked stickers for free and paying users,
 * text styling and editing, and the layer side panel.
 */
package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.textmodule.TextActivity;
import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.editor.ComponentInfo;
import app.stickers.StickerAssets;
import billing.BillingStore;
import sticker.StickerView;
import textsticker.TextStickerView;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GlitterItemsTest {
    /**
     * The colour and pixel checks after tapRed compare against this value.
     */
    private static final int RED = 0xffff0033; // palette swatch 27

    @Rule public final AppReset reset = new AppReset();

    /**
     * Set by open(), which every test calls first; all view helpers read through it.
     */
    private GlitterActivity editor;

    /**
     * Runs every task on the main looper that falls due within ms of virtual time. Delayed
     * behaviour such as click guards and held-button repeats only advances through calls like this
     * one.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void open() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Runs tasks already queued by the lazily created application before the editor is built.
        idle(0);
        File jpeg = new File(app.getCacheDir(), "photo.jpg");
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // commit() writes the flag synchronously, so the activity built below already reads
        // NEED_TO_SHOW_TUTORIAL as false.
        app.getSharedPreferences("LensFlarePref", 0).edit().putBoolean("NEED_TO_SHOW_TUTORIAL", false).commit();
        Intent intent = new Intent(app, GlitterActivity.class).putExtra("imagePath", jpeg.getPath()).putExtra("source", "camera");
        editor = Robolectric.buildActivity(GlitterActivity.class, intent).setup().get();
        // Polls at most 300 rounds, each 20 ms of looper time plus 10 ms of real sleep, until
        // complete_img has a positive layout width. The real sleep lets work off the main thread
        // move on between looper runs. If the width never becomes positive, the loop simply ends.
        for (int i = 0; i < 300 && view(R.id.complete_img).getLayoutParams().width <= 0; i++) {
            idle(20);
            Thread.sleep(10);
        }
        idle(1600); // guarded buttons take one click in 1.5 s
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    private ViewGroup canvas() {
        return view(R.id.txt_stkr_rel);
    }

    /**
     * Unchecked cast to whatever type the caller assigns to. Indexes follow the canvas child
     * order, and the tests expect that order to be the order items were added.
     */
    private <T extends View> T item(int index) {
        return (T) canvas().getChildAt(index);
    }

    private void click(int id) {
        view(id).performClick();
        idle(50);
    }

    /**
     * Scrolls first so the holder is bound; findViewHolderForAdapterPosition returns null for an
     * unbound position, and the .itemView access would then throw.
     */
    private View row(int list, int position) {
        RecyclerView recycler = view(list);
        recycler.scrollToPosition(position);
        idle(50);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sends one single-pointer event whose down time and event time are both now, with no meta
     * state. x and y are in the view's own coordinates. Returns whether the view consumed it.
     */
    private static boolean touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A down and an up at the same point with no move between, followed by 50 ms of looper time
     * for posted click handling.
     */
    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle(50);
    }

    private void tapMiddle(int id) {
        View v = view(id);
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    private void tapRed(int picker) {
        View v = view(picker);
        // The colour picker is treated as 29 equal swatches. At 27.5/29 of the width the tap lands
        // in the middle of swatch 27; a 290 px picker, for example, is tapped at x = 275.
        tap(v, v.getWidth() * 27.5f / 29, v.getHeight() / 2f);
    }

    /**
     * The view must have a non-zero laid-out size, because Bitmap.createBitmap rejects a width or
     * height of 0.
     */
    private static int centrePixel(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** The text sticker's background (0) or text (1) view. */
    private static <T extends View> T part(View text, int index) {
        // Index 0 and 1 are child positions inside canvas_item_body.
        return (T) ((ViewGroup) text.findViewById(R.id.canvas_item_body)).getChildAt(index);
    }

    /**
     * Adds the item at this position of the sticker list that first shows when the sticker tool
     * opens.
     */
    private void addSticker(int position) {
        click(R.id.rel_sticker);
        row(R.id.recycle_sticker, position).performClick();
        idle(100);
    }

    /**
     * Pops the next start-for-result record, so each start can be checked only once. The tests use
     * peekNextStartedActivityForResult when they must leave it in place.
     */
    private IntentForResult next(Class<?> screen) {
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Drives the TextActivity the editor started: types the text and presses Done (null = back). */
    private void typeText(String text) {
        IntentForResult started = next(TextActivity.class);
        // The request code the editor uses for text editing.
        assertEquals(1929, started.requestCode);
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        // A null text takes the back path, which must still finish the screen with some result.
        if (text == null) {
            screen.getOnBackPressedDispatcher().onBackPressed();
        } else {
            EditText input = screen.findViewById(R.id.text_input);
            // The input field starts with the text the editor sent, which is empty for a new item.
            assertEquals(started.intent.getStringExtra("text"), input.getText().toString());
            input.setText(text);
            screen.findViewById(R.id.text_done).performClick();
        }
        assertTrue(screen.isFinishing());
        // Separately built activities do not pass results to each other under Robolectric, so the
        // result is delivered to the editor by hand.
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(100);
    }

    private void addText(String text) {
        idle(1600); // the text tool takes one click in 1.5 s
        click(R.id.rel_text);
        typeText(text);
    }

    @Test
    public void freeStickerIsAddedSelectedAndEdited() throws Exception {
        open();
        click(R.id.rel_sticker);
        RecyclerView tabs = view(R.id.recycle_sticker_tab);
        // 12 category tabs, and tab 3 is the flower set, whose list size must match
        // StickerAssets.flowerStickers.
        assertEquals(12, tabs.getAdapter().getItemCount());
        assertEquals(editor.getString(R.string.flower), ((TextView) row(R.id.recycle_sticker_tab, 3)).getText());
        row(R.id.recycle_sticker_tab, 3).performClick();
        idle(50);
        assertEquals(StickerAssets.flowerStickers.length, ((RecyclerView) view(R.id.recycle_sticker)).getAdapter().getItemCount());
        row(R.id.recycle_sticker, 2).performClick();
        idle(100);

        assertEquals(1, canvas().getChildCount());
        StickerView sticker = item(0);
        ComponentInfo info = sticker.getComponentInfo();
        assertEquals(StickerAssets.flowerStickers[2], info.getImageName());
        info.setPriority(7); // its text names the priority between variant and order
        assertTrue(info.toString(), info.toString().contains(", 0, 7, 0, 0, \""));
        // The new sticker's centre must match the canvas centre to within 1 px on both axes.
        assertEquals(canvas().getWidth() / 2f, sticker.getX() + sticker.getWidth() / 2f, 1f);
        assertEquals(canvas().getHeight() / 2f, sticker.getY() + sticker.getHeight() / 2f, 1f);
        // A new sticker starts selected, with its border shown and the sticker menu open.
        assertTrue(sticker.getBorderVisbilty());
        assertEquals(View.VISIBLE, view(R.id.lay_StkrMain).getVisibility());

        click(R.id.lay_colorOpacity);
        int plain = centrePixel(sticker);
        // A tap in the middle of the hue bar is expected to set state 180 and tag "colored", and
        // to change the drawn colour.
        tapMiddle(R.id.stkr_hueSeekbar);
        assertEquals(180, sticker.getComponentInfo().getState());
        assertEquals("colored", sticker.getComponentInfo().getTagValue());
        assertNotEquals(plain, centrePixel(sticker));
        // A palette colour switches the tag to "white", and the drawn centre pixel then equals RED
        // exactly.
        tapRed(R.id.picker1);
        assertEquals("white", sticker.getComponentInfo().getTagValue());
        assertEquals(RED, sticker.getColor());
        assertEquals(RED, centrePixel(sticker));
        tapMiddle(R.id.stkr_alphaSeekBar);
        assertEquals(50, sticker.getAlphaProg());
        // >>> 24 takes the alpha byte unsigned, so 0x80xxxxxx gives 128. Progress 50 is expected
        // to draw at about half opacity, within 2.
        assertEquals(128, centrePixel(sticker) >>> 24, 2);

        click(R.id.lay_controlStkr);
        float x = sticker.getX(), y = sticker.getY();
        View right = view(R.id.btnRightS);
        // The press alone moves the sticker one pixel right before any repeat starts.
        touch(right, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(x + 1, sticker.getX(), 0.01f);
        idle(300); // held: repeats after 200 ms, then every 25 ms
        touch(right, MotionEvent.ACTION_UP, 1, 1);
        float held = sticker.getX();
        // With repeats at 200, 225, 250 and 275 ms inside the 300 ms hold, there are at least 4
        // repeats plus the first step, giving x + 5.
        assertTrue(held >= x + 5);
        // After release, another 200 ms must not move it, so the repeat has stopped.
        idle(200);
        assertEquals(held, sticker.getX(), 0.01f);
        // The up button lowers y by one, since screen y grows downward.
        tap(view(R.id.btnUpS), 1, 1);
        assertEquals(y - 1, sticker.getY(), 0.01f);

        // The copy goes to child index 1 and takes the selection from the original. It keeps the
        // original's colour, opacity and x position.
        click(R.id.lay_dupliStkr);
        assertEquals(2, canvas().getChildCount());
        StickerView copy = item(1);
        assertFalse(sticker.getBorderVisbilty());
        assertTrue(copy.getBorderVisbilty());
        assertEquals(RED, copy.getColor());
        assertEquals(50, copy.getAlphaProg());
        assertEquals(sticker.getX(), copy.getX(), 0.01f);

        // Deleting the selected copy leaves the original at index 0 and hides both the sticker
        // menu and the text menu.
        copy.findViewById(R.id.canvas_item_delete).performClick();
        idle(50);
        assertEquals(1, canvas().getChildCount());
        assertEquals(sticker, item(0));
        assertEquals(View.GONE, view(R.id.lay_StkrMain).getVisibility());
        assertEquals(View.GONE, view(R.id.lay_TextMain).getVisibility());
    }

    /** Taps a locked sticker and answers the reward offer of the unlock screen it opens. */
    private void unlock(boolean watch) {
        // Position 10 of the default list is a locked item. For a free user the tap starts
        // PremiumActivity with the sticker reward offer instead of adding it.
        row(R.id.recycle_sticker, 10).performClick();
        idle(50);
        IntentForResult started = next(PremiumActivity.class);
        assertEquals(1111, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(PremiumActivity.RewardDialogType.STICKER, started.intent.getSerializableExtra("rewardVideoDialogType"));
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, started.intent).setup().get();
        idle(50);
        // Closing the paywall brings up the reward dialog: done accepts the reward and cancel
        // declines it.
        premium.findViewById(R.id.btn_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(watch ? R.id.general_dialog_done_textView
                : R.id.general_dialog_cancel_textView).performClick();
        idle(50);
        shadowOf(editor).receiveResult(started.intent, shadowOf(premium).getResultCode(), shadowOf(premium).getResultIntent());
        // Leaves the editor past its 1.5 s click guard, so the next tap on a row is not dropped.
        idle(1600);
    }

    @Test
    public void lockedStickerNeedsARewardForAFreeUser() throws Exception {
        open();
        click(R.id.rel_sticker);
        assertEquals(View.VISIBLE, row(R.id.recycle_sticker, 10).findViewById(R.id.lock).getVisibility());
        // Declining adds nothing; watching adds decoStickers[10], which shows that the default
        // list is the deco set.
        unlock(false);
        assertEquals(0, canvas().getChildCount());
        unlock(true);
        assertEquals(1, canvas().getChildCount());
        assertEquals(StickerAssets.decoStickers[10], ((StickerView) item(0)).getComponentInfo().getImageName());
    }

    @Test
    public void premiumUserAddsALockedStickerDirectly() throws Exception {
        // Ownership is recorded before the editor starts, so the lock icon is hidden and the tap
        // adds the sticker without starting any screen.
        BillingStore.markOwned("photoglittereffects.lifetime");
        open();
        click(R.id.rel_sticker);
        View locked = row(R.id.recycle_sticker, 10);
        assertEquals(View.GONE, locked.findViewById(R.id.lock).getVisibility());
        locked.performClick();
        idle(100);
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(StickerAssets.decoStickers[10], ((StickerView) item(0)).getComponentInfo().getImageName());
    }

    @Test
    public void textIsAddedAndStyledWhenSelected() throws Exception {
        open();
        click(R.id.rel_text);
        // peek leaves the start queued, so typeText can still pop and check it afterwards.
        Intent sent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals("", sent.getStringExtra("text"));
        assertEquals("defaultfont.ttf", sent.getStringExtra("fontName"));
        assertEquals("mosaic", sent.getStringExtra("view"));
        // Only the presence of the style extras is checked here; their values are checked at the
        // end after styling.
        assertTrue(sent.hasExtra("tColor") && sent.hasExtra("shadowProg") && sent.hasExtra("bgAlpha"));
        typeText("Hello");
        assertEquals(1, canvas().getChildCount());
        TextStickerView text = item(0);
        assertEquals("Hello", text.getTextInfo().getText());
        assertTrue(text.getBorderVisibility());
        assertEquals(View.VISIBLE, view(R.id.lay_TextMain).getVisibility());

        click(R.id.lay_fonts);
        GridView fonts = view(R.id.font_gridview);
        // Item 1 of the font grid is expected to be mono.ttf.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        assertEquals("mono.ttf", text.getFontName());
        click(R.id.lay_colors);
        tapRed(R.id.picker);
        TextView shown = part(text, 1);
        assertEquals(RED, shown.getCurrentTextColor());
        click(R.id.lay_shadow);
        // Two steps up and one down, one step net, must leave the text's shadow radius at 2.
        click(R.id.img_inc);
        click(R.id.img_inc);
        click(R.id.img_dec);
        assertEquals(2, shown.getShadowRadius(), 0.01f);
        click(R.id.lay_backgnd);
        tapRed(R.id.pickerBg);
        ColorDrawable colour = (ColorDrawable) part(text, 0).getBackground();
        // OR-ing in the full alpha byte compares only the RGB part. The background opacity is
        // expected near half, 127 within 1.
        assertEquals(RED, colour.getColor() | 0xff000000);
        assertEquals(127, colour.getAlpha(), 1);
        View texture = row(R.id.txtBg_recylr, 3);
        // The texture row is hit by a touch on the RecyclerView at the row's position, 2 px inside
        // its top-left corner, instead of performClick on the row.
        tap(view(R.id.txtBg_recylr), texture.getX() + 2, texture.getY() + 2);
        // A texture sets bgDrawable to its name and clears bgColor to 0; "none" sets bgDrawable to
        // "0" and removes the drawable.
        assertEquals("btxt3", text.getBgDrawable());
        assertEquals(0, text.getBgColor());
        click(R.id.txt_bg_none);
        assertEquals("0", text.getBgDrawable());
        assertNull(part(text, 0).getBackground());

        click(R.id.lay_controls);
        click(R.id.img_txtleft);
        // The mask drops the vertical gravity bits, so only the horizontal alignment is compared.
        assertEquals(Gravity.LEFT, shown.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(R.id.img_txtright);
        assertEquals(Gravity.RIGHT, shown.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(R.id.img_txtcenter);
        assertEquals(Gravity.CENTER_HORIZONTAL, shown.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        float x = text.getX();
        tap(view(R.id.btnLeft), 1, 1);
        assertEquals(x - 1, text.getX(), 0.01f);
        click(R.id.lay_dupliText);
        assertEquals(2, canvas().getChildCount());
        TextStickerView copy = item(1);
        assertTrue(copy.getBorderVisibility());
        assertFalse(text.getBorderVisibility());
        assertEquals("Hello", copy.getTextInfo().getText());
        assertEquals("mono.ttf", copy.getFontName());

        idle(1600); // the next text takes the style last used
        click(R.id.rel_text);
        sent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        // The next text request carries the font, colour and shadow step last applied.
        assertEquals("mono.ttf", sent.getStringExtra("fontName"));
        assertEquals(RED, sent.getIntExtra("tColor", 0));
        assertEquals(2, sent.getIntExtra("shadowProg", 0));
    }

    @Test
    public void editChangesOnlyThatTextAndCancelAddsNothing() throws Exception {
        open();
        addText("One");
        addText("Two");
        TextStickerView one = item(0), two = item(1);
        // Adding the second text moves the selection away from the first.
        assertFalse(one.getBorderVisibility());

        long now = SystemClock.uptimeMillis(); // double tap on the first text
        float mid = one.getWidth() / 2f;
        // Two down/up pairs on the item's centre, the second down 100 ms after the first and each
        // up 50 ms after its down.
        for (int i = 0; i < 2; i++) {
            one.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, MotionEvent.ACTION_DOWN, mid, mid, 0));
            one.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i + 50, MotionEvent.ACTION_UP, mid, mid, 0));
        }
        idle(50);
        assertTrue(one.getBorderVisibility());
        // A double tap selects the text and opens TextActivity with its current text.
        assertEquals("One", shadowOf(editor).peekNextStartedActivityForResult().intent.getStringExtra("text"));
        typeText("Uno");
        assertEquals("Uno", one.getTextInfo().getText());
        assertEquals("Two", two.getTextInfo().getText());

        click(R.id.lay_edit);
        assertEquals("Uno", shadowOf(editor).peekNextStartedActivityForResult().intent.getStringExtra("text"));
        // Backing out of the edit leaves the text and the item count unchanged.
        typeText(null);
        assertEquals("Uno", one.getTextInfo().getText());
        assertEquals(2, canvas().getChildCount());
        idle(1600);
        // A new text that is backed out of adds no item.
        click(R.id.rel_text);
        typeText(null);
        assertEquals(2, canvas().getChildCount());

        addSticker(0);
        editor.onDoubleTap(); // as a text calls it, with a sticker on top: nothing opens
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        addText("Tres");
        // Two texts, the sticker and the new text: the new text is child 3.
        assertEquals(4, canvas().getChildCount());
        assertEquals("Tres", ((TextStickerView) item(3)).getTextInfo().getText());
    }

    @Test
    public void sidePanelListsLocksAndUnlocksItems() throws Exception {
        open();
        addSticker(0);
        addText("Hi");
        StickerView sticker = item(0);
        // The 250 ms idle after each open or close lets the panel's slide finish.
        click(R.id.btn_layControls);
        idle(250);
        View panel = view(R.id.lay_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, view(R.id.btn_layControls).getVisibility());
        ViewGroup rows = view(R.id.panel_rows);
        // Rows are listed with the newest item first. Each is numbered by its place in adding
        // order: the text "Hi" is 2 and the sticker is 1.
        assertEquals(2, rows.getChildCount());
        assertEquals("2. Hi", ((TextView) rows.getChildAt(0).findViewById(R.id.panel_row_label)).getText().toString());
        View stickerRow = rows.getChildAt(1);
        assertEquals("1. " + editor.getString(R.string.panel_sticker),
                ((TextView) stickerRow.findViewById(R.id.panel_row_label)).getText().toString());

        // A locked item ignores a 30 px drag; after unlocking, the same drag moves x by exactly
        // 30.
        stickerRow.findViewById(R.id.panel_row_lock).performClick();
        float x = sticker.getX();
        drag(sticker, 30);
        assertEquals(x, sticker.getX(), 0.01f);
        rows.getChildAt(1).findViewById(R.id.panel_row_lock).performClick();
        drag(sticker, 30);
        assertEquals(x + 30, sticker.getX(), 0.01f);

        panel.findViewById(R.id.panel_close).performClick();
        idle(250);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_layControls).getVisibility());
        // When closed, the panel is shifted left by its right edge, which puts it fully outside
        // its parent. Reopening brings it back to 0.
        assertEquals(-panel.getRight(), panel.getTranslationX(), 0.01f);
        click(R.id.btn_layControls);
        idle(250);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, panel.getTranslationX(), 0.01f);
    }

    private static void drag(View v, float dx) {
        // The same centre coordinate is used for x and y, and the drag moves only horizontally by
        // dx.
        float mid = v.getWidth() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, mid, mid);
        touch(v, MotionEvent.ACTION_MOVE, mid + dx, mid);
        touch(v, MotionEvent.ACTION_UP, mid + dx, mid);
        idle(50);
    }
}
