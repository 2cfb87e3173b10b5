/*
 * Turns press-and-hold into repeated clicks. Touch down clicks once, marks the view pressed and
 * posts repeatRunnable after initialDelay; the runnable reposts itself every repeatInterval and
 * clicks pressedView each time. Up or cancel removes the pending runnable and clears the pressed
 * state. For example, 400 and 100 ms give clicks at 0, 400, 500 and 600 ms until release.
 */
package app.stickers;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Fires the click listener once on touch down, then repeatedly while the
 * view stays pressed: first after the initial delay, then every repeat interval.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    /**
     * Bound to the looper of the thread that builds this listener, so repeat clicks run on that
     * thread.
     */
    private final Handler handler = new Handler();

    private View pressedView;

    private final int initialDelay;

    private final int repeatInterval;

    private final View.OnClickListener clickListener;

    public RepeatTouchListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        if (initialDelay < 0 || repeatInterval < 0)
            throw new IllegalArgumentException("negative interval");
        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    private final Runnable repeatRunnable = new Runnable() {

        @Override
        public void run() {
        	handler.postDelayed(this, repeatInterval);
            clickListener.onClick(pressedView);
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any queued chain, so a second down never leaves two loops running.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialDelay);
                pressedView = view;
                pressedView.setPressed(true);
                clickListener.onClick(view);
                // Consuming the down makes the view receive the later up or cancel that stops the
                // loop.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(repeatRunnable);
                pressedView.setPressed(false);
                pressedView = null;
                return true;
        }

        return false;
    }
}
