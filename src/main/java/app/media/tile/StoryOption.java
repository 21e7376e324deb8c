/*
 * Option tile for a story. The popup holds three options that share one listener, and the tile is
 * never shown as a primary option or tracks per-item state.
 */
package app.media.tile;

import android.content.Context;

import app.fileoption.PopupMenuView.Builder;

import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

public class StoryOption extends OptionView {

    public StoryOption(Context context, DebouncedClickListener listener) {
        super(context, listener);
    }

    @Override
    public Builder createPopupOption(DebouncedClickListener listener) {
        Builder builder = new Builder(getContext(), 1, false);

        // The same menu as the editable story tile, without option 38.
        builder.addOption(1, listener);
        builder.addOption(6, listener);
        builder.addOption(24, listener);

        return builder;
    }

    @Override
    public void updateState(MediaData item) {
    }

    @Override
    public Visibility getPrimaryVisibility(MediaData item) {
        return Visibility.GONE;
    }

    @Override
    public OptionType getType() {
        return OptionType.STORY;
    }
}
