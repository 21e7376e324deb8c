/*
 * Option tile for transferring content, driven only by whether an item is transfer-blocked. The
 * popup check mark and the enabled state both follow that flag. Default and primary visibility are
 * always GONE.
 */
package app.media.tile;

import android.annotation.SuppressLint;
import android.content.Context;

import app.fileoption.PopupMenuView.Builder;

import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

@SuppressLint("ViewConstructor")
public class TransferOption extends OptionView {

    public TransferOption(Context context, DebouncedClickListener listener) {
        super(context, listener);
    }

    @Override
    public Builder createPopupOption(DebouncedClickListener listener) {
        // The popup is built with no options added.
        Builder builder = new Builder(getContext(), 1, false);

        return builder;
    }

    @Override
    public void updateState(MediaData item) {
        // A null item is treated like a blocked one: the popup is unchecked here and the tile is
        // VISIBLE_DISABLED below.
        if (item != null && !item.isTransferBlocked()) {
            setPopupChecked(true);
        } else {
            setPopupChecked(false);
        }
    }

    @Override
    public Visibility getEnabledVisibility(MediaData item) {
        if (item != null && !item.isTransferBlocked()) {
            return Visibility.VISIBLE_ENABLED;
        }
        return Visibility.VISIBLE_DISABLED;
    }
    @Override
    public Visibility getDefaultVisibility(MediaData item) {
        return Visibility.GONE;
    }

    @Override
    public OptionType getType() {
        return OptionType.TRANSFER_CONTENT;
    }

    @Override
    public Visibility getPrimaryVisibility(MediaData item) {
        return Visibility.GONE;
    }
}
