package app.media.tile;

import android.annotation.SuppressLint;
import android.content.Context;

import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

/**
 * Uses the gallery default popup and item rules, but only the single section shows. It is always
 * visible, while the group section stays hidden even for multi-item data.
 */
@SuppressLint("ViewConstructor")
public class DuplicationView extends GalleryDefaultView {

    /**
     * Creates the view with {@link OptionType#DUPLICATION}.
     * @param clickListener The click consumer to be executed when an item is clicked.
     */
    public DuplicationView(final Context context, final DebouncedClickListener clickListener) {
        super(context, clickListener);
    }

    @Override
    public OptionType getType() {
        return OptionType.DUPLICATION;
    }

    @Override
    public Visibility getGroupVisibility(final MediaData mediaData) {
        return OptionView.Visibility.GONE;
    }

    @Override
    public Visibility getSingleVisibility(final MediaData mediaData) {
        return OptionView.Visibility.VISIBLE_ENABLED;
    }

}
