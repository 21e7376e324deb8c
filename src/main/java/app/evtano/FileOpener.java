/*
 * Routes one executable item, optionally with its sibling items, to the right viewer. openWithList
 * first applies a gate on NetworkStatusManager. It then either prompts for a password for
 * encrypted items or calls openItemInList, which starts the image/video viewer, the music player
 * with a built playlist, or ServerFileExternalExecutorActivity for other types. Password entry
 * runs a PasswordDecryptTask that calls back into openItemInList or re-prompts, and club media
 * first loads related items in a background task. finishCallback marks the end of a flow, and
 * cancelSignal lets DecryptTask drop late results.
 */
package app.evtano;

import androidx.core.os.CancellationSignal;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.contentsplayer.CloudVideoPlayerActivity;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ClubImageVideoViewerActivity;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.PlaylistManager;
import com.skt.prod.cloud.activities.contentsplayer.musicplayer.MusicPlayerActivity;
import com.skt.prod.cloud.activities.executor.ServerFileExternalExecutorActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.ClubMediaData;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.model.PlayItem;

import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.club.ClubMediaManager;
import app.content.model.MediaCategory;
import app.content.model.MediaScope;
import app.di.activities.AppComponent;
import app.media.cursor.source.MediaFileCache;
import app.network.NetworkStatusManager;
import app.net.task.ApiResult;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.Utilities;
import app.util3.TaskRegistry;
import app.util3.CancelableTask;
import app.base.AppContext;
import app.startup.BaseCloudApplication;

import java.util.ArrayList;

import app.common.CollectionUtil;

/**
 * 파일뷰어를 열어주는 클래스.
 */
public class FileOpener {
    public interface FinishCallback {
        void onFinished();
    }

    public final BaseActivity activity;
    public final FinishCallback finishCallback;
    /**
     * A positive value selects club mode in openItemInList: items are matched by club id and
     * ClubImageVideoViewerActivity is used.
     */
    public long clubId;
    /**
     * Checked by DecryptTask.onPostExecute; once cancelled, decryption results are ignored. A null
     * value counts as not cancelled.
     */
    public CancellationSignal cancelSignal;

    public FileOpener(long clubId, final BaseActivity activity, final FinishCallback finishCallback, final CancellationSignal cancelSignal) {
        super();
        this.clubId = clubId;
        this.activity = activity;
        this.finishCallback = finishCallback;
        this.cancelSignal = cancelSignal;
    }

    /**
     * 아이템 파일 뷰어를 실행.
     */
    public void open(ExecutableItem item) {
        // The item is both the whole list and the target, so viewers open with this single entry.
        ArrayList<ExecutableItem> items = new ArrayList<>();
        items.add(item);
        openWithList(items, item);

    }

    public final void promptPassword(final ExecutableItem item) {
        // Confirm dismisses the dialog and starts decryption with the SHA-256 hash of the input
        // rather than the typed text; the cancel button and the back key both end the flow through
        // finishCallback.
        final CloudDialog passwordDialog = CloudDialog.buildPasswordCheckDialog(activity, R.string.file_encrypt_unlock, new CloudDialog.InputCallback() {
            @Override
            public void onInputConfirmed(final DialogInterface dialog, final EditText edittext, final String inputText) {
                Utilities.dismissQuietly(dialog);

                String encryptedKey = Utilities.hashSha256(inputText);
                // This signal belongs to the task and is cancelled from its loading dialog; it is
                // separate from the opener's cancelSignal.
                CancellationSignal decryptCancelSignal = new CancellationSignal();
                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(activity);
                // The same item is passed twice: once as the item to decrypt and once as the item
                // to prompt for again on error.
                PasswordDecryptTask task = new PasswordDecryptTask(FileOpener.this, item, encryptedKey, decryptCancelSignal, item);
                task.stopAndReturn();
                group.addTask(task);
            }
        }, null, new DialogInterface.OnClickListener() {
            // 취소 누를 때
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishCallback.onFinished();
            }
        });
        // back key 누를 때
        passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finishCallback.onFinished();
            }
        });
        TaskRegistry.getOrCreateGroup(activity).addTask(passwordDialog);
        passwordDialog.showDialog();

    }

    public void openWithList(ArrayList<ExecutableItem> items, ExecutableItem item) {
        // A null list falls back to a list holding only the target item.
        if (items == null) {
            items = new ArrayList<ExecutableItem>();
            items.add(item);
        }
        // When isSupported() is true, an encrypted item or any item that is not an IMAGE is
        // refused with a toast and the flow ends; only unencrypted images continue.
        if (NetworkStatusManager.Holder.instance.isSupported()) {
            if (item.isEncrypted()) {
                CloudToast.showResource(R.string.file_execute_fail_encrypt_offline_format, Toast.LENGTH_SHORT);
                finishCallback.onFinished();
                return;
            }
            if (item.getType() != MediaCategory.IMAGE) {
                String format = ((BaseCloudApplication) AppContext.context).getString(R.string.file_execute_fail_offline_format_and);
                MediaCategory type = item.getType();
                // The format string is filled with a type label: document for EXCEL, NUMBER, HWP,
                // PAGES, PPT, KEY, PDF, TXT and WORD; audio for RECORD and MUSIC; video for VIDEO;
                // and etc for anything else.
                CloudToast.showToast(String.format(format,
                        type == MediaCategory.EXCEL || type == MediaCategory.NUMBER ||
                                type == MediaCategory.HWP || type == MediaCategory.PAGES || type == MediaCategory.PPT || type == MediaCategory.KEY ||
                                type == MediaCategory.PDF || type == MediaCategory.TXT || type == MediaCategory.WORD ?
                                CloudApplication.getInstance().getString(R.string.common_document) :
                                type == MediaCategory.RECORD || type == MediaCategory.MUSIC ?
                                        CloudApplication.getInstance().getString(R.string.common_audio) :
                                        type == MediaCategory.VIDEO ?
                                                CloudApplication.getInstance().getString(R.string.common_video) : CloudApplication.getInstance().getString(R.string.common_etc)),
                        Toast.LENGTH_SHORT);
                finishCallback.onFinished();
                return;
            }
        }


        // 암호화
        if (item.isEncrypted()) {
            // Encrypted items must be unlocked first; the decrypt task later calls openItemInList
            // with a one-item list, so siblings are dropped.
            promptPassword(item);
        } else {
            openItemInList(items, item);
        }
    }

    public final void openItemInList(final ArrayList<ExecutableItem> items, final ExecutableItem item) {
        // Every branch calls finishCallback before or after starting its screen, whatever the
        // type.
        if (item.getType() == MediaCategory.IMAGE || item.getType() == MediaCategory.VIDEO) {
            // An encrypted video goes straight to the video player with only its own file.
            if (item.getType() == MediaCategory.VIDEO && item.isEncrypted()) {
                finishCallback.onFinished();
                CloudVideoPlayerActivity.Companion.start(activity, PlayItem.newServerFile(item.getFileData()), true);
            } else {
                finishCallback.onFinished();
                int idx = 0;
                // For an unencrypted target, encrypted siblings are removed in place, which also
                // changes the caller's list. idx only advances when nothing was removed, so no
                // entry is skipped. E.g. [A, B(encrypted), C] becomes [A, C], and target C is then
                // found at index 1.
                if (!item.isEncrypted()) {
                    idx = 0;
                    while (idx < items.size()) {
                        if (items.get(idx).isEncrypted()) {
                            items.remove(idx);
                        } else {
                            idx++;
                        }
                    }
                }
                for (int i = 0; i < items.size(); i++) {
                    // In club mode entries are compared by club id, otherwise by item id. The
                    // first match gives the start index i, the viewer gets all remaining items as
                    // MediaData, and the loop stops. If nothing matches, no viewer opens.
                    if (clubId > 0 ? items.get(i).getClubId() == item.getClubId() : items.get(i).getItemId() == item.getItemId()) {
                        ArrayList<MediaData> mediaDataList = new ArrayList<>();
                        for (ExecutableItem eachItem : items) {
                            mediaDataList.add(eachItem.getMediaData());
                        }
                        MediaData mediaData = item.getMediaData();
                        FileData fileData = item.getFileData();
                        CloudPreferenceManager preferenceManager =
                                (CloudPreferenceManager) ((AppComponent) CloudApplication.getInstance().getPreferences()).getHttpClient();
                        // The cache also carries the target's category, its parent folder and the
                        // saved folder sort and order settings.
                        MediaFileCache mediaCur = new MediaFileCache(mediaDataList, fileData.category,
                                fileData.parentFolderId,
                                preferenceManager.getFolderSortType(),
                                preferenceManager.getFolderOrderType());
                        if (clubId > 0) {
                            ClubImageVideoViewerActivity.Companion.launch(activity, mediaCur, mediaData, i, clubId);
                        } else {
                            ImageVideoViewerActivity.Companion.start(activity, null, mediaCur, i, mediaData, false);
                        }
                        break;
                    }
                }
            }
        } else if (item.getType() == MediaCategory.RECORD || item.getType() == MediaCategory.MUSIC) {
            finishCallback.onFinished();
            ArrayList<FileData> fileDataList = new ArrayList<>();
            for (ExecutableItem eachItem : items) {
                fileDataList.add(eachItem.getFileData());
            }
            FileData fileData = item.getFileData();
            PlaylistManager.Playlist playlist =
                    PlaylistManager.InstanceHolder.instance
                            .newPlaylist();
            // The playlist keeps unencrypted files whose fileStatus is not 0, and currentIndex
            // points at the entry whose full path equals the target's. E.g. [X(encrypted), Y, Z]
            // with target Z gives [Y, Z] and currentIndex 1. An encrypted target or an empty list
            // plays the target alone.
            if (!CollectionUtil.isEmpty(fileDataList) && !fileData.encryptedYn) {
                for (int i = 0; i < fileDataList.size(); i++) {
                    FileData file = fileDataList.get(i);
                    if (!file.encryptedYn && file.fileStatus != 0) {
                        playlist.addFile(file);
                        if (file.getFullPath().equals(fileData.getFullPath())) {
                            playlist.currentIndex = playlist.size() - 1;
                        }
                    }
                }
            } else {
                playlist.addFile(fileData);
            }
            // The player is started with the id returned for the registered playlist, not with the
            // playlist object.
            int playlistId = PlaylistManager.InstanceHolder.instance.addPlaylist(playlist);
            MusicPlayerActivity.start(activity, playlistId);
        } else {
            // All other types are handed to the external executor screen with the file's data.
            FileData fileData = item.getFileData();
            ServerFileExternalExecutorActivity.start(activity, fileData);
            finishCallback.onFinished();
        }
    }

    public void openClubMedia(final MediaScope scope, final ClubMediaData clubMediaData) {

        // A missing scope or missing data ends the flow without opening anything.
        if (scope == null || clubMediaData == null) {
            finishCallback.onFinished();
            return;
        }

        // Encrypted club media goes through open, so the password prompt is used and no sibling
        // list is loaded.
        if (clubMediaData.encrypted) {
            open(clubMediaData);

        } else {
            final MediaCategory category = clubMediaData.getType();
            // Only image, video, music and record items load their siblings in the background
            // before opening; other types open alone.
            if (category == MediaCategory.IMAGE || category == MediaCategory.VIDEO || category == MediaCategory.MUSIC || category == MediaCategory.RECORD) {
                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(activity);
                CancelableTask<Void, Void, ArrayList<ClubMediaData>> task = new CancelableTask<Void, Void, ArrayList<ClubMediaData>>() {
                    @Override
                    public ArrayList<ClubMediaData> doInBackground(final Void... params) {

                        // 카테고리 순서(ordinal)에 따라 조회할 미디어 종류를 정한다.
                        switch (category.ordinal()) {
                            // Ordinals 0 and 2 load the scope's IMAGE and VIDEO items, 1 and 3
                            // load MUSIC and RECORD, and any other ordinal returns null.
                            case 0:
                            case 2:
                                return ClubMediaManager.Holder.instance.getMediaByFilter(scope, new MediaCategory[]{MediaCategory.IMAGE, MediaCategory.VIDEO});

                            case 1:
                            case 3:
                                return ClubMediaManager.Holder.instance.getMediaByFilter(scope, new MediaCategory[]{MediaCategory.MUSIC, MediaCategory.RECORD});

                            default:
                                return null;
                        }
                    }

                    @Override
                    public void onPostExecute(final ArrayList<ClubMediaData> result) {
                        super.onPostExecute(result);

                        // The loaded items become the sibling list, and the tapped item stays the
                        // target.
                        final ArrayList<ExecutableItem> items = new ArrayList<ExecutableItem>();
                        items.addAll(result);
                        openWithList(items, clubMediaData);
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();

                        // A blocking dialog is shown while loading; cancelling it cancels this
                        // task.
                        activity.showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {

                                // back key 를 누르는 경우 하고 있던  process  cancel 한다.
                                cancel(true);
                            }
                        }, activity);
                    }
                };
                task.stopAndReturn();
                group.addTask(task);

            } else {
                open(clubMediaData);
            }
        }
    }

    /**
     * Runs item.requestDecrypt off the main thread and dispatches the outcome to onDecrypted or
     * onDecryptError, which subclasses such as PasswordDecryptTask override.
     */
    public class DecryptTask extends CancelableTask<Void, Void, ApiResult> {
        public final String password;
        public ExecutableItem item;

        public DecryptTask(ExecutableItem decrypting, String password) {
            this.item = decrypting;
            this.password = password;
        }

        @Override
        public ApiResult doInBackground(Void... params) {
            OperationResult result = item.requestDecrypt(password);
            // A null OperationResult becomes a null ApiResult, which onPostExecute handles.
            return result == null ? null : result.result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            CancellationSignal cancel = cancelSignal;
            // Results are dropped if the opener's cancelSignal or this task was cancelled. Code 0
            // saves the password and reports success; any other code, or a null result reported as
            // ApiResult code 1, goes to onDecryptError.
            if (cancel == null || cancel.isCanceled() == false) {
                if (!isCancelled()) {
                    if (result != null) {
                        if (result.code == 0) {
                            item.savePassword(password);
                            onDecrypted(item);
                        } else {
                            onDecryptError(result);
                        }
                    } else {
                        onDecryptError(new ApiResult(1, null));
                    }
                }
            }
        }

        /**
         * 본문 복호화 성공 시 호출
         *
         * @param decrypted 복호화 성공된 아이템 객체
         */
        public void onDecrypted(ExecutableItem decrypted) {
            throw null;
        }

        /**
         * 본문 암호 해제 api 요청 후 에러 코드를 받은 경우 처리.
         *
         * @param result 에러 결과
         */
        public void onDecryptError(ApiResult result) {
            throw null;
        }


    }

}
