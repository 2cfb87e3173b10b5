/*
 * Feeds every touch on a RecyclerView through a GestureDetector that only recognises single taps.
 * When a tap completes over a row that has an adapter position, the listener reports that row's
 * view and position to the callback. It never claims the touch stream, so scrolling and the rows'
 * own listeners still work.
 */
package adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView row with the row's view and adapter position.
 */
public class ItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface Callback {
        void onItemClick(View view, int position);
    }

    private final GestureDetector detector;
    private final Callback callback;

    public ItemTouchListener(Context context, Callback callback) {
        this.callback = callback;
        // Returning true from onSingleTapUp makes detector.onTouchEvent return true for the event
        // that completes a tap.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent event) {
        // Every event must reach the detector, not only taps, so that it sees the whole gesture
        // from down to up.
        boolean tap = detector.onTouchEvent(event);
        // The row is looked up under the event's own coordinates, which is the lift point for a
        // tap.
        View child = view.findChildViewUnder(event.getX(), event.getY());
        if (tap && child != null) {
            int position = view.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClick(child, position);
            }
        }
        // Always false, so this listener only observes.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
