/*
 * Fills a grid with one cell per font asset, each showing the same sample string in that font.
 * Typefaces are created lazily, the first time their cell is drawn, and kept for reuse.
 * setSelected marks one cell and redraws the grid.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlarel.photoglittereffects.R;

/**
 * The text fonts for a grid: each cell shows a sample in its font asset; one is marked selected.
 */
public class FontAdapter extends BaseAdapter {

    private final Context context;
    private final String[] fonts;
    /**
     * Runs parallel to fonts. Each slot stays null until getView first needs that font.
     */
    private final Typeface[] typefaces;
    /**
     * Defaults to 0, so the first font is marked until setSelected is called.
     */
    private int selected;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
        this.typefaces = new Typeface[fonts.length];
    }

    public void setSelected(int position) {
        selected = position;
        // Redrawing every cell also clears the mark on the previously selected cell.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    /** The font's asset name. */
    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused. The root of editor_item_label must be a TextView.
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.editor_item_label, parent, false));
        if (typefaces[position] == null) {
            typefaces[position] = Typeface.createFromAsset(context.getAssets(), fonts[position]);
        }
        cell.setTypeface(typefaces[position]);
        cell.setText(R.string.font_sample);
        // The state is set on every call, so a reused cell never keeps a stale mark.
        cell.setSelected(position == selected);
        return cell;
    }
}
