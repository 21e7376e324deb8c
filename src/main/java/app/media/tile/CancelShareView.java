/*
 * Supplies the option view for OptionType.CANCEL_SHARE. OptionMenu builds it, attaches its popup,
 * then calls updateState with each new MediaData. The popup's items are enabled as a block only
 * when the data is present and available. The extra section is always shown and the primary
 * section is always hidden.
 */
package app.media.tile;

import android.annotation.SuppressLint;
import android.content.Context;

import app.fileoption.PopupMenuView;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

@SuppressLint("ViewConstructor")
public class CancelShareView extends OptionView {

    /**
     * Creates the view with {@link OptionType#CANCEL_SHARE}.
     *
     * @param context       the {@link Context}
     * @param clickListener the {@link DebouncedClickListener}
     */
    public CancelShareView(final Context context, final DebouncedClickListener clickListener) {
        super(context, clickListener);
    }

    @Override
    public PopupMenuView.Builder createPopupOption(final DebouncedClickListener clickListener) {
        // Runs inside OptionView's constructor, before this class's own constructor body, so it
        // may use only getContext() and the listener passed in.
        final PopupMenuView.Builder popup = new PopupMenuView.Builder(getContext(), 1, true);
        popup.addOption(0, clickListener);
        popup.addOption(29, clickListener);

        return popup;
    }

    @Override
    public OptionType getType() {
        return OptionType.CANCEL_SHARE;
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
        return OptionView.Visibility.GONE;
    }

    @Override
    public Visibility getExtraVisibility(final MediaData mediaData) {
        return OptionView.Visibility.VISIBLE_ENABLED;
    }

    @Override
    public void updateState(final MediaData mediaData) {
        // Null or unavailable data disables every popup item, and any other data enables them all.
        if (mediaData == null || mediaData.isUnavailable()) {
            setPopupChecked(false);

        } else {
            setPopupChecked(true);
        }
    }
}
