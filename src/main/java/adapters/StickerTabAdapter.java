/*
 * Lists the sticker pack tabs as text rows in an editor strip.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlarel.photoglittereffects.R;

/**
 * The sticker pack tabs by label; the first tab starts selected.
 */
public class StickerTabAdapter extends StripAdapter {

    private final String[] labels;

    public StickerTabAdapter(Context context, String[] labels) {
        // 0 preselects the first tab.
        super(context, R.layout.editor_item_label, 0);
        this.labels = labels;
    }

    @Override
    void bind(View view, int position) {
        ((TextView) view).setText(labels[position]);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }
}
