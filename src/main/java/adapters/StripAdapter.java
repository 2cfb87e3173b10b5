/*
 * A subclass supplies the row count and fills each row through bind. This base class inflates the
 * shared layout, keeps one selected position and handles taps. A tap redraws the strip with the
 * new row marked and then reports the position to the listener. Subclasses load their images
 * through loadAsset.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.imagetextmodule.utils.JniUtils;

/**
 * Base of the editor's horizontal strips: one row layout, the tapped row marked as selected, and
 * the tapped position handed to the listener.
 */
public abstract class StripAdapter extends RecyclerView.Adapter<StripAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    final Context context;
    private final int layout;
    /**
     * Holds an adapter position, or NO_POSITION when nothing is selected. Subclasses set it
     * through select.
     */
    int selected;
    private OnItemClickListener listener;

    StripAdapter(Context context, int layout, int selected) {
        this.context = context;
        this.layout = layout;
        this.selected = selected;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Fills the row view for the position. */
    abstract void bind(View view, int position);

    /** Decodes an image asset through the native loader. */
    Bitmap loadAsset(String name) {
        byte[] bytes = JniUtils.decryptResByName(context, name);
        // decodeByteArray returns null when the bytes are not an image it can read.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    void select(int position) {
        selected = position;
        // Rebinds every row, so the old mark is cleared and the new one is set.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The selected state is set before bind, so a subclass can still read or change it.
        holder.itemView.setSelected(position == selected);
        bind(holder.itemView, position);
        // The listener is set again on each bind, and it reads the position only when tapped, so
        // recycled rows report correctly.
        holder.itemView.setOnClickListener(v -> {
            int tapped = holder.getBindingAdapterPosition();
            if (tapped == RecyclerView.NO_POSITION) {
                return;
            }
            // Selecting first means the listener already sees the new selection when it runs.
            select(tapped);
            if (listener != null) {
                listener.onItemClick(tapped);
            }
        });
    }
}
