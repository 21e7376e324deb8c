/*
 * Runs a link-share settings screen for a list of cloud items and creates the share link.
 * startLinkShare parks the list in MediaTransferUtil under a key carried by the intent, and
 * onCreate takes the list back by that key. onCreate drops null entries, music files and encrypted
 * files before the parent screen is built, and remembers through mMediaMp3 and mEncryptedYn
 * whether anything was dropped. getInitialNames proposes the default names from the filtered list.
 * createLink sends the remaining file and folder ids to the server in a background task and
 * reports the outcome with toasts or the share dialog.
 */
package com.skt.prod.cloud.activities.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import app.cloud.link.FileApi;
import app.cloud.link.FileApiImpl;
import app.content.model.MediaCategory;
import app.share.apps.ShareLinkSettingActivity;
import app.toast.CloudToast;
import app.util.MediaTransferUtil;
import app.util.ResultTask;
import app.util.Utilities;
import app.api.request.OperationResult;
import app.net.task.ApiResult;
import app.util2.DateTimeUtils;
import app.util3.FileUtils;
import app.util3.TaskRegistry;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.Collection;

import app.common.CollectionUtil;

public class LinkShareSettingActivity extends ShareLinkSettingActivity {

    /**
     * Created in onCreate from the app's storage module; createLink casts it to FileApiImpl to
     * call createItem.
     */
    public FileApi linkShareModel;
    /**
     * Filtered in place by onCreate; getInitialNames and createLink read this same list
     * afterwards.
     */
    public ArrayList<FileData> fileDataList = null;
    /**
     * Set when at least one music file was removed, so the toast can say that items were left out.
     */
    public boolean mMediaMp3 = false;
    public boolean mEncryptedYn = false;

    public static void startLinkShare(Context context, ArrayList<FileData> fileDataList) {
        Intent intent = new Intent(context, LinkShareSettingActivity.class);
        // The list goes into MediaTransferUtil and only the returned key travels in the intent,
        // with a 500 ms timeout on the parked entry.
        intent.putExtra("extra_filedata_list_key",
                MediaTransferUtil.putTemporaryWithTimeout(fileDataList, 500L));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getIntent() == null) {
            finish();
            return;
        }

        linkShareModel = CloudApplication.getInstance().getAppComponent().storageModule.createSyncApi();

        // The cast is unchecked, so whatever was parked under this key must really be an ArrayList
        // of FileData.
        fileDataList = (ArrayList<FileData>) MediaTransferUtil.takeTemporary(getIntent().getStringExtra("extra_filedata_list_key"));
        // An empty or missing list closes the screen, but super.onCreate still runs below so the
        // activity is set up before it finishes.
        if (CollectionUtil.isEmpty((Collection) fileDataList)) {
            finish();
        } else {

            // 폴더를 포함한 아이템을 선택할 수 있으므로 리스트에 폴더가 포함 될 수 있음
            mMediaMp3 = false;
            mEncryptedYn = false;
            // Each removal is followed by i--, so the next item, which has shifted down into slot
            // i, is not skipped.
            for (int i=0; i < fileDataList.size(); i++) {
                com.skt.prod.cloud.model.FileData rawObj = fileDataList.get(i);
                if (rawObj == null) {
                    fileDataList.remove(i);
                    i--;
                    continue;
                }

                // Only subType 1 entries are treated as files here; every other entry, such as a
                // folder, is kept without the music and encryption checks.
                if (rawObj.subType != 1) {
                    continue;
                }

                // 음악 파일은 공유 대상에서 제외
                if (rawObj.fileType == MediaCategory.MUSIC) {
                    fileDataList.remove(rawObj);
                    mMediaMp3 = true;
                    i--;
                    continue;
                }

                // 암호화 파일은 공유 대상에서 제외
                if (rawObj.encryptedYn) {
                    fileDataList.remove(rawObj);
                    mEncryptedYn = true;
                    i--;
                    continue;
                }

            }

            // If every item was filtered out the screen closes, and the toast appears only when
            // the removals were music or encrypted files rather than nulls.
            if (fileDataList.isEmpty()) {
                if (mMediaMp3 || mEncryptedYn) {
                    CloudToast.showResource(R.string.share_fail_music_encrypt_file_desc, Toast.LENGTH_SHORT);
                }
                finish();
            }
        }

        super.onCreate(savedInstanceState);

    }

    /**
     * Returns the pair (transfer file name, share link name) used to prefill the settings form.
     */
    @Override
    public Pair<String, String> getInitialNames() {
        final String shareLinkName, linkName;
        if (this.fileDataList.size() == 1) { // 단일 항목을 선택한 경우
            FileData fileData = this.fileDataList.get(0);
            String fileName = fileData.fileName;  // 이름  (a.xxx)
            if (fileData.subType == 1) { // 파일인 경우
                // For example, "a.txt" gives a link name taken from removeExtension and keeps
                // "a.txt" as the transfer name.
                shareLinkName = FileUtils.removeExtension(fileName); // 공유 링크 이름   (확장자 제외)
                linkName = fileName; // 전송 파일명
            }
            else { // 폴더인 경우
                shareLinkName = fileName;  // 공유 링크 이름
                // 251 plus the four characters of ".zip" gives 255 for the transfer name of a
                // zipped folder.
                linkName = Utilities.truncateUtf8(fileName, 251) + ".zip"; // 전송 파일명
            }
        } else { // 멀티 선택인 경우

            // Several items get a timestamped default name, which is also reused with ".zip" as
            // the transfer name.
            shareLinkName = String.format(getString(R.string.share_link_name_format_and),
                    DateTimeUtils.format(System.currentTimeMillis(), "yyyyMMdd_HHmm"));    // 공유링크명 디폴트

            linkName = shareLinkName + ".zip"; // 전송 파일명
        }
        // 이름 공통 처리
        final String cpname = (shareLinkName.length() > 40) ? shareLinkName.substring(0, 40) : shareLinkName;
        return new Pair<>(linkName, cpname);
    }


    @Override
    public void createLink(String fileName, String linkNm, int expiration, int maximum) {

        // Files are sent by fileId and every non-file entry by folderId, following the same
        // subType 1 test as onCreate.
        final ArrayList<Long> folderIds = new ArrayList<>();
        final ArrayList<Long> fileIds = new ArrayList<>();
        for (FileData item : this.fileDataList) {
            if (item.subType == 1) {
                fileIds.add(item.fileId);
            } else {
                folderIds.add(item.folderId);
            }
        }

        final TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        final ResultTask<FileApi.SearchResult> link = new ResultTask<FileApi.SearchResult>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The blocking dialog can be cancelled by the user, and cancelling it cancels this
                // task.
                LinkShareSettingActivity.this.showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                }, LinkShareSettingActivity.this);
            }

            @Override
            public FileApi.SearchResult doInBackground(Void... params) {
                // The disk id comes from the preference manager, and the int limits are widened to
                // long for the API call.
                return ((FileApiImpl) LinkShareSettingActivity.this.linkShareModel).createItem(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(), folderIds, fileIds, fileName, linkNm, (long) expiration, (long) maximum);
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                LinkShareSettingActivity.this.dismissBlocking(LinkShareSettingActivity.this);
            }

            @Override
            public void onPostExecute(FileApi.SearchResult result) {
                // The dialog is dismissed before super.onPostExecute runs.
                LinkShareSettingActivity.this.dismissBlocking(LinkShareSettingActivity.this);
                super.onPostExecute(result);
            }

            @Override
            public void onSuccess(FileApi.SearchResult result) {
                // A folder result always shows the exception toast. A file result shows the
                // exception toast if items were dropped or it is already shared, otherwise the
                // generic exception toast if it is expired or encrypted; the share dialog opens in
                // every case.
                if (!result.isFolder()) {
                    if (mMediaMp3 || result.isShared() || mEncryptedYn) {
                        CloudToast.showResource(R.string.share_complete_exception_music_encrypt_file_desc, Toast.LENGTH_SHORT);
                    } else if (result.isExpired() || result.isEncrypted()) {
                        CloudToast.showResource(R.string.share_complete_exception_desc, Toast.LENGTH_SHORT);
                    }
                } else {
                    CloudToast.showResource(R.string.share_complete_exception_music_encrypt_file_desc, Toast.LENGTH_SHORT);
                }
                LinkShareSettingActivity.this.showShareDialog(result.getUrl());
            }

            @Override
            public void onStatus(ApiResult result) {
                // Only the over-size code 63013 and the over-count code 63014 close the screen;
                // code 106, not-found 63011 and any other code show a toast and leave the form
                // open.
                if (result.code == 106) {
                    CloudToast.showResource(R.string.setting_link_progress_execute_wait_desc_and, Toast.LENGTH_SHORT);
                } else if (result.code == 63013) {
                    CloudToast.showResource(R.string.share_link_fail_over_size_desc, Toast.LENGTH_SHORT);
                    LinkShareSettingActivity.this.finish();
                } else if (result.code == 63014) {
                    CloudToast.showResource(R.string.share_link_fail_over_count_desc, Toast.LENGTH_SHORT);
                    LinkShareSettingActivity.this.finish();
                } else if(result.code == 63011){
                    CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT);
                } else {
                    CloudToast.showResource(R.string.share_link_fail_desc_and, Toast.LENGTH_SHORT);
                }
            }
        };
        // The task is registered in the task group scoped to this activity.
        link.stopAndReturn();
        taskGroup.addTask(link);
    }

    @Override
    public String getScreenName() {
        return "manage.link";
    }
}
