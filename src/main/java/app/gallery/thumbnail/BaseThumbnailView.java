/*
 * Shows one media item's thumbnail in a grid cell. It picks, in order, an exact cached bitmap, a
 * cached lower-resolution preview followed by a full load, a fresh small-size request, or a
 * file-type icon. A load asked for before the view is measured is kept in
 * pendingMedia/pendingCallback and run from onSizeChanged. A load asked for while the list scrolls
 * faster than a velocity ratio of 0.15 is kept as a PendingLoad and run from onResume.
 * loadThumbnail calls reset first, so no earlier request or deferral survives a rebind. Selection
 * shrinks the content root by selectedMargin on each side, animated only when the caller passes
 * isActive.
 */
package app.gallery.thumbnail;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.MediaData;

import app.util2.ValidatorUtil;
import app.util.CloudUtils;
import image.loader.CrossFadeDrawable;
import image.loader.ImageManager;
import image.loader.ImageRequestBuilder;
import e.a.a.a.b.v.callback.FetchCallback;
import app.thumbnail.IdKey;
import app.thumbnail.ThumbnailKey;
import app.image.loader.cache.ImageCacheManager;
import app.content.model.MediaCategory;
import app.animation.BitmapData;
import app.core.base.common.ui.media.view.calendar.thumbnail.ImageSlot;
import app.image.source.MediaDataThumbnailSource;
import app.thumbnail.slot.Slot;
import app.common.android.res.DimenResources;

public abstract class BaseThumbnailView extends ThumbnailContainer
{
    /**
     * Signals that loading for the bound media is finished, whether a bitmap was shown or the
     * default icon was applied; some paths call it synchronously inside loadThumbnail.
     */
    public interface LoadCallback
    {
        void onDone();
    }

    /**
     * Holds the arguments of a loadImageWithCallback call that was put off during fast scrolling;
     * onResume runs it once and then drops it.
     */
    public class PendingLoad implements Runnable
    {
        public final MediaData media;
        public final boolean autoStart;
        public final LoadCallback callback;
        public PendingLoad(final MediaData media, final boolean autoStart, final LoadCallback callback) {
            this.media = media;
            this.autoStart = autoStart;
            this.callback = callback;
        }

        @Override
        public void run() {
            loadImageWithCallback(media, autoStart, callback);
        }
    }

    /**
     * Pixel inset kept on each side of a selected thumbnail; updateSelection turns it into a scale
     * factor.
     */
    public final int selectedMargin = DimenResources.getPixelSize(R.dimen.thumbnail_browser_selected_image_margin);

    /**
     * Scales contentRoot over 200 ms with an overshoot; because the animator is its own update
     * listener, each frame's value goes straight to setImageScale.
     */
    public class ScaleAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        ScaleAnimator()
        {
        }

        public void animateTo(final float fromScale, final float toScale)
        {
            setFloatValues(fromScale, toScale);
            setDuration(200);
            setInterpolator(new OvershootInterpolator());
            addUpdateListener(this);
        }

        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            final float scale = (Float) animation.getAnimatedValue();
            setImageScale(scale);
        }
    }

    /**
     * One animator per view, reused; updateSelection cancels a running animation before starting a
     * new one.
     */
    public final ScaleAnimator scaleAnimator = new ScaleAnimator();

    public final ColorDrawable backgroundDrawable = new ColorDrawable();
    public final View contentRoot;
    public final ImageView thumbnailImage;

    /**
     * Last selection state applied, compared with Slot.selected so that only a real change moves
     * the scale.
     */
    public boolean selected;

    /**
     * Set by onResume and cleared by onPause; subclasses read it to decide whether repeated work
     * may continue.
     */
    public boolean resumed;
    /**
     * Toggled only through attachSlot and detachSlot; subclasses hide their overlays while it is
     * false.
     */
    public boolean attached;

    /**
     * Deferral while scrolling fast; unlike pendingMedia below, which waits for a measured width,
     * this waits for onResume.
     */
    public PendingLoad pendingLoad;
    public MediaData pendingMedia;
    public LoadCallback pendingCallback;

    /**
     * Called from this constructor before any subclass constructor body runs, so implementations
     * cannot use subclass constructor arguments; the views they inflate are what getContentRoot
     * and getThumbnailImageView then look up.
     */
    public abstract void inflateViews();

    public abstract View getContentRoot();

    /**
     * Returning null means there is no icon view: applyDefaultIcon then does nothing, and
     * loadThumbnail skips hiding it.
     */
    public ImageView getDefaultIconView()
    {
        return null;
    }

    public abstract ImageView getThumbnailImageView();

    /**
     * Inflation has to come before contentRoot and thumbnailImage are read, because both come from
     * the inflated layout; they are looked up once here and never again.
     */
    public BaseThumbnailView(final Context context)
    {
        super(context);

        backgroundDrawable.setColor(ContextCompat.getColor(context, R.color.gray_3));
        setBackground(backgroundDrawable);
        setForeground(ContextCompat.getDrawable(context, R.drawable.thumbnail_foreground_selector));

        inflateViews();

        contentRoot = getContentRoot();
        thumbnailImage = getThumbnailImageView();
    }

    /**
     * Only scaleX is compared, because scaleX and scaleY are always set together below.
     */
    private void setImageScale(final float scale)
    {
        if (contentRoot.getScaleX() == scale)
        {
            return;
        }

        contentRoot.setScaleX(scale);
        contentRoot.setScaleY(scale);
    }

    /**
     * Pads the cell by the slot margins and fits the gray background inside them. The width is
     * used for both the right and the bottom edge, so the background is a square: width 300 with
     * margins of 4 gives bounds (4,4,296,296).
     */
    @Override
    public void bindSlot(final Slot slot, final boolean isActive)
    {
        this.slot = slot;

        final RectF thumbnailPadding = this.slot.margins;

        setPadding((int)thumbnailPadding.left, (int)thumbnailPadding.top, (int)thumbnailPadding.right, (int)thumbnailPadding.bottom);

        final int width = getMeasuredWidth();
        // Before the first measure the width is 0, so the bounds are set later in onSizeChanged.
        if (width > 0)
            backgroundDrawable.setBounds((int)thumbnailPadding.left, (int)thumbnailPadding.top, width - (int)thumbnailPadding.right, width - (int)thumbnailPadding.bottom);

        // A placeholder slot has no media; loading null clears the old image, hides the icon and
        // stops there.
        if (slot.getType() == Slot.SlotType.SLOT_TYPE_NOT_LOADED_DUMMY) {
            loadThumbnail(null, null);
        }
    }

    /**
     * Returns early for a null slot or an unchanged state. The target scale comes from the
     * currently bound slot's bounds: a width of 200 gives a half size of 100, and with
     * selectedMargin 10 the scale is (100-10)/100 = 0.9, leaving 10 px of inset on each side.
     */
    public void updateSelection(final Slot data, final boolean isActive)
    {
        if (data == null)
            return;

        final boolean dataSelected = data.selected;
        if (selected == dataSelected)
            return;

        // Cancelling first lets the next animation start from the scale currently on screen, which
        // getScaleX reads.
        if (scaleAnimator.isRunning())
            scaleAnimator.cancel();

        if (dataSelected) {
            final Slot thumbnailSlot = getThumbnailSlot();
            final float halfSize = thumbnailSlot.bounds.width() * 0.5f;
            final float scaleFactor = (halfSize - selectedMargin) / halfSize;

            if (isActive) {
                scaleAnimator.animateTo(contentRoot.getScaleX(), scaleFactor);
                scaleAnimator.start();
            }
            else
            {
                setImageScale(scaleFactor);
            }
        }
        else {
            if (isActive) {
                scaleAnimator.animateTo(contentRoot.getScaleX(), 1.0f);
                scaleAnimator.start();
            }
            else
            {
                setImageScale(1.0f);
            }
        }

        selected = dataSelected;
    }

    @Override
    public void onPause()
    {
        resumed = false;
    }

    /**
     * Runs a load deferred during fast scrolling at most once, then clears it.
     */
    @Override
    public void onResume()
    {
        resumed = true;

        if (pendingLoad != null)
        {
            pendingLoad.run();
            pendingLoad = null;
        }
    }

    /**
     * Clears both kinds of deferred load, cancels any request aimed at thumbnailImage, and empties
     * the image with resource 0, so a reused view shows nothing stale.
     */
    public void reset()
    {
        pendingLoad = null;
        pendingMedia = null;
        pendingCallback = null;

        ImageManager.cancelLoad(thumbnailImage);
        thumbnailImage.setImageResource(0);
    }

    /**
     * Does nothing when already detached.
     */
    public void detachSlot()
    {
        if (!attached)
            return;

        attached = false;
    }

    /**
     * Does nothing when already attached.
     */
    public void attachSlot()
    {
        if (attached)
            return;

        attached = true;
    }

    /**
     * Ignores zero sizes. Otherwise it sets the background bounds that bindSlot could not set
     * while unmeasured, then runs a load that was waiting for a size.
     */
    @Override
    public void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if (width > 0 && height > 0)
        {
            final Slot thumbnailSlot = getThumbnailSlot();
            if (thumbnailSlot != null)
            {
                final RectF thumbnailPadding = thumbnailSlot.margins;
                backgroundDrawable.setBounds((int)thumbnailPadding.left, (int)thumbnailPadding.top, width - (int)thumbnailPadding.right, width - (int)thumbnailPadding.bottom);
            }

            // Run the load that was put off until the view had a size
            if (pendingMedia != null)
            {
                loadThumbnail(pendingMedia, pendingCallback);
                pendingMedia = null;
                pendingCallback = null;
            }
        }
    }

    /**
     * A recycled cell drops every request and deferral through reset.
     */
    @Override
    public void onRecycle() {
        reset();
    }

    /**
     * Always resets first; a null media only clears the view. The callback runs exactly once on
     * each path that returns a result, except when the load is deferred, in which case it is
     * carried along with the deferral.
     */
    public void loadThumbnail(final MediaData media, final LoadCallback callback)
    {
        reset();

        final View defaultIconView = getDefaultIconView();
        if (defaultIconView != null)
        {
            defaultIconView.setVisibility(View.INVISIBLE);
        }

        if (media == null)
        {
            return;
        }

        // Without a width the cache size bucket cannot be chosen, so the request waits for
        // onSizeChanged.
        if (getMeasuredWidth() <= 0)
        {
            pendingMedia = media;
            pendingCallback = callback;
            return;
        }

        final MediaCategory category = media.getCategory();
        // Categories other than video, image and music have no bitmap thumbnail and get the icon
        // at once.
        if (category != MediaCategory.VIDEO && category != MediaCategory.IMAGE && category != MediaCategory.MUSIC)
        {
            applyDefaultIcon(media);
            if (callback != null)
                callback.onDone();
        }
        else
        {
            // The measured width is mapped to the cache's thumbnail size before the key is built,
            // so nearby widths share entries.
            final int width = ImageCacheManager.getInstance().getThumbnailSize(getMeasuredWidth());
            final String key = ImageCacheManager.Holder.INSTANCE.keyFor(media, width);

            // No key means the item cannot be looked up in the cache, so the icon is shown
            // instead.
            if (ValidatorUtil.isEmpty(key))
            {
                applyDefaultIcon(media);
                if (callback != null)
                    callback.onDone();
            }
            else
            {
                final BitmapData cachedImage = ImageCacheManager.Holder.INSTANCE.getCachedImage(key);
                // An exact cache hit is shown without a fade and completes immediately.
                if (cachedImage != null && cachedImage.isValid())
                {
                    CrossFadeDrawable.show(thumbnailImage, cachedImage, false);
                    if (callback != null)
                    {
                        callback.onDone();
                    }
                }
                else
                {
                    // Show a cached lower-resolution image first, if there is one
                    BitmapData placeholder = null;
                    final ImageCacheManager loader = ImageCacheManager.Holder.INSTANCE;
                    final String previewKey = loader.keyFor(media, loader.thumbnailFormat);
                    if (!ValidatorUtil.isEmpty(previewKey))
                    {
                        placeholder = ImageCacheManager.Holder.INSTANCE.getCachedImage(previewKey);
                    }

                    // A valid preview is shown at once and the full image then loads over it
                    // without a fade-in, since an image is already visible.
                    if (placeholder != null && placeholder.isValid())
                    {
                        CrossFadeDrawable.show(thumbnailImage, placeholder, false);
                        loadImageWithCallback(media, false, callback);
                    }
                    else
                    {
                        // With nothing cached, a small-size request goes first;
                        // ThumbnailLoadCallback then starts the full load.
                        final ImageRequestBuilder request = ImageManager.builderFor(MediaDataThumbnailSource.of(media));
                        request.options.memoryPolicy = ThumbnailKey.nanoThumbnail;
                        request.options.listener = new ThumbnailLoadCallback(this, media, callback);
                        request.into(thumbnailImage);
                    }
                }
            }
        }
    }

    /**
     * Picks the icon and background in this order: encrypted, then file status 0, then the icon
     * and color for the media's category.
     */
    public final void applyDefaultIcon(final MediaData media)
    {
        final ImageView iconView = getDefaultIconView();
        if (iconView == null) return;

        final int zipFileIcon;
        final int backgroundColor;

        if (media.isEncrypted())
        {
            zipFileIcon = R.drawable.icon_50_file_protected;
            backgroundColor = ContextCompat.getColor(getContext(), R.color.gray_15);
        }
        else if (media.getFileStatus() == 0)
        {
            zipFileIcon = R.drawable.icon_50_file_upload_fail;
            backgroundColor = ContextCompat.getColor(getContext(), R.color.gray_14);
        }
        else
        {
            zipFileIcon = CloudUtils.getFileTypeIcon(media.getCategory());
            backgroundColor = ContextCompat.getColor(getContext(), CloudUtils.getFileTypeColor(media.getCategory()));
        }

        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(zipFileIcon);
        iconView.setBackgroundColor(backgroundColor);
    }

    /**
     * Same as loadImageWithCallback with no completion callback.
     */
    public final void loadImage(final MediaData media, final boolean needsAnimation)
    {
        loadImageWithCallback(media, needsAnimation, null);
    }

    /**
     * When the scroll ratio is above 0.15 the request is deferred to onResume; otherwise it starts
     * now, with a fade-in if needsAnimation is set.
     */
    public final void loadImageWithCallback(final MediaData media, final boolean needsAnimation, final LoadCallback callback)
    {
        // Put the load off while the list scrolls fast; it runs again on resume
        if (getScrollingVelocityRatio() > 0.15f)
        {
            // If a load is already deferred, the first one is kept, and later requests and their
            // callbacks are dropped.
            if (pendingLoad == null)
            {
                pendingLoad = new PendingLoad(media, needsAnimation, callback);
            }
        }
        else
        {
            final ImageRequestBuilder builder = ImageManager.builderFor(MediaDataThumbnailSource.of(media));

            if (needsAnimation)
            {
                builder.fadeIn();
            }

            // A result completes without any further check; a cancel shows the default icon first,
            // so the cell is not left empty.
            final FetchCallback fetchCallback = new FetchCallback()
            {
                @Override
                public void onResult(final BitmapData bitmapData)
                {
                    if (callback != null)
                        callback.onDone();
                }

                @Override
                public void onCancel()
                {
                    applyDefaultIcon(media);
                    if (callback != null)
                        callback.onDone();
                }
            };

            builder.options.listener = fetchCallback;
            // The memory policy uses the same bucketed size as the cache key built in
            // loadThumbnail.
            final IdKey sizeKey = new IdKey(ImageCacheManager.getInstance().getThumbnailSize(getMeasuredWidth()));
            sizeKey.pending = true;
            builder.options.memoryPolicy = sizeKey;
            builder.into(thumbnailImage);
        }
    }

    /**
     * Expects an ImageSlot, since the cast fails for any other Slot. A null label hides the hint.
     * Otherwise the label is shown, and a burst icon takes precedence over the video play icon.
     */
    public static void bindHint(final TextView hintText, final Slot data, final MediaData media)
    {
        final String title = ((ImageSlot) data).label;
        if (title != null)
        {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(title);

            if (media.getBurstCount() > 1)
            {
                hintText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(hintText.getContext(), R.drawable.icon_16_burst), null, null, null);
            }
            else if (media.getCategory() == MediaCategory.VIDEO)
            {
                hintText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(hintText.getContext(), R.drawable.icon_16_play), null, null, null);
            }
        }
        else
        {
            hintText.setVisibility(View.GONE);
        }
    }
}
