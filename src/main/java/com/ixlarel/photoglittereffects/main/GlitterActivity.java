/*
 * Runs the photo editor screen: a loaded photo is shown through a GPU filter view, a drawing layer
 * paints or erases brush images over it, and a container holds draggable sticker and text views on
 * top. Footer tool buttons choose which panel is visible and which mode the draw view is in. The
 * sticker and text views call back into the Listener methods here on touch, scale and rotate, so
 * the panels and seekbars follow the selected item. Selection is stored only as border visibility
 * on the canvas children, so most edit methods scan those children and act on the first bordered
 * one. Saving and picking a colour from the image both render the container and the filtered photo
 * on a worker thread, overlay them, and finish in a progress dialog's dismiss listener on the main
 * thread. The text editor, colour picker and premium screens report back through onActivityResult
 * by request code.
 */
package com.ixlarel.photoglittereffects.main;

import adapters.BgAdapter;
import adapters.FontAdapter;
import adapters.ItemTouchListener;
import adapters.PenAdapter;
import adapters.StickerAdapter;
import adapters.StickerTabAdapter;

import analytics.AnalyticsLogger;
import analytics.AnalyticsParams;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlarel.photoglittereffects.R;
import com.ixlarel.photoglittereffects.utils.AutoResizeTextView;
import com.ixlarel.photoglittereffects.utils.SimpleFontButton;
import com.ixlarel.photoglittereffects.widgets.CrystalSeekbar;
import com.fennotro.textmodule.TextActivity;

import crypto.ResourceDecryptor;

import com.fennotro.imagetextmodule.utils.JniUtils;
import editor.FooterPanelController;
import app.stickers.RepeatTouchListener;
import app.stickers.StickerAssets;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import guide.TutorialAction;
import guide.TutorialStep;

import helpers.BitmapLoader;
import helpers.EdgeToEdgeHelper;
import helpers.FileSaver;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import permissions.PermissionHelper;

import listeners.InterstitialListener;
import picker.ColorChangeListener;

import seekbar.SeekbarChangeListener;
import seekbar.SeekbarFinalValueListener;

import app.editor.ComponentInfo;
import sticker.StickerView;

import textsticker.TextInfo;
import textsticker.TextStickerView;

import tools.BitmapCropper;
import logging.ErrorLogger;
import tools.PenItem;

import tutorial.TutorialTargetFinder;
import tutorial.TutorialListener;
import tutorial.TutorialOverlay;

import uz.shift.colorpicker.LineColorPicker;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Glitter editor: pen and eraser drawing on {@link DrawView}, image adjustments
 * through {@link GPUImageView}, and draggable {@link StickerView} and
 * {@link TextStickerView} items.
 */
public class GlitterActivity extends AppCompatActivity implements OnClickListener,
        StickerView.Listener, TextStickerView.Listener, TutorialListener,
        TutorialTargetFinder, ResourceDecryptor, InterstitialListener {

    // Rendered canvas used when picking a colour from the image
    public static Bitmap compositeBitmap;

    // ── App / preferences ───────────────────────────────────────────────────
    SharedPreferences prefs;
    /**
     * Stays null when the Application object is not a MainApplication. Every premium check here
     * reads null as not premium. When a save succeeds with a null app, the interstitial is skipped
     * and the share screen opens directly.
     */
    private MainApplication app = null;
    private ErrorLogger errorLogger;
    /**
     * Built in onCreate before any back press can arrive, because handleBackNavigation calls
     * isShowing on it for every back press.
     */
    private TutorialOverlay tutorial;
    /**
     * Shared by every canClickNow caller, so a tap on one debounced button also blocks the other
     * debounced buttons for the next 1.5 seconds. Examples are save, text, the colour dialogs and
     * the premium prompts.
     */
    private long lastClickTime = 0L;

    // ── Screen metrics ──────────────────────────────────────────────────────
    float screenWidth;
    /**
     * Display height minus the header and footer dimensions, which is the room left for the photo.
     * loadImage passes it with screenWidth to BitmapLoader.scaleBitmap, and each new sticker gets
     * both values through setMaxSize.
     */
    float screenHeight;

    // ── Core editor state ───────────────────────────────────────────────────
    boolean showWatermark = true;
    /**
     * Written on the loader thread in loadImage and read on the main thread after the progress
     * dialog closes. Its width and height size the image container and position the watermark, and
     * onDestroy recycles it.
     */
    Bitmap sourceBitmap;
    /**
     * Snapshot of the image container, with the drawing layer, stickers and text drawn in.
     * renderAndPickColor and saveImage both write it, and each recycles it after the overlay is
     * made.
     */
    Bitmap renderBitmap;
    /**
     * Copy of the GPU view's current frame, which is the photo with the adjust filters applied. It
     * is the bottom layer of every overlay and is recycled right after use.
     */
    Bitmap filteredBitmap;
    /**
     * Read by the save dismiss listener together with saveResult.uri to choose between the success
     * path and the save error dialog.
     */
    boolean saved = false;

    // ── Views — Watermark ───────────────────────────────────────────────────
    RelativeLayout watermarkLayout;
    ImageView watermarkImage;
    AutoResizeTextView watermarkText;
    /**
     * Created by updateWatermark at the source image's width. The same bitmap is shown on screen
     * and baked into non-premium saves by BitmapCropper.addWatermark. onDestroy recycles it.
     */
    Bitmap watermarkBitmap;
    /**
     * Loaded in updateWatermark. Only hideAnimator has an end listener. toggleWatermarkAnimation
     * swaps which of the watermark image and text each animator targets.
     */
    private AnimatorSet showAnimator, hideAnimator;
    /**
     * Chooses which target pairing toggleWatermarkAnimation applies next. It flips on every call,
     * so image and text alternate between the two animator sets.
     */
    private boolean animToggle = false;

    // ── Views — Canvas / drawing ────────────────────────────────────────────
    RelativeLayout imageContainer;
    ImageButton doneButton;
    ImageButton eraseAllButton;
    GPUImageView gpuImageView;
    /**
     * Its mode field is set to PAINT, ERASE or FALSE by the tool handlers. FALSE is set whenever
     * panels close, a sticker or text is synced, or highlightFooterButton gets 0.
     */
    DrawView drawView;
    RelativeLayout stickerCanvas; // Sticker/text overlay container
    ProgressBar progressBar;

    // ── Views — Side panel ──────────────────────────────────────────────────
    FrameLayout controlsContainer;
    /**
     * Visible only while controlsContainer is hidden. Every slide-out path swaps the two back 200
     * ms after the slide starts, and opening hides the button before the container appears.
     */
    Button controlsButton;
    ImageView helpButton; // Restarts the tutorial

    // ── Views — Tool buttons ────────────────────────────────────────────────
    RelativeLayout penButton, eraserButton, adjustButton, stickerButton, textButton;

    // ── Pen Mode sub-panels ─────────────────────────────────────────────────
    RelativeLayout footerUpLayoutMain;
    /**
     * Inner part of the main footer panel. The btn_up_down2 toggle shows or hides only this part,
     * and footerUpLayoutMain is the outer layout that runs the slide animation.
     */
    RelativeLayout footerUpLayout;
    /**
     * Each tool handler in onClick makes one of these four sub-panels visible and hides the other
     * three. Touching the canvas area, the back key and hidePanelsAndSave hide all four.
     */
    LinearLayout penMainLayout, eraserMainLayout, adjustMainLayout, stickerMainLayout;
    TextView effectTitleText;

    // Pen seekbars
    CrystalSeekbar penSizeSeekbar;
    CrystalSeekbar penOpacitySeekbar;
    CrystalSeekbar eraseSizeSeekbar;

    // Adjust seekbar
    CrystalSeekbar adjustSeekbar;
    /**
     * One flag per adjust option: index 0 brightness, 1 contrast, 2 saturation, 3 warmth, 4 blur,
     * the same order as adjustImages. selectAdjustIndex keeps exactly one true, and the adjust
     * seekbar writes into the value of the first true flag.
     */
    boolean[] adjustSelected = new boolean[5];
    ImageView[] adjustImages = new ImageView[5];
    /**
     * Adjust values on the 0..100 seekbar scale. Brightness, contrast and saturation start at the
     * midpoint 50, and warmth and blur start at 0. btn_cancel resets the selected option to these
     * same start values.
     */
    int brightness = 50;
    int contrast = 50;
    int saturation = 50;
    int warmth = 0;
    int blur = 0;

    // Pen
    ArrayList<Bitmap> penBitmaps = new ArrayList<>();
    RecyclerView penRecycler;
    /**
     * Pen size range. The size seekbar runs from 0 to (10 - 4) / 1 = 6. Its listener maps progress
     * p to 4 + 10 - p * 1, so p = 0 gives 14 and p = 6 gives 8. Changing any of the three values
     * changes both the seekbar range and that mapping.
     */
    int penMaxSize = 10;
    int penMinSize = 4;
    int penStep = 1;

    // ── Sticker Mode ────────────────────────────────────────────────────────
    RelativeLayout stkrMainLayout;
    RecyclerView stickerTabRecycler;
    RecyclerView stickerRecycler;
    /**
     * Rebuilt by selectStickerTab for each tab. After a premium result, onActivityResult clears
     * its selection when it is not null.
     */
    StickerAdapter stickerAdapter = null;
    /**
     * Asset names of the sticker tab currently shown. stickerIndex indexes into it, and addSticker
     * receives one of its entries.
     */
    String[] stickerNames = null;
    /**
     * Position of the last sticker tapped within stickerNames. onActivityResult uses it to add
     * that sticker after an unlock.
     */
    int stickerIndex = 0;

    // ── Text Mode ───────────────────────────────────────────────────────────
    RelativeLayout textMainLayout;
    TextView stickerControlsTabText;
    TextView stickerColorTabText;
    LinearLayout dupliTextLayout, dupliStkrLayout, editLayout;
    LinearLayout textEditLayout, seekbarContainer;
    LinearLayout fontsLayout, colorLayout, shadowShowLayout, bgShowLayout, controlsShowLayout;
    LinearLayout colorOpacityLayout, controlsShowStkrLayout;
    RelativeLayout colorOpacityContainer, controlStkrContainer;
    /**
     * All four pickers get the same parsed palette in initFooterControls. Text and sticker colour
     * share one listener, while shadow and background each have their own.
     */
    private LineColorPicker colorPicker, stickerColorPicker, shadowPicker, bgPicker;

    // Sticker seekbars
    private CrystalSeekbar stkrAlphaSeekbar, stkrHueSeekbar;
    private boolean unusedFlag = false;

    // Text seekbars
    private CrystalSeekbar textAlphaSeekbar, textShadowSeekbar, textBgSeekbar;

    // Footer
    ImageView[] footerImages = new ImageView[5];
    /**
     * Holds the left, centre and right icons in that order. highlightTextAlign matches them by
     * view id, not by index.
     */
    ImageView[] txtAlignImages = new ImageView[3];
    /**
     * Arrow buttons that toggle the sticker, text and main footer panels. Their background
     * switches to the down drawable when a panel opens and to the up drawable when it closes.
     */
    ImageButton stickerFooterToggle, textFooterToggle, mainFooterToggle;
    /**
     * Slide-up and slide-down animations from StickerAssets, shared by every panel that slides.
     * onDestroy sets both to null.
     */
    private Animation footerShowAnim, footerHideAnim;
    /**
     * Placed into lay_container by replaceFragment in onCreate. The side-panel button calls
     * setExpanded(true) on it when the container opens.
     */
    public FooterPanelController footerPanelController;

    // Controls tabs
    private final View[] controlPanels = new View[5];
    /**
     * Parallel arrays: the tab view at index i goes with the title at i, in the order controls,
     * fonts, colours, shadow, background. selectControlTab matches by the panel's id and then
     * colours the title at the same index, so both arrays must keep this order.
     */
    private final TextView[] controlTitles = new TextView[5];

    // Text editing defaults
    String fontName = "defaultfont.ttf";
    /**
     * The string "0" means no texture. syncSelectedView treats "0" as no background selection, and
     * applyBgColor and txt_bg_none write "0" when a plain colour replaces a texture.
     */
    String bgDrawable = "0";
    /**
     * textColor is the colour shown in the text picker and sent to the pick-colour screen.
     * textColorValue is what openTextEditor hands to a new text. Colour changes set both, but they
     * start at different values, white and black.
     */
    int textColor = Color.parseColor("#ffffff");
    int textColorValue = Color.BLACK;
    int shadowColor = Color.WHITE;
    /**
     * Style defaults handed to a new text by openTextEditor. syncSelectedView and each text editor
     * result overwrite them, so a new text takes the style of the last text selected or edited.
     */
    int shadowProg = 0;
    int textAlpha = 100;
    int bgAlpha = 0;
    int bgColor = Color.WHITE;
    float rotation = 0.0F;

    // Text adapters
    FontAdapter fontAdapter;
    BgAdapter bgAdapter;
    /**
     * Texture asset names shown by bgAdapter. The background list's click position indexes this
     * array directly, so its order must match the adapter's.
     */
    String[] bgTextureNames = {
            "btxt0", "btxt1", "btxt2", "btxt3", "btxt4", "btxt5", "btxt6", "btxt7",
            "btxt8", "btxt9", "btxt10", "btxt11", "btxt12", "btxt13", "btxt14", "btxt15",
            "btxt16", "btxt17", "btxt18", "btxt19", "btxt20", "btxt21", "btxt22",
            "btxt23", "btxt24"
    };
    /**
     * Last value from the text alpha seekbar. showPanelsForView puts the seekbar back to it when a
     * text panel opens, unless the value is 0.
     */
    private int textAlphaProgress;
    /**
     * True from editText until the text editor's result arrives. While true, the result changes
     * the last canvas child instead of adding a new text. editText's catch and a non-OK result for
     * request 1929 clear it.
     */
    private boolean pendingTextEdit = false;

    // ── Touch / images ──────────────────────────────────────────────────────
    int touchDelay = 200;
    /**
     * Both values are passed as the first two arguments to every RepeatTouchListener on the nudge
     * buttons, and are shared by all eight of them.
     */
    int repeatInterval = 25;
    int stkrColor = Color.parseColor("#ffffff");

    // Analytics
    private String source = "unknown";
    /**
     * Set only when a rewarded video removed the watermark. getWatermarkState reads it for
     * analytics.
     */
    private boolean rewardUnlocked = false;

    // ── Permission ──────────────────────────────────────────────────────────
    private boolean permissionRequested = false;
    /**
     * Registered in onCreate, because registerForActivityResult must be called before the activity
     * reaches the started state. checkSavePermission and the rationale dialog both launch it.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;

    // Save result
    private FileSaver.SaveResult saveResult;

    /**
     * Finds the last view in the sticker canvas that shows its border (the selected one).
     *
     * @return index in the ViewGroup, or 0 if none is selected.
     */
    public int findLastSelectedIndex() {
        // Later matches overwrite earlier ones, so when several views show a border, the highest
        // index wins. Callers pass the result to renderAndPickColor as visiPosition.
        int selectedIndex = 0;
        int childCount = stickerCanvas.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View view = stickerCanvas.getChildAt(i);

            if (view instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) view;
                boolean isVisible = textView.getBorderVisibility();
                if (isVisible) {
                    selectedIndex = i;
                }
            }

            if (view instanceof StickerView) {
                StickerView stickerView = (StickerView) view;
                boolean isVisible = stickerView.getBorderVisbilty();
                if (isVisible) {
                    selectedIndex = i;
                }
            }
        }

        return selectedIndex;
    }

    /**
     * Sets up the screen in a fixed order: layout and insets, back handling, the permission
     * launcher, display metrics, views through initViews, image loading from the intent, adjust
     * and footer controls, the side-panel fragment, the starting watermark state, and the
     * tutorial. initViews must run before loadImage and the other init methods, because they all
     * use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_glitter);
        EdgeToEdgeHelper.applyInsets(this.findViewById(R.id.root_glitter), 15);
        // Back presses go to handleBackNavigation. It closes one open panel per press and shows
        // the exit dialog only when nothing is open or the tutorial is showing.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                GlitterActivity.this.handleBackNavigation();
            }
        });
        // Runs after the system permission dialog. The result map is ignored and the permission is
        // checked again. On a grant, the save continues through hidePanelsAndSave.
        // permissionRequested is passed before it is set, so the first refusal passes false and
        // every later one passes true.
        this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (result) -> {
            boolean granted = PermissionHelper.isGranted(this, PermissionHelper.PermissionType.SAVE_OUTPUT);
            if (granted) {
                this.hidePanelsAndSave();
            } else {
                PermissionHelper.showRationale(this, this.getString(R.string.app_name), this.permissionRequested, PermissionHelper.PermissionType.SAVE_OUTPUT, this.permissionLauncher);
                this.permissionRequested = true;
            }

        });
        // Any other Application type leaves app null, and the premium, ads and watermark checks
        // then read it as a non-premium user with no ad object.
        if (this.getApplication() instanceof MainApplication) {
            this.app = (MainApplication) this.getApplication();
        }

        this.errorLogger = new ErrorLogger();
        // The watermark starts visible unless a MainApplication reports premium. onResume and the
        // premium result in onActivityResult can switch it off later, but nothing here switches it
        // back on.
        this.showWatermark = this.app == null || !this.app.isPremium();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: on a 1080 x 2340 display with a 56 px header and a 120 px footer, screenHeight
        // is 2340 - (56 + 120) = 2164. Each dimension is cast to int on its own before they are
        // added.
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels - ((int) this.getResources().getDimension(R.dimen.header_height) + (int) this.getResources().getDimension(R.dimen.footer_height));
        // The preference file name must not change, or the stored tutorial flag is lost and the
        // tutorial shows again.
        this.prefs = this.getSharedPreferences("LensFlarePref", Context.MODE_PRIVATE);
        this.initViews();
        // With no extras, no image is loaded, so sourceBitmap stays null and no load dialog or
        // dismiss listener runs.
        BaseBundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String sourceScreen = extras.getString("source");
            if (sourceScreen != null) {
                this.source = sourceScreen;
            }

            // A null or unreadable path still reaches loadImage. If no bitmap results, the dismiss
            // listener shows error dialog 2, and its OK finishes the activity.
            String imagePath = extras.getString("imagePath");
            this.loadImage(imagePath);
        }

        AnalyticsLogger.logEvent(this, "editor_opened", AnalyticsLogger.params("source", this.source, "premium_state", this.getPremiumState()));
        this.initAdjustControls();
        this.initFooterControls();
        // The controller gets the sticker canvas, the controls button and the container before
        // replaceFragment places it in lay_container.
        this.footerPanelController = new FooterPanelController();
        this.footerPanelController.init(this.stickerCanvas, this.controlsButton, this.controlsContainer);
        this.replaceFragment(this.footerPanelController);
        // For premium users the watermark view is hidden right away. Errors are logged so that the
        // rest of the setup still runs.
        if (!this.showWatermark) {
            try {
                this.watermarkLayout.clearAnimation();
                this.watermarkLayout.setVisibility(View.GONE);
            } catch (Exception error) {
                if (this.errorLogger != null) {
                    this.errorLogger.log(error, "Exception");
                }

                error.printStackTrace();
            }
        }

        // Tutorial overlay with this activity as context, TutorialListener and
        // TutorialTargetFinder. findTutorialView resolves each step key to a view, and
        // onTutorialFinished records completion.
        this.tutorial = TutorialOverlay.create(this, this, this).setShakeAnimation(AnimationUtils.loadAnimation(this, R.anim.shake)).setFont(this.getResources().getString(R.string.header_font)).setTextSize(20).setPadding(12).setTextColor(ContextCompat.getColor(this, R.color.white)).setDimAmount(1.0F).setTextBackground("tutorial_text_layout_bg").setButtonBackground("control_button_bg").build();
        // Steps run in list order, pen first and eraser after. Each key must also appear in
        // findTutorialView, or that step gets a null target.
        ArrayList<TutorialStep> tutorialSteps = new ArrayList<>();
        TutorialStep step1 = new TutorialStep("PEN", TutorialAction.CLICK, false, true, this.getResources().getString(R.string.tutorial_des1));
        TutorialStep step2 = new TutorialStep("PEN_STICKER", TutorialAction.CLICK, false, true, this.getResources().getString(R.string.tutorial_des2));
        TutorialStep step3 = new TutorialStep("PEN_DRAW_ON_IMAGE", TutorialAction.TOUCH, true, true, this.getResources().getString(R.string.tutorial_des3));
        TutorialStep step4 = new TutorialStep("PEN_SIZE", TutorialAction.TOUCH, true, true, this.getResources().getString(R.string.tutorial_des4));
        TutorialStep step5 = new TutorialStep("PEN_OPACITY", TutorialAction.TOUCH, true, true, this.getResources().getString(R.string.tutorial_des5));
        TutorialStep step6 = new TutorialStep("ERASER", TutorialAction.CLICK, false, true, this.getResources().getString(R.string.tutorial_des6));
        TutorialStep step7 = new TutorialStep("DRAW_ERASER", TutorialAction.TOUCH, true, true, this.getResources().getString(R.string.tutorial_des7));
        TutorialStep step8 = new TutorialStep("ERASER_SIZE", TutorialAction.TOUCH, true, true, this.getResources().getString(R.string.tutorial_des8));
        TutorialStep step9 = new TutorialStep("ERASER_ALL", TutorialAction.CLICK, false, true, this.getResources().getString(R.string.tutorial_des9));
        tutorialSteps.add(step1);
        tutorialSteps.add(step2);
        tutorialSteps.add(step3);
        tutorialSteps.add(step4);
        tutorialSteps.add(step5);
        tutorialSteps.add(step6);
        tutorialSteps.add(step7);
        tutorialSteps.add(step8);
        tutorialSteps.add(step9);
        // The closing step points at the help button (RESTART_TUTORIAL), and its message joins two
        // strings with a line break.
        TutorialStep doneStep = new TutorialStep("RESTART_TUTORIAL", TutorialAction.DONE, false, true, this.getResources().getString(R.string.tutorial_msg_help) + "\n" + this.getResources().getString(R.string.tutorial_click_done));
        this.tutorial.setSteps(tutorialSteps, doneStep);
        // A missing preference counts as first run because the default is true, and
        // onTutorialFinished stores false. resetEditorState(true) first locks every canvas view,
        // closes all panels and stops drawing, so the tutorial starts from a neutral screen.
        if (this.prefs.getBoolean("NEED_TO_SHOW_TUTORIAL", true)) {
            this.resetEditorState(true);
            this.tutorial.show();
        }

        // The help button restarts the tutorial at any time, with the same locking reset as the
        // first run.
        this.helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlitterActivity.this.resetEditorState(true);
                GlitterActivity.this.tutorial.show();
            }
        });
    }

    /**
     * Finds the canvas, tool buttons, pen and sticker lists, colour pickers and
     * the sticker/text seekbars, and wires their listeners.
     */
    private void initViews() {
        this.watermarkLayout = this.findViewById(R.id.watermark_rel);
        this.watermarkImage = this.findViewById(R.id.watermark_image);
        this.watermarkText = this.findViewById(R.id.watermark_text);
        this.imageContainer = this.findViewById(R.id.complete_img);
        this.doneButton = this.findViewById(R.id.btn_done);
        this.eraseAllButton = this.findViewById(R.id.btn_eraseAll);
        this.gpuImageView = this.findViewById(R.id.userImageView);
        this.drawView = this.findViewById(R.id.draw);
        this.progressBar = this.findViewById(R.id.progress_bar);
        this.controlsContainer = this.findViewById(R.id.lay_container);
        this.controlsButton = this.findViewById(R.id.btn_layControls);
        this.controlsButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.stickerCanvas = this.findViewById(R.id.txt_stkr_rel);
        this.helpButton = this.findViewById(R.id.btn_help);
        this.penButton = this.findViewById(R.id.rel_pen);
        this.eraserButton = this.findViewById(R.id.rel_eraser);
        this.adjustButton = this.findViewById(R.id.rel_adjust);
        this.textButton = this.findViewById(R.id.rel_text);
        this.stickerButton = this.findViewById(R.id.rel_sticker);
        View middleLayout = this.findViewById(R.id.lay_middle);
        this.textMainLayout = this.findViewById(R.id.lay_TextMain);
        this.stkrMainLayout = this.findViewById(R.id.lay_StkrMain);
        this.footerUpLayout = this.findViewById(R.id.footerUpLayout);
        this.footerUpLayoutMain = this.findViewById(R.id.footerUpLayoutMain);
        // Returning true consumes every touch on the footer panel, so a touch there goes no
        // further.
        this.footerUpLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Pen catalogue entries hold a resource prefix, the number of brush images and a colour
        // tag. loadPenImages decodes prefix1..prefixN and adds two more images when the tag is
        // non-empty. The first entry ("a", 2, "white") matches the default pen that loadImage
        // loads.
        ArrayList<PenItem> penItems = new ArrayList<>();
        penItems.add(new PenItem("pen1", "a", 2, "white"));
        penItems.add(new PenItem("pen2", "b", 2, "white"));
        penItems.add(new PenItem("pen3", "c", 1, "white"));
        penItems.add(new PenItem("pen4", "d", 2, "white"));
        penItems.add(new PenItem("pen5", "e", 2, "white"));
        penItems.add(new PenItem("pen6", "f", 1, "white"));
        penItems.add(new PenItem("pen7", "g", 1, "white"));
        penItems.add(new PenItem("pen8", "h", 4, ""));
        penItems.add(new PenItem("pen9", "i", 4, ""));
        penItems.add(new PenItem("pen10", "j", 4, ""));
        penItems.add(new PenItem("pen11", "k", 4, ""));
        penItems.add(new PenItem("pen12", "l", 4, ""));
        penItems.add(new PenItem("pen13", "m", 4, ""));
        penItems.add(new PenItem("pen14", "n", 4, ""));
        penItems.add(new PenItem("pen15", "o", 4, ""));
        penItems.add(new PenItem("pen16", "p", 4, ""));
        penItems.add(new PenItem("pen17", "q", 4, ""));
        penItems.add(new PenItem("pen18", "r", 4, ""));
        penItems.add(new PenItem("pen19", "t", 4, ""));
        penItems.add(new PenItem("pen20", "u", 4, ""));
        penItems.add(new PenItem("pen21", "v", 5, ""));
        penItems.add(new PenItem("pen22", "w", 5, ""));
        penItems.add(new PenItem("pen23", "x", 4, ""));
        penItems.add(new PenItem("pen24", "y", 4, ""));
        penItems.add(new PenItem("pen25", "z", 4, ""));
        penItems.add(new PenItem("pen26", "ab", 4, ""));
        penItems.add(new PenItem("pen27", "ac", 4, ""));
        penItems.add(new PenItem("pen28", "ad", 4, ""));
        // The vertical layout manager set first is replaced at once by a horizontal one, because
        // only the last setLayoutManager call is kept. The sticker tab and sticker lists below
        // repeat the same pattern.
        this.penRecycler = this.findViewById(R.id.recycle_pen);
        this.penRecycler.setHasFixedSize(true);
        this.penRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager penLayoutManager = new LinearLayoutManager(this);
        penLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.penRecycler.setLayoutManager(penLayoutManager);
        PenAdapter penAdapter = new PenAdapter(this, penItems);
        this.penRecycler.setAdapter(penAdapter);
        // The click position indexes penItems directly, so the adapter and this list must hold the
        // same items in the same order.
        penAdapter.setOnItemClickListener(new PenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                GlitterActivity.this.loadPenImages(penItems.get(position).getPrefix(), penItems.get(position).getCount(),
                        penItems.get(position).getColorTag());
            }
        });
        this.stickerTabRecycler = this.findViewById(R.id.recycle_sticker_tab);
        this.stickerTabRecycler.setHasFixedSize(true);
        this.stickerTabRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager tabLayoutManager = new LinearLayoutManager(this);
        tabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.stickerTabRecycler.setLayoutManager(tabLayoutManager);
        // Tab titles come from StickerAssets.getCategoryNames. The tapped position goes to
        // selectStickerTab, which maps positions 0..11 to sticker packs.
        StickerTabAdapter tabAdapter = new StickerTabAdapter(this, StickerAssets.getCategoryNames(this));
        this.stickerTabRecycler.setAdapter(tabAdapter);
        tabAdapter.setOnItemClickListener(new StickerTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                GlitterActivity.this.selectStickerTab(position);
            }
        });
        this.stickerRecycler = this.findViewById(R.id.recycle_sticker);
        this.stickerRecycler.setHasFixedSize(true);
        this.stickerRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(this);
        stickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.stickerRecycler.setLayoutManager(stickerLayoutManager);
        // Fills the sticker list with the first tab's pack before any tab is tapped.
        this.selectStickerTab(0);
        this.penButton.setOnClickListener(this);
        this.eraserButton.setOnClickListener(this);
        this.adjustButton.setOnClickListener(this);
        this.stickerButton.setOnClickListener(this);
        this.textButton.setOnClickListener(this);
        this.footerShowAnim = StickerAssets.loadSlideUpAnimation(this);
        this.footerHideAnim = StickerAssets.loadSlideDownAnimation(this);
        this.colorPicker = this.findViewById(R.id.picker);
        this.stickerColorPicker = this.findViewById(R.id.picker1);
        this.shadowPicker = this.findViewById(R.id.pickerShadow);
        this.bgPicker = this.findViewById(R.id.pickerBg);
        // A touch on the area around the image clears every selection, closes all tool panels,
        // stops drawing and consumes the touch. The image container listener below repeats the
        // same steps.
        middleLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GlitterActivity.this.deselectAll();
                GlitterActivity.this.drawView.mode = DrawView.DrawMode.FALSE;
                GlitterActivity.this.penMainLayout.setVisibility(View.GONE);
                GlitterActivity.this.eraserMainLayout.setVisibility(View.GONE);
                GlitterActivity.this.adjustMainLayout.setVisibility(View.GONE);
                GlitterActivity.this.stickerMainLayout.setVisibility(View.GONE);
                GlitterActivity.this.footerUpLayoutMain.setVisibility(View.GONE);
                GlitterActivity.this.highlightFooterButton(0);
                return true;
            }
        });
        this.imageContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GlitterActivity.this.deselectAll();
                GlitterActivity.this.drawView.mode = DrawView.DrawMode.FALSE;
                GlitterActivity.this.penMainLayout.setVisibility(View.GONE);
                GlitterActivity.this.eraserMainLayout.setVisibility(View.GONE);
                GlitterActivity.this.adjustMainLayout.setVisibility(View.GONE);
                GlitterActivity.this.stickerMainLayout.setVisibility(View.GONE);
                GlitterActivity.this.footerUpLayoutMain.setVisibility(View.GONE);
                GlitterActivity.this.highlightFooterButton(0);
                return true;
            }
        });
        this.stickerControlsTabText = this.findViewById(R.id.txt_st1);
        this.stickerColorTabText = this.findViewById(R.id.txt_st2);
        this.dupliTextLayout = this.findViewById(R.id.lay_dupliText);
        this.dupliStkrLayout = this.findViewById(R.id.lay_dupliStkr);
        this.editLayout = this.findViewById(R.id.lay_edit);
        this.dupliTextLayout.setOnClickListener(this);
        this.dupliStkrLayout.setOnClickListener(this);
        this.editLayout.setOnClickListener(this);
        this.findViewById(R.id.img_txtleft).setOnClickListener(this);
        this.findViewById(R.id.img_txtcenter).setOnClickListener(this);
        this.findViewById(R.id.img_txtright).setOnClickListener(this);
        this.stkrAlphaSeekbar = this.findViewById(R.id.stkr_alphaSeekBar);
        this.stkrHueSeekbar = this.findViewById(R.id.stkr_hueSeekbar);
        this.textAlphaSeekbar = this.findViewById(R.id.txt_alphaSeekBar);
        this.textShadowSeekbar = this.findViewById(R.id.txt_shadowSeekbar);
        this.textBgSeekbar = this.findViewById(R.id.txt_bgSeekBar);
        // Seekbar ranges: sticker alpha 0..100 starting at 100, sticker hue 0..360 starting at 1,
        // text alpha 0..100 starting at 100, shadow 0..20 starting at 1, and text background alpha
        // 0..255 starting at 255. Each setup ends with refresh() so that the new range and value
        // are drawn.
        this.stkrAlphaSeekbar.setMinValue(0.0F);
        this.stkrAlphaSeekbar.setMaxValue(100.0F);
        this.stkrAlphaSeekbar.setSelectedValue(100.0F);
        this.stkrAlphaSeekbar.setStep(1);
        this.stkrAlphaSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.stkrAlphaSeekbar.refresh();
        this.stkrHueSeekbar.setMinValue(0.0F);
        this.stkrHueSeekbar.setMaxValue(360.0F);
        this.stkrHueSeekbar.setStep(1);
        this.stkrHueSeekbar.setSelectedValue(1.0F);
        this.stkrHueSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.stkrHueSeekbar.refresh();
        this.textAlphaSeekbar.setMinValue(0.0F);
        this.textAlphaSeekbar.setMaxValue(100.0F);
        this.textAlphaSeekbar.setSelectedValue(100.0F);
        this.textAlphaSeekbar.setStep(1);
        this.textAlphaSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.textAlphaSeekbar.refresh();
        this.textShadowSeekbar.setMinValue(0.0F);
        this.textShadowSeekbar.setMaxValue(20.0F);
        this.textShadowSeekbar.setStep(1);
        this.textShadowSeekbar.setSelectedValue(1.0F);
        this.textShadowSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.textShadowSeekbar.refresh();
        this.textBgSeekbar.setMinValue(0.0F);
        this.textBgSeekbar.setMaxValue(255.0F);
        this.textBgSeekbar.setStep(1);
        this.textBgSeekbar.setSelectedValue(255.0F);
        this.textBgSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.textBgSeekbar.refresh();
        // Each sticker and text seekbar listener changes only the first bordered view of its kind
        // and then returns. With nothing of that kind selected, the value is not applied to any
        // view.
        this.stkrAlphaSeekbar.setOnSeekbarChangeListener(new SeekbarChangeListener() {
            @Override
            public void onChange(Number value) {
                int childCount = GlitterActivity.this.stickerCanvas.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = GlitterActivity.this.stickerCanvas.getChildAt(i);
                    if (childView instanceof StickerView) {
                        StickerView selectedStickerView = (StickerView) childView;
                        if (selectedStickerView.getBorderVisbilty()) {
                            selectedStickerView.setAlphaProg(value.intValue());
                            return;
                        }
                    }
                }
            }
        });
        // Moving the hue bar switches the sticker to the "colored" type. A palette or dialog
        // colour does the opposite and sets "white" through applyTextOrStickerColor.
        this.stkrHueSeekbar.setOnSeekbarChangeListener(new SeekbarChangeListener() {
            @Override
            public void onChange(Number value) {
                int childCount = GlitterActivity.this.stickerCanvas.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = GlitterActivity.this.stickerCanvas.getChildAt(i);
                    if (childView instanceof StickerView) {
                        StickerView selectedStickerView = (StickerView) childView;
                        if (selectedStickerView.getBorderVisbilty()) {
                            selectedStickerView.setColorType("colored");
                            selectedStickerView.setHueProg(value.intValue());
                            return;
                        }
                    }
                }
            }
        });
        this.textAlphaSeekbar.setOnSeekbarChangeListener(new SeekbarChangeListener() {
            @Override
            public void onChange(Number value) {
                // Text alpha is stored in both fields before the scan, so it becomes the default
                // for the next new text even when no text is selected. The shadow and background
                // listeners below store their value only when a text is selected.
                GlitterActivity.this.textAlphaProgress = value.intValue();
                GlitterActivity.this.textAlpha = value.intValue();
                int childCount = GlitterActivity.this.stickerCanvas.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = GlitterActivity.this.stickerCanvas.getChildAt(i);
                    if (childView instanceof TextStickerView) {
                        TextStickerView selectedTextView = (TextStickerView) childView;
                        if (selectedTextView.getBorderVisibility()) {
                            selectedTextView.setTextAlpha(GlitterActivity.this.textAlphaProgress);
                            return;
                        }
                    }
                }
            }
        });
        this.textShadowSeekbar.setOnSeekbarChangeListener(new SeekbarChangeListener() {
            @Override
            public void onChange(Number value) {
                int childCount = GlitterActivity.this.stickerCanvas.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = GlitterActivity.this.stickerCanvas.getChildAt(i);
                    if (childView instanceof TextStickerView) {
                        TextStickerView selectedTextView = (TextStickerView) childView;
                        if (selectedTextView.getBorderVisibility()) {
                            selectedTextView.setTextShadowProg(value.intValue());
                            GlitterActivity.this.shadowProg = value.intValue();
                            return;
                        }
                    }
                }
            }
        });
        this.textBgSeekbar.setOnSeekbarChangeListener(new SeekbarChangeListener() {
            @Override
            public void onChange(Number value) {
                int childCount = GlitterActivity.this.stickerCanvas.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = GlitterActivity.this.stickerCanvas.getChildAt(i);
                    if (childView instanceof TextStickerView) {
                        TextStickerView selectedTextView = (TextStickerView) childView;
                        if (selectedTextView.getBorderVisibility()) {
                            selectedTextView.setBgAlpha(value.intValue());
                            GlitterActivity.this.bgAlpha = value.intValue();
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Configures pen/eraser/adjust seekbars, adjust tool buttons,
     * and their initial states.
     */
    private void initAdjustControls() {
        this.penMainLayout = this.findViewById(R.id.lay_penMain);
        this.eraserMainLayout = this.findViewById(R.id.lay_eraserMain);
        this.adjustMainLayout = this.findViewById(R.id.lay_adjustMain);
        this.stickerMainLayout = this.findViewById(R.id.lay_stickerMain);
        this.effectTitleText = this.findViewById(R.id.txt_effect);
        this.effectTitleText.setText(this.getResources().getString(R.string.txt1));
        this.penSizeSeekbar = this.findViewById(R.id.sb_penBrushSize);
        this.penOpacitySeekbar = this.findViewById(R.id.sb_penOpacity);
        this.eraseSizeSeekbar = this.findViewById(R.id.sb_eraseSize);
        this.penSizeSeekbar.setMinValue(0.0F);
        // The maximum is (10 - 4) / 1 = 6 steps. The seekbar starts at 0, which the listener maps
        // to the largest size, 14.
        this.penSizeSeekbar.setMaxValue((this.penMaxSize - this.penMinSize) / this.penStep);
        this.penSizeSeekbar.setStep(1);
        this.penSizeSeekbar.setSelectedValue(0.0F);
        this.penSizeSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.penSizeSeekbar.refresh();
        this.penOpacitySeekbar.setMinValue(0.0F);
        // Opacity runs 0..255 and starts fully opaque. Eraser size runs 0..100 and starts at 25.
        this.penOpacitySeekbar.setMaxValue(255.0F);
        this.penOpacitySeekbar.setStep(1);
        this.penOpacitySeekbar.setSelectedValue(255.0F);
        this.penOpacitySeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.penOpacitySeekbar.refresh();
        this.eraseSizeSeekbar.setMinValue(0.0F);
        this.eraseSizeSeekbar.setMaxValue(100.0F);
        this.eraseSizeSeekbar.setStep(1);
        this.eraseSizeSeekbar.setSelectedValue(25.0F);
        this.eraseSizeSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.eraseSizeSeekbar.refresh();
        // Paint is the start mode. onCreate's tutorial reset and the panel handlers switch it to
        // FALSE or ERASE later.
        this.drawView.mode = DrawView.DrawMode.PAINT;
        this.adjustImages[0] = this.findViewById(R.id.btn_brightness);
        this.adjustImages[1] = this.findViewById(R.id.btn_contrast);
        this.adjustImages[2] = this.findViewById(R.id.btn_satu);
        this.adjustImages[3] = this.findViewById(R.id.btn_warmth);
        this.adjustImages[4] = this.findViewById(R.id.btn_blur);
        // Brightness is highlighted first, matching adjustSelected[0] being set true below. The
        // adjust seekbar's start value of 50 also matches brightness.
        this.highlightAdjustButton(R.id.btn_brightness);

        // All five adjust icons route clicks to onClick, which tells them apart by view id.
        for (int i = 0; i < this.adjustImages.length; ++i) {
            this.adjustImages[i].setOnClickListener(this);
        }

        this.adjustSelected[0] = true;
        this.adjustSelected[1] = false;
        this.adjustSelected[2] = false;
        this.adjustSelected[3] = false;
        this.adjustSelected[4] = false;
        this.penSizeSeekbar.setOnSeekbarChangeListener(new SeekbarChangeListener() {
            @Override
            public void onChange(Number value) {
                int progress = value.intValue();
                // Progress p gives a size of 4 + 10 - p * 1. For example, p = 0 gives 14, p = 3
                // gives 11 and p = 6 gives 8, so a larger progress means a thinner brush. The
                // guard skips only p equal to penMaxSize (10).
                if (progress != GlitterActivity.this.penMaxSize) {
                    int size = GlitterActivity.this.penMinSize + GlitterActivity.this.penMaxSize - progress * GlitterActivity.this.penStep;
                    GlitterActivity.this.drawView.setPenBrushSize(size);
                }
            }
        });
        this.penOpacitySeekbar.setOnSeekbarChangeListener(new SeekbarChangeListener() {
            @Override
            public void onChange(Number value) {
                // Opacity 0..255 is divided by 255 into a 0..1 float for the draw view. For
                // example, 128 gives about 0.50 and 255 gives 1.0.
                GlitterActivity.this.drawView.setAlpha(value.intValue() / 255.0F);
            }
        });
        this.eraseSizeSeekbar.setOnSeekbarChangeListener(new SeekbarChangeListener() {
            @Override
            public void onChange(Number value) {
                GlitterActivity.this.drawView.setBrushSizeErase(value.intValue());
            }
        });
        this.adjustSeekbar = this.findViewById(R.id.seek_adjust);
        this.adjustSeekbar.setMinValue(0.0F);
        this.adjustSeekbar.setMaxValue(100.0F);
        this.adjustSeekbar.setStep(1);
        // Starts at 50, matching the brightness value that is selected first.
        this.adjustSeekbar.setSelectedValue(50.0F);
        this.adjustSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.adjustSeekbar.refresh();
        this.adjustSeekbar.setOnSeekbarChangeListener(new SeekbarChangeListener() {
            @Override
            public void onChange(Number value) {
                // The first true flag picks which value receives the progress. The whole filter
                // chain is then rebuilt from all five values, so every drag step creates and
                // adjusts five new filters.
                if (GlitterActivity.this.adjustSelected[0]) {
                    GlitterActivity.this.brightness = value.intValue();
                } else if (GlitterActivity.this.adjustSelected[1]) {
                    GlitterActivity.this.contrast = value.intValue();
                } else if (GlitterActivity.this.adjustSelected[2]) {
                    GlitterActivity.this.saturation = value.intValue();
                } else if (GlitterActivity.this.adjustSelected[3]) {
                    GlitterActivity.this.warmth = value.intValue();
                } else if (GlitterActivity.this.adjustSelected[4]) {
                    GlitterActivity.this.blur = value.intValue();
                }

                GlitterActivity.this.applyAdjustFilters();
            }
        });
        this.adjustSeekbar.setOnSeekbarFinalValueListener(new SeekbarFinalValueListener() {
            @Override
            public void onChange(Number value) {
            }
        });
    }

    /**
     * Wires up the footer tabs, text alignment icons, colour pickers, nudge buttons,
     * text control tabs and the font/background lists.
     */
    private void initFooterControls() {
        this.footerImages[0] = this.findViewById(R.id.footer_image1);
        this.footerImages[1] = this.findViewById(R.id.footer_image2);
        this.footerImages[2] = this.findViewById(R.id.footer_image3);
        this.footerImages[3] = this.findViewById(R.id.footer_image4);
        this.footerImages[4] = this.findViewById(R.id.footer_image5);
        // The pen icon is highlighted at start. highlightFooterButton also needs drawView, which
        // initViews found earlier.
        this.highlightFooterButton(R.id.footer_image1);
        this.txtAlignImages[0] = this.findViewById(R.id.img_txtleft);
        this.txtAlignImages[1] = this.findViewById(R.id.img_txtcenter);
        this.txtAlignImages[2] = this.findViewById(R.id.img_txtright);
        // Centre is the default alignment, the same as the "C" default that onActivityResult uses
        // for gravity.
        this.highlightTextAlign(R.id.img_txtcenter);
        this.stickerFooterToggle = this.findViewById(R.id.btn_up_down);
        this.textFooterToggle = this.findViewById(R.id.btn_up_down1);
        this.mainFooterToggle = this.findViewById(R.id.btn_up_down2);
        // Palette strings are parsed once into ints. Color.parseColor throws
        // IllegalArgumentException on a malformed string, so every palette entry must be a valid
        // colour string.
        int[] parsedColors = new int[StickerAssets.colorPalette.length];

        for (int i = 0; i < parsedColors.length; ++i) {
            parsedColors[i] = Color.parseColor(StickerAssets.colorPalette[i]);
        }

        this.colorPicker.setColors(parsedColors);
        this.stickerColorPicker.setColors(parsedColors);
        this.shadowPicker.setColors(parsedColors);
        this.bgPicker.setColors(parsedColors);
        this.colorPicker.setSelectedColor(this.textColor);
        this.stickerColorPicker.setSelectedColor(this.stkrColor);
        // The shadow picker starts on palette entry 5 and the background picker on entry 0, so the
        // palette must have at least six entries.
        this.shadowPicker.setSelectedColor(parsedColors[5]);
        this.bgPicker.setSelectedColor(parsedColors[0]);
        int textPickerColor = this.colorPicker.getColor();
        int stickerPickerColor = this.stickerColorPicker.getColor();
        int shadowPickerColor = this.shadowPicker.getColor();
        int bgPickerColor = this.bgPicker.getColor();
        // Each apply call colours only a bordered canvas child. With no sticker or text selected,
        // these calls change nothing on the canvas.
        this.applyTextOrStickerColor(textPickerColor);
        this.applyTextOrStickerColor(stickerPickerColor);
        this.applyTextShadowColor(shadowPickerColor);
        this.applyBgColor(bgPickerColor);
        ColorChangeListener textColorListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                GlitterActivity.this.applyTextOrStickerColor(color);
            }
        };
        ColorChangeListener shadowColorListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                GlitterActivity.this.applyTextShadowColor(color);
            }
        };
        ColorChangeListener bgColorListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                GlitterActivity.this.applyBgColor(color);
            }
        };
        // Both colour pickers share one listener. applyTextOrStickerColor colours the first
        // selected view it finds, text or sticker, so the sticker picker (stickerColorPicker) also
        // goes through it.
        this.colorPicker.setOnColorChangedListener(textColorListener);
        this.stickerColorPicker.setOnColorChangedListener(textColorListener);
        this.shadowPicker.setOnColorChangedListener(shadowColorListener);
        this.bgPicker.setOnColorChangedListener(bgColorListener);
        ImageButton btnLeft = this.findViewById(R.id.btnLeft);
        ImageButton btnRight = this.findViewById(R.id.btnRight);
        ImageButton btnUp = this.findViewById(R.id.btnUp);
        ImageButton btnDown = this.findViewById(R.id.btnDown);
        ImageButton btnLeftS = this.findViewById(R.id.btnLeftS);
        ImageButton btnRightS = this.findViewById(R.id.btnRightS);
        ImageButton btnUpS = this.findViewById(R.id.btnUpS);
        ImageButton btnDownS = this.findViewById(R.id.btnDownS);
        // Y grows downward on screen, so Up calls decY and Down calls incrY. Holding a button
        // keeps repeating the move, using touchDelay and repeatInterval. The S-suffixed buttons are
        // a second set bound to the same four moves.
        btnLeft.setOnTouchListener(new RepeatTouchListener(this.touchDelay, this.repeatInterval, new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlitterActivity.this.moveSelectedView("decX");
            }
        }));
        btnRight.setOnTouchListener(new RepeatTouchListener(this.touchDelay, this.repeatInterval, new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlitterActivity.this.moveSelectedView("incrX");
            }
        }));
        btnUp.setOnTouchListener(new RepeatTouchListener(this.touchDelay, this.repeatInterval, new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlitterActivity.this.moveSelectedView("decY");
            }
        }));
        btnDown.setOnTouchListener(new RepeatTouchListener(this.touchDelay, this.repeatInterval, new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlitterActivity.this.moveSelectedView("incrY");
            }
        }));
        btnLeftS.setOnTouchListener(new RepeatTouchListener(this.touchDelay, this.repeatInterval, new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlitterActivity.this.moveSelectedView("decX");
            }
        }));
        btnRightS.setOnTouchListener(new RepeatTouchListener(this.touchDelay, this.repeatInterval, new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlitterActivity.this.moveSelectedView("incrX");
            }
        }));
        btnUpS.setOnTouchListener(new RepeatTouchListener(this.touchDelay, this.repeatInterval, new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlitterActivity.this.moveSelectedView("decY");
            }
        }));
        btnDownS.setOnTouchListener(new RepeatTouchListener(this.touchDelay, this.repeatInterval, new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlitterActivity.this.moveSelectedView("incrY");
            }
        }));
        // The text edit panel's parts are looked up here: the tab content layouts, the tab views
        // and their titles.
        this.textEditLayout = this.findViewById(R.id.lay_textEdit);
        this.seekbarContainer = this.findViewById(R.id.seekbar_container);
        this.fontsLayout = this.findViewById(R.id.fontsShow);
        this.colorLayout = this.findViewById(R.id.colorShow);
        this.shadowShowLayout = this.findViewById(R.id.sadowShow);
        this.bgShowLayout = this.findViewById(R.id.bgShow);
        this.controlsShowLayout = this.findViewById(R.id.controlsShow);
        this.controlPanels[0] = this.findViewById(R.id.lay_controls);
        this.controlPanels[1] = this.findViewById(R.id.lay_fonts);
        this.controlPanels[2] = this.findViewById(R.id.lay_colors);
        this.controlPanels[3] = this.findViewById(R.id.lay_shadow);
        this.controlPanels[4] = this.findViewById(R.id.lay_backgnd);
        this.controlTitles[0] = this.findViewById(R.id.txt_controls);
        this.controlTitles[1] = this.findViewById(R.id.txt_fonts);
        this.controlTitles[2] = this.findViewById(R.id.txt_colors);
        this.controlTitles[3] = this.findViewById(R.id.txt_shadow);
        this.controlTitles[4] = this.findViewById(R.id.txt_bg);
        // Both panels consume every touch, so touches on them go no further.
        this.textEditLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.seekbarContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The controls tab is highlighted at start. The content shown by default comes from the
        // layout.
        this.selectControlTab(R.id.lay_controls);
        // Font file names come from a string array. The clicked position selects both the font
        // that is applied and the highlighted cell.
        this.fontAdapter = new FontAdapter(this, this.getResources().getStringArray(R.array.fonts_array));
        this.fontAdapter.setSelected(0);
        GridView fontGrid = this.findViewById(R.id.font_gridview);
        fontGrid.setAdapter(this.fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // applyTextFont stores the font as the default for new text even when no text is
                // selected, then applies it to the first bordered text.
                String selectedFont = (String) GlitterActivity.this.fontAdapter.getItem(position);
                GlitterActivity.this.applyTextFont(selectedFont);
                GlitterActivity.this.fontAdapter.setSelected(position);
            }
        });
        this.bgAdapter = new BgAdapter(this, this.bgTextureNames);
        RecyclerView bgRecycler = this.findViewById(R.id.txtBg_recylr);
        bgRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        bgRecycler.setHasFixedSize(true);
        bgRecycler.setAdapter(this.bgAdapter);
        // A texture click deselects the background colour picker, because texture and plain colour
        // replace each other. applyTextBackground sets bgColor to 0, and applyBgColor sets
        // bgDrawable to "0".
        bgRecycler.addOnItemTouchListener(new ItemTouchListener(this, new ItemTouchListener.Callback() {
            @Override
            public void onItemClick(View v, int position) {
                GlitterActivity.this.bgPicker.setColorSelected(false);
                GlitterActivity.this.applyTextBackground(GlitterActivity.this.bgTextureNames[position]);
            }
        }));
        this.colorOpacityContainer = this.findViewById(R.id.lay_colorOpacity);
        this.controlStkrContainer = this.findViewById(R.id.lay_controlStkr);
        this.colorOpacityLayout = this.findViewById(R.id.lay_colorOacity);
        this.controlsShowStkrLayout = this.findViewById(R.id.controlsShowStkr);
        // These two tabs switch the sticker panel between its colour and opacity page and its
        // controls page in onClick.
        this.colorOpacityContainer.setOnClickListener(this);
        this.controlStkrContainer.setOnClickListener(this);
    }

    private String getPremiumState() {
        // Counts as premium only when a MainApplication is present and reports premium.
        return AnalyticsParams.premiumState(this.app != null && this.app.isPremium());
    }

    private String getWatermarkState() {
        // Checked in order: premium, then reward, then the current flag. After those, "visible" is
        // returned while showWatermark is true and "unknown" when it is false.
        if (this.app != null && this.app.isPremium()) {
            return "removed_by_premium";
        } else if (this.rewardUnlocked) {
            return "removed_by_reward";
        } else {
            return this.showWatermark ? "visible" : "unknown";
        }
    }

    private void logToolUsed(String tool) {
        // Each tool event also records the premium state, read at the moment of the call.
        AnalyticsLogger.logEvent(this, "editor_tool_used", AnalyticsLogger.params("tool", tool, "premium_state", this.getPremiumState()));
    }

    private void logAdjustUsed(String adjustmentType) {
        AnalyticsLogger.logEvent(this, "editor_adjust_used", AnalyticsLogger.params("adjustment", adjustmentType, "premium_state", this.getPremiumState()));
    }

    /**
     * Decodes the encrypted brush images for the chosen pen, plus two fixed
     * images when the pen has a colour tag, and hands them to the draw view.
     */
    private void loadPenImages(String resourcePrefix, int imageCount, String colorTag) {
        // Cleared first so that a new pen replaces the previous brush set instead of adding to it.
        // The same list object is passed to setStickers on every call.
        this.penBitmaps.clear();

        Bitmap bitmap;
        byte[] imageBytes;
        for (int i = 0; i < imageCount; ++i) {
            // Resource names are the prefix plus a 1-based index, so the default pen ("a", 2)
            // reads a1 and a2. decodeByteArray returns null for bytes it cannot decode, and such a
            // null is added to the list as it is.
            imageBytes = JniUtils.decryptResByName(this, resourcePrefix + (i + 1));
            Options options = new Options();
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            this.penBitmaps.add(bitmap);
        }

        // A non-empty colour tag adds fix1 and fix2 after the pen's own images. So pen1 ("a", 2,
        // "white") gives four bitmaps, and pen8 ("h", 4, "") gives four without them.
        if (!colorTag.equals("")) {
            for (int i = 0; i < 2; ++i) {
                imageBytes = JniUtils.decryptResByName(this, "fix" + (i + 1));
                Options options = new Options();
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                this.penBitmaps.add(bitmap);
            }
        }
        this.drawView.setStickers(this.penBitmaps);

    }

    /**
     * Adds a new {@link StickerView} at the centre of the canvas and selects it.
     *
     * @param assetName asset name of the sticker image.
     */
    private void addSticker(String assetName) {
        // Hue is reset to 1 first because the hue seekbar's value is stored as the new sticker's
        // state further down.
        this.stkrHueSeekbar.setSelectedValue(1.0F);
        this.stkrHueSeekbar.refresh();
        // Clearing other borders first makes the new sticker the only bordered view, which the
        // seekbar listeners and colour methods look for.
        this.deselectAll();
        ComponentInfo componentInfo = new ComponentInfo();
        // Fits the default size to the canvas minus the margin. If the size is wider than the
        // canvas but shorter than it, it takes the width. If it is larger than both, it takes the
        // smaller side. If it is taller than the canvas but narrower, which is the else branch, it
        // takes the height. Otherwise it stays. Example: size 400 on a 960 x 300 area becomes 300.
        int size = (int) this.getResources().getDimension(R.dimen.sticker_size);
        int canvasWidth = this.stickerCanvas.getWidth() - (int) this.getResources().getDimension(R.dimen.extraMargin);
        int canvasHeight = this.stickerCanvas.getHeight() - (int) this.getResources().getDimension(R.dimen.extraMargin);
        if (size <= canvasHeight || size >= canvasWidth) {
            if (size > canvasWidth && size < canvasHeight) {
                size = canvasWidth;
            } else if (size > canvasWidth && size > canvasHeight) {
                size = canvasWidth > canvasHeight ? canvasHeight : canvasWidth;
            }
        } else {
            size = canvasHeight;
        }

        // Centres the sticker in the full canvas, because half the reduced width plus half the
        // margin equals half the full width. Example: canvas 1000 wide, margin 40, size 300 gives
        // 960 / 2 + 20 - 150 = 350, leaving 350 px on each side.
        int centerX = canvasWidth / 2 + (int) this.getResources().getDimension(R.dimen.extraMargin) / 2 - size / 2;
        int centerY = canvasHeight / 2 + (int) this.getResources().getDimension(R.dimen.extraMargin) / 2 - size / 2;
        componentInfo.setPosX(centerX);
        componentInfo.setPosY(centerY);
        componentInfo.setWidth(size);
        componentInfo.setHeight(size);
        componentInfo.setRotation(0.0F);
        componentInfo.setImageName(assetName);
        // The "colored" tag goes with a hue state, the same pairing the hue seekbar sets. Palette
        // colours use "white" instead.
        componentInfo.setTagValue("colored");
        componentInfo.setText("STICKER");
        componentInfo.setType(100);
        componentInfo.setLayer(0);
        componentInfo.setLabel("");
        componentInfo.setState(this.stkrHueSeekbar.getSelectedMinValue().intValue());
        componentInfo.setDescription("0,0");
        StickerView stickerView = new StickerView(this);
        stickerView.setEditor(this);
        // Bounds come from the screen metrics and the image container's current size, so the
        // container must already be laid out.
        stickerView.setMaxSize(this.screenWidth, this.screenHeight);
        stickerView.setContainerSize(this.imageContainer.getWidth(), this.imageContainer.getHeight());
        stickerView.setComponentInfo(componentInfo);
        // A generated id gives each canvas view a distinct id. Duplicates and new texts get one
        // the same way.
        stickerView.setId(View.generateViewId());
        this.stickerCanvas.addView(stickerView);
        // The border goes on first. syncSelectedView then copies the sticker's alpha and hue into
        // the seekbars and closes every panel. showPanelsForView reopens the sticker panel, so
        // reversing the last two calls would leave the panel closed.
        stickerView.setBorderVisibility(true);
        this.syncSelectedView(stickerView, "visible");
        this.showPanelsForView(stickerView);
    }

    /**
     * Replaces the adapter of the sticker list with the pack of the chosen tab.
     * Stickers after position 9 need premium or a reward unlock.
     */
    private void selectStickerTab(int tabIndex) {
        // The old adapter is detached first. An index outside 0..11 leaves stickerNames unchanged,
        // so the previous pack's adapter is rebuilt.
        this.stickerRecycler.setAdapter(null);
        if (tabIndex == 0) {
            this.stickerNames = StickerAssets.decoStickers;
        } else if (tabIndex == 1) {
            this.stickerNames = StickerAssets.circleStickers;
        } else if (tabIndex == 2) {
            this.stickerNames = StickerAssets.lineStickers;
        } else if (tabIndex == 3) {
            this.stickerNames = StickerAssets.flowerStickers;
        } else if (tabIndex == 4) {
            this.stickerNames = StickerAssets.musicStickers;
        } else if (tabIndex == 5) {
            this.stickerNames = StickerAssets.heartStickers;
        } else if (tabIndex == 6) {
            this.stickerNames = StickerAssets.loveStickers;
        } else if (tabIndex == 7) {
            this.stickerNames = StickerAssets.starStickers;
        } else if (tabIndex == 8) {
            this.stickerNames = StickerAssets.festivalStickers;
        } else if (tabIndex == 9) {
            this.stickerNames = StickerAssets.birthdayStickers;
        } else if (tabIndex == 10) {
            this.stickerNames = StickerAssets.christmasStickers;
        } else if (tabIndex == 11) {
            this.stickerNames = StickerAssets.newYearStickers;
        }

        // A new adapter and a new click listener are built for every tab change. The application
        // is passed along so the adapter gets the same object the premium checks use.
        if (this.stickerNames != null) {
            this.stickerAdapter = new StickerAdapter(this, this.stickerNames, this.app);
            this.stickerRecycler.setAdapter(this.stickerAdapter);
            this.stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    GlitterActivity.this.stickerIndex = position;
                    GlitterActivity.this.deselectAll();
                    // Positions 0 to 9 are free. From 10 on, a non-premium user is sent to
                    // PremiumActivity with request code 1111, and the sticker is added only in
                    // onActivityResult after an unlock. A tap within 1.5 s of another debounced
                    // tap does nothing.
                    if (position > 9 && (GlitterActivity.this.app == null || !GlitterActivity.this.app.isPremium())) {
                        if (GlitterActivity.this.canClickNow()) {
                            AnalyticsLogger.logEvent(GlitterActivity.this, "premium_unlock_prompt_viewed", AnalyticsLogger.params("entry_point", "editor_sticker", "unlock_type", "sticker", "premium_state", GlitterActivity.this.getPremiumState()));
                            Intent intent = new Intent(GlitterActivity.this, PremiumActivity.class);
                            intent.putExtra("showRewardVideoDialog", true);
                            intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.STICKER);
                            GlitterActivity.this.startActivityForResult(intent, 1111);
                        }
                        return;
                    }
                    // Free or premium path: the asset name at the tapped position is added
                    // straight away.
                    GlitterActivity.this.addSticker(GlitterActivity.this.stickerNames[position]);
                }
            });
        }
    }

    @Override
    public byte[] decryptResource(Context context, String name) {
        // Same JniUtils call that loadPenImages uses for brush images.
        return JniUtils.decryptResByName(context, name);
    }

    /**
     * Loads and scales the selected image on a background thread with a
     * progress dialog, then sets up the canvas for editing.
     *
     * @param imagePath path of the image.
     */
    private void loadImage(String imagePath) {
        // Not cancelable, so back cannot close it. Only the loader thread's dismiss call closes
        // it, and that call triggers the setup below.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads at scale 1, then scales to the room between header and footer. Any
                    // Exception or Error, including OutOfMemoryError, is caught so that the thread
                    // still reaches dismiss.
                    GlitterActivity.this.sourceBitmap = BitmapLoader.load(imagePath, 1.0F, new ErrorLogger());
                    GlitterActivity.this.sourceBitmap = BitmapLoader.scaleBitmap(GlitterActivity.this.sourceBitmap, (int) GlitterActivity.this.screenWidth, (int) GlitterActivity.this.screenHeight, GlitterActivity.this.errorLogger);
                } catch (Exception | Error error) {
                    if (GlitterActivity.this.errorLogger != null) {
                        GlitterActivity.this.errorLogger.log(error, "Exception");
                    }

                    error.printStackTrace();
                }

                // Dialog posts a dismiss from this worker thread to the main thread. The main
                // thread is still inside onCreate at that point, so the listener set after start()
                // below is in place before it runs.
                progressDialog.dismiss();
            }
        })).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (GlitterActivity.this.sourceBitmap != null) {
                    // post runs the setup as a later main-thread message. A null bitmap goes to
                    // the error dialog instead.
                    GlitterActivity.this.imageContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // The container is sized to the scaled bitmap, so the watermark
                            // position, which updateWatermark computes from the bitmap size, falls
                            // inside it.
                            GlitterActivity.this.imageContainer.getLayoutParams().width = GlitterActivity.this.sourceBitmap.getWidth();
                            GlitterActivity.this.imageContainer.getLayoutParams().height = GlitterActivity.this.sourceBitmap.getHeight();
                            GlitterActivity.this.imageContainer.postInvalidate();
                            GlitterActivity.this.imageContainer.requestLayout();
                            // The filter group is set before the image reaches the GPU view. The
                            // default pen, the first catalogue entry, is loaded so that drawing
                            // works before any pen is picked.
                            GlitterActivity.this.applyAdjustFilters();
                            GlitterActivity.this.loadPenImages("a", 2, "white");
                            GlitterActivity.this.gpuImageView.setImage(GlitterActivity.this.sourceBitmap);
                            GlitterActivity.this.updateWatermark();
                        }
                    });
                } else {
                    GlitterActivity.this.showErrorDialog(2);
                }
            }
        });
    }

    /**
     * Opens {@link TextActivity} in edit mode for the last text sticker on canvas.
     */
    private void editText() {
        try {
            this.pendingTextEdit = true;
            // Assumes the last child is the text being edited. A sticker there causes a
            // ClassCastException, which the catch below logs, and the next text is added as new.
            TextStickerView textStickerView = (TextStickerView) this.stickerCanvas.getChildAt(this.stickerCanvas.getChildCount() - 1);
            TextInfo textInfo = textStickerView.getTextInfo();
            Intent intent = new Intent(this, TextActivity.class);
            Bundle bundle = new Bundle();
            // Bundle keys match the keys openTextEditor sends and the keys onActivityResult reads
            // back for request 1929.
            bundle.putFloat("X", textInfo.getX());
            bundle.putFloat("Y", textInfo.getY());
            bundle.putInt("wi", textInfo.getWidth());
            bundle.putInt("he", textInfo.getHeight());
            bundle.putString("text", textInfo.getText());
            bundle.putString("fontName", textInfo.getFontName());
            bundle.putInt("tColor", textInfo.getTextColor());
            bundle.putInt("tAlpha", textInfo.getTextAlpha());
            bundle.putInt("shadowColor", textInfo.getShadowColor());
            bundle.putInt("shadowProg", textInfo.getShadowProg());
            bundle.putString("bgDrawable", textInfo.getBgDrawable());
            bundle.putInt("bgColor", textInfo.getBgColor());
            bundle.putInt("bgAlpha", textInfo.getBgAlpha());
            bundle.putFloat("rotation", textInfo.getRotation());
            bundle.putString("gravity", textInfo.getGravity());
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 1929);
        } catch (Exception error) {
            this.pendingTextEdit = false;
            if (this.errorLogger != null) {
                this.errorLogger.log(error, "Exception");
            }

            error.printStackTrace();
        }

    }

    /**
     * Displays the exit-confirmation dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        // The ad container in the shared dialog layout is hidden, so only text and buttons show.
        dialog.findViewById(R.id.native_ad_container).setVisibility(View.GONE);
        TextView headerText = dialog.findViewById(R.id.header_text);
        TextView messageText = dialog.findViewById(R.id.msg);
        headerText.setText(this.getResources().getString(R.string.alert));
        messageText.setText(this.getResources().getString(R.string.exitAddquotePage));
        // The view with id no is labelled yes and finishes the activity. The view with id yes is
        // labelled no and only closes the dialog.
        SimpleFontButton confirmExitBtn = dialog.findViewById(R.id.no);
        SimpleFontButton stayBtn = dialog.findViewById(R.id.yes);
        confirmExitBtn.setText(this.getResources().getString(R.string.yes));
        stayBtn.setText(this.getResources().getString(R.string.no));
        stayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmExitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GlitterActivity.this.finish();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Shows a styled error dialog.
     *
     * @param errorCode 3 shows the save error text; 2 also finishes the activity on OK.
     */
    private void showErrorDialog(final int errorCode) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        TextView headerText = dialog.findViewById(R.id.header_text);
        TextView messageText = dialog.findViewById(R.id.msg);
        TextView yesText = dialog.findViewById(R.id.yes);
        View noText = dialog.findViewById(R.id.no);
        headerText.setText(this.getResources().getString(R.string.error));
        // Only the OK button is visible. The handler attached to the no view below belongs to a
        // hidden view.
        noText.setVisibility(View.GONE);
        dialog.findViewById(R.id.native_ad_container).setVisibility(View.GONE);
        // Code 3 comes from a failed save and code 2 from a failed image load. Any other code also
        // shows the generic error text.
        if (errorCode == 3) {
            messageText.setText(this.getResources().getString(R.string.save_error));
        } else {
            messageText.setText(this.getResources().getString(R.string.error_txt));
        }

        yesText.setText(this.getResources().getString(R.string.ok));
        yesText.setOnClickListener(new OnClickListener() {
            @Override
            @RequiresApi(api = VERSION_CODES.M)
            public void onClick(View v) {
                dialog.dismiss();
                // Only a load failure (2) finishes the activity, so after a save failure the user
                // stays in the editor with the edits intact.
                if (errorCode == 2) {
                    GlitterActivity.this.finish();
                }

            }
        });
        noText.setOnClickListener(new OnClickListener() {
            @Override
            @RequiresApi(api = VERSION_CODES.M)
            public void onClick(View v) {
                dialog.dismiss();
                GlitterActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Closes one thing per back press, in this order: the main footer panel, the pen, eraser,
     * adjust and sticker sub-panels, the text and sticker edit panels, then the side controls.
     * When nothing is open, or while the tutorial shows, the exit dialog appears.
     */
    private void handleBackNavigation() {
        if (!this.tutorial.isShowing()) {
            if (this.footerUpLayoutMain.getVisibility() == View.VISIBLE) {
                this.footerUpLayoutMain.setVisibility(View.GONE);
                this.highlightFooterButton(0);
            } else if (this.penMainLayout.getVisibility() == View.VISIBLE) {
                this.penMainLayout.setVisibility(View.GONE);
                this.highlightFooterButton(0);
                this.deselectAll();
            } else if (this.eraserMainLayout.getVisibility() == View.VISIBLE) {
                this.eraserMainLayout.setVisibility(View.GONE);
                this.highlightFooterButton(0);
                this.deselectAll();
            } else if (this.adjustMainLayout.getVisibility() == View.VISIBLE) {
                this.adjustMainLayout.setVisibility(View.GONE);
                this.highlightFooterButton(0);
                this.deselectAll();
            } else if (this.stickerMainLayout.getVisibility() == View.VISIBLE) {
                this.stickerMainLayout.setVisibility(View.GONE);
                this.highlightFooterButton(0);
                this.deselectAll();
            } else if (this.textMainLayout.getVisibility() == View.VISIBLE) {
                // Text and sticker edit panels slide down before they are hidden, and then the
                // selection is cleared.
                this.textMainLayout.startAnimation(this.footerHideAnim);
                this.textMainLayout.setVisibility(View.GONE);
                this.highlightFooterButton(0);
                this.deselectAll();
            } else if (this.stkrMainLayout.getVisibility() == View.VISIBLE) {
                this.stkrMainLayout.startAnimation(this.footerHideAnim);
                this.stkrMainLayout.setVisibility(View.GONE);
                this.highlightFooterButton(0);
                this.deselectAll();
            } else if (this.controlsContainer.getVisibility() == View.VISIBLE) {
                // Slides the container left by its own right edge, which moves it fully off
                // screen. After 200 ms, the same length as the slide, it is hidden and the button
                // comes back.
                this.controlsContainer.animate().translationX(-this.controlsContainer.getRight()).setDuration(200L).setInterpolator(new AccelerateInterpolator()).start();
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GlitterActivity.this.controlsContainer.setVisibility(View.GONE);
                        GlitterActivity.this.controlsButton.setVisibility(View.VISIBLE);
                    }
                }, 200L);
            } else {
                this.showExitDialog();
            }

        } else {
            this.showExitDialog();
        }
    }

    /**
     * Closes every panel and selection before saving, so borders and panels are not in the
     * rendered image. saveImage draws the image container as it is at that moment.
     */
    private void hidePanelsAndSave() {
        if (this.controlsContainer.getVisibility() == View.VISIBLE) {
            this.controlsContainer.animate().translationX(-this.controlsContainer.getRight()).setDuration(200L).setInterpolator(new AccelerateInterpolator()).start();
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    GlitterActivity.this.controlsContainer.setVisibility(View.GONE);
                    GlitterActivity.this.controlsButton.setVisibility(View.VISIBLE);
                }
            }, 200L);
        }

        // Clears borders on all canvas views and stops drawing, so no selection frame is drawn
        // into the saved image.
        this.deselectAll();
        this.drawView.mode = DrawView.DrawMode.FALSE;
        this.penMainLayout.setVisibility(View.GONE);
        this.eraserMainLayout.setVisibility(View.GONE);
        this.adjustMainLayout.setVisibility(View.GONE);
        this.stickerMainLayout.setVisibility(View.GONE);
        this.footerUpLayoutMain.setVisibility(View.GONE);
        this.highlightFooterButton(0);
        this.saveImage();
    }

    /**
     * Opens {@link TextActivity} for a brand-new text sticker,
     * positioned at the centre of the canvas.
     */
    private void openTextEditor() {
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        // Same fit-and-centre arithmetic as addSticker, so a new text starts where a new sticker
        // would.
        int defaultSize = (int) this.getResources().getDimension(R.dimen.sticker_size);
        int canvasWidth = this.stickerCanvas.getWidth() - (int) this.getResources().getDimension(R.dimen.extraMargin);
        int canvasHeight = this.stickerCanvas.getHeight() - (int) this.getResources().getDimension(R.dimen.extraMargin);
        if (defaultSize <= canvasHeight || defaultSize >= canvasWidth) {
            if (defaultSize > canvasWidth && defaultSize < canvasHeight) {
                defaultSize = canvasWidth;
            } else if (defaultSize > canvasWidth && defaultSize > canvasHeight) {
                defaultSize = canvasWidth > canvasHeight ? canvasHeight : canvasWidth;
            }
        } else {
            defaultSize = canvasHeight;
        }

        int centerX = canvasWidth / 2 + (int) this.getResources().getDimension(R.dimen.extraMargin) / 2 - defaultSize / 2;
        int centerY = canvasHeight / 2 + (int) this.getResources().getDimension(R.dimen.extraMargin) / 2 - defaultSize / 2;
        bundle.putFloat("X", centerX);
        bundle.putFloat("Y", centerY);
        bundle.putInt("wi", defaultSize);
        bundle.putInt("he", defaultSize);
        // Empty text plus the stored style defaults. The editor returns under request code 1929,
        // and with pendingTextEdit false the result is added as a new text.
        bundle.putString("text", "");
        bundle.putString("fontName", this.fontName);
        bundle.putInt("tColor", this.textColorValue);
        bundle.putInt("tAlpha", this.textAlpha);
        bundle.putInt("shadowColor", this.shadowColor);
        bundle.putInt("shadowProg", this.shadowProg);
        bundle.putString("bgDrawable", this.bgDrawable);
        bundle.putInt("bgColor", this.bgColor);
        bundle.putInt("bgAlpha", this.bgAlpha);
        bundle.putFloat("rotation", this.rotation);
        bundle.putString("view", "mosaic");
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 1929);
    }

    /**
     * Saves right away when the storage permission is granted, otherwise
     * shows the rationale or requests the permission.
     */
    private void checkSavePermission() {
        // Three paths: if granted, save now. If a rationale is due, show it, and it may launch the
        // request. Otherwise request directly, and the launcher callback in onCreate continues.
        if (PermissionHelper.isGranted(this, PermissionHelper.PermissionType.SAVE_OUTPUT)) {
            this.hidePanelsAndSave();
        } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.PermissionType.SAVE_OUTPUT)) {
            PermissionHelper.showRationale(this, this.getString(R.string.app_name), this.permissionRequested, PermissionHelper.PermissionType.SAVE_OUTPUT, this.permissionLauncher);
        } else {
            PermissionHelper.requestPermission(this.permissionLauncher, PermissionHelper.PermissionType.SAVE_OUTPUT);
        }

    }

    /**
     * Replaces the current fragment in the control-panel container.
     */
    private void replaceFragment(Fragment fragment) {
        try {
            // commitAllowingStateLoss lets the transaction commit even after the state has been
            // saved, though it may then be lost on restore. Errors are logged, not thrown.
            this.getFragmentManager().beginTransaction().replace(R.id.lay_container, fragment, "fragment").commitAllowingStateLoss();
        } catch (Exception error) {
            if (this.errorLogger != null) {
                this.errorLogger.log(error, "Exception");
            }

            error.printStackTrace();
        }

    }

    /**
     * Shows the animated watermark in the bottom corner of the image, or hides it
     * when it was removed. Tapping it opens PremiumActivity.
     */
    private void updateWatermark() {
        if (this.showWatermark) {
            // Created for the source width, so the saved copy and the on-screen badge use the same
            // image.
            this.watermarkBitmap = BitmapCropper.createWatermark(this, this.sourceBitmap.getWidth(), 1.0F);
            this.watermarkImage.setImageBitmap(this.watermarkBitmap);
            this.watermarkLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.watermarkBitmap.getWidth(), this.watermarkBitmap.getHeight());
            this.watermarkLayout.setLayoutParams(layoutParams);
            // Placed in the bottom-right corner of the image, inset by the margin. Example: a 1080
            // x 720 image with a 300 x 80 watermark and a 16 px margin puts it at x = 764, y =
            // 624. When the image is not taller than the watermark, y falls back to the margin.
            this.watermarkLayout.setX((float) this.sourceBitmap.getWidth() - (float) this.watermarkBitmap.getWidth() - this.getResources().getDimension(R.dimen.watermark_margin));
            if (this.sourceBitmap.getHeight() > this.watermarkBitmap.getHeight()) {
                this.watermarkLayout.setY((float) this.sourceBitmap.getHeight() - (float) this.watermarkBitmap.getHeight() - this.getResources().getDimension(R.dimen.watermark_margin));
            } else {
                this.watermarkLayout.setY(this.getResources().getDimension(R.dimen.watermark_margin));
            }

            this.watermarkText.setText(this.getResources().getString(R.string.tap_to_remove));
            // Two animator sets from resources. toggleWatermarkAnimation sets their targets before
            // each start.
            this.showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
            this.hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
            // Only hideAnimator has a listener. One second after it ends, the targets are swapped
            // and both animators start again, so image and text alternate until the watermark is
            // removed or the activity is destroyed.
            this.hideAnimator.addListener(new AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (GlitterActivity.this.showWatermark && !GlitterActivity.this.isDestroyed()) {
                                GlitterActivity.this.toggleWatermarkAnimation();
                            }
                        }
                    }, 1000L);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            // Starts the first cycle. Later cycles come from the end listener after a one-second
            // pause.
            this.toggleWatermarkAnimation();
            this.watermarkLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounced. Request 1111 carries the WATERMARK dialog type, so the result
                    // handler removes the watermark after a reward.
                    if (GlitterActivity.this.canClickNow()) {
                        Intent intent = new Intent(GlitterActivity.this, PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", true);
                        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK);
                        AnalyticsLogger.logEvent(GlitterActivity.this, "premium_unlock_prompt_viewed", AnalyticsLogger.params("entry_point", "editor_watermark", "unlock_type", "watermark", "premium_state", GlitterActivity.this.getPremiumState()));
                        GlitterActivity.this.startActivityForResult(intent, 1111);
                    }

                }
            });
        } else {
            this.watermarkLayout.clearAnimation();
            this.watermarkLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Show and hide come in pairs for the main, sticker and text panels. The toggle background
     * switches to down when a panel opens and to up when it closes, the inner part changes
     * visibility, and the outer layout runs the slide animation.
     */
    private void showMainFooterPanel() {
        this.mainFooterToggle.animate().setDuration(500L).start();
        this.mainFooterToggle.setBackgroundResource(R.drawable.textlib_down);
        this.footerUpLayout.setVisibility(View.VISIBLE);
        this.footerUpLayoutMain.startAnimation(this.footerShowAnim);
        this.footerUpLayoutMain.requestLayout();
        this.footerUpLayoutMain.postInvalidate();
    }

    private void showStickerFooterPanel() {
        this.stickerFooterToggle.animate().setDuration(500L).start();
        this.stickerFooterToggle.setBackgroundResource(R.drawable.textlib_down);
        this.seekbarContainer.setVisibility(View.VISIBLE);
        this.stkrMainLayout.startAnimation(this.footerShowAnim);
        this.stkrMainLayout.requestLayout();
        this.stkrMainLayout.postInvalidate();
    }

    private void showTextFooterPanel() {
        this.textFooterToggle.animate().setDuration(500L).start();
        this.textFooterToggle.setBackgroundResource(R.drawable.textlib_down);
        this.textEditLayout.setVisibility(View.VISIBLE);
        this.textMainLayout.startAnimation(this.footerShowAnim);
        this.textMainLayout.requestLayout();
        this.textMainLayout.postInvalidate();
    }

    /**
     * Hiding starts the slide-down on the outer layout before the inner part is hidden.
     * requestLayout and postInvalidate then redraw the outer layout.
     */
    private void hideMainFooterPanel() {
        this.mainFooterToggle.animate().setDuration(500L).start();
        this.mainFooterToggle.setBackgroundResource(R.drawable.textlib_up);
        this.footerUpLayoutMain.startAnimation(this.footerHideAnim);
        this.footerUpLayout.setVisibility(View.GONE);
        this.footerUpLayoutMain.requestLayout();
        this.footerUpLayoutMain.postInvalidate();
    }

    private void hideStickerFooterPanel() {
        this.stickerFooterToggle.animate().setDuration(500L).start();
        this.stickerFooterToggle.setBackgroundResource(R.drawable.textlib_up);
        this.stkrMainLayout.startAnimation(this.footerHideAnim);
        this.seekbarContainer.setVisibility(View.GONE);
        this.stkrMainLayout.requestLayout();
        this.stkrMainLayout.postInvalidate();
    }

    private void hideTextFooterPanel() {
        this.textFooterToggle.animate().setDuration(500L).start();
        this.textFooterToggle.setBackgroundResource(R.drawable.textlib_up);
        this.textMainLayout.startAnimation(this.footerHideAnim);
        this.textEditLayout.setVisibility(View.GONE);
        this.textMainLayout.requestLayout();
        this.textMainLayout.postInvalidate();
    }

    /**
     * Renders the canvas over the filtered image, then opens the colour picker
     * screen for the given target ("stkr", "text", "textShadow" or "txtBg").
     *
     * @param position index of the selected view in the sticker canvas.
     */
    private void renderAndPickColor(final int position, final String type) {
        // Not cancelable. Only the worker's dismiss call closes it, and that starts the
        // pick-colour screen.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", this.getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // Draws the container, with the drawing layer and stickers, into a bitmap
                        // of its current size. A zero width or height makes createBitmap throw
                        // IllegalArgumentException, which is logged.
                        GlitterActivity.this.renderBitmap = Bitmap.createBitmap(GlitterActivity.this.imageContainer.getWidth(), GlitterActivity.this.imageContainer.getHeight(), Config.ARGB_8888);
                        Canvas canvas = new Canvas(GlitterActivity.this.renderBitmap);
                        GlitterActivity.this.imageContainer.draw(canvas);
                    } catch (Exception | Error error) {
                        if (GlitterActivity.this.errorLogger != null) {
                            GlitterActivity.this.errorLogger.log(error, "Exception");
                        }

                        error.printStackTrace();
                    }

                    // Fallback through the view's drawing cache when no bitmap was created above.
                    if (GlitterActivity.this.renderBitmap == null) {
                        try {
                            GlitterActivity.this.imageContainer.setDrawingCacheEnabled(true);
                            GlitterActivity.this.renderBitmap = Bitmap.createBitmap(GlitterActivity.this.imageContainer.getDrawingCache());
                            GlitterActivity.this.imageContainer.setDrawingCacheEnabled(false);
                        } catch (Exception | Error error) {
                            if (GlitterActivity.this.errorLogger != null) {
                                GlitterActivity.this.errorLogger.log(error, "Exception");
                            }

                            error.printStackTrace();
                        }
                    }

                    try {
                        // The GPU view's frame is the filtered photo, the bottom layer. capture
                        // waits for a render and can be interrupted, which is why it runs on this
                        // worker.
                        GlitterActivity.this.filteredBitmap = Bitmap.createBitmap(GlitterActivity.this.gpuImageView.capture());
                    } catch (InterruptedException error) {
                        if (GlitterActivity.this.errorLogger != null) {
                            GlitterActivity.this.errorLogger.log(error, "Exception");
                        }

                        error.printStackTrace();
                    }

                    // The result goes to the static compositeBitmap. The dismiss listener opens
                    // the picker only when it is non-null and otherwise shows a toast.
                    GlitterActivity.compositeBitmap = BitmapCropper.overlay(GlitterActivity.this.filteredBitmap, GlitterActivity.this.renderBitmap);
                    GlitterActivity.this.renderBitmap.recycle();
                    GlitterActivity.this.filteredBitmap.recycle();
                } catch (Exception | Error error) {
                    if (GlitterActivity.this.errorLogger != null) {
                        GlitterActivity.this.errorLogger.log(error, "Exception");
                    }

                    error.printStackTrace();
                }

                progressDialog.dismiss();
            }
        })).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The watermark was hidden by onClick before rendering so it would not be sampled.
                // It is shown again here for non-premium users while showWatermark is true.
                if (GlitterActivity.this.app == null || !GlitterActivity.this.app.isPremium()) {
                    if (GlitterActivity.this.showWatermark) {
                        GlitterActivity.this.watermarkLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Each type maps to a way extra (stkr, txtColor, txtShadow, txtBg) and the colour
                // stored for it. onActivityResult reads the way and visiPosition extras back from
                // the 1922 result.
                if (type.equals("stkr")) {
                    if (GlitterActivity.compositeBitmap != null) {
                        Intent intent = new Intent(GlitterActivity.this, PickColorImageActivity.class);
                        intent.putExtra("from", "mosaic");
                        intent.putExtra("way", "stkr");
                        intent.putExtra("visiPosition", position);
                        intent.putExtra("color", GlitterActivity.this.stkrColor);
                        GlitterActivity.this.startActivityForResult(intent, 1922);
                    } else {
                        Toast.makeText(GlitterActivity.this.getApplicationContext(), GlitterActivity.this.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (type.equals("text")) {
                    if (GlitterActivity.compositeBitmap != null) {
                        Intent intent = new Intent(GlitterActivity.this, PickColorImageActivity.class);
                        intent.putExtra("from", "mosaic");
                        intent.putExtra("way", "txtColor");
                        intent.putExtra("visiPosition", position);
                        intent.putExtra("color", GlitterActivity.this.textColor);
                        GlitterActivity.this.startActivityForResult(intent, 1922);
                    } else {
                        Toast.makeText(GlitterActivity.this.getApplicationContext(), GlitterActivity.this.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (type.equals("textShadow")) {
                    if (GlitterActivity.compositeBitmap != null) {
                        Intent intent = new Intent(GlitterActivity.this, PickColorImageActivity.class);
                        intent.putExtra("from", "mosaic");
                        intent.putExtra("way", "txtShadow");
                        intent.putExtra("visiPosition", position);
                        intent.putExtra("color", GlitterActivity.this.shadowColor);
                        GlitterActivity.this.startActivityForResult(intent, 1922);
                    } else {
                        Toast.makeText(GlitterActivity.this.getApplicationContext(), GlitterActivity.this.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (type.equals("txtBg")) {
                    if (GlitterActivity.compositeBitmap != null) {
                        Intent intent = new Intent(GlitterActivity.this, PickColorImageActivity.class);
                        intent.putExtra("from", "mosaic");
                        intent.putExtra("way", "txtBg");
                        intent.putExtra("visiPosition", position);
                        intent.putExtra("color", GlitterActivity.this.bgColor);
                        GlitterActivity.this.startActivityForResult(intent, 1922);
                    } else {
                        Toast.makeText(GlitterActivity.this.getApplicationContext(), GlitterActivity.this.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Saves the current editor state to a PNG file, baking in the watermark
     * for non-premium users, then shows an interstitial or opens the share screen.
     */
    private void saveImage() {
        AnalyticsLogger.logEvent(this, "photo_save_started", AnalyticsLogger.params("premium_state", this.getPremiumState(), "watermark_state", this.getWatermarkState()));
        // The watermark view is hidden before rendering so it is not in the container snapshot.
        // For non-premium users it is baked in below through addWatermark instead.
        this.watermarkLayout.setVisibility(View.GONE);
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", this.getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset at the start and set true only after FileSaver returns, so the dismiss
                // listener sees false when anything throws before saveResult is assigned. A
                // failure inside FileSaver leaves saved true with a null uri, which the listener
                // also tests.
                GlitterActivity.this.saved = false;

                try {
                    try {
                        GlitterActivity.this.renderBitmap = Bitmap.createBitmap(GlitterActivity.this.imageContainer.getWidth(), GlitterActivity.this.imageContainer.getHeight(), Config.ARGB_8888);
                        Canvas canvas = new Canvas(GlitterActivity.this.renderBitmap);
                        GlitterActivity.this.imageContainer.draw(canvas);
                    } catch (Exception | Error error) {
                        if (GlitterActivity.this.errorLogger != null) {
                            GlitterActivity.this.errorLogger.log(error, "Exception");
                        }

                        error.printStackTrace();
                    }

                    if (GlitterActivity.this.renderBitmap == null) {
                        try {
                            GlitterActivity.this.imageContainer.setDrawingCacheEnabled(true);
                            GlitterActivity.this.renderBitmap = Bitmap.createBitmap(GlitterActivity.this.imageContainer.getDrawingCache());
                            GlitterActivity.this.imageContainer.setDrawingCacheEnabled(false);
                        } catch (Exception | Error error) {
                            if (GlitterActivity.this.errorLogger != null) {
                                GlitterActivity.this.errorLogger.log(error, "Exception");
                            }

                            error.printStackTrace();
                        }
                    }

                    try {
                        GlitterActivity.this.filteredBitmap = Bitmap.createBitmap(GlitterActivity.this.gpuImageView.capture());
                    } catch (InterruptedException error) {
                        if (GlitterActivity.this.errorLogger != null) {
                            GlitterActivity.this.errorLogger.log(error, "Exception");
                        }

                        error.printStackTrace();
                    }

                    // Filtered photo below, rendered container above. For non-premium users with
                    // the watermark on, addWatermark returns the bitmap that is saved.
                    Bitmap saveBitmap = BitmapCropper.overlay(GlitterActivity.this.filteredBitmap, GlitterActivity.this.renderBitmap);
                    if (GlitterActivity.this.app == null || !GlitterActivity.this.app.isPremium()) {
                        if (GlitterActivity.this.showWatermark) {
                            saveBitmap = BitmapCropper.addWatermark(GlitterActivity.this, saveBitmap, GlitterActivity.this.watermarkBitmap);
                        }
                    }

                    // The millisecond clock keeps each file name distinct between saves. The
                    // folder name comes from a string resource.
                    String filename = "Image_" + System.currentTimeMillis() + ".png";
                    GlitterActivity.this.saveResult = FileSaver.save(GlitterActivity.this, saveBitmap, filename, GlitterActivity.this.getString(R.string.storage_folder_name), GlitterActivity.this.errorLogger);
                    GlitterActivity.this.saved = true;
                    // All three bitmaps are recycled after the save. The next render or save
                    // creates new ones.
                    GlitterActivity.this.renderBitmap.recycle();
                    saveBitmap.recycle();
                    GlitterActivity.this.filteredBitmap.recycle();
                } catch (Exception | Error error) {
                    if (GlitterActivity.this.errorLogger != null) {
                        GlitterActivity.this.errorLogger.log(error, "Exception");
                    }

                    error.printStackTrace();
                }

                progressDialog.dismiss();
            }
        })).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Success needs both the flag and a non-null uri. The watermark view is then
                // restored for non-premium users before the interstitial or share step.
                if (GlitterActivity.this.saved && GlitterActivity.this.saveResult.uri != null) {
                    AnalyticsLogger.logEvent(GlitterActivity.this, "photo_save_success", AnalyticsLogger.params("premium_state", GlitterActivity.this.getPremiumState(), "watermark_state", GlitterActivity.this.getWatermarkState()));
                    if (GlitterActivity.this.app == null || !GlitterActivity.this.app.isPremium()) {
                        if (GlitterActivity.this.showWatermark) {
                            GlitterActivity.this.watermarkLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // When an application object exists, an interstitial is requested and this
                    // activity is passed to it. Otherwise the share screen opens directly through
                    // shareContent.
                    if (GlitterActivity.this.app != null) {
                        AnalyticsLogger.logEvent(GlitterActivity.this, "ad_placement_requested", AnalyticsLogger.params("screen", "editor", "ad_format", "interstitial", "placement", "editor_save_interstitial", "premium_state", GlitterActivity.this.getPremiumState()));
                        GlitterActivity.this.app.ads.showInterstitial(GlitterActivity.this, 1, GlitterActivity.this);
                    } else {
                        GlitterActivity.this.shareContent();
                    }
                } else {
                    AnalyticsLogger.logEvent(GlitterActivity.this, "photo_save_failed", AnalyticsLogger.params("premium_state", GlitterActivity.this.getPremiumState(), "failure_reason", "media_save_failed"));
                    GlitterActivity.this.showErrorDialog(3);
                }

            }
        });
    }

    /**
     * Copies the state of the touched sticker or text view into the editing
     * controls and closes the tool panels.
     */
    private void syncSelectedView(View view, String action) {
        // onTouchDown passes "hideboder", which clears every border and panel first. Scale and
        // rotate pass "viewboder", which keeps the current borders.
        if (action.equals("hideboder")) {
            this.deselectAll();
        }

        if (view instanceof StickerView) {
            StickerView sticker = (StickerView) view;
            // A sticker's colour and alpha go into the controls. "colored" stickers put their hue
            // on the hue bar, and other stickers put their colour into the sticker picker instead.
            this.stkrColor = sticker.getColor();
            this.stkrAlphaSeekbar.setSelectedValue(sticker.getAlphaProg());
            this.stkrAlphaSeekbar.refresh();
            if (sticker.getColorType().equals("colored")) {
                this.stkrHueSeekbar.setSelectedValue(sticker.getHueProg());
                this.stkrHueSeekbar.refresh();
            } else {
                this.stickerColorPicker.setSelectedColor(this.stkrColor);
            }
        }

        if (view instanceof TextStickerView) {
            TextStickerView textSticker = (TextStickerView) view;
            int stickerTextColor = textSticker.getTextColor();
            this.textColor = stickerTextColor;
            this.colorPicker.setSelectedColor(stickerTextColor);
            this.fontName = textSticker.getFontName();
            this.textColorValue = textSticker.getTextColor();
            this.shadowColor = textSticker.getTextShadowColor();
            this.shadowProg = textSticker.getTextShadowProg();
            this.textAlpha = textSticker.getTextAlpha();
            this.bgDrawable = textSticker.getBgDrawable();
            this.bgAlpha = textSticker.getBgAlpha();
            this.rotation = view.getRotation();
            this.bgColor = textSticker.getBgColor();
            // Highlights the font whose name matches. The loop does not stop early, so with
            // duplicates the last match wins, and with no match entry 0 stays highlighted.
            String[] fonts = this.getResources().getStringArray(R.array.fonts_array);
            this.fontAdapter.setSelected(0);

            for (int i = 0; i < fonts.length; ++i) {
                if (fonts[i].equals(this.fontName)) {
                    this.fontAdapter.setSelected(i);
                }
            }

            // No texture selection is shown when bgDrawable is "0" or the background is fully
            // transparent.
            if (this.bgDrawable.equals("0") || this.bgAlpha == 0) {
                this.bgAdapter.setSelectedBackground("");
            } else {
                this.bgAdapter.setSelectedBackground(this.bgDrawable);
            }

            this.textAlphaSeekbar.setSelectedValue(this.textAlpha);
            this.textAlphaSeekbar.refresh();
            this.textShadowSeekbar.setSelectedValue(this.shadowProg);
            this.textShadowSeekbar.refresh();
            this.textBgSeekbar.setSelectedValue(this.bgAlpha);
            this.textBgSeekbar.refresh();
            // "L" and "R" select their own icons. Any other gravity, including "C", highlights
            // centre.
            if (textSticker.getTextGravity().equals("L")) {
                this.highlightTextAlign(R.id.img_txtleft);
            } else if (textSticker.getTextGravity().equals("R")) {
                this.highlightTextAlign(R.id.img_txtright);
            } else {
                this.highlightTextAlign(R.id.img_txtcenter);
            }
        }

        // Every panel is closed and drawing stops. showPanelsForView reopens the right panel when
        // the touch, scale or rotate ends.
        this.stkrMainLayout.setVisibility(View.GONE);
        this.textMainLayout.setVisibility(View.GONE);
        this.footerUpLayoutMain.setVisibility(View.GONE);
        this.penMainLayout.setVisibility(View.GONE);
        this.eraserMainLayout.setVisibility(View.GONE);
        this.adjustMainLayout.setVisibility(View.GONE);
        this.stickerMainLayout.setVisibility(View.GONE);
        this.drawView.mode = DrawView.DrawMode.FALSE;
    }

    /**
     * Hides side panels when the user starts dragging/scaling/rotating a view.
     *
     * @param view the {@link View} being manipulated.
     */
    private void hidePanelsForView(View view) {
        // Both view kinds hide the same two edit panels while they are being dragged, scaled or
        // rotated.
        if (view instanceof StickerView) {
            this.textMainLayout.setVisibility(View.GONE);
            this.stkrMainLayout.setVisibility(View.GONE);
        }

        if (view instanceof TextStickerView) {
            this.textMainLayout.setVisibility(View.GONE);
            this.stkrMainLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the relevant editing panel (text or sticker) when the user
     * finishes manipulating a view.
     *
     * @param view the {@link View} that was manipulated.
     */
    private void showPanelsForView(View view) {
        // The text panel opens only when it is closed, so repeated touch-ups do not replay the
        // slide animation.
        if (view instanceof TextStickerView) {
            if (this.textMainLayout.getVisibility() == View.GONE) {
                this.highlightFooterButton(R.id.footer_image5);
                this.textMainLayout.setVisibility(View.VISIBLE);
                this.textMainLayout.startAnimation(this.footerShowAnim);
            }

            // Restores the last text alpha the user set, unless it is 0.
            if (this.textAlphaProgress != 0) {
                this.textAlphaSeekbar.setSelectedValue(this.textAlphaProgress);
                this.textAlphaSeekbar.refresh();
            }
        }

        // The sticker panel reopens only when it is closed, together with the sticker footer
        // highlight.
        if (view instanceof StickerView && this.stkrMainLayout.getVisibility() == View.GONE) {
            this.highlightFooterButton(R.id.footer_image4);
            this.stkrMainLayout.setVisibility(View.VISIBLE);
            this.stkrMainLayout.startAnimation(this.footerShowAnim);
        }

    }

    /**
     * Stores the font as the default for new text, then applies it to the first bordered text, if
     * there is one.
     */
    private void applyTextFont(String newFontName) {
        this.fontName = newFontName;
        int childCount = this.stickerCanvas.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = this.stickerCanvas.getChildAt(i);
            if (childView instanceof TextStickerView) {
                TextStickerView selectedView = (TextStickerView) childView;
                if (selectedView.getBorderVisibility()) {
                    selectedView.setTextFont(newFontName);
                    break;
                }
            }
        }

    }

    /**
     * Puts a texture behind the first bordered text. A background alpha of 0 is raised to 127
     * first, so the texture shows at about half strength. The texture replaces any plain colour by
     * setting bgColor to 0.
     */
    private void applyTextBackground(String assetName) {
        int childCount = this.stickerCanvas.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = this.stickerCanvas.getChildAt(i);
            if (childView instanceof TextStickerView) {
                TextStickerView selectedTextView = (TextStickerView) childView;
                if (selectedTextView.getBorderVisibility()) {
                    if (this.textBgSeekbar.getSelectedMinValue().intValue() == 0) {
                        this.textBgSeekbar.setSelectedValue(127.0F);
                        this.textBgSeekbar.refresh();
                    }

                    selectedTextView.setBgDrawable(assetName);
                    selectedTextView.setBgAlpha(this.textBgSeekbar.getSelectedMinValue().intValue());
                    this.bgColor = 0;
                    // The name is also written into the view's TextInfo, which editText and text
                    // duplication read.
                    selectedTextView.getTextInfo().setBgDrawable(assetName);
                    this.bgDrawable = selectedTextView.getBgDrawable();
                    this.bgAlpha = this.textBgSeekbar.getSelectedMinValue().intValue();
                    break;
                }
            }
        }

    }

    /**
     * Colours the first bordered child in canvas order, text or sticker, then stops. A text gets
     * the colour in both text colour fields. A sticker gets its hue reset to 1, the "white" colour
     * type, and the colour in stkrColor and the sticker picker.
     */
    private void applyTextOrStickerColor(int color) {
        int childCount = this.stickerCanvas.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = this.stickerCanvas.getChildAt(i);
            if (childView instanceof TextStickerView) {
                TextStickerView selectedTextView = (TextStickerView) childView;
                if (selectedTextView.getBorderVisibility()) {
                    selectedTextView.setTextColor(color);
                    this.textColorValue = color;
                    this.textColor = color;
                    this.colorPicker.setSelectedColor(color);
                    break;
                }
            }

            if (childView instanceof StickerView) {
                StickerView selectedStickerView = (StickerView) childView;
                if (selectedStickerView.getBorderVisbilty()) {
                    this.stkrHueSeekbar.setSelectedValue(1.0F);
                    this.stkrHueSeekbar.refresh();
                    selectedStickerView.setColor(color);
                    selectedStickerView.setColorType("white");
                    this.stkrColor = color;
                    this.stickerColorPicker.setSelectedColor(color);
                    break;
                }
            }
        }

    }

    /**
     * Sets the shadow colour on the first bordered text. A shadow size of 0 is raised to 10 first
     * so the colour can be seen.
     */
    private void applyTextShadowColor(int color) {
        int childCount = this.stickerCanvas.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = this.stickerCanvas.getChildAt(i);
            if (childView instanceof TextStickerView) {
                TextStickerView selectedTextView = (TextStickerView) childView;
                if (selectedTextView.getBorderVisibility()) {
                    if (this.textShadowSeekbar.getSelectedMinValue().intValue() == 0) {
                        this.textShadowSeekbar.setSelectedValue(10.0F);
                        this.textShadowSeekbar.refresh();
                    }

                    selectedTextView.setTextShadowColor(color);
                    this.shadowColor = color;
                    break;
                }
            }
        }

    }

    /**
     * Sets a plain background colour on the first bordered text. An alpha of 0 is raised to 127
     * first. bgDrawable becomes "0" because the colour replaces any texture.
     */
    private void applyBgColor(int color) {
        int childCount = this.stickerCanvas.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = this.stickerCanvas.getChildAt(i);
            if (childView instanceof TextStickerView) {
                TextStickerView selectedTextView = (TextStickerView) childView;
                if (selectedTextView.getBorderVisibility()) {
                    if (this.textBgSeekbar.getSelectedMinValue().intValue() == 0) {
                        this.textBgSeekbar.setSelectedValue(127.0F);
                        this.textBgSeekbar.refresh();
                    }

                    selectedTextView.setBgAlpha(this.textBgSeekbar.getSelectedMinValue().intValue());
                    selectedTextView.setBgColor(color);
                    this.bgColor = color;
                    this.bgDrawable = "0";
                    break;
                }
            }
        }

    }

    /**
     * Applies text-align gravity to the currently selected text sticker.
     *
     * @param gravity "L", "C", or "R".
     */
    private void applyTextGravity(String gravity) {
        int childCount = this.stickerCanvas.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = this.stickerCanvas.getChildAt(i);
            if (childView instanceof TextStickerView) {
                TextStickerView selectedTextView = (TextStickerView) childView;
                // Only the first bordered text changes, and the alignment icon is updated
                // separately by the caller.
                if (selectedTextView.getBorderVisibility()) {
                    selectedTextView.setTextGravity(gravity);
                    break;
                }
            }
        }

    }

    /**
     * Moves the currently selected sticker/text by one step in the given direction.
     */
    private void moveSelectedView(String direction) {
        int viewCount = this.stickerCanvas.getChildCount();

        // Unlike the apply methods, this does not stop at the first match, so every bordered view
        // moves. Direction strings must match exactly, and an unknown one moves nothing.
        for (int i = 0; i < viewCount; ++i) {
            View view = this.stickerCanvas.getChildAt(i);
            if (view instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) view;
                boolean isSelected = textView.getBorderVisibility();
                if (isSelected) {
                    if (direction.equals("incrX")) {
                        textView.incrementX();
                    }

                    if (direction.equals("decX")) {
                        textView.decrementX();
                    }

                    if (direction.equals("incrY")) {
                        textView.incrementY();
                    }

                    if (direction.equals("decY")) {
                        textView.decrementY();
                    }
                }
            }

            if (view instanceof StickerView) {
                StickerView stickView = (StickerView) view;
                boolean isSelected = stickView.getBorderVisbilty();
                if (isSelected) {
                    if (direction.equals("incrX")) {
                        stickView.incrementX();
                    }

                    if (direction.equals("decX")) {
                        stickView.decrementX();
                    }

                    if (direction.equals("incrY")) {
                        stickView.incrementY();
                    }

                    if (direction.equals("decY")) {
                        stickView.decrementY();
                    }
                }
            }
        }

    }

    // Debounce: allows one click per 1.5 seconds
    private boolean canClickNow() {
        // Example: taps at 0 ms and 1000 ms make the second one return false and keep
        // lastClickTime at 0, so a tap at 1600 ms passes. Rejected taps do not extend the wait.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1500L) {
            return false;
        } else {
            this.lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * Hides the text and sticker panels and deselects all sticker/text views.
     */
    public void deselectAll() {
        // Each panel is animated out only while it is visible, so repeated calls do not replay the
        // slide-down.
        if (this.textMainLayout.getVisibility() == View.VISIBLE) {
            this.textMainLayout.startAnimation(this.footerHideAnim);
            this.textMainLayout.setVisibility(View.GONE);
            this.highlightFooterButton(0);
        }

        if (this.stkrMainLayout.getVisibility() == View.VISIBLE) {
            this.stkrMainLayout.startAnimation(this.footerHideAnim);
            this.stkrMainLayout.setVisibility(View.GONE);
            this.highlightFooterButton(0);
        }

        // Borders are cleared on every text and sticker child, without stopping early.
        int childCount = this.stickerCanvas.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View view = this.stickerCanvas.getChildAt(i);
            if (view instanceof TextStickerView) {
                TextStickerView textStickerView = (TextStickerView) view;
                textStickerView.setBorderVisibility(false);
            }

            if (view instanceof StickerView) {
                StickerView stickerView = (StickerView) view;
                stickerView.setBorderVisibility(false);
            }
        }

    }

    /**
     * Swaps the animation targets between the watermark image and its text.
     */
    public void toggleWatermarkAnimation() {
        // When the flag is false, the image gets showAnimator and the text gets hideAnimator. When
        // it is true, the reverse. Both sets start together and the flag flips, so each call swaps
        // which element runs which animation.
        if (!this.animToggle) {
            this.showAnimator.setTarget(this.watermarkImage);
            this.hideAnimator.setTarget(this.watermarkText);
            this.showAnimator.start();
            this.hideAnimator.start();
            this.animToggle = true;
        } else {
            this.showAnimator.setTarget(this.watermarkText);
            this.hideAnimator.setTarget(this.watermarkImage);
            this.showAnimator.start();
            this.hideAnimator.start();
            this.animToggle = false;
        }

    }

    /**
     * Hides borders on all sticker and text views in the canvas.
     */
    public void clearBorders() {
        // Same border clearing as deselectAll, but panels and footer highlights are left alone.
        // Duplication uses it so the open panel stays open.
        int childCount = this.stickerCanvas.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View view = this.stickerCanvas.getChildAt(i);
            if (view instanceof TextStickerView) {
                ((TextStickerView) view).setBorderVisibility(false);
            }

            if (view instanceof StickerView) {
                ((StickerView) view).setBorderVisibility(false);
            }
        }

    }

    /**
     * Tints the alignment icon with the given id with the accent colour
     * and makes the others transparent.
     */
    public void highlightTextAlign(int selectedId) {
        // An id that matches none of the icons leaves all three transparent.
        for (int i = 0; i < this.txtAlignImages.length; ++i) {
            if (this.txtAlignImages[i].getId() == selectedId) {
                this.txtAlignImages[i].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                this.txtAlignImages[i].setColorFilter(ContextCompat.getColor(this, R.color._transparent));
            }
        }
    }

    /**
     * Tints the adjust icon with the given id with the accent colour
     * and makes the others transparent.
     */
    public void highlightAdjustButton(int selectedId) {
        // Only the tint changes here. selectAdjustIndex separately decides which value the seekbar
        // edits.
        for (int i = 0; i < this.adjustImages.length; ++i) {
            if (this.adjustImages[i].getId() == selectedId) {
                this.adjustImages[i].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                this.adjustImages[i].setColorFilter(ContextCompat.getColor(this, R.color._transparent));
            }
        }
    }

    /**
     * Marks the selected adjust option so that the seekbar writes to the right value.
     */
    public void selectAdjustIndex(int selectedIndex) {
        for (int i = 0; i < this.adjustSelected.length; ++i) {
            // Leaves exactly one flag true for an index from 0 to 4, and all false for any other
            // index.
            this.adjustSelected[i] = i == selectedIndex;
        }
    }

    /**
     * Tints the footer icon with the given id with the accent colour;
     * an id of 0 also stops drawing.
     */
    public void highlightFooterButton(int selectedId) {
        // 0 matches no view id, so every icon turns transparent. Callers use 0 to mean no tool is
        // selected, and drawing stops.
        if (selectedId == 0) {
            this.drawView.mode = DrawView.DrawMode.FALSE;
        }

        for (int i = 0; i < this.footerImages.length; ++i) {
            if (this.footerImages[i].getId() == selectedId) {
                this.footerImages[i].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                this.footerImages[i].setColorFilter(ContextCompat.getColor(this, R.color._transparent));
            }
        }
    }

    /**
     * Highlights the title of the control tab with the given id and dims the others.
     */
    public void selectControlTab(int selectedId) {
        // Colours the title at the same index as the matching tab view, and every other title gets
        // the light colour.
        for (int i = 0; i < this.controlPanels.length; ++i) {
            if (this.controlPanels[i].getId() == selectedId) {
                this.controlTitles[i].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                this.controlTitles[i].setTextColor(ContextCompat.getColor(this, R.color.color_light));
            }
        }
    }

    /**
     * Applies all current adjustment values to the GPU image view filter chain.
     */
    public void applyAdjustFilters() {
        // Rebuilt from scratch on every call: five new filters, each adjusted, then grouped in the
        // order brightness, contrast, saturation, warmth (sepia), blur.
        try {
            GPUImageFilter brightnessFilter = FilterFactory.create(this, FilterFactory.FilterType.BRIGHTNESS);
            GPUImageFilter contrastFilter = FilterFactory.create(this, FilterFactory.FilterType.CONTRAST);
            GPUImageFilter satFilter = FilterFactory.create(this, FilterFactory.FilterType.SATURATION);
            GPUImageFilter warmFilter = FilterFactory.create(this, FilterFactory.FilterType.SEPIA);
            GPUImageFilter blurFilter = FilterFactory.create(this, FilterFactory.FilterType.GAUSSIAN_BLUR);
            FilterFactory.FilterAdjuster adjuster = new FilterFactory.FilterAdjuster(brightnessFilter);
            // Brightness and contrast map 0..100 to 20..80 with integer math: value * 60 / 100 +
            // 20. So 0 gives 20, 50 gives 50 and 100 gives 80. Saturation, warmth and blur pass
            // the raw 0..100 value.
            adjuster.adjust(this.brightness * 60 / 100 + 20);
            adjuster = new FilterFactory.FilterAdjuster(contrastFilter);
            adjuster.adjust(this.contrast * 60 / 100 + 20);
            adjuster = new FilterFactory.FilterAdjuster(satFilter);
            adjuster.adjust(this.saturation);
            adjuster = new FilterFactory.FilterAdjuster(warmFilter);
            adjuster.adjust(this.warmth);
            adjuster = new FilterFactory.FilterAdjuster(blurFilter);
            adjuster.adjust(this.blur);
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            filterGroup.addFilter(brightnessFilter);
            filterGroup.addFilter(contrastFilter);
            filterGroup.addFilter(satFilter);
            filterGroup.addFilter(warmFilter);
            filterGroup.addFilter(blurFilter);
            // setFilter followed by requestRender redraws the GPU view with the new group. Any
            // failure is logged and the previous filter stays.
            this.gpuImageView.setFilter(filterGroup);
            this.gpuImageView.requestRender();
        } catch (Exception | Error error) {
            if (this.errorLogger != null) {
                this.errorLogger.log(error, "Exception");
            }

            error.printStackTrace();
        }

    }

    /**
     * Dispatches every click id routed to this activity: tool buttons, adjust options, colour
     * buttons, text tabs, duplicate and edit actions, panel toggles and the side-panel button.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_done) {
            // Save is debounced. Permission is checked first, and the save itself starts from
            // hidePanelsAndSave.
            if (this.canClickNow()) {
                this.checkSavePermission();
            }
        } else if (id == R.id.btn_back) {
            // onBackPressed goes through the back dispatcher, so the on-screen back button follows
            // the same steps as handleBackNavigation.
            this.onBackPressed();
        } else if (id == R.id.rel_pen) {
            // Pen turns on paint mode and opens the main footer with the pen sub-panel. The text
            // and sticker panels are hidden directly before deselectAll, so deselectAll finds them
            // closed and plays no animation.
            this.logToolUsed("pen");
            this.textMainLayout.setVisibility(View.GONE);
            this.stkrMainLayout.setVisibility(View.GONE);
            this.drawView.mode = DrawView.DrawMode.PAINT;
            this.deselectAll();
            this.footerUpLayoutMain.setVisibility(View.VISIBLE);
            this.footerUpLayout.setVisibility(View.VISIBLE);
            this.mainFooterToggle.setBackgroundResource(R.drawable.textlib_down);
            this.penMainLayout.setVisibility(View.VISIBLE);
            this.eraserMainLayout.setVisibility(View.GONE);
            this.adjustMainLayout.setVisibility(View.GONE);
            this.stickerMainLayout.setVisibility(View.GONE);
            this.highlightFooterButton(R.id.footer_image1);
        } else if (id == R.id.rel_eraser) {
            // Eraser follows the pen pattern with ERASE mode and the eraser sub-panel.
            this.logToolUsed("eraser");
            this.textMainLayout.setVisibility(View.GONE);
            this.stkrMainLayout.setVisibility(View.GONE);
            this.drawView.mode = DrawView.DrawMode.ERASE;
            this.deselectAll();
            this.highlightFooterButton(R.id.footer_image2);
            this.footerUpLayoutMain.setVisibility(View.VISIBLE);
            this.footerUpLayout.setVisibility(View.VISIBLE);
            this.mainFooterToggle.setBackgroundResource(R.drawable.textlib_down);
            this.penMainLayout.setVisibility(View.GONE);
            this.eraserMainLayout.setVisibility(View.VISIBLE);
            this.adjustMainLayout.setVisibility(View.GONE);
            this.stickerMainLayout.setVisibility(View.GONE);
        } else if (id == R.id.rel_adjust) {
            // Adjust opens its sub-panel with drawing stopped. No tool event is logged here,
            // because each adjust option logs when it is picked.
            this.textMainLayout.setVisibility(View.GONE);
            this.stkrMainLayout.setVisibility(View.GONE);
            this.deselectAll();
            this.highlightFooterButton(R.id.footer_image3);
            this.drawView.mode = DrawView.DrawMode.FALSE;
            this.footerUpLayoutMain.setVisibility(View.VISIBLE);
            this.footerUpLayout.setVisibility(View.VISIBLE);
            this.mainFooterToggle.setBackgroundResource(R.drawable.textlib_down);
            this.penMainLayout.setVisibility(View.GONE);
            this.eraserMainLayout.setVisibility(View.GONE);
            this.adjustMainLayout.setVisibility(View.VISIBLE);
            this.stickerMainLayout.setVisibility(View.GONE);
        } else if (id == R.id.rel_sticker) {
            this.logToolUsed("sticker");
            this.textMainLayout.setVisibility(View.GONE);
            this.stkrMainLayout.setVisibility(View.GONE);
            this.deselectAll();
            this.drawView.mode = DrawView.DrawMode.FALSE;
            this.highlightFooterButton(R.id.footer_image4);
            this.footerUpLayoutMain.setVisibility(View.VISIBLE);
            this.mainFooterToggle.setBackgroundResource(R.drawable.textlib_down);
            this.footerUpLayout.setVisibility(View.VISIBLE);
            this.penMainLayout.setVisibility(View.GONE);
            this.eraserMainLayout.setVisibility(View.GONE);
            this.adjustMainLayout.setVisibility(View.GONE);
            this.stickerMainLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.rel_text) {
            // Debounced, since each accepted tap starts the text editor activity. Every panel
            // closes and drawing stops first.
            if (this.canClickNow()) {
                this.logToolUsed("text");
                this.textMainLayout.setVisibility(View.GONE);
                this.stkrMainLayout.setVisibility(View.GONE);
                this.footerUpLayoutMain.setVisibility(View.GONE);
                this.footerUpLayout.setVisibility(View.GONE);
                this.penMainLayout.setVisibility(View.GONE);
                this.eraserMainLayout.setVisibility(View.GONE);
                this.adjustMainLayout.setVisibility(View.GONE);
                this.stickerMainLayout.setVisibility(View.GONE);
                this.deselectAll();
                this.drawView.mode = DrawView.DrawMode.FALSE;
                this.highlightFooterButton(0);
                this.openTextEditor();
            }
        } else {
            if (id == R.id.btn_eraseAll) {
                this.logToolUsed("clear_drawing");
                // Clears only the drawing layer. Stickers, text and filters stay.
                this.drawView.resetBitmap();
            } else if (id == R.id.btn_brightness) {
                // Each adjust option sets its title, moves the highlight, marks its flag and loads
                // its stored value into the shared seekbar, so dragging continues from that
                // option's value.
                this.logAdjustUsed("brightness");
                this.effectTitleText.setText(this.getResources().getString(R.string.txt1));
                this.highlightAdjustButton(R.id.btn_brightness);
                this.selectAdjustIndex(0);
                this.adjustSeekbar.setSelectedValue(this.brightness);
                this.adjustSeekbar.refresh();
            } else if (id == R.id.btn_contrast) {
                this.logAdjustUsed("contrast");
                this.effectTitleText.setText(this.getResources().getString(R.string.txt2));
                this.highlightAdjustButton(R.id.btn_contrast);
                this.selectAdjustIndex(1);
                this.adjustSeekbar.setSelectedValue(this.contrast);
                this.adjustSeekbar.refresh();
            } else if (id == R.id.btn_satu) {
                this.logAdjustUsed("saturation");
                this.effectTitleText.setText(this.getResources().getString(R.string.txt3));
                this.highlightAdjustButton(R.id.btn_satu);
                this.selectAdjustIndex(2);
                this.adjustSeekbar.setSelectedValue(this.saturation);
                this.adjustSeekbar.refresh();
            } else if (id == R.id.btn_warmth) {
                this.logAdjustUsed("warmth");
                this.effectTitleText.setText(this.getResources().getString(R.string.txt4));
                this.highlightAdjustButton(R.id.btn_warmth);
                this.selectAdjustIndex(3);
                this.adjustSeekbar.setSelectedValue(this.warmth);
                this.adjustSeekbar.refresh();
            } else if (id == R.id.btn_blur) {
                this.logAdjustUsed("blur");
                this.effectTitleText.setText(this.getResources().getString(R.string.txt6));
                this.highlightAdjustButton(R.id.btn_blur);
                this.selectAdjustIndex(4);
                this.adjustSeekbar.setSelectedValue(this.blur);
                this.adjustSeekbar.refresh();
            } else if (id == R.id.btn_cancel) {
                // Resets only the selected option to its start value, 50 for brightness, contrast
                // and saturation and 0 for warmth and blur, then redraws the filters.
                if (this.adjustSelected[0]) {
                    this.brightness = 50;
                    this.adjustSeekbar.setSelectedValue(50);
                } else if (this.adjustSelected[1]) {
                    this.contrast = 50;
                    this.adjustSeekbar.setSelectedValue(50);
                } else if (this.adjustSelected[2]) {
                    this.saturation = 50;
                    this.adjustSeekbar.setSelectedValue(50);
                } else if (this.adjustSelected[3]) {
                    this.warmth = 0;
                    this.adjustSeekbar.setSelectedValue(0);
                } else if (this.adjustSelected[4]) {
                    this.blur = 0;
                    this.adjustSeekbar.setSelectedValue(0);
                }

                this.adjustSeekbar.refresh();
                this.applyAdjustFilters();
            } else if (id == R.id.btn_layControls) {
                this.deselectAll();
                this.penMainLayout.setVisibility(View.GONE);
                this.eraserMainLayout.setVisibility(View.GONE);
                this.adjustMainLayout.setVisibility(View.GONE);
                this.stickerMainLayout.setVisibility(View.GONE);
                this.footerUpLayoutMain.setVisibility(View.GONE);
                this.drawView.mode = DrawView.DrawMode.FALSE;
                this.highlightFooterButton(0);
                // Opening hides the button, expands the controller, shows the container and slides
                // it to its left position. Closing slides it off by its right edge and swaps
                // visibility back after 200 ms.
                if (this.controlsContainer.getVisibility() == View.GONE) {
                    this.controlsButton.setVisibility(View.GONE);
                    this.footerPanelController.setExpanded(true);
                    this.controlsContainer.setVisibility(View.VISIBLE);
                    this.controlsContainer.animate().translationX((float) this.controlsContainer.getLeft()).setDuration(200L).setInterpolator(new DecelerateInterpolator()).start();
                } else {
                    this.controlsContainer.setVisibility(View.VISIBLE);
                    this.controlsContainer.animate().translationX(-this.controlsContainer.getRight()).setDuration(200L).setInterpolator(new AccelerateInterpolator()).start();
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GlitterActivity.this.controlsContainer.setVisibility(View.GONE);
                            GlitterActivity.this.controlsButton.setVisibility(View.VISIBLE);
                        }
                    }, 200L);
                }
            } else if (id == R.id.btnColor) {
                if (this.canClickNow()) {
                    (new AmbilWarnaDialog(this, Color.TRANSPARENT, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            GlitterActivity.this.applyTextOrStickerColor(color);
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    })).show();
                }
            } else if (id == R.id.btn_piclColorS) {
                if (this.canClickNow()) {
                    this.logToolUsed("color_picker");
                    // Pick from image: the watermark is hidden so it is not sampled, the selected
                    // view's index is remembered, and borders are cleared so they are not drawn.
                    // Then the image is rendered. onActivityResult restores the border on the view
                    // at that index.
                    this.watermarkLayout.setVisibility(View.GONE);
                    int index = this.findLastSelectedIndex();
                    this.deselectAll();
                    this.renderAndPickColor(index, "stkr");
                }
            } else if (id == R.id.btn_piclColor) {
                if (this.canClickNow()) {
                    this.logToolUsed("color_picker");
                    this.watermarkLayout.setVisibility(View.GONE);
                    int index = this.findLastSelectedIndex();
                    this.deselectAll();
                    this.renderAndPickColor(index, "text");
                }
            } else if (id == R.id.btn_piclColor2) {
                if (this.canClickNow()) {
                    this.logToolUsed("color_picker");
                    this.watermarkLayout.setVisibility(View.GONE);
                    int index = this.findLastSelectedIndex();
                    this.deselectAll();
                    this.renderAndPickColor(index, "textShadow");
                }
            } else if (id == R.id.btn_piclColor3) {
                if (this.canClickNow()) {
                    this.logToolUsed("color_picker");
                    this.watermarkLayout.setVisibility(View.GONE);
                    int index = this.findLastSelectedIndex();
                    this.deselectAll();
                    this.renderAndPickColor(index, "txtBg");
                }
            } else if (id == R.id.txt_bg_none) {
                // No background: on the first bordered text, the background alpha bar goes to 0
                // and the colour to 0. The stored defaults become "0" and 0 for new text.
                this.bgAdapter.setSelectedBackground("");
                int childCount = this.stickerCanvas.getChildCount();

                for (int i = 0; i < childCount; ++i) {
                    View childView = this.stickerCanvas.getChildAt(i);
                    if (childView instanceof TextStickerView) {
                        TextStickerView selectedTextView = (TextStickerView) childView;
                        if (selectedTextView.getBorderVisibility()) {
                            this.textBgSeekbar.setSelectedValue(0.0F);
                            this.textBgSeekbar.refresh();
                            selectedTextView.setBgColor(0);
                            this.bgDrawable = "0";
                            this.bgColor = 0;
                            break;
                        }
                    }
                }
            } else if (id == R.id.btn_txtColor) {
                if (this.canClickNow()) {
                    (new AmbilWarnaDialog(this, this.textColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            GlitterActivity.this.applyTextOrStickerColor(color);
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    })).show();
                }
            } else if (id == R.id.btn_txtColor1) {
                if (this.canClickNow()) {
                    (new AmbilWarnaDialog(this, this.stkrColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            GlitterActivity.this.applyTextOrStickerColor(color);
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    })).show();
                }
            } else if (id == R.id.btn_txtColor2) {
                if (this.canClickNow()) {
                    (new AmbilWarnaDialog(this, this.shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            GlitterActivity.this.applyTextShadowColor(color);
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    })).show();
                }
            } else if (id == R.id.btn_txtColor3) {
                if (this.canClickNow()) {
                    (new AmbilWarnaDialog(this, this.bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            GlitterActivity.this.applyBgColor(color);
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    })).show();
                }
            } else if (id == R.id.lay_fonts) {
                // Each tab shows one of the five content layouts, hides the others and highlights
                // its title.
                this.fontsLayout.setVisibility(View.VISIBLE);
                this.colorLayout.setVisibility(View.GONE);
                this.shadowShowLayout.setVisibility(View.GONE);
                this.bgShowLayout.setVisibility(View.GONE);
                this.controlsShowLayout.setVisibility(View.GONE);
                this.selectControlTab(R.id.lay_fonts);
            } else if (id == R.id.lay_colors) {
                this.fontsLayout.setVisibility(View.GONE);
                this.colorLayout.setVisibility(View.VISIBLE);
                this.shadowShowLayout.setVisibility(View.GONE);
                this.bgShowLayout.setVisibility(View.GONE);
                this.controlsShowLayout.setVisibility(View.GONE);
                this.selectControlTab(R.id.lay_colors);
            } else if (id == R.id.lay_shadow) {
                this.fontsLayout.setVisibility(View.GONE);
                this.colorLayout.setVisibility(View.GONE);
                this.shadowShowLayout.setVisibility(View.VISIBLE);
                this.bgShowLayout.setVisibility(View.GONE);
                this.controlsShowLayout.setVisibility(View.GONE);
                this.selectControlTab(R.id.lay_shadow);
            } else if (id == R.id.lay_backgnd) {
                this.fontsLayout.setVisibility(View.GONE);
                this.colorLayout.setVisibility(View.GONE);
                this.shadowShowLayout.setVisibility(View.GONE);
                this.bgShowLayout.setVisibility(View.VISIBLE);
                this.controlsShowLayout.setVisibility(View.GONE);
                this.selectControlTab(R.id.lay_backgnd);
            } else if (id == R.id.lay_controls) {
                this.fontsLayout.setVisibility(View.GONE);
                this.colorLayout.setVisibility(View.GONE);
                this.shadowShowLayout.setVisibility(View.GONE);
                this.bgShowLayout.setVisibility(View.GONE);
                this.controlsShowLayout.setVisibility(View.VISIBLE);
                this.selectControlTab(R.id.lay_controls);
            } else {
                int childCount;
                int i;
                View childView;
                StickerView selectedStickerView;
                StickerView duplicatedStickerView;
                // Copies the first bordered text. The copy is added, borders are cleared (which
                // removes the original's), and then the copy gets the TextInfo and its own border.
                // Later edits therefore go to the copy.
                if (id == R.id.lay_dupliText) {
                    this.logToolUsed("duplicate_text");
                    childCount = this.stickerCanvas.getChildCount();

                    for (i = 0; i < childCount; ++i) {
                        childView = this.stickerCanvas.getChildAt(i);
                        if (childView instanceof TextStickerView) {
                            TextStickerView selectedTextView = (TextStickerView) childView;
                            if (selectedTextView.getBorderVisibility()) {
                                TextStickerView duplicatedTextView = new TextStickerView(this);
                                this.stickerCanvas.addView(duplicatedTextView);
                                this.clearBorders();
                                duplicatedTextView.setTextInfo(selectedTextView.getTextInfo());
                                duplicatedTextView.setId(View.generateViewId());
                                duplicatedTextView.setEditor(this);
                                duplicatedTextView.setBorderVisibility(true);
                                duplicatedTextView.setContainerSize(this.imageContainer.getWidth(), this.imageContainer.getHeight());
                                if (this.textMainLayout.getVisibility() == View.GONE) {
                                    this.highlightFooterButton(R.id.footer_image5);
                                    this.textMainLayout.setVisibility(View.VISIBLE);
                                    this.textMainLayout.startAnimation(this.footerShowAnim);
                                }
                                break;
                            }
                        }
                    }
                } else if (id == R.id.lay_dupliStkr) {
                    this.logToolUsed("duplicate_sticker");
                    childCount = this.stickerCanvas.getChildCount();

                    for (i = 0; i < childCount; ++i) {
                        childView = this.stickerCanvas.getChildAt(i);
                        if (childView instanceof StickerView) {
                            selectedStickerView = (StickerView) childView;
                            if (selectedStickerView.getBorderVisbilty()) {
                                // Same steps for stickers, except the component info is set before
                                // the view is added.
                                duplicatedStickerView = new StickerView(this);
                                duplicatedStickerView.setEditor(this);
                                duplicatedStickerView.setId(View.generateViewId());
                                duplicatedStickerView.setContainerSize(this.imageContainer.getWidth(), this.imageContainer.getHeight());
                                duplicatedStickerView.setComponentInfo(selectedStickerView.getComponentInfo());
                                this.stickerCanvas.addView(duplicatedStickerView);
                                this.clearBorders();
                                duplicatedStickerView.setBorderVisibility(true);
                                if (this.stkrMainLayout.getVisibility() == View.GONE) {
                                    this.highlightFooterButton(R.id.footer_image4);
                                    this.stkrMainLayout.setVisibility(View.VISIBLE);
                                    this.stkrMainLayout.startAnimation(this.footerShowAnim);
                                }
                                break;
                            }
                        }
                    }
                } else if (id == R.id.lay_edit) {
                    this.logToolUsed("edit_text");
                    // Same edit path as a double tap: editText opens the editor for the last
                    // canvas child.
                    this.editText();
                } else if (id == R.id.img_txtleft) {
                    this.applyTextGravity("L");
                    this.highlightTextAlign(R.id.img_txtleft);
                } else if (id == R.id.img_txtright) {
                    this.applyTextGravity("R");
                    this.highlightTextAlign(R.id.img_txtright);
                } else if (id == R.id.img_txtcenter) {
                    this.applyTextGravity("C");
                    this.highlightTextAlign(R.id.img_txtcenter);
                } else if (id == R.id.img_dec) {
                    // Shadow size changes in steps of 2. At 20, increase keeps 20.
                    this.textShadowSeekbar.setSelectedValue(this.textShadowSeekbar.getSelectedMinValue().intValue() - 2);
                    this.textShadowSeekbar.refresh();
                } else if (id == R.id.img_inc) {
                    if (this.textShadowSeekbar.getSelectedMinValue().intValue() == 20) {
                        this.textShadowSeekbar.setSelectedValue(20.0F);
                    } else {
                        this.textShadowSeekbar.setSelectedValue(this.textShadowSeekbar.getSelectedMinValue().intValue() + 2);
                    }

                    this.textShadowSeekbar.refresh();
                } else if (id == R.id.lay_colorOpacity) {
                    // The active sticker tab title gets the dark colour and the other gets the
                    // light one.
                    this.colorOpacityLayout.setVisibility(View.VISIBLE);
                    this.controlsShowStkrLayout.setVisibility(View.GONE);
                    this.stickerColorTabText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                    this.stickerControlsTabText.setTextColor(ContextCompat.getColor(this, R.color.color_light));
                } else if (id == R.id.lay_controlStkr) {
                    this.colorOpacityLayout.setVisibility(View.GONE);
                    this.controlsShowStkrLayout.setVisibility(View.VISIBLE);
                    this.stickerControlsTabText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                    this.stickerColorTabText.setTextColor(ContextCompat.getColor(this, R.color.color_light));
                } else if (id == R.id.btn_up_down) {
                    // Each arrow toggles its panel's inner part, based on whether that part is
                    // visible now.
                    this.stkrMainLayout.requestLayout();
                    this.stkrMainLayout.postInvalidate();
                    if (this.seekbarContainer.getVisibility() == View.VISIBLE) {
                        this.hideStickerFooterPanel();
                    } else {
                        this.showStickerFooterPanel();
                    }
                } else if (id == R.id.btn_up_down1) {
                    this.textMainLayout.requestLayout();
                    this.textMainLayout.postInvalidate();
                    if (this.textEditLayout.getVisibility() == View.VISIBLE) {
                        this.hideTextFooterPanel();
                    } else {
                        this.showTextFooterPanel();
                    }
                } else if (id == R.id.btn_up_down2) {
                    this.footerUpLayoutMain.requestLayout();
                    this.footerUpLayoutMain.postInvalidate();
                    if (this.footerUpLayout.getVisibility() == View.VISIBLE) {
                        this.hideMainFooterPanel();
                    } else {
                        this.showMainFooterPanel();
                    }
                }
            }
        }

    }

    /**
     * Request codes: 1929 = text editor, 1922 = colour picker, 1111 = PremiumActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied. A cancelled text editor result only clears
        // pendingTextEdit, in the final else branch.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null || requestCode == 1929) {
                if (requestCode == 1929) {
                    try {
                        Bundle extras = data.getExtras();
                        // The TextInfo is built from the editor's extras, with defaults for
                        // missing keys. The same values become the activity's text defaults below,
                        // so the next new text starts with this style.
                        TextInfo textInfo = new TextInfo();
                        textInfo.setX(extras.getFloat("X", 0.0F));
                        textInfo.setY(extras.getFloat("Y", 0.0F));
                        textInfo.setWidth(extras.getInt("wi", (int) this.getResources().getDimension(R.dimen.sticker_size)));
                        textInfo.setHeight(extras.getInt("he", (int) this.getResources().getDimension(R.dimen.sticker_size)));
                        textInfo.setText(extras.getString("text", ""));
                        textInfo.setFontName(extras.getString("fontName", ""));
                        textInfo.setTextColor(extras.getInt("tColor", Color.parseColor("#4149b6")));
                        textInfo.setTextAlpha(extras.getInt("tAlpha", 100));
                        textInfo.setShadowColor(extras.getInt("shadowColor", Color.parseColor("#7641b6")));
                        textInfo.setShadowProg(extras.getInt("shadowProg", 5));
                        textInfo.setBgColor(extras.getInt("bgColor", 0));
                        textInfo.setBgDrawable(extras.getString("bgDrawable", "0"));
                        textInfo.setBgAlpha(extras.getInt("bgAlpha", 255));
                        textInfo.setRotation(extras.getFloat("rotation", 0.0F));
                        textInfo.setFieldTwo(extras.getString("field_two", ""));
                        textInfo.setGravity(extras.getString("gravity", "C"));
                        this.fontName = extras.getString("fontName", "");
                        this.textColorValue = extras.getInt("tColor", Color.parseColor("#4149b6"));
                        this.shadowColor = extras.getInt("shadowColor", Color.parseColor("#7641b6"));
                        this.shadowProg = extras.getInt("shadowProg", 0);
                        this.textAlpha = extras.getInt("tAlpha", 100);
                        this.bgDrawable = extras.getString("bgDrawable", "0");
                        this.bgAlpha = extras.getInt("bgAlpha", 255);
                        this.rotation = extras.getFloat("rotation", 0.0F);
                        this.bgColor = extras.getInt("bgColor", 0);
                        // Edit in place: the last canvas child, which editText read, gets the
                        // returned text and its border back. Of the returned values, only the text
                        // string is applied to that view.
                        if (this.pendingTextEdit) {
                            ((TextStickerView) this.stickerCanvas.getChildAt(this.stickerCanvas.getChildCount() - 1)).setText(extras.getString("text", ""));
                            ((TextStickerView) this.stickerCanvas.getChildAt(this.stickerCanvas.getChildCount() - 1)).setBorderVisibility(true);
                            this.pendingTextEdit = false;
                        } else {
                            // New text: it is added to the canvas, given its info and an id,
                            // selected, sized to the container, synced into the controls, and its
                            // panel is opened.
                            TextStickerView selectedTextView = new TextStickerView(this);
                            this.stickerCanvas.addView(selectedTextView);
                            selectedTextView.setTextInfo(textInfo);
                            selectedTextView.setId(View.generateViewId());
                            selectedTextView.setEditor(this);
                            selectedTextView.setBorderVisibility(true);
                            selectedTextView.setContainerSize(this.imageContainer.getWidth(), this.imageContainer.getHeight());
                            this.syncSelectedView(selectedTextView, "visible");
                            this.showPanelsForView(selectedTextView);
                        }

                        // Makes sure the text panel is open after either path, together with the
                        // text footer highlight.
                        if (this.textMainLayout.getVisibility() == View.GONE) {
                            this.highlightFooterButton(R.id.footer_image5);
                            this.textMainLayout.setVisibility(View.VISIBLE);
                            this.textMainLayout.startAnimation(this.footerShowAnim);
                        }
                    } catch (ClassCastException error) {
                        if (this.errorLogger != null) {
                            this.errorLogger.log(error, "Exception");
                        }

                        error.printStackTrace();
                    }
                }

                // Colour picked from the image. A colour of 0 closes the text and sticker panels
                // instead of applying anything.
                if (requestCode == 1922) {
                    BaseBundle extras = data.getExtras();
                    String pickerType = extras.getString("way");
                    int viewIndex = extras.getInt("visiPosition");
                    int color = extras.getInt("color");
                    if (color != 0) {
                        int childCount = this.stickerCanvas.getChildCount();
                        // Shadow: inside the loop, the view at viewIndex is given its border back,
                        // and every bordered text then gets the colour. Borders were cleared
                        // before the picker opened, so normally only that view matches.
                        if (pickerType.equals("txtShadow")) {
                            for (int i = 0; i < childCount; ++i) {
                                View childView = this.stickerCanvas.getChildAt(i);
                                if (childView instanceof TextStickerView) {
                                    ((TextStickerView) this.stickerCanvas.getChildAt(viewIndex)).setBorderVisibility(true);
                                    TextStickerView pickedView = (TextStickerView) childView;
                                    if (pickedView.getBorderVisibility()) {
                                        if (this.textShadowSeekbar.getSelectedMinValue().intValue() == 0) {
                                            this.textShadowSeekbar.setSelectedValue(10.0F);
                                            this.textShadowSeekbar.refresh();
                                        }

                                        this.shadowColor = color;
                                        pickedView.setTextShadowColor(color);
                                    }
                                }
                            }

                            if (this.textMainLayout.getVisibility() == View.GONE) {
                                this.textMainLayout.setVisibility(View.VISIBLE);
                                this.textMainLayout.startAnimation(this.footerShowAnim);
                            }
                        } else if (pickerType.equals("txtBg")) {
                            // Background colour follows the same pattern. The background picker's
                            // selection is cleared first, because the colour came from the image.
                            this.bgPicker.setColorSelected(false);

                            for (int i = 0; i < childCount; ++i) {
                                View childView = this.stickerCanvas.getChildAt(i);
                                if (childView instanceof TextStickerView) {
                                    ((TextStickerView) this.stickerCanvas.getChildAt(viewIndex)).setBorderVisibility(true);
                                    TextStickerView pickedView = (TextStickerView) childView;
                                    if (pickedView.getBorderVisibility()) {
                                        if (this.textBgSeekbar.getSelectedMinValue().intValue() == 0) {
                                            this.textBgSeekbar.setSelectedValue(127.0F);
                                            this.textBgSeekbar.refresh();
                                        }

                                        this.bgColor = color;
                                        this.bgDrawable = "0";
                                        pickedView.setBgColor(color);
                                        pickedView.setBgAlpha((int) this.textBgSeekbar.getMinStartValue());
                                    }
                                }
                            }

                            if (this.textMainLayout.getVisibility() == View.GONE) {
                                this.textMainLayout.setVisibility(View.VISIBLE);
                                this.textMainLayout.startAnimation(this.footerShowAnim);
                            }
                        } else {
                            // Any other way ("txtColor" or "stkr") targets the child at
                            // viewIndex, the index findLastSelectedIndex gave before the picker
                            // opened.
                            View selectedView = this.stickerCanvas.getChildAt(viewIndex);
                            // Text colour updates both text colour fields and clears the text
                            // picker's selection. The text panel is reopened if it is closed.
                            if (selectedView instanceof TextStickerView) {
                                ((TextStickerView) this.stickerCanvas.getChildAt(viewIndex)).setBorderVisibility(true);
                                TextStickerView selectedTextView = (TextStickerView) selectedView;
                                if (selectedTextView.getBorderVisibility()) {
                                    this.textColorValue = color;
                                    this.textColor = color;
                                    selectedTextView.setTextColor(color);
                                }

                                this.colorPicker.setColorSelected(false);
                                if (this.textMainLayout.getVisibility() == View.GONE) {
                                    this.textMainLayout.setVisibility(View.VISIBLE);
                                    this.textMainLayout.startAnimation(this.footerShowAnim);
                                }
                            }

                            // Sticker colour resets the hue bar to 1, sets the "white" type and
                            // the colour, clears the sticker picker's selection and reopens the
                            // sticker panel.
                            if (selectedView instanceof StickerView) {
                                ((StickerView) this.stickerCanvas.getChildAt(viewIndex)).setBorderVisibility(true);
                                StickerView pickedStickerView = (StickerView) selectedView;
                                if (pickedStickerView.getBorderVisbilty()) {
                                    this.stkrColor = color;
                                    this.stkrHueSeekbar.setSelectedValue(1.0F);
                                    this.stkrHueSeekbar.refresh();
                                    pickedStickerView.setColorType("white");
                                    pickedStickerView.setColor(color);
                                }

                                this.stickerColorPicker.setColorSelected(false);
                                if (this.stkrMainLayout.getVisibility() == View.GONE) {
                                    this.stkrMainLayout.setVisibility(View.VISIBLE);
                                    this.stkrMainLayout.startAnimation(this.footerShowAnim);
                                }
                            }
                        }
                    } else {
                        if (this.textMainLayout.getVisibility() == View.VISIBLE) {
                            this.textMainLayout.startAnimation(this.footerHideAnim);
                            this.textMainLayout.setVisibility(View.GONE);
                        }

                        if (this.stkrMainLayout.getVisibility() == View.VISIBLE) {
                            this.stkrMainLayout.startAnimation(this.footerHideAnim);
                            this.stkrMainLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Premium screen result. The dialog type extra is used only when it deserializes to
            // the expected enum, and otherwise it is null.
            if (requestCode == 1111 && data != null) {
                Serializable dialogTypeExtra = data.getSerializableExtra("rewardVideoDialogType");
                PremiumActivity.RewardDialogType dialogType = dialogTypeExtra instanceof PremiumActivity.RewardDialogType
                        ? (PremiumActivity.RewardDialogType) dialogTypeExtra
                        : null;

                // Premium removes the watermark and adds the sticker at stickerIndex from the
                // current tab. stickerIndex starts at 0, so without a tap the tab's first sticker
                // is added.
                if (app != null && app.isPremium()) {
                    showWatermark = false;
                    watermarkLayout.clearAnimation();
                    watermarkLayout.setVisibility(View.GONE);
                    if (stickerAdapter != null) stickerAdapter.clearSelection();
                    addSticker(stickerNames[stickerIndex]);
                } else if (data.getBooleanExtra("isGetRewarded", false) && dialogType != null) {
                    if (dialogType == PremiumActivity.RewardDialogType.WATERMARK) {
                        showWatermark = false;
                        rewardUnlocked = true;
                        watermarkLayout.clearAnimation();
                        watermarkLayout.setVisibility(View.GONE);
                        AnalyticsLogger.logEvent(this, "rewarded_unlock_applied", AnalyticsLogger.params("entry_point", "editor_watermark", "unlock_type", "watermark"));
                    } else if (dialogType == PremiumActivity.RewardDialogType.STICKER) {
                        addSticker(stickerNames[stickerIndex]);
                        AnalyticsLogger.logEvent(this, "rewarded_unlock_applied", AnalyticsLogger.params("entry_point", "editor_sticker", "unlock_type", "sticker"));
                    }
                }
            }
        } else if (requestCode == 1929) {
            this.pendingTextEdit = false;
        }

    }

    /**
     * Listener callbacks from sticker and text views. Down events sync the controls, and only
     * touch down clears other borders. Move events hide the panels, and up events reopen them.
     */
    @Override
    public void onTouchDown(View view) {
        this.syncSelectedView(view, "hideboder");
    }

    @Override
    public void onTouchMove(View view) {
        this.hidePanelsForView(view);
    }

    @Override
    public void onTouchUp(View view) {
        this.showPanelsForView(view);
    }

    @Override
    public void onScaleDown(View view) {
        this.syncSelectedView(view, "viewboder");
    }

    @Override
    public void onScaleMove(View view) {
        this.hidePanelsForView(view);
    }

    @Override
    public void onScaleUp(View view) {
        this.showPanelsForView(view);
    }

    @Override
    public void onRotateDown(View view) {
        this.syncSelectedView(view, "viewboder");
    }

    @Override
    public void onRotateMove(View view) {
        this.hidePanelsForView(view);
    }

    @Override
    public void onRotateUp(View view) {
        this.showPanelsForView(view);
    }

    @Override
    public void onCenterX(View view) {
    }

    @Override
    public void onCenterY(View view) {
    }

    @Override
    public void onCenterXY(View view) {
    }

    @Override
    public void onOtherXY(View view) {
    }

    /**
     * Double tap opens the editor for the last canvas child, the same path as the edit button.
     */
    @Override
    public void onDoubleTap() {
        this.editText();
    }

    @Override
    public void onDelete() {
        // After a view is removed, both edit panels close if open. The footer highlight is
        // cleared, which also stops drawing.
        if (this.stkrMainLayout.getVisibility() == View.VISIBLE) {
            this.stkrMainLayout.startAnimation(this.footerHideAnim);
            this.stkrMainLayout.setVisibility(View.GONE);
        }

        if (this.textMainLayout.getVisibility() == View.VISIBLE) {
            this.textMainLayout.startAnimation(this.footerHideAnim);
            this.textMainLayout.setVisibility(View.GONE);
        }

        this.highlightFooterButton(0);
    }

    @Override
    public void onTutorialFinished() {
        // commit writes the flag synchronously, so the tutorial does not show on the next launch.
        // The reset then restores touch on views whose status is UNLOCKED.
        this.prefs.edit().putBoolean("NEED_TO_SHOW_TUTORIAL", false).commit();
        this.resetEditorState(false);
    }

    @Override
    public View findTutorialView(String step) {
        // Maps each step key from onCreate to its target view. An unknown key gets null.
        if (step.equals("PEN")) {
            return this.penButton;
        } else if (step.equals("PEN_STICKER")) {
            // findViewByPosition returns null when item 0 is not laid out. resetEditorState
            // scrolls the pen list to position 0 before the tutorial shows.
            return this.penRecycler.getLayoutManager().findViewByPosition(0);
        } else if (step.equals("PEN_DRAW_ON_IMAGE")) {
            return this.imageContainer;
        } else if (step.equals("PEN_SIZE")) {
            return this.penSizeSeekbar;
        } else if (step.equals("PEN_OPACITY")) {
            return this.penOpacitySeekbar;
        } else if (step.equals("ERASER")) {
            return this.eraserButton;
        } else if (step.equals("DRAW_ERASER")) {
            return this.imageContainer;
        } else if (step.equals("ERASER_SIZE")) {
            return this.eraseSizeSeekbar;
        } else if (step.equals("ERASER_ALL")) {
            return this.eraseAllButton;
        } else {
            return step.equals("RESTART_TUTORIAL") ? this.helpButton : null;
        }
    }

    @Override
    public void onTutorialStepShown(TutorialStep step) {
    }

    @Override
    public void shareContent() {
        // Opens the share screen with the saved file's uri and the screen this editor came from.
        // Nothing happens when the uri is null.
        if (this.saveResult.uri != null) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("from", "saveAndShare");
            intent.putExtra("source", this.source);
            intent.setData(this.saveResult.uri);
            this.startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        EdgeToEdgeHelper.refreshInsets(findViewById(R.id.root_glitter));
        // Premium is checked again on every resume, so buying premium on another screen removes
        // the watermark when the user returns.
        if (this.app != null && this.app.isPremium()) {
            this.watermarkLayout.clearAnimation();
            this.watermarkLayout.setVisibility(View.GONE);
            this.showWatermark = false;
        }
    }

    /**
     * Locks or unlocks the canvas views, scrolls the pen list to the start,
     * hides all panels and stops drawing.
     *
     * @param isLocked true to lock all sticker and text views.
     */
    private void resetEditorState(boolean isLocked) {
        // Locking comes first. With true, every canvas view loses its touch listener before the
        // panels are closed.
        setStickersLocked(isLocked);
        // Keeps pen item 0 on screen, which findTutorialView returns for the PEN_STICKER step.
        this.penRecycler.getLayoutManager().scrollToPosition(0);
        this.deselectAll();
        this.drawView.mode = DrawView.DrawMode.FALSE;
        this.penMainLayout.setVisibility(View.GONE);
        this.eraserMainLayout.setVisibility(View.GONE);
        this.adjustMainLayout.setVisibility(View.GONE);
        this.stickerMainLayout.setVisibility(View.GONE);
        this.footerUpLayoutMain.setVisibility(View.GONE);
        this.highlightFooterButton(0);
        // The side container slides out and is hidden after 200 ms, the same as in the back
        // handling.
        if (this.controlsContainer.getVisibility() == View.VISIBLE) {
            this.controlsContainer.animate().translationX(-this.controlsContainer.getRight()).setDuration(200L).setInterpolator(new AccelerateInterpolator()).start();
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    GlitterActivity.this.controlsContainer.setVisibility(View.GONE);
                    GlitterActivity.this.controlsButton.setVisibility(View.VISIBLE);
                }
            }, 200L);
        }
    }

    /**
     * Locks or unlocks all stickers and text views on the canvas.
     * Locked views lose their touch listener; when unlocking, only views whose
     * lock status is "UNLOCKED" get touch back.
     *
     * @param isLocked true to lock all, false to unlock based on existing status.
     */
    private void setStickersLocked(boolean isLocked) {
        int childCount = this.stickerCanvas.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = this.stickerCanvas.getChildAt(i);
            if (childView instanceof StickerView) {
                if (!isLocked) {
                    StickerView stickerView = (StickerView) childView;
                    String lockStatus = stickerView.getLockUnlockStatus();
                    // Unlocking restores touch only for views whose status is UNLOCKED. Any other
                    // status keeps the listener removed.
                    if (lockStatus.equals("UNLOCKED")) {
                        stickerView.setTouchEnabled(true);
                    } else {
                        childView.setOnTouchListener(null);
                    }
                } else {
                    childView.setOnTouchListener(null);
                }
            }

            if (childView instanceof TextStickerView) {
                if (!isLocked) {
                    TextStickerView textStickerView = (TextStickerView) childView;
                    String lockStatus = textStickerView.getLockUnlockStatus();
                    if (lockStatus.equals("UNLOCKED")) {
                        textStickerView.setTouchEnabled(true);
                    } else {
                        childView.setOnTouchListener(null);
                    }
                } else {
                    childView.setOnTouchListener(null);
                }
            }
        }

    }

    /**
     * Releases caches, view references and bitmaps after super.onDestroy. Any Exception or
     * OutOfMemoryError is logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Glide's disk cache has to be cleared off the main thread and its memory
                    // cache on it, so the two calls are split.
                    Glide.get(GlitterActivity.this).clearDiskCache();
                }
            })).start();
            Glide.get(this).clearMemory();
            // References are dropped so the views can be collected. The delayed watermark loop
            // checks isDestroyed before it touches the views again.
            this.stickerCanvas = null;
            this.textMainLayout = null;
            this.footerUpLayoutMain = null;
            this.stkrMainLayout = null;
            this.footerShowAnim = null;
            this.footerHideAnim = null;
            this.stkrAlphaSeekbar = null;
            this.stkrHueSeekbar = null;
            this.textBgSeekbar = null;
            this.textShadowSeekbar = null;
            this.bgTextureNames = null;
            this.fontsLayout = null;
            this.colorLayout = null;
            this.shadowShowLayout = null;
            this.bgShowLayout = null;
            this.controlsShowLayout = null;
            this.colorOpacityLayout = null;
            this.controlsShowStkrLayout = null;
            this.colorOpacityContainer = null;
            this.controlStkrContainer = null;
            this.dupliTextLayout = null;
            this.editLayout = null;
            this.dupliStkrLayout = null;
            this.bgAdapter = null;
            this.fontAdapter = null;
            this.controlsContainer = null;
            this.controlsButton = null;
            this.footerPanelController = null;
            this.textEditLayout = null;
            this.footerUpLayout = null;
            this.seekbarContainer = null;
            // Each bitmap is recycled only when present. compositeBitmap is static, so it is
            // recycled and cleared here instead of being left for another instance.
            if (this.sourceBitmap != null) {
                this.sourceBitmap.recycle();
                this.sourceBitmap = null;
            }

            if (this.watermarkBitmap != null) {
                this.watermarkBitmap.recycle();
                this.watermarkBitmap = null;
            }

            if (compositeBitmap != null) {
                compositeBitmap.recycle();
                compositeBitmap = null;
            }

            // Requests finalization and a collection. The runtime treats both as hints.
            System.runFinalization();
            Runtime.getRuntime().gc();
        } catch (OutOfMemoryError error) {
            if (this.errorLogger != null) {
                this.errorLogger.log(error, "Exception");
            }

            error.printStackTrace();
        } catch (Exception error) {
            if (this.errorLogger != null) {
                this.errorLogger.log(error, "Exception");
            }

            error.printStackTrace();
        }

    }
}
