package editor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlarel.photoglittereffects.R;

import sticker.ItemView;
import textsticker.TextStickerView;

/**
 * Side panel listing the stickers and texts on the editor canvas, topmost first. A row selects its
 * item, locks or unlocks it, or deletes it. Closing slides the panel out and brings back the
 * button that opens it.
 */
public class FooterPanelController extends Fragment {
    private RelativeLayout canvas;
    private Button controlsButton;
    private FrameLayout container;
    private LinearLayout rows;
    private TextView emptyText;

    /**
     * @param canvas the layout holding the items.
     * @param controlsButton the button that opens the panel, hidden while it is open.
     * @param container the layout the panel lives in.
     */
    public void init(RelativeLayout canvas, Button controlsButton, FrameLayout container) {
        this.canvas = canvas;
        this.controlsButton = controlsButton;
        this.container = container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panel_layers, parent, false);
        rows = view.findViewById(R.id.panel_rows);
        emptyText = view.findViewById(R.id.panel_empty);
        view.findViewById(R.id.panel_close).setOnClickListener(v -> close());
        refresh();
        return view;
    }

    /** Called with true as the panel opens: the rows are made again from the canvas. */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            refresh();
        }
    }

    private void refresh() {
        if (rows == null || canvas == null) {
            return;
        }
        rows.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(rows.getContext());
        for (int i = canvas.getChildCount() - 1; i >= 0; i--) {
            if (!(canvas.getChildAt(i) instanceof ItemView)) {
                continue;
            }
            ItemView item = (ItemView) canvas.getChildAt(i);
            boolean locked = !"UNLOCKED".equals(item.getLockUnlockStatus());
            View row = inflater.inflate(R.layout.panel_layer_row, rows, false);
            TextView label = row.findViewById(R.id.panel_row_label);
            label.setText((i + 1) + ". " + (item instanceof TextStickerView
                    ? ((TextStickerView) item).getTextInfo().getText() : rows.getResources().getString(R.string.panel_sticker)));
            if (!locked) {
                label.setOnClickListener(v -> item.select());
            }
            Button lockButton = row.findViewById(R.id.panel_row_lock);
            lockButton.setText(locked ? R.string.panel_unlock : R.string.panel_lock);
            lockButton.setOnClickListener(v -> {
                // A locked item drops its selection and no longer takes touches.
                item.setLockUnlockStatus(locked ? "UNLOCKED" : "LOCKED");
                item.setTouchEnabled(locked);
                if (!locked) {
                    item.setBorderVisibility(false);
                }
                refresh();
            });
            row.findViewById(R.id.panel_row_delete).setOnClickListener(v -> {
                item.delete();
                refresh();
            });
            rows.addView(row);
        }
        emptyText.setVisibility(rows.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Slides the panel off to the left, then hides it and shows the open button. */
    private void close() {
        container.animate().translationX(-container.getRight()).setDuration(200L)
                .setInterpolator(new AccelerateInterpolator()).start();
        container.postDelayed(() -> {
            container.setVisibility(View.GONE);
            controlsButton.setVisibility(View.VISIBLE);
        }, 200L);
    }
}
