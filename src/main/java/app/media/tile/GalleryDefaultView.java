/*
 * Supplies the option view for OptionType.GALLERY_DEFAULT; DuplicationView extends it. It builds
 * the same five-item popup as FolderView and reshapes it as data arrives. onDataChanged swaps
 * items 13 and 24 depending on whether the data is a group. updateState enables items by presence,
 * restriction and platform level. Unlike the folder views, availability is never checked; only
 * null data disables anything.
 */
package app.media.tile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import app.fileoption.PopupMenuView;
import app.content.model.MediaCategory;
import app.util.Utilities;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

@SuppressLint("ViewConstructor")
public class GalleryDefaultView extends OptionView {

    /**
     * Creates the view with {@link OptionType#GALLERY_DEFAULT}.
     *
     * @param context       the {@link Context}
     * @param clickListener The click consumer to be executed when an item is clicked.
     */
    public GalleryDefaultView(final Context context, final DebouncedClickListener clickListener) {
        super(context, clickListener);
    }

    @Override
    public PopupMenuView.Builder createPopupOption(final DebouncedClickListener clickListener) {
        final PopupMenuView.Builder popup = new PopupMenuView.Builder(getContext(), 1, false);
        popup.addOption(1, clickListener);
        popup.addOption(41, clickListener);
        popup.addOption(6, clickListener);
        popup.addOption(7, clickListener);
        popup.addOption(13, clickListener);

        return popup;
    }

    @Override
    public OptionType getType() {
        return OptionType.GALLERY_DEFAULT;
    }

    @Override
    public Visibility getGroupVisibility(final MediaData mediaData) {
        if (mediaData == null) {
            return OptionView.Visibility.GONE;
        }

        // only shown when the data holds more than one item
        return mediaData.getItemCount() > 1 ? OptionView.Visibility.VISIBLE_ENABLED : OptionView.Visibility.GONE;
    }

    @Override
    public Visibility getEnabledVisibility(final MediaData mediaData) {
        // Null yields VISIBLE_DISABLED rather than GONE, and any non-null data, even unavailable,
        // yields VISIBLE_ENABLED.
        if (mediaData == null) {
            return OptionView.Visibility.VISIBLE_DISABLED;
        }

        return OptionView.Visibility.VISIBLE_ENABLED;
    }

    @Override
    public Visibility getPrimaryVisibility(final MediaData mediaData) {
        return OptionView.Visibility.VISIBLE_ENABLED;
    }

    @Override
    public void onDataChanged(final MediaData data) {
        // Calls updateItem(13, 24) for group data and updateItem(24, 13) otherwise. Unlike
        // updateState there is no null check here, so data must be non-null.
        if (data.isGroup()) {
            getPopupOption().updateItem(13, 24);

        } else {
            getPopupOption().updateItem(24, 13);
        }
    }

    @Override
    public void updateState(final MediaData data) {
        // Only null data disables the popup. An unavailable item still gets every item enabled,
        // because isUnavailable is not consulted here.
        if (data == null) {
            setPopupChecked(false);

        } else {
            setPopupChecked(true);
            if (data.getCategory() == MediaCategory.IMAGE) {
                getPopupOption().setItemEnabled(41, !Utilities.isRestricted(data));

            } else if (data.getCategory() == MediaCategory.VIDEO) {
                // Video enables item 38 only on API 18 (JELLY_BEAN_MR2) or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    getPopupOption().setItemEnabled(38, true);

                } else {
                    getPopupOption().setItemEnabled(38, false);
                }
            }
        }
    }
}
