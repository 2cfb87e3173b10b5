/*
 * Serves a ViewPager with one ImageView page per drawable id. Each page is inflated, added to the
 * container and returned as its own key, so isViewFromObject can compare identity and destroyItem
 * can remove the same view.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixlarel.photoglittereffects.R;

/** The home screen's theme slideshow: one full-size image page per drawable. */
public class ThemePagerAdapter extends PagerAdapter {
    private final Context context;
    private final Integer[] drawableIds;

    public ThemePagerAdapter(Context context, Integer[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is inflated without attaching it and then added by hand. The root of
        // item_theme_page must be an ImageView.
        ImageView page = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_theme_page, container, false);
        page.setImageResource(drawableIds[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is the page, so the cast is exact.
        container.removeView((View) object);
    }
}
