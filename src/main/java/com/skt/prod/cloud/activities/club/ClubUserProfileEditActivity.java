/*
 * Lets a club member change their club nickname and profile image, then reports the outcome to the
 * caller as bit flags in the activity result code. onCreate takes the club id and user data from
 * the intent, or fetches the user data with ClubUserDataLoadTask, and populateProfile fills the
 * name field and starts loading the current image. A new image comes from a gallery picker, or
 * from the camera followed by the crop screen; each returns a cropped file path to
 * onActivityResult, which hands it to applyPickedImage to hold as pendingImagePath and to decode a
 * preview. The complete button runs a background task that changes the nickname and then either
 * clears the cached media URL (after a reset to the default image) or uploads the pending file.
 * currentTask holds the one running image-loading task, which is cancelled before each new one,
 * and onDestroy deletes leftover camera and cropped files in the background.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubUserData;
import com.skt.prod.cloud.model.ClubUserMediaData;

import app.base.AppContext;
import app.net.task.ApiResult;
import e.a.a.b.a.support.ExecutableTask;
import app.util2.CharSequenceUtil;
import app.util2.FileUtils;
import app.util2.Logger;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.api.request.OperationResult;
import app.image.loader.cache.ThumbnailDecoder;
import app.club.ClubMediaManager;
import app.permission2.PermissionManager;
import app.startup.BaseCloudApplication;
import e.a.a.a.config.StoragePaths;
import app.base.activity.BaseActivity;
import app.base.activity.ToolbarBaseActivity;
import e.a.a.a.a.h.clubimage.UserMediaImageTask;
import app.ui.profile.edit.ProfileEditView;
import app.ui.dialog.ContextMenuDialog;
import app.toast.CloudToast;
import app.util.CloudFileUtils;
import app.util.ResultTask;
import app.util.Utilities;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.common.CollectionUtil;

public class ClubUserProfileEditActivity extends ToolbarBaseActivity {

    /**
     * Request code for the gallery picker; the result is read back as a cropped file path.
     */
    private static final int REQUEST_CODE_CHANGE = 5;

    /**
     * Request code for the camera capture, whose output goes on to the crop screen.
     */
    private static final int REQUEST_CODE_CAMERA_TAKE = 6;

    /**
     * Request code for the crop screen, which answers with RESULT_FIRST_USER and a file path.
     */
    private static final int REQUEST_CODE_CROP = 7;

    static final String EXTRA_CLUB_ID = "extra_club_id";

    static final String EXTRA_CLUB_USER_DATA = "extra_club_user_data";

    static final String EXTRA_CROP_IMAGE_FILE_PATH = "extra_crop_image_file_path";

    public static final String  EXTRA_USER_NICKNAME = "result_value_user_nickname";

    /**
     * Nickname as first shown, truncated; the save handler compares the edited text against it to
     * decide whether to call the nickname API.
     */
    private String originalName;

    /**
     * Local cropped image waiting to be uploaded; it is deleted after a successful upload, when
     * replaced, or in onDestroy.
     */
    private String pendingImagePath;

    private ProfileEditView profileView;

    /**
     * Camera output file; it is kept so onActivityResult can pass it to the crop screen and so it
     * can be deleted later.
     */
    private File cameraImageFile;

    private ClubService clubService;

    private long clubId;

    private ClubUserData clubUserData;

    /**
     * Image task that currently targets the profile image view; it is cancelled before another one
     * starts so an older load can't overwrite a newer image.
     */
    private ExecutableTask currentTask;

    /**
     * Pixel size for both the width and the height of the decoded and loaded profile image.
     */
    private int requiredImageSize;

    private View saveButton;

    /**
     * True when the shown image is the placeholder or a URL ending in "_default"; the "default
     * image" menu item is offered only while it is false.
     */
    private boolean isDefaultImage;

    /**
     * Set only when the user picks the default image and cleared when a new image is picked; the
     * save task checks it before the pending upload.
     */
    private boolean imageChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clubId = getIntent().getLongExtra(EXTRA_CLUB_ID, -1);
        // Without a positive club id none of the API calls can be made, so the screen closes at
        // once.
        if (clubId <= 0) {
            finish();
            return;
        }

        clubService = CloudApplication.getInstance().getAppComponent().storageModule.createDataApi();
        requiredImageSize = getResources().getDimensionPixelSize(R.dimen.club_user_profile_edit_required_profile_image_size);

        TActionBar actionBar = getTActionBar();
        actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
        actionBar.setTitleText(((BaseCloudApplication) AppContext.application).getString(R.string.club_profile_setting));
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.clearButtons();
        // The save handler does nothing and returns RESULT_FIRST_USER when nothing changed;
        // otherwise it runs the name change and image work off the main thread.
        saveButton = actionBar.addTextButton(R.string.common_complete, R.color.appbar_right_text_btn_etc_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = profileView.getProfileNameEditText().getText().toString().trim();
                // originalName is assigned in populateProfile, so this comparison depends on the
                // profile having been populated.
                final boolean nameChanged = !originalName.equals(name);
                final boolean imageSelected =  pendingImagePath != null;

                if(!nameChanged && !imageSelected && !imageChanged) {
                    setResult(RESULT_FIRST_USER);
                    finish();
                    return;
                }

                // Tasks are added to the activity's task group instead of being kept in a field.
                final TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(ClubUserProfileEditActivity.this);

                // Copied into a final local so the anonymous task captures the state as it was at
                // click time.
                final boolean uploadImage = imageSelected;
                CancelableTask<Void, Void, ApiResult> task = new CancelableTask<Void, Void, ApiResult>() {
                    // Starts as RESULT_FIRST_USER, which is 1, and gains flag bits; for example a
                    // successful name change plus a successful upload gives 1|2|4 = 7, and a
                    // failed name change gives 1|8 = 9.
                    int resultFlags;
                    final Intent resultIntent = new Intent();
					// Set when either of two specific server codes comes back; onPostExecute then
					// opens the home screen on its club tab instead of staying here.
					boolean redirectToHome = false;

                    @Override
                    public ApiResult doInBackground(Void... params) {
                        ApiResult result = null;
                        resultFlags = RESULT_FIRST_USER;
                        // A code of 0 means success; on any other code the error is shown and the
                        // name error bit is set.
                        if (nameChanged) {
                            result = ((ClubServiceImpl) clubService).changeNickName(clubId, name).result;
                            if (result.code == 0) {
                                resultIntent.putExtra(EXTRA_USER_NICKNAME, name);
                                resultFlags |= RESULT_FLAG_PROFILE_NAME_CHANGED;
                            } else {
								if((63301 ==result.code || 63304 ==result.code)) {
									this.redirectToHome = true;
								}
                                resultFlags |= RESULT_FLAG_NAME_ERROR;
                                CloudToast.showErrorCode(result.code, result.message);
                            }
                        }

                        // A reset to the default image takes priority over a pending upload: the
                        // profile is fetched again and, if that succeeds, the cached media URL for
                        // this user is cleared.
                        if (imageChanged) {
							ApiResult apiResult = ((ClubServiceImpl) clubService).getClubProfile(clubId).result;
							if(apiResult.code == 0) {
								ClubUserMediaData mediaData = ClubMediaManager.instance.getClubUserMedia(clubUserData.clubUserId);
								if(mediaData != null) {
									mediaData.mediaUrl = "";
									ClubMediaManager.instance.saveClubUser(mediaData);
								}
							}
                        } else if (result == null || result.code == 0) {
                            if (uploadImage) {
								ClubService uploadService = CloudApplication.getInstance().getAppComponent().getClubService();
								// First asks the server for an upload URL, then uploads the
								// pending file to it; a failure at either step leaves a non-zero
								// code for the error branch below.
								ClubService.MediaUrlResult mediaUrlResult = ((ClubServiceImpl) uploadService).getMediaUrl(clubId, 1);
								result = mediaUrlResult.result;
								if (result.code == 0) {
									String mediaUrl = mediaUrlResult.getMediaUrl();
									if (mediaUrl == null) {
										if (Logger.isLoggable(Log.ERROR)) {
											Logger.error("ClubUserProfileEditActivity", "Check upload api success, but upload uri is empty");
										}
										// A success that carries no URL is turned into a non-zero
										// result so the image error path below handles it.
										result = new ApiResult(101, null);
									} else {
										result = ((ClubServiceImpl) clubService).uploadClubFileQueued(clubId, mediaUrl, pendingImagePath).result;
									}
								}
                                if (result.code == 0) {
									// After a successful upload, the cached media record takes the
									// new URL, so the cached entry matches what was just uploaded.
									ClubUserMediaData data = ClubMediaManager.instance.getClubUserMedia(clubUserData.clubUserId);
									if(data != null) {
										data.mediaUrl = mediaUrlResult.getMediaUrl();
										ClubMediaManager.instance.saveClubUser(data);
									}
                                    FileUtils.deleteFile(pendingImagePath);
                                    // Cleared so onDestroy and later picks don't try to delete the
                                    // uploaded file again.
                                    pendingImagePath = null;
                                    resultFlags |= RESULT_FLAG_PROFILE_IMAGE_CHANGED;
                                } else {
									if((63301 ==result.code || 63304 ==result.code)) {
										this.redirectToHome = true;
									}
                                    resultFlags |= RESULT_FLAG_IMAGE_ERROR;
                                    CloudToast.showErrorCode(result.code, result.message);
                                }
                            }
                        }
                        return result;
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // While the task runs, a blocking dialog is shown; cancelling that dialog
                        // cancels the task, and onCancelled dismisses the dialog.
                        showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancel(true);
                            }
                        }, ClubUserProfileEditActivity.this);
                    }

                    @Override
                    public void onPostExecute(ApiResult result) {
                        dismissBlocking(ClubUserProfileEditActivity.this);
                        // The result code and nickname extra are set before deciding whether to
                        // close, so they also apply when the screen later closes by back
                        // navigation.
                        setResult(resultFlags, resultIntent);
                        // With no error bits the screen closes; with an error and no redirect it
                        // stays open so the user can try again.
                        if ((resultFlags & RESULT_FLAG_NAME_ERROR) == 0 &&
                        		(resultFlags & RESULT_FLAG_IMAGE_ERROR) == 0) {
                            finish();
						} else if (redirectToHome) {
							startActivity(HomeGMActivity.createTargetIntent(ClubUserProfileEditActivity.this, HomeGMActivity.TargetActivity.CLUB, null));
							finish();
						}
                        super.onPostExecute(result);
                    }

                    @Override
                    public void onCancelled() {
                        dismissBlocking(ClubUserProfileEditActivity.this);
                        super.onCancelled();
                    }
                };
                task.stopAndReturn();
                group.addTask(task);
            }
        });
        // Disabled until the text watcher sees a non-blank name, which happens when
        // populateProfile sets the field.
        saveButton.setEnabled(false);

        profileView = new ProfileEditView(this);
        profileView.setProfileNameHintText(R.string.club_profile_name_desc);
        profileView.setOnEditProfileImageButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageChoiceDialog();
            }
        });
        profileView.getProfileNameEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps the button disabled for names that are empty after trimming, which matches the
            // trimmed value the save handler compares and sends.
            @Override
            public void afterTextChanged(Editable s) {
                //공백 입력 시 예외처리
                if (s.toString().trim().length() > 0) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });

        // A focusable container gives focus somewhere else to go when populateProfile clears it
        // from the name field.
        FrameLayout containerLayout = new FrameLayout(this);
        containerLayout.setFocusable(true);
        containerLayout.setFocusableInTouchMode(true);
        containerLayout.setClickable(true);
        containerLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        containerLayout.addView(profileView);

        addContentViewDefault(containerLayout);

        // User data may be passed in; when it isn't, the load task fetches it and calls
        // populateProfile from its success callback.
        clubUserData = (ClubUserData) getIntent().getParcelableExtra(EXTRA_CLUB_USER_DATA);
        if (clubUserData == null) {
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
            CancelableTask task = new ClubUserDataLoadTask(clubId);
            task.stopAndReturn();
            group.addTask(task);
        } else
            populateProfile();
    }

    /**
     * Fills the name field and image from clubUserData; it runs either directly from onCreate or
     * after the load task succeeds.
     */
    private void populateProfile() {
        // The stored nickname is limited with Utilities.truncateString at 20, and that truncated
        // text is the baseline for detecting a name change.
        originalName = Utilities.truncateString(clubUserData.nickname, 20);
        profileView.getProfileNameEditText().setText(originalName);
        // Places the cursor at the end of the name.
        profileView.getProfileNameEditText().setSelection(originalName.length());
        profileView.getProfileNameEditText().clearFocus();

        String url = clubUserData.profileImageUrl;
        if (CharSequenceUtil.isEmpty(url))
            url = clubUserData.profileImageUrl;
        // For example, a URL ending in "_default" counts as the default image even though it is
        // still loaded below, and the menu then omits the "default image" item.
        isDefaultImage = CharSequenceUtil.isEmpty(url) || url.endsWith("_default");

        if (!CharSequenceUtil.isEmpty(url))
            loadProfileImage(url);
        else
            profileView.getProfileImageView().setImageResource(R.drawable.profile_default_thumbnail);
    }

    @Override
    public void onDestroy() {
        // The running image task is cancelled first, so its callback doesn't touch views after the
        // screen is gone.
        Utilities.cancelTask(currentTask);

        // The camera file and any cropped file not yet uploaded are collected and deleted together
        // on a background task.
        List<String> filesPathsToDelete = new ArrayList<String>();
        if (cameraImageFile != null && cameraImageFile.exists()) {
            filesPathsToDelete.add(cameraImageFile.getAbsolutePath());
            cameraImageFile = null;
        }
        if (!CharSequenceUtil.isEmpty(pendingImagePath)) {
            filesPathsToDelete.add(pendingImagePath);
            pendingImagePath = null;
        }
        int count = CollectionUtil.size((Collection<String>) filesPathsToDelete);
        if (count > 0) {
            String[] paths = new String[count];
            new FileDeleteTask().execute(filesPathsToDelete.toArray(paths));
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker and crop screens both answer with RESULT_FIRST_USER and a cropped file path;
        // any other result code leaves the current image as it is.
        if (requestCode == REQUEST_CODE_CHANGE) {
            if (resultCode == RESULT_FIRST_USER) {
                String croppedImagePath = data.getStringExtra(EXTRA_CROP_IMAGE_FILE_PATH);
                applyPickedImage(croppedImagePath);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_TAKE) {
            // A successful capture is not used as is; it goes to the crop screen, and its result
            // arrives under REQUEST_CODE_CROP.
            if (resultCode == Activity.RESULT_OK) {
                if (cameraImageFile != null && cameraImageFile.exists()) {
                    ClubUserProfileImageCropActivity.startCropForResult(this, REQUEST_CODE_CROP, clubId, clubUserData, cameraImageFile.getAbsolutePath());
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == RESULT_FIRST_USER) {
                String croppedImagePath = data.getStringExtra(EXTRA_CROP_IMAGE_FILE_PATH);
                applyPickedImage(croppedImagePath);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    // Object을 IO Thread에서 Delete 할 경우, 결과를 받을 필요 없음
    private static class FileDeleteTask extends ExecutableTask<String, Void, Void> {
        /**
         * Each path is deleted separately, and an exception on one path is swallowed so the rest
         * are still tried.
         */
        @Override
        public Void doInBackground(String... params) {

            if(params == null) return null;
            for (String filePath : params) {
                try {
                    FileUtils.deleteFile(filePath);
                } catch (Exception e) {
                    continue;
                }
            }
            return null;
        }
    }

    /**
     * userData is optional; without it the edit screen fetches the member data itself on start.
     */
    public static void startForResult(Activity activity, int requestCode, long clubId, ClubUserData userData) {

        final Intent intent = new Intent(activity, ClubUserProfileEditActivity.class);
        intent.putExtra(EXTRA_CLUB_ID, clubId);
        if(userData != null)
            intent.putExtra(EXTRA_CLUB_USER_DATA, userData);
        activity.startActivityForResult(intent, requestCode);
    }

    // Bits combined into the result code of this activity
    private static final int RESULT_FLAG_PROFILE_NAME_CHANGED = 2;
    
    /**
     * Set only after the upload succeeded.
     */
    private static final int RESULT_FLAG_PROFILE_IMAGE_CHANGED = 4;
    
    /**
     * Either error bit keeps the screen open in onPostExecute unless a redirect to home was
     * triggered.
     */
    private static final int RESULT_FLAG_NAME_ERROR = 8;
    
    private static final int RESULT_FLAG_IMAGE_ERROR = 0x10;

    /**
     * Shows a menu whose item indexes map to the switch below: 0 gallery, 1 camera, and 2 default
     * image, which is present only when the current image is not the default.
     */
    private void showImageChoiceDialog() {

        ContextMenuDialog.Builder builder = new ContextMenuDialog.Builder(this, 0);

        builder.setTitle(CloudApplication.getInstance().getString(R.string.club_profile_image_change));
        builder.addItem(((BaseCloudApplication) AppContext.application).getString(R.string.gallery_select), false, false);
        builder.addItem(((BaseCloudApplication) AppContext.application).getString(R.string.club_profile_image_take_photo), false, false);
        builder.hideButtonBar();
        builder.multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        launchGalleryPicker();
                        break;
                    case 1:
                        // Any earlier capture file is deleted before a new one is named.
                        if(cameraImageFile!=null && cameraImageFile.exists())
                        {
                            new FileDeleteTask().execute(cameraImageFile.getAbsolutePath());
                            cameraImageFile = null;
                        }

                        // A failure to create the camera folder is only logged, and the capture is
                        // still started.
                        File p = new File(StoragePaths.cameraDir);

                        if (!p.exists() && !p.mkdirs() && Logger.isLoggable(Log.ERROR)) {
                            Logger.error("ClubUserProfileEditActivity", "Failed to make dir. - " + p);
                        }

                        // A unique file name is found by numbering; for example, if name.jpg
                        // exists the next tries are name(1).jpg, then name(2).jpg, until one is
                        // free.
                        String name = CloudFileUtils.encodeFileName(null);
                        int dupCount = 1;
                        File gpxfile = new File(StoragePaths.cameraDir, name + ".jpg");
                        while (gpxfile.exists()) {
                            gpxfile = new File(StoragePaths.cameraDir, name + "(" + dupCount + ").jpg");
                            dupCount++;
                        }
                        cameraImageFile = gpxfile;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app writes its image into cameraImageFile, which is why the
                        // capture result is read from that file instead of from the returned
                        // intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Utilities.getFileUri(cameraImageFile));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivityForResult(intent, REQUEST_CODE_CAMERA_TAKE);
                        break;
                    case 2:
                        // Cancelling currentTask stops an in-flight load from replacing the
                        // placeholder; a pending picked file stays in place, but the save task
                        // checks imageChanged first.
                        imageChanged = true;
                        isDefaultImage = true;
                        Utilities.cancelTask(currentTask);
                        profileView.getProfileImageView().setImageResource(R.drawable.profile_default_thumbnail);
                        break;
                }
            }
        };
        if (!isDefaultImage)
            builder.addItem(((BaseCloudApplication) AppContext.application).getString(R.string.club_profile_image_default), false, false);
        // The dialog is registered in the activity's task group like the background tasks.
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableDialog dialog = builder.create();
        taskGroup.addTask(dialog);
        dialog.showDialog();
    }

    private void launchGalleryPicker() {

        // The gallery picker is started only after storage permission is granted; if permission is
        // denied, the user sees a toast and nothing starts.
        if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
            requestAppPermissions(PermissionManager.storagePermissions, new BaseActivity.PermissionCallback() {
                @Override
                public void onGranted() {
                    ClubProfileImageChangeActivity.start(ClubUserProfileEditActivity.this, REQUEST_CODE_CHANGE, clubId, clubUserData);
                }

                @Override
                public void onDenied() {
                    CloudToast.showResource(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
                }
            });
        } else
            ClubProfileImageChangeActivity.start(this, REQUEST_CODE_CHANGE, clubId, clubUserData);
    }

    /**
     * Makes a cropped file the pending image and shows a preview of it; an empty path is ignored,
     * which covers a crop that returned nothing.
     */
    private void applyPickedImage(final String path) {

        if (CharSequenceUtil.isEmpty(path)) {
            return;
        }

        // A new pick overrides an earlier reset to default, so the save task uploads this file
        // instead.
        imageChanged = false;
        isDefaultImage = false;

        // The earlier cropped file is deleted in the background so only the latest pick remains on
        // disk.
        final String previousPath = pendingImagePath;
        pendingImagePath = path;

        Utilities.cancelTask(currentTask);
        final ExecutableTask<Void, Void, Void> task = new ExecutableTask<Void, Void, Void>() {

            Bitmap bitmap;

            @Override
            public Void doInBackground(Void... params) {

                FileUtils.deleteFile(previousPath);
                // Decoding runs off the main thread, and the bitmap is applied to the view in
                // onPostExecute.
                bitmap = decodeSampledBitmap(path, requiredImageSize, requiredImageSize);

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                profileView.setProfileImage(bitmap);
            }
        };
        task.executeDefault();
        currentTask = task;
    }

    /**
     * The decoder gets a pixel budget of reqWidth*reqHeight in RGB_565, which uses 2 bytes per
     * pixel; for example, a 200 px required size gives a 40000-pixel budget.
     */
    private Bitmap decodeSampledBitmap(final String path, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapUtils.decodeFile(path, options);

        return ThumbnailDecoder.decodeLocalFile(path, reqWidth * reqHeight, Bitmap.Config.RGB_565);
    }

    /**
     * Loads the current server image into the image view and keeps the task as currentTask so a
     * later pick or reset can cancel it.
     */
    private void loadProfileImage(String url) {

        Utilities.cancelTask(currentTask);

        UserMediaImageTask task = new UserMediaImageTask(
                profileView.getProfileImageView(), clubUserData.clubUserId, clubUserData.clubUserId, url, requiredImageSize, null);
        task.stopAndReturn();
        currentTask = task;
    }

    /**
     * Fetches the club's users when no user data came in the intent, then fills the screen from
     * the result.
     */
    private class ClubUserDataLoadTask extends ResultTask<OperationResult> {

        private long clubId;

        public ClubUserDataLoadTask(long clubId) {
            this.clubId = clubId;
        }

        @Override
        public OperationResult doInBackground(Void... params) {
            return ((ClubServiceImpl) clubService).getClubUsers(clubId);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Cancelling the blocking dialog also closes the screen, since it can't work without
            // user data.
            showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    finish();
                }
            }, ClubUserProfileEditActivity.this);
        }

        @Override
        public void onPostExecute(OperationResult result) {
            dismissBlocking(ClubUserProfileEditActivity.this);
            super.onPostExecute(result);
        }

        @Override
        public void onSuccess(OperationResult result) {
            // The result is cast to UsersResult, and its getOwner() value becomes clubUserData
            // before populateProfile runs.
            ClubService.UsersResult usersResult = (ClubService.UsersResult) result;
            clubUserData = usersResult.getOwner();
            populateProfile();
        }

        @Override
        public void onStatus(ApiResult result) {
            CloudToast.showErrorCode(result.code, result.message);
        }
    }

    @Override
    public String getScreenName() {
        return "club.setting.profile";
    }
}
