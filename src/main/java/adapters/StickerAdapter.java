/*
 * Shows one sticker pack's images in an editor strip, with nothing selected at first. A row's lock
 * badge depends on its position and on the premium state read from the app at bind time.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.photoglittereffects.R;
import com.ixlarel.photoglittereffects.main.MainApplication;

/**
 * The stickers of one pack. Positions after 9 carry a lock badge unless the app is premium
 * (no app counts as not premium).
 */
public class StickerAdapter extends StripAdapter {

    private final String[] names;
    private final MainApplication app;

    public StickerAdapter(Context context, String[] names, MainApplication app) {
        super(context, R.layout.editor_item_thumb, RecyclerView.NO_POSITION);
        this.names = names;
        this.app = app;
    }

    public void clearSelection() {
        // NO_POSITION matches no row, so every sticker appears unselected after the redraw.
        select(RecyclerView.NO_POSITION);
    }

    @Override
    void bind(View view, int position) {
        ((ImageView) view.findViewById(R.id.thumb)).setImageBitmap(loadAsset(names[position]));
        // Positions 0 through 9 are never locked. From 10 onward, a sticker is locked when the app
        // is missing or is not premium.
        boolean locked = position > 9 && (app == null || !app.isPremium());
        // The badge is hidden explicitly, so a recycled row never keeps an old badge.
        view.findViewById(R.id.lock).setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
