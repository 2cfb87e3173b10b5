/*
 * Shows a caller-owned list of image Uris as square thumbnails and reports taps and long presses
 * by adapter position. Cells are sized once in onCreateViewHolder. The click handlers are attached
 * there too, and they read the holder's position only when the user touches a cell.
 * onBindViewHolder only loads the image, so the list and the adapter share one state: the caller's
 * list.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlarel.photoglittereffects.R;

import java.util.List;

/**
 * Square thumbnails of the saved images. It shows the caller's own list, so an item the caller
 * removes is gone here once the caller notifies.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * Both methods receive the holder's binding adapter position at touch time, and never
     * RecyclerView.NO_POSITION.
     */
    public interface ItemListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    private final Context context;
    private final List<Uri> items;
    private final int itemWidth;
    private ItemListener itemListener;

    public GalleryAdapter(Context context, List<Uri> items, float itemWidth) {
        this.context = context;
        this.items = items;
        // The cast truncates toward zero: 120.7 becomes 120 px, and that value serves as both
        // width and height.
        this.itemWidth = (int) itemWidth;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        // Inflating with the parent gives the root layout params, which are changed here before
        // the view is first measured.
        view.getLayoutParams().width = itemWidth;
        view.getLayoutParams().height = itemWidth;
        final ViewHolder holder = new ViewHolder(view);
        // The listeners are attached once per holder, not per bind. Reading the position at click
        // time means a recycled holder reports its current row.
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION occurs while the row is being removed or is awaiting layout. Such taps,
            // and taps made with no listener set, are dropped.
            if (itemListener != null && position != RecyclerView.NO_POSITION) {
                itemListener.onItemClick(position);
            }
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (itemListener != null && position != RecyclerView.NO_POSITION) {
                itemListener.onItemLongClick(position);
            }
            // Returning true consumes the long press even when nothing was reported, so no
            // ordinary click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // centerCrop fills the square cell, cutting off whatever sticks out along the longer side.
        Glide.with(context).load(items.get(position)).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root of item_gallery to be an ImageView.
            image = (ImageView) itemView;
        }
    }
}
