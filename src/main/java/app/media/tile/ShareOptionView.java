/*
 * Supplies the option view for OptionType.SHARE_OPTION, a four-item popup whose enabled and
 * primary sections show for any data, even null. updateState does nothing, so the items keep
 * whatever state PopupMenuView gives them when built.
 */
package app.media.tile;

import android.annotation.SuppressLint;
import android.content.Context;

import app.fileoption.PopupMenuView;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

@SuppressLint("ViewConstructor")
public class ShareOptionView extends OptionView {

    /**
     * Creates the view with {@link OptionType#SHARE_OPTION}.
     * @param clickListener The click consumer to be executed when an item is clicked.
     * @param context the {@link Context}
     */
    public ShareOptionView(final Context context, final DebouncedClickListener clickListener) {
        super(context, clickListener);
    }

    @Override
    public PopupMenuView.Builder createPopupOption(final DebouncedClickListener clickListener) {
        // Called from OptionView's constructor, so only getContext() and the listener are in
        // reach; StoryViewerShareView builds an identical popup.
        PopupMenuView.Builder popup = new PopupMenuView.Builder(getContext(), 1, true);
        popup.addOption(0, clickListener);
        popup.addOption(15, clickListener);
        popup.addOption(16, clickListener);
        popup.addOption(18, clickListener);

        return popup;
    }

    @Override
    public Visibility getEnabledVisibility(final MediaData mediaData) {
        return OptionView.Visibility.VISIBLE_ENABLED;
    }

    @Override
    public OptionView.Visibility getPrimaryVisibility(final MediaData mediaData) {
        return OptionView.Visibility.VISIBLE_ENABLED;
    }

    @Override
    public OptionType getType() {
        return OptionType.SHARE_OPTION;
    }

    /**
     * The data is ignored, so this view itself never disables an item.
     */
    @Override
    public void updateState(final MediaData mediaData) {

    }
}
