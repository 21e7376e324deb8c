/*
 * Picks device image/video folders or media and returns them as FileWithMediaList entries. The
 * entries are put in MediaTransferUtil temporary storage, and their key comes back under
 * "extra_folder_upload_target_key". launchForResult stores the caller's already selected FileData
 * list the same way and passes its key together with the target-folder flag; onCreate reads both
 * back. The first page is the folder picker, and choosing an album adds an album file page.
 * Choosing several folders runs a background task that loads each folder's media and, in
 * target-folder mode, regroups copies. A single media choice in onMediaChosen either fetches and
 * filters the media (target-folder mode) or returns it as given.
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
import app.cloud.dao.MediaDao;
import app.cloud.selection.FileConsumer;
import app.cloud.selection.FileSupplier;
import app.content.model.FileWithMediaList;
import app.db.provider.MediaFileDaoFactory;
import app.di.activities.AppComponent;
import app.picker.AlbumSelectCallback;
import app.picker.FilesAlbumCallback;
import app.picker.MediaCallback;
import album.folder.picker.AlbumFileFragment;
import album.folder.picker.AlbumFolderPickerFragment;
import app.startup.BaseCloudApplication;
import app.ui.base.list.BaseFragment;
import app.util.CloudUtils;
import app.util.MediaTransferUtil;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import app.base.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.common.CollectionUtil;

public class ImageVideoPickerActivity extends PagerFragment implements MediaCallback, FilesAlbumCallback, AlbumSelectCallback,
        FileConsumer, FileSupplier {
    /**
     * Selection passed in by the caller through process and given back by getSelectedFiles; stays
     * null when no list was passed.
     */
    public ArrayList<FileData> selectedFiles;

    // 폴더에서 업로드: 클라우드 폴더 업로드 모드
    public boolean targetFolderMode;
    // 폴더에서 업로드(이미지 비디오)
    public MediaDao folderManager;

    @Override
    public BaseFragment createFirstPage() {
        // Folder picker page with its page code and type arguments.
        AlbumFolderPickerFragment fragment = new AlbumFolderPickerFragment();
        Bundle args = new Bundle();
        args.putString("arg_page_code", "folder.upload.photo");
        args.putInt("arg_type", 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BaseFragment createPage(final int position, final Titled item) {
        // Pages after the first are album file pages; the item must be an AlbumData, or the cast
        // throws.
        return createAlbumFragment((AlbumData) item);
    }

    public BaseFragment createAlbumFragment(AlbumData album) {
        return AlbumFileFragment.newInstance(album);
    }

    @Override
    public void process(ArrayList<FileData> mediaList) {
        this.selectedFiles = mediaList;
    }

    @Override
    public ArrayList<FileData> getSelectedFiles() {
        return selectedFiles;
    }

    // 여러개를 선택한 경우
    @Override
    public void onFilesSelected(final List<Pair<FileData, AlbumData>> pairs) {
        // A null or empty selection still ends with RESULT_OK, just with no target key.
        if (CollectionUtil.isEmpty(pairs)) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        final TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        CancelableTask task = new CancelableTask() {

            // Filled in doInBackground and read in onPostExecute.
            private ArrayList<FileWithMediaList> uploadResults;

            {
                uploadResults = new ArrayList<FileWithMediaList>();
            }

            @Override
            public Object doInBackground(Object... params) {
                List<MediaData> mediaList;
                for (Pair<FileData, AlbumData> pair : pairs) {
                    // Media are loaded from each selected album's folder, in the order the pairs
                    // were given.
                    mediaList = folderManager.getMediaInDirectory(pair.second.folder);
                    if (targetFolderMode) {
                        // 같은 그룹에 속한 미디어를 묶어서 목록을 다시 만든다.
                        String folder = pair.second.folder;
                        ArrayList<MediaData> groupedList = new ArrayList<>();
                        if (!CollectionUtil.isEmpty(mediaList)) {
                            // Media are grouped only when the folder holds multiple copies;
                            // otherwise the list is copied as is. An empty folder gives an empty
                            // list.
                            if (CloudUtils.hasMultipleCopies(mediaList)) {
                                ArrayList<MediaData> groupCandidates = new ArrayList<>();
                                for (MediaData media : mediaList) {
                                    // Only media with a non-null group key and a group count above
                                    // 1 can be grouped.
                                    if (media.getGroupCount() > 1 && media.getGroupKey() != null) {
                                        groupCandidates.add(media);
                                    }
                                }
                                HashMap<String, ArrayList<MediaData>> groups = folderManager.groupMediaByFolder(groupCandidates, folder);
                                // Keeps the folder order. The first media of a group puts the
                                // whole group at its position. remove() takes the group out of the
                                // map, so the group is inserted only once, and later media with
                                // the same key are skipped.
                                HashSet<String> insertedKeys = new HashSet<>();
                                for (MediaData media : mediaList) {
                                    ArrayList<MediaData> groupMembers = groups.remove(media.getGroupKey());
                                    if (groupMembers != null) {
                                        groupedList.addAll(groupMembers);
                                        insertedKeys.add(media.getGroupKey());
                                        continue;
                                    }
                                    // Example: folder order A(k1), B, C(k1) with groups k1→[A, C].
                                    // At A the group [A, C] is removed and added, and k1 is
                                    // recorded. B has no group and is added. C finds no group
                                    // left, but k1 was already inserted, so it is skipped. Result:
                                    // A, C, B.
                                    if (media.getGroupKey() != null && insertedKeys.contains(media.getGroupKey())) {
                                        continue;
                                    }
                                    groupedList.add(media);
                                }
                            } else {
                                groupedList.addAll(mediaList);
                            }
                        }
                        mediaList = groupedList;
                    }
                    // One entry per pair, even when its media list is empty.
                    uploadResults.add(new FileWithMediaList(pair.first, mediaList));
                }
                return null;
            }

            @Override
            public void onPreExecute() {
                // Cancelling the blocking dialog cancels the task.
                ImageVideoPickerActivity.this.showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                }, ImageVideoPickerActivity.this);
            }

            @Override
            public void onPostExecute(Object result) {
                ImageVideoPickerActivity.this.dismissBlocking(ImageVideoPickerActivity.this);

                Intent intent = new Intent();
                // The key is attached only when there are results; otherwise a plain RESULT_OK is
                // returned.
                if (!CollectionUtil.isEmpty(uploadResults)) {
                    // 폴더에서 업로드 타겟 정보를 구한다.
                    String targetKey = MediaTransferUtil.putTemporary(uploadResults);
                    intent.putExtra("extra_folder_upload_target_key", targetKey);
                }
                ImageVideoPickerActivity.this.setResult(RESULT_OK, intent);
                ImageVideoPickerActivity.this.finish();
            }

        };
        // The task is registered in this activity's task group.
        group.addTask(task);
        task.stop();
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation, matching the enter animation set in launchForResult.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_bottom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        folderManager = MediaFileDaoFactory.provideMediaFileDao(((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).contextModule);

        // A recreated instance finishes at once instead of rebuilding its state.
        boolean restart = savedInstanceState != null;
        if (restart) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // 선택된 파일 목록(selectedFiles) 구한다.
            String message = intent.getStringExtra("extra_selected_folder_key");
            // The key is absent when the caller passed no list; in that case selectedFiles is left
            // unset.
            ArrayList<FileData> fileList = (ArrayList<FileData>) MediaTransferUtil.takeTemporary(message);
            // 폴더에서 업로드 타겟 정보를 구한다.
            targetFolderMode = getIntent().getBooleanExtra("extra_target_folder", false);
            if (fileList != null) {
                process(fileList);
            }
        }
        setTouchEnabled(false);
    }

    /**
     * A null fragment does nothing. The selection key is added only for a non-null list, while the
     * target-folder flag is always sent.
     */
    public static void launchForResult(final Fragment fragment, final ArrayList<FileData> fileList, final int code, boolean targetFolder) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getContext(), ImageVideoPickerActivity.class);
            // 선택된 파일 목록(selectedFiles)를 전달한다.
            if (fileList != null) {
                String message = MediaTransferUtil.putTemporary(fileList);
                intent.putExtra("extra_selected_folder_key", message);
            }
            // 폴더에서 업로드 타겟 정보를 전달한다.
            intent.putExtra("extra_target_folder", targetFolder);
            fragment.startActivityForResult(intent, code);
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_fade_out);
            }
        }
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
    }

    @Override
    public void onMediaChosen(final FileData originalFile, String prefix, final ArrayList<MediaData> mediaList) {
        final Intent result = new Intent();
        // 폴더에서 업로드 타겟 정보를 전달한다.
        if (targetFolderMode) {
            // The screen stays blocked until the media data are fetched. Only non-null, available
            // items are kept, and RESULT_OK is returned even if none remain, then without the key.
            showBlocking(this);
            CloudUtils.fetchMediaData(folderManager, mediaList, prefix, new app.util.MediaCallback<MediaData>() {
                @Override
                public void onMediaLoaded(ArrayList<MediaData> results) {
                    ImageVideoPickerActivity.this.dismissBlocking(ImageVideoPickerActivity.this);

                    ArrayList<MediaData> resultLists = new ArrayList<>();
                    if (!CollectionUtil.isEmpty(results)) {
                        for (MediaData item : results) {
                            if (item != null && item.isAvailable()) {
                                resultLists.add(item);
                            }
                        }
                    }
                    if (!CollectionUtil.isEmpty(resultLists)) {
                        // 그룹화 MediaList를 추가한다.
                        ArrayList<FileWithMediaList> uploadResults = new ArrayList<>();
                        uploadResults.add(new FileWithMediaList(originalFile, resultLists));

                        String targetKey = MediaTransferUtil.putTemporary(uploadResults);
                        result.putExtra("extra_folder_upload_target_key", targetKey);
                    }
                    ImageVideoPickerActivity.this.setResult(RESULT_OK, result);
                    ImageVideoPickerActivity.this.finish();
                }
            });
        } else {
            // Without target-folder mode, the media list is returned as given, with no filtering.
            if (!CollectionUtil.isEmpty(mediaList)) {
                ArrayList<FileWithMediaList> uploadResults = new ArrayList<>();
                // media list를 원본 파일에 연결한다.
                uploadResults.add(new FileWithMediaList(originalFile, mediaList));
                // 첨부파일 타겟 정보를 전달한다.
                String targetKey = MediaTransferUtil.putTemporary(uploadResults);
                result.putExtra("extra_folder_upload_target_key", targetKey);
            }
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onAlbumSelected(AlbumData album) {
        // The chosen album is added as a new page item.
        addItem(album);
    }

}
