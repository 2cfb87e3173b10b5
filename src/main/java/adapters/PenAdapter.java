/*
 * Shows the pens in an editor strip. Each row shows the pen's first brush frame and uses the pen's
 * name as its content description. The first pen starts out selected.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixlarel.photoglittereffects.R;

import java.util.ArrayList;

import tools.PenItem;

/**
 * The pens, each shown by its first brush frame; the first pen starts selected.
 */
public class PenAdapter extends StripAdapter {

    private final ArrayList<PenItem> pens;

    public PenAdapter(Context context, ArrayList<PenItem> pens) {
        // 0 preselects the first pen.
        super(context, R.layout.editor_item_thumb, 0);
        this.pens = pens;
    }

    @Override
    void bind(View view, int position) {
        PenItem pen = pens.get(position);
        ImageView thumb = view.findViewById(R.id.thumb);
        // The asset name is the prefix followed by "1": a prefix "star_" gives "star_1".
        thumb.setImageBitmap(loadAsset(pen.getPrefix() + 1));
        thumb.setContentDescription(pen.getName());
    }

    @Override
    public int getItemCount() {
        return pens.size();
    }
}
