package app.media.tile;

import android.annotation.SuppressLint;
import android.content.Context;

import app.fileoption.PopupMenuView;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

/**
 * This class defines shared media folder fragment define button operation.
 */
@SuppressLint("ViewConstructor")
public class SharedReadableFolderView extends OptionView {

    /**
     * Creates the view with {@link OptionType#SHARED_READABLE_FOLDER}.
     * @param context the {@link Context}
     * @param clickListener The click consumer to be executed when an item is clicked.
     */
    public SharedReadableFolderView(final Context context, final DebouncedClickListener clickListener) {
        super(context, clickListener);
        // This runs after the super constructor has built and stored the popup, so the items start
        // disabled until updateState receives available data.
        setPopupChecked(false);
    }

    /**
     * Create pop-up menu option.
     * @param clickListener listener of click button.
     */
    @Override
    public PopupMenuView.Builder createPopupOption(final DebouncedClickListener clickListener) {
        PopupMenuView.Builder popup = new PopupMenuView.Builder(getContext(), 1, false);
        popup.addOption(18, clickListener);
        popup.addOption(13, clickListener);

        return popup;
    }

    @Override
    public Visibility getEnabledVisibility(final MediaData mediaData) {
        // Null or unavailable data shows the enabled section disabled rather than hidden.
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
    public OptionType getType() {
        return OptionType.SHARED_READABLE_FOLDER;
    }

    @Override
    public void updateState(final MediaData mediaData) {
        // There are no per-item rules, so both items follow availability together.
        if (mediaData == null || mediaData.isUnavailable()) {
            setPopupChecked(false);

        } else {
            setPopupChecked(true);
        }
    }

}
