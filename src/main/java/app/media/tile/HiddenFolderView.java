/*
 * Supplies the option view for OptionType.HIDDEN_FOLDER, a four-item popup wired to one click
 * listener. Its visibility follows the availability of the MediaData. The default section appears
 * only for available data, the enabled section turns disabled otherwise, and the primary section
 * never appears. updateState applies the same availability test to the whole popup, then adjusts
 * single items for images and videos.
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
public class HiddenFolderView extends OptionView {

    /**
     * Creates the view with {@link OptionType#HIDDEN_FOLDER}.
     *
     * @param context the {@link Context}
     * @param clickListener   the {@link DebouncedClickListener}
     */
    public HiddenFolderView(final Context context, final DebouncedClickListener clickListener) {
        super(context, clickListener);
    }

    @Override
    public OptionType getType() {
        return OptionType.HIDDEN_FOLDER;
    }

    @Override
    public Visibility getEnabledVisibility(final MediaData mediaData) {
        if (mediaData == null || mediaData.isUnavailable()) {
            return OptionView.Visibility.VISIBLE_DISABLED;
        }
        return OptionView.Visibility.VISIBLE_ENABLED;
    }

    /**
     * Gives the same result as the inherited OptionView.getDefaultVisibility: GONE for null or
     * unavailable data, otherwise VISIBLE_ENABLED.
     */
    @Override
    public Visibility getDefaultVisibility(final MediaData mediaData) {
        if (mediaData == null || mediaData.isUnavailable()) {
            return OptionView.Visibility.GONE;
        }else{
            return OptionView.Visibility.VISIBLE_ENABLED;
        }
    }

    @Override
    public Visibility getPrimaryVisibility(final MediaData mediaData) {
        return OptionView.Visibility.GONE;
    }

    @Override
    public PopupMenuView.Builder createPopupOption(final DebouncedClickListener clickListener) {
        // Built during OptionView's constructor, so only getContext() and the listener may be
        // used.
        final PopupMenuView.Builder popup = new PopupMenuView.Builder(getContext(), 1, false);
        popup.addOption(41, clickListener);
        popup.addOption(6, clickListener);
        popup.addOption(8, clickListener);
        popup.addOption(13, clickListener);

        return popup;
    }

    @Override
    public void updateState(final MediaData mediaData) {
        if (mediaData == null || mediaData.isUnavailable()) {
            setPopupChecked(false);

        } else {
            setPopupChecked(true);
            // An image keeps item 41 enabled unless Utilities.isRestricted holds. A video has item
            // 38 enabled only from API 18 (JELLY_BEAN_MR2) up.
            if (mediaData.getCategory() == MediaCategory.IMAGE) {
                getPopupOption().setItemEnabled(41, !Utilities.isRestricted(mediaData));
            } else if (mediaData.getCategory() == MediaCategory.VIDEO) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    getPopupOption().setItemEnabled(38, true);
                } else {
                    getPopupOption().setItemEnabled(38, false);

                }
            }
        }
    }

}
