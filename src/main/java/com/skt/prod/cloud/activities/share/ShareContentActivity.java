/*
 * Hosts a pager of share pages: a tabs page first, then folder pages stacked as items are opened.
 * The static launchers choose a landing tab, where 0, 1 and 2 go to the main, send and shared
 * tabs, or pass a shared folder to open on top of the tabs. onCreate reads the intent extras
 * before the parent builds the pager, and createFirstPage and createPage consume them. onResume
 * registers a transfer broadcast receiver and onPause removes it; the receiver sends its messages
 * to whichever page is current. Blocked folders show a dialog instead of opening.
 */
package com.skt.prod.cloud.activities.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.popup.PopupType;
import app.base.activity.EnableListener;
import app.base.activity.PagerFragment;
import app.ui.base.list.BaseFragment;
import app.notification.SnackbarReceiver;
import app.callback.Callback;
import app.cloud.selection.FileActionListener;
import app.cloud.selection.FileSupplier;
import app.cloud.selection.ViewHolderFactory;
import app.share.folder.list.ShareTabsFragment;
import app.share.folder.list.SharedFolderContentFragment;
import app.share.folder.list.SharedFolderFileFragment;
import app.share.folder.list.SharedFolderListFragment;
import app.ui.dialog.CloudDialog;
import e.a.a.b.a.support.BroadcastManager;
import app.util3.TaskRegistry;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.fragment.SharedFolderFragment;
import com.skt.prod.cloud.activities.view.PageSkippingViewPager;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.actionbar.TitleView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.UnzipFileData;

import java.util.ArrayList;

import kotlin.Unit;
import app.common.CollectionUtil;

public class ShareContentActivity extends PagerFragment<FileData> implements FileActionListener, FileSupplier, ViewHolderFactory, EnableListener {
    public long shareFolderId;
    public long folderId;
    public String folderName;
    /**
     * Only read from the intent; when true with valid ids, the folder becomes the first page
     * itself instead of being stacked over the tabs.
     */
    public boolean folderAloneModeEnabled;
    /**
     * Consumed once by createFirstPage, which then resets it to -1.
     */
    public int landingTabId;
    public SnackbarReceiver transferListener;

    /**
     * Pages of the same kind share one pool, so received-folder pages reuse each other's row
     * views, and sent-folder pages do the same with the other pool.
     */
    public RecyclerView.RecycledViewPool receiveRecycledViewPool = new RecyclerView.RecycledViewPool();
    public RecyclerView.RecycledViewPool sendRecycledViewPool = new RecyclerView.RecycledViewPool();

    public static void startMainTab(Activity context) {

        Intent intent = new Intent(context, ShareContentActivity.class);
        intent.putExtra("extra_landing_tab_id", 0);
        context.startActivity(intent);

    }

    public static void startSendTab(Activity context) {

        Intent intent = new Intent(context, ShareContentActivity.class);
        intent.putExtra("extra_landing_tab_id", 1);
        context.startActivity(intent);

    }

    public static void startSharedTab(Activity context) {

        Intent intent = new Intent(context, ShareContentActivity.class);
        intent.putExtra("extra_landing_tab_id", 2);
        context.startActivity(intent);

    }

    public static void startShareFolder(Activity context, long shareFolderId, long folderId, String folderName) {

        Intent intent = new Intent(context, ShareContentActivity.class);
        // The folder extras are added only when both ids are positive; otherwise this behaves like
        // startSharedTab.
        if (folderId > 0 && shareFolderId > 0) {
            intent.putExtra("extra_share_folder_id", shareFolderId);
            intent.putExtra("extra_folder_id", folderId);
            intent.putExtra("extra_folder_name", folderName);
            // The folder is always stacked over the tabs rather than opened alone.
            intent.putExtra("extra_folder_alone_mode_enabled", false);
        }
        intent.putExtra("extra_landing_tab_id", 2);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Extras have to be read before super.onCreate, because the parent builds the first page
        // from them through createFirstPage.
        if (intent != null) {
            shareFolderId = intent.getLongExtra("extra_share_folder_id", -1L);
            folderId = intent.getLongExtra("extra_folder_id", -1L);
            folderName = intent.getStringExtra("extra_folder_name");
            folderAloneModeEnabled = intent.getBooleanExtra("extra_folder_alone_mode_enabled", false);
            landingTabId = intent.getIntExtra("extra_landing_tab_id", -1);
        }

        super.onCreate(savedInstanceState);

        // True only when alone mode is off and both ids are positive; in that case the folder page
        // is pushed once the pager is ready.
        if (!(folderAloneModeEnabled || folderId <= 0 || shareFolderId <= 0)) {

            showFilter(new PagerListener() {
                @Override
                public void onPagerChanged(PageSkippingViewPager viewPager, PagerFragment.PageAdapter adapter) {

                    FileData fileData = FileData.createShared(shareFolderId, folderId, folderName);
                    // The folder becomes the second item, after the tabs page that createFirstPage
                    // produced.
                    adapter.items.add(fileData);
                    adapter.notifyDataSetChanged();

                    // The ids are cleared so isGlobalLayoutEnabled now returns true and the folder
                    // is not pushed again.
                    shareFolderId = -1;
                    folderId = -1;
                    folderName = null;

                    // Removing the listener makes this push happen only once.
                    showFilter((PagerListener) null);

                    // The page skip is posted so it runs after this callback returns, once the
                    // adapter has taken in the new item.
                    CloudApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            viewPager.skippedArrow(1, false);

                        }
                    });

                }
            });

        }

        addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onPause() {
        setTransferListening(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTransferListening(true);
    }

    /**
     * Idempotent in both directions: enabling registers only while no receiver exists, and
     * disabling unregisters and clears the field only if one exists.
     */
    public final void setTransferListening(boolean listening) {
        if (listening) {
            if (this.transferListener == null) {
                this.transferListener = new SnackbarReceiver() {
                    @Override
                    public Callback getSnackbar() {
                        return ShareContentActivity.findCurrentPage(ShareContentActivity.this);
                    }

                    @Override
                    public void showActionMessage(long id, long downloadedLength, String fileName, String destPath) {
                        // The upload-related popup runs first, and the default action message is
                        // shown only from its callback.
                        CollectionUtil.showPopupThen(ShareContentActivity.this, PopupType.FILE_UPLOAD, granted -> {
                            super.showActionMessage(id, downloadedLength, fileName, destPath);
                            return Unit.INSTANCE;
                        });
                    }

                    @Override
                    public void showDismissableMessage(String message, boolean success) {
                        // Successful results wait for the download-related popup; failures go
                        // straight to the current page.
                        if (success) {
                            CollectionUtil.showPopupThen(ShareContentActivity.this, PopupType.FILE_DOWNLOAD, granted -> {
                                Callback snackbar = getSnackbar();
                                if (snackbar != null) {
                                    snackbar.onDismissableMessage(message);
                                }
                                return Unit.INSTANCE;
                            });
                            return;
                        }
                        Callback snackbar = getSnackbar();
                        if (snackbar != null) {
                            snackbar.onDismissableMessage(message);
                        }
                    }
                };
                // Registered with the application-wide broadcast manager, so it must be
                // unregistered in onPause to stop delivering to this activity.
                BroadcastManager.getInstance(CloudApplication.getInstance()).registerReceiver(this.transferListener, CollectionUtil.getTransferFilter());
                return;
            }
            return;
        }
        if (this.transferListener != null) {
            BroadcastManager.getInstance(CloudApplication.getInstance()).unregisterReceiver(this.transferListener);
            this.transferListener = null;
        }
    }

    /**
     * A tabs page is unwrapped to its current child tab. Null is returned when neither that child
     * nor the page itself implements Callback, and messages are then dropped.
     */
    public static Callback findCurrentPage(ShareContentActivity activity) {
        BaseFragment currentFragment = activity.getCurrentPageFragment();
        if (currentFragment instanceof ShareTabsFragment) {
            BaseFragment currentFragment2 = ((ShareTabsFragment) currentFragment).getCurrentChildFragment();
            if (currentFragment2 instanceof Callback) {
                return (Callback) currentFragment2;
            }
        } else if (currentFragment instanceof Callback) {
            return (Callback) currentFragment;
        }
        return null;
    }


    @Override
    public BaseFragment createFirstPage() {
        // Alone mode with both ids positive skips the tabs and opens the folder as page 0; every
        // other case starts with the tabs.
        if (!folderAloneModeEnabled || folderId <= 0 || shareFolderId <= 0) {
            int i = this.landingTabId;
            if (i <= -1) {
                return new ShareTabsFragment();
            }
            ShareTabsFragment shareTabsFragment = new ShareTabsFragment();
            if (i > -1) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_landing_tab_id", i);
                shareTabsFragment.setArguments(bundle);
            }
            // Reset so a later rebuild of the first page does not jump to the landing tab again.
            this.landingTabId = -1;
            return shareTabsFragment;
        }
        return createPage(0, FileData.createShared(shareFolderId, folderId, folderName));
    }

    /**
     * Disabled while a valid folder pair is pending; it turns true once onCreate's listener clears
     * the ids.
     */
    @Override
    public boolean isGlobalLayoutEnabled() {
        return !(folderId > 0 && shareFolderId > 0);
    }

    @Override
    public BaseFragment createPage(int depth, FileData fileData) {
        // The unzip data is moved out of the item and cleared on it, so it is handed to only one
        // page.
        UnzipFileData.UnzipData data = null;
        if (fileData instanceof UnzipFileData) {
            UnzipFileData unzipFileData = (UnzipFileData) fileData;
            data = unzipFileData.unzipData;
            unzipFileData.unzipData = null;
        }
        // Received shared folders open as SharedFolderFileFragment with their share folder id and
        // title; every other item opens as a sent-folder list keyed only by folderId.
        if (fileData.sharedYn) {
            long shareFolderId2 = fileData.shareFolderId;
            long folderId2 = fileData.folderId;
            String title = fileData.getTitle();
            SharedFolderFileFragment receiveFolderListFragment = new SharedFolderFileFragment();
            Bundle bundle = new Bundle();
            bundle.putString("arg_page_code", "share.receive.folder.main");
            bundle.putLong("arg_folder_id", folderId2);
            bundle.putLong("arg_share_folder_id", shareFolderId2);
            bundle.putInt("arg_depth", depth);
            bundle.putString("arg_title", title);
            if (data != null) {
                bundle.putParcelable("arg_unzip_data", data);
            }
            receiveFolderListFragment.setArguments(bundle);
            return receiveFolderListFragment;
        }
        long folderId3 = fileData.folderId;
        SharedFolderListFragment sharedFolderListFragment = new SharedFolderListFragment();
        Bundle args = new Bundle();
        args.putString("arg_page_code", "share.send.folder.main");
        args.putLong("arg_folder_id", folderId3);
        args.putInt("arg_depth", depth);
        // Unlike the received branch, this puts the unzip data even when it is null.
        args.putParcelable("arg_unzip_data", data);
        sharedFolderListFragment.setArguments(args);
        return sharedFolderListFragment;
    }

    @Override
    public void onUnzipped(UnzipFileData data) {
        openFileData(data);
    }

    @Override
    public void onTitleViewReady(TitleView titleView) {
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
        removeActionBarBottomLine();
    }

    @Override
    public void onFileAction(FileData fileData) {
        openFileData(fileData);
    }

    /**
     * Blocked folders never become pages; the restriction dialog is tied to this activity's task
     * group instead.
     */
    public final void openFileData(FileData fileData) {
        if (fileData.blockedYn) {
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
            CloudDialog dialog = CloudDialog.showTitledMessage(this, 0, R.string.folder_access_restrictions_suspension_desc);
            taskGroup.addTask(dialog);
            dialog.show();
            return;
        }
        super.addItem(fileData);
    }

    @Override
    public RecyclerView.RecycledViewPool showMediaItem(BaseFragment fragment) {
        // These two fragment types get no shared pool, and neither does any type not listed here.
        if ((fragment instanceof SharedFolderFragment) || (fragment instanceof SharedFolderContentFragment)) {
            return null;
        }
        if (fragment instanceof SharedFolderFileFragment) {
            return this.receiveRecycledViewPool;
        }
        if (fragment instanceof SharedFolderListFragment) {
            return this.sendRecycledViewPool;
        }
        return null;
    }

    /**
     * Returns the pager's own item list (the opened folder stack), not a copy, or null before the
     * adapter exists.
     */
    @Override
    public ArrayList<FileData> getSelectedFiles() {
        PagerFragment<FileData>.PageAdapter pageAdapter2 = this.pageAdapter;
        if (pageAdapter2 == null) {
            return null;
        }
        return pageAdapter2.items;
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        setTouchEnabled(isEnabled);
    }
}
