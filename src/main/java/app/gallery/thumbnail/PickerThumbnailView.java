/*
 * A thumbnail for picking media. In selector mode it shows either a checkbox or, for a selected
 * item with a selection index, its 1-based pick order. loaded records that the first load for the
 * bound media finished, so rebinding the same media skips the reload; reset clears it. Local-only
 * items get an icon, and the hint is hidden while detached.
 */
package app.gallery.thumbnail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.CloudCheckBox;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.MediaData;

import app.media.cache.TorvoTroMode;
import app.thumbnail.slot.Slot;

public class PickerThumbnailView extends BaseThumbnailView
{
    public CloudCheckBox checkBox;
    public TextView orderText;
    public TextView hintText;
    public View localOnlyIcon;
    public ImageView defaultIcon;
    /**
     * Set by the load callback and cleared by reset; bindSlot uses it to skip reloading unchanged
     * media.
     */
    public boolean loaded;

    public PickerThumbnailView(final Context context)
    {
        super(context);
    }

    @Override
    public void reset() {
        super.reset();
        loaded = false;
    }

    @Override
    public void inflateViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_picker_image_thumbnail, this);

        hintText = (TextView)findViewById(R.id.tv_hint_text);

        checkBox = (CloudCheckBox) findViewById(R.id.cb_check);
        // Changing the box reports the whole thumbnail as clicked.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (thumbClickListener != null)
            {
                ((TorvoTroView.ThumbnailClickHandler) thumbClickListener).onThumbnailClicked(this);
            }
        });

        orderText = (TextView)findViewById(R.id.tv_selection_order);
        localOnlyIcon = findViewById(R.id.icon_local_only);
        defaultIcon = (ImageView)findViewById(R.id.iv_default_icon);
    }

    @Override
    public View getContentRoot()
    {
        return findViewById(R.id.fl_content_root);
    }

    @Override
    public ImageView getDefaultIconView()
    {
        return defaultIcon;
    }

    @Override
    public ImageView getThumbnailImageView()
    {
        return (ImageView) findViewById(R.id.iv_thumbnail);
    }

    @Override
    public void attachSlot()
    {
        super.attachSlot();

        final Slot thumbnailSlot = getThumbnailSlot();
        if (thumbnailSlot != null)
        {
            updateViews(thumbnailSlot);
        }
    }

    @Override
    public void detachSlot()
    {
        super.detachSlot();

        final Slot thumbnailSlot = getThumbnailSlot();
        if (thumbnailSlot != null)
        {
            updateViews(thumbnailSlot);
        }
    }

    @Override
    public void bindSlot(final Slot data, final boolean isActive)
    {
        // Captured before super.bindSlot replaces the slot.
        final MediaData oldMedia;
        {
            final Slot slot = getThumbnailSlot();
            oldMedia = slot != null ? slot.media : null;
        }

        super.bindSlot(data, isActive);

        if (data.getType() == Slot.SlotType.SLOT_TYPE_NOT_LOADED_DUMMY)
            return;

        if (getBrowserMode() == TorvoTroMode.SELECTOR) {

            final boolean isSelected = data.selected;
            final int selectionIndex = data.selectionIndex;

            // A selected item with index 0 shows "1" instead of a checkbox; a selected item with
            // index -1 falls back to a checked box.
            if (isSelected && selectionIndex >= 0)
            {
                checkBox.setVisibility(View.GONE);

                orderText.setVisibility(View.VISIBLE);
                orderText.setText(String.valueOf(selectionIndex + 1));
            }
            else
            {
                orderText.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setCheckedProgrammatically(isSelected);
            }
        } else
        {
            checkBox.setVisibility(View.GONE);
            orderText.setVisibility(View.GONE);
        }

        updateSelection(data, isActive);
        updateViews(data);

        final MediaData newMedia = data.media;
        // Identity comparison: the same media object whose load has completed is not loaded again.
        if (newMedia == oldMedia && loaded) {
            return;
        }

        loadThumbnail(newMedia, new LoadCallback() {
            @Override
            public void onDone() {
                loaded = true;
            }
        });
    }

    /**
     * Hides the hint while detached; otherwise binds the hint and shows the local-only icon only
     * for items that are not uploaded.
     */
    public final void updateViews(final Slot data)
    {
        if (!attached)
        {
            hintText.setVisibility(View.GONE);
            return;
        }

        final MediaData media = data.media;
        if (media == null) return;

        bindHint(hintText, data, media);

        final boolean mobile = media.isLocalOnly();
        localOnlyIcon.setVisibility(mobile? View.VISIBLE : View.GONE);
    }
}
