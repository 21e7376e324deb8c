/*
 * Lets the user pick audio folders to upload and hands them back to the calling fragment as
 * folders paired with their media. The caller's current selection comes in through
 * MediaTransferUtil's temporary store, keyed by a string in the intent. The result goes back the
 * same way, under "extra_folder_upload_target_key". The first page is a folder picker, and
 * choosing an album adds an album page. A multi-folder selection loads media on a background task
 * behind a cancellable blocking dialog, while a single pre-loaded folder is wrapped directly. Both
 * selection callbacks set RESULT_OK before finishing.
 */
package com.skt.prod.cloud.activities.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.model.AlbumData;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.base.activity.PagerFragment;
import app.base.activity.Titled;
import app.ui.base.list.BaseFragment;
import app.cloud.selection.FileConsumer;
import app.cloud.selection.FileSupplier;
import app.content.model.FileWithMediaList;
import app.base.AppContext;
import app.db.provider.MediaFileDaoFactory;
import app.cloud.dao.MediaDao;
import app.di.activities.AppComponent;
import app.picker.AlbumSelectCallback;
import app.picker.FilesAlbumCallback;
import album.folder.picker.AlbumFolderPickerFragment;
import album.folder.picker.AlbumFragment;
import app.picker.image.SelectionSaveListener;
import app.startup.BaseCloudApplication;
import app.util.MediaTransferUtil;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.ArrayList;
import java.util.List;

import app.common.CollectionUtil;

public class AudioFilePickerActivity extends PagerFragment implements SelectionSaveListener
                                                                    , FilesAlbumCallback
                                                                    , AlbumSelectCallback
                                                                    , FileSupplier
                                                                    , FileConsumer {
    /**
     * Assigned at the start of onCreate, before the recreation check. The background task in
     * onFilesSelected reads media through it.
     */
    public MediaDao mediaLoader;




    /**
     * A null fragment is ignored, and a null selection list puts no key in the intent. The
     * slide-in animation runs only if the fragment is still attached to an activity.
     */
    public static void startPicker(Fragment fragment, ArrayList<FileData> selectedFolders, int requestCode) {
        if (fragment == null)
            return;

        Intent intent = new Intent(fragment.getContext(), AudioFilePickerActivity.class);

        if (selectedFolders != null) {
            String key = MediaTransferUtil.putTemporary(selectedFolders);
            intent.putExtra("extra_selected_folder_key", key);
        }

        fragment.startActivityForResult(intent, requestCode);

        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_fade_out);
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
    }

    @Override
    public BaseFragment createFirstPage() {
        AlbumFolderPickerFragment fragment = new AlbumFolderPickerFragment();

        Bundle bundle = new Bundle();
        bundle.putString("arg_page_code", "folder.upload.audio");
        bundle.putInt("arg_type", 2);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public BaseFragment createPage(int index, Titled album) {
        // The cast assumes every page item is an AlbumData, as onAlbumSelected supplies. Any other
        // Titled type would throw ClassCastException.
        return createAlbumFragment((AlbumData) album);
    }

    public BaseFragment createAlbumFragment(AlbumData albumData) {
        return AlbumFragment.newInstance(albumData);
    }

    @Override
    public void finish() {
        super.finish();

        // The exit animation is set after super.finish, so it mirrors the bottom-in animation used
        // by startPicker.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_bottom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppComponent appComponent = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        mediaLoader = MediaFileDaoFactory.provideMediaFileDao(appComponent.mediaSource);

        // A recreated activity, for example after a configuration change or process death,
        // finishes itself instead of rebuilding its pages or reading the intent again.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            String key = intent.getStringExtra("extra_selected_folder_key");
            ArrayList<FileData> selectedFiles = (ArrayList<FileData>) MediaTransferUtil.takeTemporary(key);
            // Only a non-empty list is stored. Otherwise selectedFiles stays null and
            // getSelectedFiles returns null.
            if (!CollectionUtil.isEmpty(selectedFiles)) {
                process(selectedFiles);
            }
        }
    }

    public ArrayList<FileData> selectedFiles;

    @Override
    public void process(ArrayList<FileData> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    @Override
    public void onFilesSelected(List<Pair<FileData, AlbumData>> selections) {
        // An empty or null selection still reports success: the caller gets RESULT_OK with an
        // intent that has no upload key.
        if (CollectionUtil.isEmpty(selections)) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();

            return;
        }

        final List<Pair<FileData, AlbumData>> resultFiles = selections;

        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        // Results are filled on the background thread and read in onPostExecute. Each selected
        // pair adds one entry, made from its file plus the media found under its album's folder,
        // so three selections give three entries.
        CancelableTask<Void, Void, Void> cancelableTask = new CancelableTask<Void, Void, Void>() {

            public ArrayList<FileWithMediaList> results = new ArrayList<>();

            @Override
            public Void doInBackground(Void... body) {
                for (Pair<FileData, AlbumData> resultFile : resultFiles) {
                    AlbumData albumData = resultFile.second;

                    ArrayList<MediaData> mediaList = mediaLoader.getMediaByParentDirectory(albumData.folder);
                    FileWithMediaList result = new FileWithMediaList(resultFile.first, mediaList);
                    results.add(result);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void v) {
                dismissBlocking(AudioFilePickerActivity.this);

                Intent intent = new Intent();
                // An empty result list leaves the upload key off the intent, matching the
                // no-selection path above.
                if (!CollectionUtil.isEmpty(results)) {
                    String key = MediaTransferUtil.putTemporary(results);
                    intent.putExtra("extra_folder_upload_target_key", key);
                }

                AudioFilePickerActivity.this.setResult(RESULT_OK, intent);
                AudioFilePickerActivity.this.finish();
            }

            @Override
            public void onPreExecute() {
                // The blocking dialog is cancellable, and cancelling it cancels this task.
                AudioFilePickerActivity.this.showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                }, AudioFilePickerActivity.this);
            }
        };

        taskGroup.addTask(cancelableTask);
        cancelableTask.stop();
    }

    @Override
    public void onSelectionSaved(FileData selectedFolder, ArrayList<MediaData> mediaList) {
        Intent intent = new Intent();
        if (!CollectionUtil.isEmpty(mediaList)) {
            ArrayList<FileWithMediaList> results = new ArrayList<>();
            FileWithMediaList fileWithMediaList = new FileWithMediaList(selectedFolder, mediaList);
            results.add(fileWithMediaList);

            String key = MediaTransferUtil.putTemporary(results);

            intent.putExtra("extra_folder_upload_target_key", key);
        }
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public ArrayList<FileData> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    public void onAlbumSelected(AlbumData albumData) {
        // Adds the album as a new page, which createPage turns into an AlbumFragment.
        addItem(albumData);
    }
}
