package adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.photoglittereffects.R;

import java.util.Arrays;

/**
 * The text background textures by asset name; none starts selected.
 */
public class BgAdapter extends StripAdapter {

    private final String[] names;

    public BgAdapter(Context context, String[] names) {
        super(context, R.layout.editor_item_thumb, RecyclerView.NO_POSITION);
        this.names = names;
    }

    /** Marks the texture of this name ("" or an unknown name marks none). */
    public void setSelectedBackground(String name) {
        select(Arrays.asList(names).indexOf(name));
    }

    @Override
    void bind(View view, int position) {
        ((ImageView) view.findViewById(R.id.thumb)).setImageBitmap(loadAsset(names[position]));
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
