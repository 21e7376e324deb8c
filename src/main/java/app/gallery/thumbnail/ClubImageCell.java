/*
 * A gallery thumbnail cell for club media that, besides the main thumbnail handled by the base
 * class, shows a check box in selector mode, a file-name label, a hint text and a small profile
 * image of the club user. Profile pictures are fetched through ImageManager into
 * profileImageCallback. That callback stores each valid result in the shared ImageCacheManager
 * cache under the path's cache key plus "_c". loadThumbnail reads the same key first, so a
 * recycled cell can show a cached picture at once. bindSlot drives the work and reloads only when
 * the media changed or profileLoaded is false; reset clears that flag and cancels a pending
 * profile fetch.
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
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubMediaData;
import com.skt.prod.cloud.model.MediaData;

import app.base.AppContext;
import app.util2.CharSequenceUtil;
import app.startup.BaseCloudApplication;
import app.animation.BitmapData;
import app.image.source.ThumbnailSource;
import app.image.loader.cache.ImageCacheManager;
import image.loader.ImageManager;
import image.loader.ImageRequestBuilder;
import e.a.a.a.b.v.callback.FetchCallback;
import app.thumbnail.IdKey;
import app.pager.RotatedImageDrawable;
import app.media.cache.TorvoTroMode;
import app.thumbnail.slot.Slot;

public class ClubImageCell extends BaseThumbnailView {
    public CloudCheckBox checkBox;
    public TextView fileNameText;
    public TextView titleText;
    public ImageView profileImage;
    public ImageView defaultIcon;
    /**
     * When false, loadThumbnail hides the profile image and sends no request; setIsProfileVisible
     * only stores the flag, so a change shows on the next load.
     */
    public boolean profileVisible;
    /**
     * Set by the load callback handed to the base loader; while false, bindSlot reloads even when
     * the same media is bound again.
     */
    public boolean profileLoaded;
    /**
     * Pixel size read once from resources and used as the IdKey of every profile image request.
     */
    public final int profileSize;
    /**
     * One callback instance per cell, so ImageManager.cancelCallback in reset cancels only this
     * cell's pending profile fetch.
     */
    public final FetchCallback profileImageCallback;

    public ClubImageCell(Context context) {
        super(context);
        profileSize = ((BaseCloudApplication) AppContext.instance)
                .getResources().getDimensionPixelSize(R.dimen.image_thumbnail_profile_image_size);
        profileImageCallback = new FetchCallback() {
            @Override
            public void onResult(BitmapData result) {
                // Null or invalid results are ignored, leaving the profile image in the state
                // loadThumbnail set, which is hidden on a cache miss.
                if (result != null) {
                    if (result.isValid()) {
                        Slot slot = getThumbnailSlot();
                        if (slot != null) {
                            MediaData media = slot.media;
                            if (media != null) {
                                // The path is taken from the slot's media at result time, not at
                                // request time, and the cast assumes club media.
                                String thumbnailPath = ((ClubMediaData) media)
                                        .getClubUserThumbnail().getThumbnailPath();
                                if (!CharSequenceUtil.isEmpty(thumbnailPath)) {
                                    // The "_c" suffix must match the key built in loadThumbnail,
                                    // or later binds never hit this cache entry.
                                    String cacheKey = ImageCacheManager.toCacheKey(thumbnailPath) + "_c";
                                    ImageCacheManager.CacheHolder.instance.put(cacheKey, result);
                                }
                            }
                        }
                        // The image is shown even when the slot, media or path was missing and the
                        // cache put was skipped.
                        profileImage.setVisibility(View.VISIBLE);
                        profileImage.setImageDrawable(new RotatedImageDrawable(
                                CloudApplication.getInstance().getResources(), result));
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        };
    }

    @Override
    public void reset() {
        super.reset();
        profileLoaded = false;
        FetchCallback callback = profileImageCallback;
        // Cancelling the shared callback keeps a late result from an earlier bind from drawing
        // into this reused cell.
        ImageManager.cancelCallback(callback);
    }

    @Override
    public void detachSlot() {
        super.detachSlot();
        Slot slot = getThumbnailSlot();
        if (slot != null) {
            // updateViews branches on the attached flag as super.detachSlot leaves it; when not
            // attached it hides the profile, name and hint views.
            updateViews(slot);
        }
    }

    @Override
    public void inflateViews() {
        // Inflated into this view, so the findViewById calls below search the new children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_club_image_thumbnail, this);
        checkBox = (CloudCheckBox) findViewById(R.id.cb_check);
        // Toggling the box is reported as a thumbnail click; thumbClickListener must be a
        // TorvoTroView.ThumbnailClickHandler or the cast throws.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (thumbClickListener != null) {
                ((TorvoTroView.ThumbnailClickHandler) thumbClickListener)
                        .onThumbnailClicked(this);
            }
        });
        fileNameText = (TextView) findViewById(R.id.tv_file_name);
        profileImage = (ImageView) findViewById(R.id.iv_profile);
        titleText = (TextView) findViewById(R.id.tv_hint_text);
        defaultIcon = (ImageView) findViewById(R.id.iv_default_icon);
    }

    @Override
    public void attachSlot() {
        super.attachSlot();
        Slot slot = getThumbnailSlot();
        if (slot != null) {
            updateViews(slot);
        }
    }

    @Override
    public View getContentRoot() {
        return findViewById(R.id.fl_content_root);
    }

    @Override
    public ImageView getDefaultIconView() {
        return defaultIcon;
    }

    @Override
    public ImageView getThumbnailImageView() {
        return (ImageView) findViewById(R.id.iv_thumbnail);
    }

    /**
     * Shows the name for club media that is not media, or that is media with a category ordinal
     * other than 0 or 2; e.g. ordinal 1 shows it, ordinal 2 hides it. Requires a bound slot, since
     * getThumbnailSlot() is dereferenced at once.
     */
    public final void updateNameVisibility() {
        MediaData media = getThumbnailSlot().media;
        boolean showName = false;
        if (media != null && media instanceof ClubMediaData) {
            if (media.isMedia()) {
                int status = media.getCategory().ordinal();
                if (status != 0 && status != 2) {
                    showName = true;
                }
            } else {
                showName = true;
            }
        }
        if (showName) {
            fileNameText.setVisibility(View.VISIBLE);
            fileNameText.setText(getThumbnailSlot().media.getFileName());
        } else {
            fileNameText.setVisibility(View.GONE);
        }
    }

    public void setIsProfileVisible(boolean visible) {
        if (profileVisible != visible) {
            profileVisible = visible;
        }
    }

    @Override
    public void bindSlot(Slot newSlot, boolean forceRebind) {
        // The old media is read before super.bindSlot replaces the slot, so the check below can
        // tell whether the media changed.
        MediaData oldMedia = null;
        Slot currentSlot = getThumbnailSlot();
        if (currentSlot != null) {
            oldMedia = currentSlot.media;
        }
        super.bindSlot(newSlot, forceRebind);
        // Dummy not-loaded slots skip every view update and load.
        if (newSlot.getType() != Slot.SlotType.SLOT_TYPE_NOT_LOADED_DUMMY) {
            if (getBrowserMode() == TorvoTroMode.SELECTOR) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setCheckedProgrammatically(newSlot.selected);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            updateSelection(newSlot, forceRebind);
            updateViews(newSlot);
            // Example: rebinding the same media after reset has profileLoaded false, so the
            // thumbnails load again.
            if (newSlot.media != oldMedia || !profileLoaded) {
                loadThumbnail(newSlot.media, () -> profileLoaded = true);
                updateNameVisibility();
            }
        }
    }

    @Override
    public void loadThumbnail(MediaData media, LoadCallback callback) {
        super.loadThumbnail(media, callback);
        if (media != null) {
            // The cast throws ClassCastException for media that is not ClubMediaData; it follows
            // the base load, so the main thumbnail is already requested.
            ClubMediaData clubMedia = (ClubMediaData) media;
            if (!profileVisible) {
                profileImage.setVisibility(View.GONE);
                return;
            }
            ThumbnailSource thumbnailSource = clubMedia.getClubUserThumbnail();
            String thumbnailPath = thumbnailSource.getThumbnailPath();
            if (CharSequenceUtil.isEmpty(thumbnailPath)) {
                profileImage.setVisibility(View.GONE);
                return;
            }
            String cacheKey = ImageCacheManager.toCacheKey(thumbnailPath) + "_c";
            BitmapData cachedBitmap = ImageCacheManager.CacheHolder.instance.get(cacheKey);
            // A cache hit shows the profile at once; a miss hides it until profileImageCallback
            // receives the fetched bitmap.
            if (cachedBitmap != null && cachedBitmap.isValid()) {
                profileImage.setVisibility(View.VISIBLE);
                profileImage.setImageDrawable(new RotatedImageDrawable(
                        ((BaseCloudApplication) AppContext.instance).getResources(), cachedBitmap));
            } else {
                profileImage.setVisibility(View.GONE);
                ImageRequestBuilder builder = ImageManager.builderFor(thumbnailSource);
                // The request is keyed by profileSize and marked not cacheable. The callback
                // stores the result in the ImageCacheManager cache instead.
                IdKey imageKey = new IdKey(profileSize);
                imageKey.cacheable = false;
                builder.options.memoryPolicy = imageKey;
                // Starts the asynchronous fetch; its result arrives in profileImageCallback.
                builder.intoCallback(profileImageCallback);
            }
        }
    }

    /**
     * When attached with media, binds the hint and name; attached with null media changes nothing;
     * when not attached, hides the profile, name and hint views.
     */
    public final void updateViews(Slot slot) {
        if (attached) {
            MediaData media = slot.media;
            if (media != null) {
                BaseThumbnailView.bindHint(titleText, slot, media);
                updateNameVisibility();
                return;
            }
            return;
        }
        profileImage.setVisibility(View.GONE);
        fileNameText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }
}
