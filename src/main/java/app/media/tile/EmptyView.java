/*
 * Supplies the option view for OptionType.EMPTY, a placeholder whose popup has no items. Every
 * visibility method, inherited or overridden, returns GONE, and updateState does nothing. Showing
 * this type therefore leaves no section visible and no item to enable.
 */
package app.media.tile;

import android.annotation.SuppressLint;
import android.content.Context;

import app.fileoption.PopupMenuView;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

@SuppressLint("ViewConstructor")
public class EmptyView extends OptionView {
    /**
     * Creates the view with {@link OptionType#EMPTY}.
     *
     * @param context       the {@link Context}
     * @param clickListener the {@link DebouncedClickListener}
     */
    public EmptyView(final Context context, final DebouncedClickListener clickListener) {
        super(context,clickListener);
    }

    @Override
    public PopupMenuView.Builder createPopupOption(final DebouncedClickListener clickListener) {
        // With no addOption calls, OptionMenu still gets a popup to attach and later dismiss, but
        // the popup holds nothing to click.
        return new PopupMenuView.Builder(getContext(), 1, false);
    }

    @Override
    public OptionType getType() {
        return OptionType.EMPTY;
    }

    @Override
    public Visibility getSingleVisibility(final MediaData mediaData) {
        return OptionView.Visibility.GONE;
    }

    @Override
    public Visibility getPrimaryVisibility(final MediaData mediaData) {
        return OptionView.Visibility.GONE;
    }

    @Override
    public Visibility getDefaultVisibility(final MediaData mediaData) {
        return OptionView.Visibility.GONE;
    }

    @Override
    public Visibility getEnabledVisibility(final MediaData mediaData) {
        return OptionView.Visibility.GONE;
    }

    /**
     * No items exist, so incoming data changes nothing.
     */
    @Override
    public void updateState(final MediaData mediaData) {

    }
}
