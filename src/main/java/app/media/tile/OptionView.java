package app.media.tile;

import android.content.Context;
import android.widget.FrameLayout;

import app.fileoption.PopupMenuView;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.DebouncedClickListener;

/**
 * Base for one option popup. Each subclass fixes its OptionType, its popup items, and how
 * MediaData maps to section visibility and item enablement.
 */
public abstract class OptionView extends FrameLayout {
    /**
     * Each section is in one of three states: hidden, shown and usable, or shown but disabled.
     */
    public enum Visibility {
        GONE,
        VISIBLE_ENABLED,
        VISIBLE_DISABLED,
    }

    public PopupMenuView popupOption;

    /**
     * Constructs a new {@link OptionView}.
     *
     * @param context the {@link Context}
     * @param clickListener the {@link DebouncedClickListener}
     */
    public OptionView(final Context context, final DebouncedClickListener clickListener) {
        super(context);

        // createPopupOption is called from this constructor, so overrides run before subclass
        // field initializers and constructor bodies and must not read subclass fields.
        final PopupMenuView.Builder popup = createPopupOption(clickListener);
        final PopupMenuView popupView = popup.create(this);
        // popupOption is assigned only after build, so getPopupOption() returns null while
        // createPopupOption is running.
        popupOption = popupView;
    }

    /**
     * Returns the {@link OptionType} of this {@link OptionView}.
     *
     * @return the {@link OptionType}
     */
    public abstract OptionType getType();

    /**
     * Returns <code>true</code> if it's currently available.
     *
     * @return <code>true</code> if it's currently available, <code>false</code> otherwise
     */
    public boolean isActive() {
        return true;
    }

    /**
     * Creates the popup menu for this type.
     *
     * @param clickListener the {@link DebouncedClickListener}
     *
     * @return the {@link PopupMenuView.Builder}
     */
    public abstract PopupMenuView.Builder createPopupOption(final DebouncedClickListener clickListener);

    /**
     * Updates the state of buttons.
     *
     * @param mediaData the {@link MediaData}
     */
    public abstract void updateState(final MediaData mediaData);

    /**
     * Called when data is changed.
     *
     * @param data the {@link MediaData}
     */
    public void onDataChanged(final MediaData data) {
        // default method
    }

    /**
     * Returns the visibility for single section.
     *
     * @param mediaData the {@link MediaData}
     *
     * @return the {@link Visibility}
     */
    public Visibility getSingleVisibility(final MediaData mediaData) {
        // The single, group, enabled and extra sections all default to hidden, and subclasses opt
        // in.
        return Visibility.GONE;
    }

    /**
     * Returns the visibility for group section.
     *
     * @param mediaData the {@link MediaData}
     *
     * @return the {@link Visibility}
     */
    public Visibility getGroupVisibility(final MediaData mediaData) {
        return Visibility.GONE;
    }

    /**
     * Returns the visibility for enabled section.
     *
     * @param mediaData the {@link MediaData}
     *
     * @return the {@link Visibility}
     */
    public Visibility getEnabledVisibility(final MediaData mediaData) {
        return Visibility.GONE;
    }

    /**
     * Returns the visibility for primary view of section.
     *
     * @param mediaData the {@link MediaData}
     *
     * @return the {@link Visibility}
     */
    public abstract Visibility getPrimaryVisibility(final MediaData mediaData);

    /**
     * Returns the visibility for default view of section.
     *
     * @param mediaData the {@link MediaData}
     *
     * @return the {@link Visibility}
     */
    public Visibility getDefaultVisibility(final MediaData mediaData) {
        // Null and unavailable data are treated alike, and the default view is hidden for both.
        if (mediaData == null || mediaData.isUnavailable()) {
            return Visibility.GONE;
        } else {
            return Visibility.VISIBLE_ENABLED;
        }
    }

    /**
     * Returns the visibility for extra view of section.
     *
     * @param mediaData the {@link MediaData}
     *
     * @return the visibility for extra view of section
     */
    public Visibility getExtraVisibility(final MediaData mediaData) {
        return Visibility.GONE;
    }

    /**
     * Returns {@link PopupMenuView}.
     *
     * @return the instance of {@link PopupMenuView}
     */
    public PopupMenuView getPopupOption() {
        return popupOption;
    }

    /**
     * Enables or disables popup menu of option.
     *
     * @param enabled <code>true</code> to enable popup menus, <code>false</code> otherwise
     */
    public final void setPopupChecked(final boolean enabled) {
        // This enables or disables every item at once. Subclasses call it first and then adjust
        // single items.
        popupOption.setItemsEnabled(enabled);
    }

    /**
     * Sets items enabled of popup menu.
     *
     * @param id the id of popup menu to enabled
     * @param enabled <code>true</code> if enabled, <code>false</code> otherwise
     */
    public final void setPopupItemChecked(final int id, final boolean enabled) {
        popupOption.setItemEnabled(id, enabled);
    }
}
