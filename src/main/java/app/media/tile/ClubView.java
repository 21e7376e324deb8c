/*
 * Supplies the option view for OptionType.CLUB, with a three-item popup whose items share one
 * click listener. Availability of the MediaData decides the state. Null or unavailable data leaves
 * the enabled section visible but disabled and turns all popup items off, while available data
 * enables both.
 */
package app.media.tile;

import android.annotation.SuppressLint;
import android.content.Context;

import app.fileoption.PopupMenuView;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

/**
 * Option view for {@link OptionType#CLUB}.
 */
@SuppressLint("ViewConstructor")
public class ClubView extends OptionView {

    /**
     * Creates the view with {@link OptionType#CLUB}.
     * @param clickListener The click consumer to be executed when an item is clicked.
     */
    public ClubView(final Context context, final DebouncedClickListener clickListener) {
        super(context, clickListener);
    }

    @Override
    public PopupMenuView.Builder createPopupOption(final DebouncedClickListener clickListener) {
        // Called from OptionView's constructor, before any ClubView initialisation runs, so it
        // relies only on getContext() and the listener passed in.
        PopupMenuView.Builder popup = new PopupMenuView.Builder(getContext(), 1, false);
        popup.addOption(28, clickListener);
        popup.addOption(13, clickListener);
        popup.addOption(36, clickListener);

        return popup;
    }

    @Override
    public Visibility getEnabledVisibility(final MediaData mediaData) {
        if (mediaData == null || mediaData.isUnavailable()) {
            return OptionView.Visibility.VISIBLE_DISABLED;
        }
        return OptionView.Visibility.VISIBLE_ENABLED;
    }

    @Override
    public Visibility getPrimaryVisibility(final MediaData mediaData) {
        // The primary section stays hidden for every input.
        return OptionView.Visibility.GONE;
    }

    @Override
    public Visibility getExtraVisibility(final MediaData mediaData) {
        // The extra section is shown whatever the data, even null.
        return OptionView.Visibility.VISIBLE_ENABLED;
    }

    @Override
    public OptionType getType() {
        return OptionType.CLUB;
    }

    @Override
    public void updateState(final MediaData mediaData) {
        if (mediaData == null || mediaData.isUnavailable()) {
            setPopupChecked(false);

        } else {
            setPopupChecked(true);
        }
    }

}
