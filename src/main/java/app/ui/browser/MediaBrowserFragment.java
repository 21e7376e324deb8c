/*
 * Lists the media excluded from auto save and passes the user's selection to the hosting activity.
 * The fragment's arguments carry a media type (0 for images, any other value for videos) and an
 * excluded type. setBrowserView turns these, with the matching auto-save start time, into a load
 * request. When a selection is confirmed and it contains items with several copies, a background
 * task first expands those items into their grouped copies. The activity then receives the list
 * through MediaCallback, and the list is cleared and reloaded.
 */
package app.ui.browser;

import android.app.Activity;
import android.os.Bundle;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.cloud.dao.MediaDao;
import app.content.model.MediaCategory;
import app.media.cache.MediaLoadRequest;
import app.media.cache.SimpleLoadRequest;
import app.picker.MediaCallback;
import app.picker.image.MediaPickerFragment;
import e.a.a.b.a.support.ExecutableTask;
import app.util.CloudUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaBrowserFragment extends MediaPickerFragment {

    public int mediaType;
    public int excludedType;

    /**
     * currentFolder is stored as the media type, which later chooses images (0) or videos.
     */
    public static MediaBrowserFragment newInstance(int currentFolder, int excludedType) {

        Bundle args = new Bundle();
        args.putInt("arg_media_type", currentFolder);
        args.putInt("arg_excluded_type", excludedType);

        MediaBrowserFragment fragment = new MediaBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments both fields stay 0, which means images.
        if (arguments != null) {
            mediaType = arguments.getInt("arg_media_type");
            excludedType = arguments.getInt("arg_excluded_type");
        }
    }

    @Override
    public void setBrowserView(TorvoTroView torvoTroView) {

        // media type 0 is images, anything else is videos
        MediaCategory mediaCategory = mediaType == 0 ? MediaCategory.IMAGE
                : MediaCategory.VIDEO;

        // Each media type uses its own auto-save start time preference.
        long autoSaveStartTime = mediaType == 0 ?
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getPhotoAutoSaveStartTime()
                : ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getVideoAutoSaveStartTime();

        // The extra values are passed untyped in the order category, excluded type, start time.
        SimpleLoadRequest request = new SimpleLoadRequest(browserSource,
                MediaLoadRequest.LoadType.LOAD_TYPE_EXCLUDED_AUTO_SAVE,
                new Object[]{mediaCategory,
                excludedType,
                autoSaveStartTime});

        torvoTroView.setDataSource(request);
    }

    @Override
    public void onSelectionConfirmed(
            final FileData currentFolder, final ArrayList<MediaData> selected) {

        Activity fragmentActivity = getActivity();
        // With no activity, or one that is not a MediaCallback, the selection is dropped and the
        // list is not refreshed.
        if (fragmentActivity != null && fragmentActivity instanceof MediaCallback) {

            final Activity activity = fragmentActivity;

            // Only selections with multiple copies take the background path; the others are handed
            // over directly.
            if (CloudUtils.hasMultipleCopies(selected)) {
                // expands each selected item with its grouped copies in the background
                new ExecutableTask<Void, Void, HashMap<String, ArrayList<MediaData>>>() {

                    @Override
                    public void onPreExecute() {
                        showLoading();
                    }

                    @Override
                    public HashMap<String, ArrayList<MediaData>> doInBackground(Void... voids) {

                        // Uses the same image/video and start-time rules as setBrowserView.
                        MediaCategory category = getCurrentFolder(MediaBrowserFragment.this) == 0
                                ? MediaCategory.IMAGE : MediaCategory.VIDEO;

                        long lastScannedAt = getCurrentFolder(MediaBrowserFragment.this) == 0
                                ? ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getPhotoAutoSaveStartTime()
                                : ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getVideoAutoSaveStartTime();

                        return getTaskLoader(MediaBrowserFragment.this)
                                .groupMediaByType(selected, category, excludedType, lastScannedAt);
                    }

                    @Override
                    public void onPostExecute(HashMap<String, ArrayList<MediaData>> mediaMap) {
                        super.onPostExecute(mediaMap);

                        hideLoading();

                        // Example: selected A (group g1) and B (group g2) with map {g1: [A, A2]}
                        // gives [A, A2, B].
                        ArrayList<MediaData> originals = new ArrayList<>();
                        for (MediaData media : selected) {
                            // remove means a group shared by two selected items is expanded only
                            // for the first; the second is then added on its own.
                            ArrayList<MediaData> copies = mediaMap.remove(media.getGroupKey());
                            if (copies != null) {
                                originals.addAll(copies);
                            } else {
                                originals.add(media);
                            }
                        }
                        ((MediaCallback) activity).onMediaChosen(currentFolder, null, originals);
                        // Clears the selection and reloads only after the activity has been given
                        // the list.
                        refresh(MediaBrowserFragment.this);
                    }

                }.executeDefault();
            } else {
                ((MediaCallback) activity).onMediaChosen(currentFolder, null, selected);

                // The direct path refreshes the same way as the background path.
                refreshList();
            }
        }
    }

    /**
     * Static accessors let the anonymous task read the fragment's fields and refresh it.
     */
    public static int getCurrentFolder(MediaBrowserFragment fragment) {
        return fragment.mediaType;
    }

    public static MediaDao getTaskLoader(MediaBrowserFragment fragment) {
        return fragment.browserSource;
    }

    public static void refresh(MediaBrowserFragment fragment) {
        fragment.refreshList();
    }

    /** After the selection is handed over: clears it and reloads the list (nothing without a browser). */
    public void refreshList() {
        if (torvoTro != null) {
            torvoTro.clearSelection();
            torvoTro.reload();
        }
    }

}
