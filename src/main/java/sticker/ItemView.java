package sticker;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlarel.photoglittereffects.R;

/**
 * What stickers and texts on the editor canvas share: a border with delete, rotate and scale
 * handles, dragging, nudging and locking. Gestures are handled in an OnTouchListener set on the
 * item itself, so setOnTouchListener(null) locks it and setTouchEnabled(true) unlocks it.
 */
public abstract class ItemView extends FrameLayout {
    /** Two downs closer than this make a double tap. */
    private static final long DOUBLE_TAP_TIME = 300L;

    protected StickerView.Listener listener;
    /** Holds the content, inset by half a handle so the handles sit on the corners. */
    protected final FrameLayout body;
    /** Size of the area the item moves in; 0 = not known, no bound. */
    protected int containerWidth, containerHeight;
    /** Largest size scaling may reach; 0 = no bound. */
    protected float maxWidth, maxHeight;
    private final View border, deleteHandle, rotateHandle, scaleHandle;
    private final OnTouchListener dragListener = this::onDrag;
    /** One nudge step, 1 dp. */
    private final float step;
    private final int minSize;
    private String lockStatus = "UNLOCKED";
    private long lastDownTime;
    private float downX, downY, startX, startY, startWidth, startHeight, startRotation;
    private float centerX, centerY, startDistance, startAngle;

    protected ItemView(Context context) {
        super(context);
        inflate(context, R.layout.canvas_item, this);
        body = findViewById(R.id.canvas_item_body);
        border = findViewById(R.id.canvas_item_border);
        deleteHandle = findViewById(R.id.canvas_item_delete);
        rotateHandle = findViewById(R.id.canvas_item_rotate);
        scaleHandle = findViewById(R.id.canvas_item_scale);
        step = getResources().getDisplayMetrics().density;
        minSize = 3 * getResources().getDimensionPixelSize(R.dimen.canvas_handle);
        deleteHandle.setOnClickListener(v -> delete());
        rotateHandle.setOnTouchListener(this::onRotate);
        scaleHandle.setOnTouchListener(this::onScale);
        setOnTouchListener(dragListener);
        setBorderVisibility(false);
    }

    /** Lays the item out at (x, y) in its parent with the given size and rotation. */
    protected void place(float x, float y, int width, int height, float rotation) {
        resize(width, height);
        setX(x);
        setY(y);
        setRotation(rotation);
    }

    private void resize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    protected int itemWidth() {
        return getLayoutParams().width;
    }

    protected int itemHeight() {
        return getLayoutParams().height;
    }

    public void setBorderVisibility(boolean visible) {
        int visibility = visible ? VISIBLE : INVISIBLE;
        border.setVisibility(visibility);
        deleteHandle.setVisibility(visibility);
        rotateHandle.setVisibility(visibility);
        scaleHandle.setVisibility(visibility);
    }

    protected boolean isBorderVisible() {
        return border.getVisibility() == VISIBLE;
    }

    public void setContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }

    public String getLockUnlockStatus() {
        return lockStatus;
    }

    /** "UNLOCKED" or "LOCKED"; the touch listener is switched by setTouchEnabled. */
    public void setLockUnlockStatus(String status) {
        lockStatus = status;
    }

    public void setTouchEnabled(boolean enabled) {
        setOnTouchListener(enabled ? dragListener : null);
    }

    public void incrementX() {
        moveTo(getX() + step, getY());
    }

    public void decrementX() {
        moveTo(getX() - step, getY());
    }

    public void incrementY() {
        moveTo(getX(), getY() + step);
    }

    public void decrementY() {
        moveTo(getX(), getY() - step);
    }

    /** Selects the item as a tap does. The listener hears of it before the border shows. */
    public void select() {
        touchDown(false);
        listener.onTouchUp(this);
    }

    private void touchDown(boolean doubleTap) {
        listener.onTouchDown(this);
        setBorderVisibility(true);
        onSelected(doubleTap);
    }

    /** Takes the item off the canvas and tells the listener. */
    public void delete() {
        ((ViewGroup) getParent()).removeView(this);
        listener.onDelete();
    }

    /** Called after the item was selected by a touch or by select(). */
    protected void onSelected(boolean doubleTap) {
    }

    /** Called after each drag or nudge. */
    protected void onMoved() {
    }

    /** Moves the item, keeping its centre inside the container. */
    private void moveTo(float x, float y) {
        float halfWidth = itemWidth() / 2f;
        float halfHeight = itemHeight() / 2f;
        if (containerWidth > 0) {
            x = Math.max(-halfWidth, Math.min(containerWidth - halfWidth, x));
        }
        if (containerHeight > 0) {
            y = Math.max(-halfHeight, Math.min(containerHeight - halfHeight, y));
        }
        setX(x);
        setY(y);
        onMoved();
    }

    private boolean onDrag(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean doubleTap = event.getEventTime() - lastDownTime < DOUBLE_TAP_TIME;
                lastDownTime = event.getEventTime();
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                touchDown(doubleTap);
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(startX + event.getRawX() - downX, startY + event.getRawY() - downY);
                listener.onTouchMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onTouchUp(this);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean onScale(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onScaleDown(this);
                startGesture(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Both sides grow by the ratio of the handle's distance from the centre, which
                // stays where it was.
                float scale = Math.max(distance(event) / startDistance, minSize / Math.min(startWidth, startHeight));
                if (maxWidth > 0 && maxHeight > 0) {
                    scale = Math.min(scale, Math.min(maxWidth / startWidth, maxHeight / startHeight));
                }
                int width = Math.round(startWidth * scale);
                int height = Math.round(startHeight * scale);
                resize(width, height);
                setX(startX + (startWidth - width) / 2f);
                setY(startY + (startHeight - height) / 2f);
                listener.onScaleMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onScaleUp(this);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean onRotate(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onRotateDown(this);
                startGesture(event);
                break;
            case MotionEvent.ACTION_MOVE:
                setRotation(startRotation + angle(event) - startAngle);
                listener.onRotateMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onRotateUp(this);
                break;
            default:
                break;
        }
        return true;
    }

    /** Keeps the item's state and its centre on screen at the start of a handle gesture. */
    private void startGesture(MotionEvent event) {
        int[] parentLocation = new int[2];
        ((View) getParent()).getLocationOnScreen(parentLocation);
        startX = getX();
        startY = getY();
        startWidth = itemWidth();
        startHeight = itemHeight();
        startRotation = getRotation();
        centerX = parentLocation[0] + startX + startWidth / 2f;
        centerY = parentLocation[1] + startY + startHeight / 2f;
        startDistance = distance(event);
        startAngle = angle(event);
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY);
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX));
    }
}
