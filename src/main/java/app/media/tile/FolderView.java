/*
 * Supplies the option view for OptionType.FOLDER; OptionMenu also uses this view in its default
 * case. Its five-item popup is built once in OptionView's constructor. After that, updateState
 * first enables or disables the whole popup by availability, then adjusts single items by media
 * category. For null or unavailable data the primary and default sections go GONE, while the
 * enabled section stays visible but disabled.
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

/**
 * This class defines folder fragment define button operation.
 */
@SuppressLint("ViewConstructor")
public class FolderView extends OptionView {

    /**
     * Creates the view with {@link OptionType#FOLDER}.
     *
     * @param context the {@link Context}
     * @param clickListener The click consumer to be executed when an item is clicked.
     */
    public FolderView(final Context context, final DebouncedClickListener clickListener) {
        super(context, clickListener);
    }

    @Override
    public OptionType getType() {
        return OptionType.FOLDER;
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
        if (mediaData == null || mediaData.isUnavailable()) {
            return OptionView.Visibility.GONE;
        }
        return OptionView.Visibility.VISIBLE_ENABLED;
    }

    @Override
    public Visibility getDefaultVisibility(final MediaData mediaData) {
        if (mediaData == null || mediaData.isUnavailable()) {
            return OptionView.Visibility.GONE;
        }
        return OptionView.Visibility.VISIBLE_ENABLED;
    }

    @Override
    public PopupMenuView.Builder createPopupOption(final DebouncedClickListener clickListener) {
        // Runs inside OptionView's constructor, so only getContext() and the listener are usable
        // here.
        final PopupMenuView.Builder popup = new PopupMenuView.Builder(getContext(), 1, false);
        popup.addOption(1, clickListener);
        popup.addOption(41, clickListener);
        popup.addOption(6, clickListener);
        popup.addOption(7, clickListener);
        popup.addOption(13, clickListener);

        return popup;
    }

    @Override
    public void updateState(final MediaData mediaData) {
        if (mediaData == null || mediaData.isUnavailable()) {
            setPopupChecked(false);

        } else {
            setPopupChecked(true);
            // The previous line enabled every item, so for an image this turns item 41 back off
            // when Utilities.isRestricted reports it. Other categories leave item 41 enabled.
            if (mediaData.getCategory() == MediaCategory.IMAGE) {
                getPopupOption().setItemEnabled(41, !Utilities.isRestricted(mediaData));
            } else if (mediaData.getCategory() == MediaCategory.VIDEO) {
                // For video, item 38 follows the platform level: it is enabled on API 18
                // (JELLY_BEAN_MR2) and later, and disabled below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    getPopupOption().setItemEnabled(38, true);
                } else {
                    getPopupOption().setItemEnabled(38, false);

                }
            }
        }
    }
}
