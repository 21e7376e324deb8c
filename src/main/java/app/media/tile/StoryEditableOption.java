/*
 * Option tile for an editable story. Its popup offers four options that all go to one click
 * listener. It is never shown as a primary option and keeps no per-item state.
 */
package app.media.tile;

import android.content.Context;

import app.fileoption.PopupMenuView.Builder;

import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

public class StoryEditableOption extends OptionView {

    public StoryEditableOption(Context context, DebouncedClickListener listener) {
        super(context, listener);
    }

    @Override
    public Builder createPopupOption(DebouncedClickListener listener) {
        Builder builder = new Builder(getContext(), 1, false);

        // Options appear in the popup in the order they are added.
        builder.addOption(1, listener);
        builder.addOption(38, listener);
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
        return OptionType.STORY_EDITABLE;
    }
}
