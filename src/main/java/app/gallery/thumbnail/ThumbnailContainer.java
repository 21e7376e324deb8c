/*
 * A base frame for grid cells that holds the bound Slot, the scroll velocity ratio, the picker
 * flag and the browser mode, all set by the owning list. Its lifecycle hooks are empty for
 * subclasses to override. Taps on the cell are forwarded to the thumbnail click listener.
 */
package app.gallery.thumbnail;

import android.content.Context;
import android.widget.FrameLayout;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import app.media.cache.TorvoTroMode;
import app.thumbnail.slot.Slot;

public abstract class ThumbnailContainer extends FrameLayout {
    public Slot slot;
    public float scrollRatio;
    public boolean pickerMode;
    public TorvoTroMode browserMode;
    public ThumbnailClickListener thumbClickListener;

    public OnClickListener clickListener;

    public interface ThumbnailClickListener {
    }

    public void onRecycle() {

    }

    public void bindSlot(final Slot slot, final boolean isActive) {
        this.slot = slot;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void setBrowserMode(final TorvoTroMode browserMode) {
        this.browserMode = browserMode;
    }

    public void setIsPickerMode(final boolean flag) {
        this.pickerMode = flag;
    }

    public TorvoTroMode getBrowserMode() {
        return browserMode;
    }

    /**
     * BaseThumbnailView defers loads while this ratio is above 0.15.
     */
    public float getScrollingVelocityRatio()
    {
        return scrollRatio;
    }

    public void setScrollingVelocityRatio(final float velocityRatio)
    {
        this.scrollRatio = velocityRatio;
    }

    public ThumbnailContainer(final Context context) {
        super(context);
    }

    /**
     * The click listener is created only once. Later calls just replace thumbClickListener, which
     * the lambda reads at click time, so a null listener makes taps do nothing.
     */
    public void setOnThumbClickedListener(final ThumbnailClickListener listener) {
        this.thumbClickListener = listener;

        if (clickListener == null) {
            clickListener = view -> {
                if (ThumbnailContainer.this.thumbClickListener != null) {
                    ((TorvoTroView.ThumbnailClickHandler) ThumbnailContainer.this.thumbClickListener).onThumbnailClicked(ThumbnailContainer.this);
                }
            };

            setOnClickListener(clickListener);
        }
    }

    public Slot getThumbnailSlot() {
        return slot;
    }
}
