/*
 * A gallery thumbnail that, for media with more than one burst frame, looks up the frames on a
 * background pool and cycles them in the image every 200 ms. The lookup and the first thumbnail
 * load can finish in either order; animationDone and cyclePending link them, so cycling starts
 * only after both. Pausing removes the posted cycle step and marks it pending, and resuming
 * restarts it. The view also shows a checkbox in selector mode, a label hint, and an
 * upload-progress or local-only state.
 */
package app.gallery.thumbnail;

import app.concurrent.ThreadFactoryBuilder;
import app.common.CollectionUtil;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.CloudCheckBox;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.activities.view.torvotro.thumbnail.ThumbnailProgressView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.ExecutableTask;
import app.cloud.dao.MediaDao;
import app.media.cache.TorvoTroMode;
import app.thumbnail.slot.Slot;
import app.upload.progress.UploadProgressAnimationStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BurstThumbnailView extends BaseThumbnailView {

    /**
     * Shared by every instance: a fixed pool of two non-daemon threads, so at most two burst
     * lookups run at once and the rest queue.
     */
    public static final ExecutorService burstExecutor;

    static
    {
        final ThreadFactoryBuilder factoryBuilder = new ThreadFactoryBuilder();
        factoryBuilder.setNameFormat("burst-shot-query-%d");
        factoryBuilder.setDaemon(false);
        factoryBuilder.setPriority(Thread.NORM_PRIORITY);
        burstExecutor = Executors.newFixedThreadPool(2, factoryBuilder.build());

    }

    public ThumbnailProgressView progressView;
    /**
     * When set, updateViews shows this progress in place of the local-only or cleared state.
     */
    public UploadProgressAnimationStatus animationState;

    public CloudCheckBox checkBox;
    public TextView hintText;
    public ImageView defaultIcon;

    /**
     * Assigned after the base constructor has already run inflateViews; only the lookup task reads
     * it.
     */
    public MediaDao mediaSource;

    public BurstQueryTask burstQueryTask;
    public BurstSequence burstSequence;
    /**
     * Set when the first thumbnail load for the bound media reports done; reset clears it.
     */
    public boolean animationDone;
    /**
     * Marks a cycle that is wanted but waiting, either for the first load to finish or for
     * onResume.
     */
    public boolean cyclePending;
    /**
     * Created lazily by scheduleCycle; reset and onPause remove its queued post.
     */
    public Runnable cycleRunnable;

    /**
     * Fetches the items that share the media's hash. A null or empty result leaves the view
     * static. Otherwise the sequence is stored, and cycling starts now if the first load is done,
     * or is left pending for the load callback.
     */
    public class BurstQueryTask extends ExecutableTask<Void, Object, BurstSequence>
    {
        public final MediaData media;

        public BurstQueryTask(final MediaData media)
        {
            this.media = media;
        }

        @Override
        public BurstSequence doInBackground(final Void... params)
        {
            final ArrayList<MediaData> items = mediaSource.getDuplicateGroupMedia(media.getHash());
            if (CollectionUtil.isEmpty(items)) return null;

            return new BurstSequence(items);
        }

        @Override
        public void onPostExecute(final BurstSequence result)
        {
            if (result != null)
            {
                burstSequence = result;

                if (animationDone)
                {
                    scheduleCycle();
                }
                else
                {
                    cyclePending = true;
                }
            }
        }
    }

    /**
     * index is the position of the next frame to show, and it wraps to 0 after the last item.
     */
    public static class BurstSequence
    {
        public final List<MediaData> items;
        public int index;

        BurstSequence(final List<MediaData> items)
        {
            this.items = items;
        }
    }

    // Shows the burst frames one after another, 200 ms apart, while the view is resumed
    public final void scheduleCycle()
    {
        // The first call creates the runnable. Later calls remove any queued post before posting
        // again, so at most one step is outstanding.
        if (cycleRunnable == null)
        {
            cycleRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (burstSequence != null)
                    {
                        // Shows the current frame, then advances: with 3 items and index 2, item 2
                        // is loaded and index returns to 0.
                        final MediaData current = burstSequence.items.get(burstSequence.index);
                        if (burstSequence.index + 1 >= burstSequence.items.size())
                        {
                            burstSequence.index = 0;
                        }
                        else
                        {
                            burstSequence.index++;
                        }

                        loadImage(current, false);
                    }

                    // A paused view stops after this frame and marks the cycle pending for
                    // onResume.
                    if (resumed)
                    {
                        scheduleCycle();
                    }
                    else
                    {
                        cyclePending = true;
                    }
                }
            };
        }
        else
        {
            CloudApplication.getInstance().getHandler().removeCallbacks(cycleRunnable);
        }

        CloudApplication.getInstance().getHandler().postDelayed(cycleRunnable, 200);
    }

    public BurstThumbnailView(final Context context, final MediaDao mediaSource)
    {
        super(context);

        this.mediaSource = mediaSource;
    }

    @Override
    public void inflateViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_gallery_image_thumbnail, this);

        progressView = (ThumbnailProgressView)findViewById(R.id.tpv_thumbnail_progress);

        checkBox = (CloudCheckBox)findViewById(R.id.cb_check);
        // Changing the box reports the whole thumbnail as clicked, the same as a tap on the cell.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (thumbClickListener != null)
            {
                ((TorvoTroView.ThumbnailClickHandler) thumbClickListener).onThumbnailClicked(this);
            }
        });

        hintText = (TextView)findViewById(R.id.tv_hint_text);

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

    /**
     * Refreshes the hint and progress overlays for the new attach state.
     */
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

    /**
     * Clears the overlays now that the view is detached.
     */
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
        // Read before super.bindSlot replaces the slot, so it still refers to the previous
        // binding.
        final MediaData oldMedia;
        {
            final Slot slot = getThumbnailSlot();
            oldMedia = slot != null ? slot.media : null;
        }

        super.bindSlot(data, isActive);

        if (data.getType() == Slot.SlotType.SLOT_TYPE_NOT_LOADED_DUMMY)
            return;

        if (getBrowserMode() == TorvoTroMode.SELECTOR) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setCheckedProgrammatically(data.selected);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        updateSelection(data, isActive);

        updateViews(data);

        final MediaData newMedia = data.media;
        // If the media object is unchanged (compared by identity) and its first load has finished,
        // nothing is reloaded, and any running cycle continues.
        if (newMedia == oldMedia && animationDone) {
            return;
        }

        // Completion marks the first load done and starts a cycle that the lookup has already
        // queued.
        loadThumbnail(newMedia, new LoadCallback() {
            @Override
            public void onDone() {
                animationDone = true;
                if (cyclePending)
                {
                    cyclePending = false;
                    scheduleCycle();
                }
            }
        });
    }

    @Override
    public void loadThumbnail(final MediaData media, final LoadCallback callback)
    {
        // The base load resets first, which cancels any previous lookup before a new one starts. A
        // lookup starts only outside picker mode and for more than one burst frame.
        super.loadThumbnail(media, callback);

        if (!pickerMode && media != null && media.getBurstCount() > 1)
        {
            burstQueryTask = new BurstQueryTask(media);
            burstQueryTask.executeOnExecutor(burstExecutor);
        }
    }

    /**
     * Also cancels the lookup with interruption and removes the posted cycle step; dropping the
     * runnable makes the next scheduleCycle build a fresh one.
     */
    @Override
    public void reset() {
        super.reset();

        animationDone = false;
        cyclePending = false;

        if (burstQueryTask != null)
        {
            burstQueryTask.cancel(true);
            burstQueryTask = null;
        }

        if (cycleRunnable != null)
        {
            CloudApplication.getInstance().getHandler().removeCallbacks(cycleRunnable);
            cycleRunnable = null;
        }
    }

    @Override
    public void onResume()
    {
        // The base call runs any deferred load first; a pending cycle is started after it.
        super.onResume();

        if (cyclePending)
        {
            cyclePending = false;
            scheduleCycle();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Only when a cycle has existed is it removed and marked pending, so a view that never
        // cycled does not start one on resume.
        if (cycleRunnable != null)
        {
            CloudApplication.getInstance().getHandler().removeCallbacks(cycleRunnable);
            cyclePending = true;
        }
    }

    /**
     * Skips statuses that have no start time above 0.
     */
    public void showProgress(final UploadProgressAnimationStatus status) {
        if (status.startedRealTime > 0)
            progressView.updateProgress(status);
    }

    public void setAnimationStatus(final UploadProgressAnimationStatus animationState)
    {
        this.animationState = animationState;
    }

    /**
     * Detached views clear progress and hide the hint. Otherwise the progress shows, in order of
     * precedence, the upload status, the local-only state, or nothing.
     */
    public final void updateViews(final Slot data)
    {
        if (!attached)
        {
            progressView.clearState();
            hintText.setVisibility(GONE);
            return;
        }

        final MediaData media = data.media;
        if (media == null) return;

        bindHint(hintText, data, media);

        if (animationState != null)
        {
            progressView.updateProgress(animationState);
        }
        else if (media.isLocalOnly())
        {
            progressView.showMobile();
        }
        else
        {
            progressView.clearState();
        }
    }
}
