package tutorial;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.DpUtils;

import com.ixlarel.photoglittereffects.R;

import guide.TutorialAction;
import guide.TutorialStep;

import java.util.ArrayList;

/**
 * Full-screen layer over the activity that walks through the tutorial steps. It dims the screen,
 * leaves each step's target view clear, and shows the step's message beside it. A tap on the
 * target of a CLICK step is forwarded to the target; touches on the target of a step that passes
 * touches go straight through. Any other tap shakes the message.
 */
public class TutorialOverlay extends FrameLayout {
    /** Time left for the screen to settle (panels opening, lists laying out) before a step shows. */
    private static final long STEP_DELAY = 300L;

    private final TutorialListener tutorialListener;
    private final TutorialTargetFinder targetFinder;
    private final LinearLayout box;
    private final TextView message;
    private final Button button;
    private final Paint dim = new Paint();
    private final Path dimPath = new Path();
    private final RectF hole = new RectF();
    private Animation shake;
    private ArrayList<TutorialStep> steps = new ArrayList<>();
    private TutorialStep doneStep;
    private int index;
    /** The step on screen; null while the overlay waits between two steps. */
    private TutorialStep step;
    private View target;
    private boolean targetPressed;
    private final Runnable showStep = this::showStep;

    private TutorialOverlay(Activity activity, TutorialListener tutorialListener, TutorialTargetFinder targetFinder) {
        super(activity);
        this.tutorialListener = tutorialListener;
        this.targetFinder = targetFinder;
        setWillNotDraw(false);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dim.setColor(Color.BLACK);
        message = new TextView(activity);
        message.setGravity(Gravity.CENTER);
        button = new Button(activity);
        button.setOnClickListener(v -> nextStep());
        box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int margin = DpUtils.dpToPx(activity, 16);
        box.setPadding(margin, margin, margin, margin);
        box.addView(message);
        box.addView(button);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static Builder create(Activity activity, TutorialListener tutorialListener, TutorialTargetFinder targetFinder) {
        return new Builder(new TutorialOverlay(activity, tutorialListener, targetFinder));
    }

    /** The steps in order; doneStep closes the tutorial. */
    public void setSteps(ArrayList<TutorialStep> steps, TutorialStep doneStep) {
        this.steps = steps;
        this.doneStep = doneStep;
    }

    /** Starts again from the first step, over the activity's content. */
    public void show() {
        if (getParent() == null) {
            ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
            content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        index = 0;
        waitForStep();
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    private void waitForStep() {
        step = null;
        box.setVisibility(INVISIBLE);
        invalidate();
        removeCallbacks(showStep);
        postDelayed(showStep, STEP_DELAY);
    }

    private void showStep() {
        if (!isShowing()) {
            return;
        }
        step = index < steps.size() ? steps.get(index) : doneStep;
        target = targetFinder.findTutorialView(step.getId());
        message.setText(step.getMessage());
        // A CLICK step moves on by a tap on its target, so it needs a button only without one.
        button.setVisibility(step.getAction() != TutorialAction.CLICK || target == null ? VISIBLE : GONE);
        button.setText(step.getAction() == TutorialAction.DONE ? R.string.overlay_done : R.string.overlay_next);
        // The message goes on the side of the target with more room: above a target in the lower
        // half, below one in the upper half, and centred without a target.
        LayoutParams params = (LayoutParams) box.getLayoutParams();
        params.topMargin = 0;
        params.bottomMargin = 0;
        params.gravity = Gravity.CENTER_VERTICAL;
        if (findHole()) {
            boolean lower = hole.centerY() > getHeight() / 2f;
            params.gravity = lower ? Gravity.BOTTOM : Gravity.TOP;
            params.topMargin = lower ? 0 : (int) hole.bottom;
            params.bottomMargin = lower ? getHeight() - (int) hole.top : 0;
        }
        box.setLayoutParams(params);
        box.setVisibility(VISIBLE);
        invalidate();
        tutorialListener.onTutorialStepShown(step);
    }

    private void nextStep() {
        if (step == null) {
            return;
        }
        if (step == doneStep) {
            removeCallbacks(showStep);
            ((ViewGroup) getParent()).removeView(this);
            tutorialListener.onTutorialFinished();
        } else {
            index++;
            waitForStep();
        }
    }

    /** Puts the target's bounds, in this view's coordinates, into hole; false without a target. */
    private boolean findHole() {
        if (target == null || !target.isShown()) {
            return false;
        }
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        getLocationOnScreen(ownLocation);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        hole.set(left, top, left + target.getWidth(), top + target.getHeight());
        return true;
    }

    private boolean onTarget(MotionEvent event) {
        return step != null && findHole() && hole.contains(event.getX(), event.getY());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (step != null && step.isHighlight() && findHole()) {
            dimPath.addRect(hole, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dim);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Refusing the down event hands the whole gesture to the views below.
        boolean onBox = box.getVisibility() == VISIBLE && event.getY() >= box.getTop() && event.getY() < box.getBottom();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && step != null && step.isPassTouches() && !onBox && onTarget(event)) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean clickTarget = step != null && step.getAction() == TutorialAction.CLICK && onTarget(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            targetPressed = clickTarget;
            if (!clickTarget && step != null && shake != null) {
                box.startAnimation(shake);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && targetPressed && clickTarget) {
            targetPressed = false;
            target.performClick();
            nextStep();
        }
        return true;
    }

    /** Sets how the overlay looks; build() returns the overlay. */
    public static final class Builder {
        private final TutorialOverlay overlay;

        Builder(TutorialOverlay overlay) {
            this.overlay = overlay;
        }

        public Builder setShakeAnimation(Animation animation) {
            overlay.shake = animation;
            return this;
        }

        /** @param assetPath font file path inside the assets. */
        public Builder setFont(String assetPath) {
            Typeface typeface = Typeface.createFromAsset(overlay.getContext().getAssets(), assetPath);
            overlay.message.setTypeface(typeface);
            overlay.button.setTypeface(typeface);
            return this;
        }

        /** @param size text size in sp. */
        public Builder setTextSize(int size) {
            overlay.message.setTextSize(size);
            return this;
        }

        /** @param padding message padding in dp. */
        public Builder setPadding(int padding) {
            int px = DpUtils.dpToPx(overlay.getContext(), padding);
            overlay.message.setPadding(px, px, px, px);
            return this;
        }

        public Builder setTextColor(int color) {
            overlay.message.setTextColor(color);
            overlay.button.setTextColor(color);
            return this;
        }

        /** @param amount 0 leaves the screen clear; 1 is the strongest dim, 80% black. */
        public Builder setDimAmount(float amount) {
            overlay.dim.setAlpha((int) (amount * 204));
            return this;
        }

        /** @param drawableName name of a drawable resource behind the message. */
        public Builder setTextBackground(String drawableName) {
            overlay.message.setBackgroundResource(overlay.drawableId(drawableName));
            return this;
        }

        /** @param drawableName name of a drawable resource behind the button. */
        public Builder setButtonBackground(String drawableName) {
            overlay.button.setBackgroundResource(overlay.drawableId(drawableName));
            return this;
        }

        public TutorialOverlay build() {
            return overlay;
        }
    }

    private int drawableId(String name) {
        return getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }
}
