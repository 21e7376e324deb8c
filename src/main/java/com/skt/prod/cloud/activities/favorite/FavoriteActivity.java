/*
 * Shows the favorites list as the first page of a pager screen and turns file actions on it into
 * folder navigation. While resumed, it listens for transfer broadcasts and forwards their messages
 * to the current page when that page implements Callback, waiting for the matching file popup
 * first where required. This class builds no further pages, because createPage returns the default
 * page, which is null.
 */
package com.skt.prod.cloud.activities.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.FolderContentActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.UnzipFileData;

import app.base.activity.PagerFragment;
import app.base.activity.Titled;
import app.callback.Callback;
import app.cloud.selection.FileActionListener;
import app.cloud.selection.FileSupplier;
import app.common.CollectionUtil;
import e.a.a.b.a.support.BroadcastManager;
import app.favorite.list.FavoriteListFragment;
import app.notification.SnackbarReceiver;
import app.ui.base.list.BaseFragment;
import app.ui.popup.PopupType;

import kotlin.Unit;

import java.util.ArrayList;

/**
 * 즐겨찾기 화면
 */
public class FavoriteActivity extends PagerFragment implements FileSupplier, FileActionListener {
    public SnackbarReceiver transferListener;
    /**
     * Returns null, so pages after the first are never built here.
     */
    public BaseFragment createDefaultFragment() {
        return null; // 빈 페이지는 없음.
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setupActionBar(TActionBar tActionBar) {
        tActionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        tActionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));

        removeActionBarBottomLine();
    }

    @Override
    public BaseFragment createFirstPage() {
        FavoriteListFragment favoriteListFragment = new FavoriteListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_page_code", "favorite");
        favoriteListFragment.setArguments(bundle);

        return favoriteListFragment;
    }

    @Override
    public BaseFragment createPage(int pos, Titled id) {
        // The id is cast to FileData, which throws ClassCastException for any other Titled; the
        // page returned is the default one.
        FileData data = (FileData) id;

        return createDefaultFragment();
    }

    /**
     * Opens the file's parent folder by its folder id and file name, passing no unzip data.
     */
    @Override
    public void onFileAction(FileData fileData) {
        // 폴더 이동
        FolderContentActivity.startFolder(this, fileData.folderId, fileData.fileName, -1L, null);
    }

    @Override
    public ArrayList<FileData> getSelectedFiles() {
        // This screen supplies no selection, so callers get null rather than an empty list.
        return null;
    }



    @Override
    public void onPause() {
        // The listener is removed before the base pause and added after the base resume, so
        // broadcasts reach it only between onResume and onPause.
        updateTransferListener(false);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTransferListener(true);
    }


    /**
     * 전송 관련 broadcast listener를 등록하거나 해제한다.
     */
    public final void updateTransferListener(boolean enabled) {
        // The null checks make repeated enable or disable calls harmless: only one receiver is
        // registered at a time, and disabling drops it so the next enable builds a fresh one.
        if (enabled) {
            if (transferListener == null) {
                transferListener = new SnackbarReceiver() {
                    @Override
                    public Callback getSnackbar() {
                        // Resolved on each call, so messages go to whichever page is current when
                        // they are shown.
                        BaseFragment page = getCurrentPageFragment();

                        return page instanceof Callback ? (Callback) page : null;
                    }

                    @Override
                    public void showDismissableMessage(final String message, final boolean success) {
                        // Success messages wait until the file-download popup has been handled,
                        // while failure messages go to the page at once; in both cases nothing is
                        // shown when the current page is not a Callback.
                        if (success) {
                            CollectionUtil.runAfterPopup(FavoriteActivity.this, PopupType.FILE_DOWNLOAD, result -> {
                                Callback snackbar = getSnackbar();

                                if (snackbar != null) {
                                    snackbar.onDismissableMessage(message);
                                }
                                return Unit.INSTANCE;
                            });
                        } else {
                            Callback snackbar = getSnackbar();

                            if (snackbar != null) {
                                snackbar.onDismissableMessage(message);
                            }
                        }
                    }

                    @Override
                    public void showActionMessage(final long taskId, final long pendingDownloadTaskId, final String message, final String link) {
                        // Action messages reach the base receiver only after the file-upload popup
                        // has been handled.
                        CollectionUtil.runAfterPopup(FavoriteActivity.this, PopupType.FILE_UPLOAD, result -> {
                            super.showActionMessage(taskId, pendingDownloadTaskId, message, link);
                            return Unit.INSTANCE;
                        });
                    }
                };

                // Registered with the application instance's broadcast manager using the shared
                // transfer filter.
                BroadcastManager.getInstance(CloudApplication.getInstance()).registerReceiver(transferListener, CollectionUtil.getTransferFilter());
            }
        } else {
            if (transferListener != null) {
                BroadcastManager.getInstance(CloudApplication.getInstance()).unregisterReceiver(transferListener);
                transferListener = null;
            }
        }
    }

    @Override
    public void onUnzipped(UnzipFileData fileData) {
        // Opens the folder of the unzipped file and passes its unzip data along.
        if (fileData instanceof UnzipFileData) {
            UnzipFileData.UnzipData unzipData = fileData.unzipData;

            FolderContentActivity.startFolder(this, fileData.folderId, fileData.fileName, -1L, unzipData);
        }
    }
}
