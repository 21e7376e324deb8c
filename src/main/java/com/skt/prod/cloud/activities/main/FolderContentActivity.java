/*
 * Shows a folder's contents as a pager of list pages, taking the folder id, name, hidden flag,
 * first file to scroll to and unzip data from the launch intent. createFirstPage builds the
 * opening page from those fields and then clears the one-shot position and unzip values.
 * createPage builds each later page from a FileData item, picking a hidden-folder page or a plain
 * list page. Between onResume and onPause a broadcast receiver is registered that shows upload and
 * download messages on the current page, some of them only after a popup. startFolder and
 * openHiddenFolder build the launch intent, adding only the extras that carry a real value so
 * onCreate's defaults apply otherwise.
 */
package com.skt.prod.cloud.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import e.a.a.b.a.support.BroadcastManager;
import app.util2.CommonUtils;
import app.ui.popup.PopupType;
import e.a.a.a.config.AppConfig;
import app.base.activity.EnableListener;
import app.base.activity.PagerFragment;
import app.ui.base.list.BaseFragment;
import app.notification.SnackbarReceiver;
import app.cloud.client.main.ui.callback.FileFragment;
import app.cloud.hidden.task.HiddenFolderFragment;
import app.cloud.selection.FileActionListener;
import app.cloud.selection.FileSupplier;
import app.cloud.selection.ViewHolderFactory;
import app.browse.main.FileListFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.actionbar.TitleView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.UnzipFileData;

import kotlin.Unit;

import java.util.ArrayList;

import app.common.CollectionUtil;

public class FolderContentActivity extends PagerFragment<FileData> implements FileActionListener, FileSupplier, ViewHolderFactory, EnableListener {

    public long subFolderId;
    public String subFolderName;
    public boolean isHidden;
    /**
     * -1 means no file to scroll to; startFolder sends this extra only for positive ids, so an
     * absent extra also reads back as -1.
     */
    public long initialPositionFileId = -1;

    /**
     * Unzip result meant for the first page only; createFirstPage sets it to null after handing it
     * over, so later pages never receive it.
     */
    public UnzipFileData.UnzipData unzipData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate is called, so the launch values are already
        // in place for whatever the base class does during its own onCreate.
        Intent intent = getIntent();
        if (intent != null) {
            // An absent folder id reads as -1, which isGlobalLayoutEnabled treats the same as
            // having no sub folder.
            this.subFolderId = intent.getLongExtra("extra_initial_sub_folder_id", -1L);
            this.subFolderName = intent.getStringExtra("extra_initial_sub_folder_name");
            this.isHidden = intent.getBooleanExtra("extra_is_hidden", false);
            this.initialPositionFileId = intent.getLongExtra("extra_initial_position_file_id", -1);
            this.unzipData = intent.getParcelableExtra("extra_unzip_data");
        }
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_fade_out);

        // A hidden-folder screen being recreated from saved state is not restored in place;
        // instead the hidden target is started through HomeGMActivity and this instance is
        // finished.
        if (savedInstanceState != null && this.isHidden) {
            Intent targetIntent = HomeGMActivity.createTargetIntent(this, HomeGMActivity.TargetActivity.HIDDEN, null);
            startActivity(targetIntent);
            finish();
        }

        if (this.isHidden) {
            // Keeps the display from sleeping for as long as the hidden folder is on screen.
            getWindow().getDecorView().setKeepScreenOn(true);
        }

        // Version label shown on non-release builds
        if (!AppConfig.isRelease) {
            // Any exception while adding the label is swallowed, so a failure here never stops the
            // screen from opening.
            try {
                FrameLayout rootContainer = (FrameLayout) findViewById(android.R.id.content);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.TOP;
                // Places the label 58dp below the top of the content area.
                lp.topMargin = CommonUtils.dpToPx(58.0F);
                TextView mVersionView = new TextView(this);
                mVersionView.setText(CollectionUtil.fromHtmlString(String.format("<b>Ver.%s.%s-%s</b>", "3.5.0", "fennedex-misc.157.ca34527()", AppConfig.getReleaseChannel())));
                // Alpha 96 of 255 gives a translucent red that leaves the list beneath it
                // readable.
                mVersionView.setTextColor(Color.argb(96, 255, 0, 0));
                mVersionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                rootContainer.addView(mVersionView, lp);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        // The receiver is removed before the base pause runs, and onResume adds it only after the
        // base resume, so messages arrive only while the screen is in the foreground.
        setListening(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setListening(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isGlobalLayoutEnabled() {
        // True only when no positive sub folder id was given: an id of -1 or 0 gives true, an id
        // of 42 gives false.
        return this.subFolderId <= 0;
    }

    /**
     * Non-null exactly while the receiver is registered; setListening relies on this to avoid
     * registering twice or unregistering a receiver that was never added.
     */
    public SnackbarReceiver eventListener;

    /**
     * Idempotent switch: true creates and registers the receiver only if none exists, false
     * unregisters and drops it only if one exists.
     */
    public final void setListening(boolean listening) {
        if (listening) {
            if (this.eventListener == null) {
                this.eventListener = new SnackbarReceiver() {
                    @Override
                    public FileFragment getSnackbar() {
                        return asFileFragment(FolderContentActivity.this);
                    }
                    @Override
                    public void showActionMessage(long actionType, long targetId, String targetPath, String message) {
                        // The upload message is held back until the FILE_UPLOAD popup calls back,
                        // and only then is the receiver's default handling run.
                        CollectionUtil.showPopupThen(FolderContentActivity.this, PopupType.FILE_UPLOAD, (result) -> {
                            super.showActionMessage(actionType, targetId, targetPath, message);
                            return Unit.INSTANCE;
                        });
                    }
                    @Override
                    public void showDismissableMessage(String targetPath, boolean shouldCheckPermission) {
                        // With a permission check the message waits for the FILE_DOWNLOAD popup;
                        // without one it goes straight to the current page, and either way nothing
                        // is shown when that page is not a FileFragment.
                        if (shouldCheckPermission) {
                            CollectionUtil.showPopupThen(FolderContentActivity.this, PopupType.FILE_DOWNLOAD, (result) -> {
                                FileFragment snackbar = getSnackbar();
                                if (snackbar != null) {
                                    snackbar.showMessage(targetPath);
                                }
                                return Unit.INSTANCE;
                            });
                        } else {
                            FileFragment snackbar = getSnackbar();
                            if (snackbar != null) {
                                snackbar.showMessage(targetPath);
                            }
                        }
                    }
                };
                BroadcastManager.getInstance(CloudApplication.getInstance())
                        .register(this.eventListener, CollectionUtil.defaultEventFilter());
            }
        } else {
            if (this.eventListener != null) {
                BroadcastManager.getInstance(CloudApplication.getInstance())
                        .unregister(this.eventListener);
                // Set to null so the next resume builds and registers a fresh receiver.
                this.eventListener = null;
            }
        }
    }

    /**
     * Returns the current pager page when it is a FileFragment and null otherwise, so every caller
     * checks for null.
     */
    public static FileFragment asFileFragment(FolderContentActivity activity) {
        BaseFragment fragment = activity.getCurrentPageFragment();
        return fragment instanceof FileFragment ? (FileFragment) fragment : null;
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        int textColor;
        // The hidden folder uses a dark bar with a white title; any other folder uses a white bar
        // with a gray title.
        if (isHidden) {
            textColor = ContextCompat.getColor(this, R.color.white);
            actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.blue_black));
            actionBar.setTitleTextColor(textColor);
        } else {
            actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
            actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
        }
        removeActionBarBottomLine();
    }

    @Override
    public BaseFragment createFirstPage() {
        BaseFragment fragment;
        if (isHidden) {
            fragment = HiddenFolderFragment.newInstance("hidden", subFolderId, 0, unzipData);
        } else {
            fragment = FileListFragment.newInstance(
                    "folder", subFolderId, 0, subFolderName, false, initialPositionFileId, unzipData);
        }
        // Both values are consumed by the first page; resetting them keeps createPage from
        // reapplying the scroll position or unzip data.
        this.initialPositionFileId = -1;
        this.unzipData = null;

        // The listener detaches itself once it has fired
        BaseFragment created = fragment;
        // The listener clears its own field on the page when onReady runs, so it fires at most
        // once and the page holds no reference to it afterwards.
        fragment.readyListener = new BaseFragment.ReadyListener() {
            @Override
            public void onReady() {
                created.readyListener = null;
            }
        };
        return fragment;
    }

    @Override
    public BaseFragment createPage(int position, FileData itemData) {
        UnzipFileData.UnzipData unzipData = null;
        // The unzip data is moved from the item to the new page and set to null on the item, so
        // building a page again for the same item does not reapply it.
        if (itemData instanceof UnzipFileData) {
            UnzipFileData unzipFile = (UnzipFileData) itemData;
            unzipData = unzipFile.unzipData;
            unzipFile.unzipData = null;
        }
        BaseFragment fragment;
        // Type 2 marks the hidden folder
        if (itemData.category == 2) {
            fragment = HiddenFolderFragment.newInstance("hidden", itemData.folderId, position, unzipData);
        } else {
            fragment = FileListFragment.newInstance(
                    "folder", itemData.folderId, position, null, true, this.initialPositionFileId, unzipData);
            // The scroll position goes only to the next plain list page created, then is reset so
            // later pages start at the top.
            this.initialPositionFileId = -1;
        }

        return fragment;
    }

    public static void openHiddenFolder(Activity activity) {
        // The hidden folder's id comes from the hidden-folder manager's memberSeq rather than from
        // a FileData item.
        long hiddenFolderSeq = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberSeq;
        String folderName = activity.getString(R.string.common_hidden_folder);
        startFolder(activity, hiddenFolderSeq, folderName, -1, null, true);
    }

    public static void startFolder(Activity activity, long folderId, String folderName, long initialPositionFileId, UnzipFileData.UnzipData unzipData) {
        startFolder(activity, folderId, folderName, initialPositionFileId, unzipData, false);
    }

    public static void startFolder(Activity activity, long folderId, String folderName, long initialPositionFileId, UnzipFileData.UnzipData unzipData, boolean isHidden) {
        Intent intent = new Intent(activity, FolderContentActivity.class);
        if (isHidden) {
            intent.putExtra("extra_is_hidden", true);
        }
        // Non-positive ids are left out so onCreate falls back to -1; a null name is likewise left
        // out.
        if (folderId > 0) {
            intent.putExtra("extra_initial_sub_folder_id", folderId);
        }
        if (folderName != null) {
            intent.putExtra("extra_initial_sub_folder_name", folderName);
        }
        if (initialPositionFileId > 0) {
            intent.putExtra("extra_initial_position_file_id", initialPositionFileId);
        }
        if (unzipData != null) {
            intent.putExtra("extra_unzip_data", unzipData);
        }
        activity.startActivity(intent);
    }

    public void setSubFolderName(String subFolderName) {
        this.subFolderName = subFolderName;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        BaseFragment fragment = getCurrentPageFragment();
        if (fragment instanceof FileListFragment) {
            // Touch is toggled only while a FileListFragment is the current page; on any other
            // page the change is ignored.
            setTouchEnabled(enabled);
        }
    }

    @Override
    public ArrayList<FileData> getSelectedFiles() {
        ArrayList<FileData> targets = null;
        if (pageAdapter != null) {
            targets = pageAdapter.items;
            if (CollectionUtil.isEmpty(targets)) {
                long rootFolderId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getRootFolderId();
                if (subFolderId != rootFolderId) {
                    targets = new ArrayList<>();
                    targets.add(FileData.createFile(subFolderId, this.subFolderName));
                }
            }
        }
        return targets;
    }

    @Override
    public void onFileAction(FileData fileData) {
        // Each file action or finished unzip adds the item to the pager, which can later open it
        // as a page through createPage.
        addItem(fileData);
    }

    @Override
    public void onUnzipped(UnzipFileData file) {
        addItem(file);
    }

    @Override
    public void onTitleViewReady(TitleView titleView) {

    }

    /**
     * Separate pools let pages of the same kind share recycled row views without mixing hidden and
     * plain layouts.
     */
    public RecyclerView.RecycledViewPool folderViewPool = new RecyclerView.RecycledViewPool();
    public RecyclerView.RecycledViewPool hiddenViewPool = new RecyclerView.RecycledViewPool();

    @Override
    public RecyclerView.RecycledViewPool showMediaItem(BaseFragment fragment) {
        if (fragment instanceof HiddenFolderFragment) {
            return hiddenViewPool;
        } else if (fragment instanceof FileListFragment) {
            return folderViewPool;
        } else {
            return null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation runs after super.finish and reverses the entry animation set in
        // onCreate.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_right_out);
    }

}
