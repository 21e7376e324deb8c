/*
 * Supplies the option view for OptionType.SHARED_WRITABLE_FOLDER with a four-item popup. The
 * primary section never shows. The enabled section is disabled for null or unavailable data, and
 * the default section comes from OptionView with the same availability test. updateState enables
 * or disables the whole popup by availability, then narrows single items for images and videos.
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
 * This class defines shared media folder fragment define button operation.
 */
@SuppressLint("ViewConstructor")
public class SharedWritableFolderView extends OptionView {

    /**
     * Creates the view with {@link OptionType#SHARED_WRITABLE_FOLDER}.
     *
     * @param context the {@link Context}
     * @param clickListener   the {@link DebouncedClickListener}
     */
    public SharedWritableFolderView(final Context context, final DebouncedClickListener clickListener) {
        super(context,clickListener);
    }

    @Override
    public OptionType getType() {
        return OptionType.SHARED_WRITABLE_FOLDER;
    }

    @Override
    public PopupMenuView.Builder createPopupOption(final DebouncedClickListener clickListener) {
        // Runs inside OptionView's constructor, so only getContext() and the listener may be used.
        final PopupMenuView.Builder popup = new PopupMenuView.Builder(getContext(), 1, false);
        popup.addOption(18, clickListener);
        popup.addOption(41, clickListener);
        popup.addOption(6, clickListener);
        popup.addOption(13, clickListener);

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
        return OptionView.Visibility.GONE;
    }

    @Override
    public void updateState(final MediaData mediaData) {
        if (mediaData == null || mediaData.isUnavailable()) {
            setPopupChecked(false);

        } else {
            setPopupChecked(true);
            // For an image, item 41 is turned off when Utilities.isRestricted returns true, since
            // the previous line had enabled every item.
            if (mediaData.getCategory() == MediaCategory.IMAGE) {
                getPopupOption().setItemEnabled(41, !Utilities.isRestricted(mediaData));
            } else if (mediaData.getCategory() == MediaCategory.VIDEO) {
                // For a video, item 38 is enabled from API 18 (JELLY_BEAN_MR2) on and disabled
                // below it; other categories keep all items enabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    getPopupOption().setItemEnabled(38, true);
                } else {
                    getPopupOption().setItemEnabled(38, false);

                }
            }
        }
    }

}
