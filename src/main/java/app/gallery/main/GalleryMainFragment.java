/*
 * Shows the local media database in a TorvoTroView grid and switches it between a browse mode and
 * a multi-select mode. In multi-select mode a bottom menu runs copy, share, download, upload,
 * trash, hidden-folder and over-quota delete actions on the selection. The lifecycle callbacks
 * connect the grid, a floating add button held by PresenterBinder, a GalleryPresenterImpl, the
 * upload and download listeners, a storage broadcast receiver, and an object-recognition keyword
 * strip shown in the grid header. Most selection actions copy the selected items, then do the real
 * work 300 ms later on the grid's handler, and first return if the view has been destroyed.
 * onViewCreated must run before onResume, onFocused or any mode change, because those use
 * floatingButtonController.presenter.
 */
package app.gallery.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.base.GNBHeaderView;
import com.skt.prod.cloud.activities.favorite.FavoriteActivity;
import com.skt.prod.cloud.activities.home.dialog.TermsAgreementActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.objectrecognition.AllImageSearchKeywordActivity;
import com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity;
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;
import com.skt.prod.cloud.activities.recyclebin.RecycleBinActivity;
import com.skt.prod.cloud.activities.search.SearchActivity;
import com.skt.prod.cloud.activities.search.SearchImageListActivity;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.activities.view.CloudSwipeRefreshLayout;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.imageview.CircleImageView;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.business.transfer.TransferManager;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.workers.MediaSyncWorker;
import com.skt.prod.lib.stat.StatManager;

import app.base.activity.BaseActivity;
import app.base.activity.EnableListener;
import app.base.activity.FilterType;
import app.base.activity.PagerFragment;
import app.base.activity.ToolbarBaseActivity;
import app.browse.main.PresenterBinder;
import app.business.CloudStateManager;
import app.business.badge.PendingNotifier;
import app.business.badge.PendingNotifierImpl;
import image.listener.ImageListener;
import image.loader.ImageManager;
import image.loader.ImageRequestBuilder;
import app.thumbnail.ThumbnailKey;
import app.page.PageStore;
import app.network.NetworkStatusManager;
import app.permission2.PermissionManager;
import app.business.recognition.ObjectRecognitionManager;
import app.business.recognition.ObjectRecognitionObserver;
import app.business.transfer.DownloadListenerNotifier;
import app.business.transfer.TransferStatusManager;
import app.business.transfer.UploadListenerNotifier;
import app.cloud.folder.inject.CloudFolderManager;
import app.base.AppContext;
import app.club.api.ClubService;
import app.files.results.FileApiImpl;
import app.db.provider.MediaFileDaoFactory;
import app.cloud.dao.MediaDao;
import app.di.activities.AppComponentImpl;
import app.error.ValidationException;
import app.gallery.GalleryDataSource;
import app.gallery.GalleryPresenter;
import app.gallery.GalleryView;
import app.club.upload.CameraCapture;
import app.gallery.action.HiddenMoveListener;
import app.gallery.action.TrashMoveListener;
import app.gallery.presenter.GalleryPresenterImpl;
import app.gallery.select.UploadMenu;
import app.home.BrowserModeListener;
import app.startup.BaseCloudApplication;
import e.a.a.b.a.support.BroadcastManager;
import app.util.CollectionUtils;
import app.content.model.ImageSuggestKeyword;
import app.content.model.MediaCategory;
import app.image.source.ServerImageSource;
import app.media.type.ContentTier;
import app.overquota.MediaFileListHelper;
import app.overquota.OverQuotaDeleteController;
import app.overquota.OverQuotaPolicyViewModel;
import app.pager.FloatingActionButton;
import app.receiver.ImageVideoReceiver;
import app.stat.api.StatApi;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.transfer.CloudMediaFilter;
import app.transfer.CloudTransferTask;
import app.transfer.FilterCallback;
import app.ui.base.list.BaseFragment;
import app.ui.base.list.DialogHostFragment;
import app.ui.dialog.FloatingMenuDialog;
import app.ui.dialog.OptionBottomSheet;
import app.ui.hidden.Target;
import app.upload.status.UploadStatusHolder;
import app.common.CollectionUtil;
import app.fileoption.FileOptionHelper;
import app.util.StatusBarColorHelper;
import app.toast.CloudToast;
import app.media.cache.MediaLoadRequest;
import app.torvotro.listener.ModeChangeListener;
import app.torvotro.listener.TouchListener;
import app.torvotro.listener.PageChangeListener;
import app.widget.browser.OnPrepareImageViewAnimListener;
import app.widget.browser.OnResultCallback;
import app.widget.browser.OnScaleStatusChangedListener;
import app.torvotro.listener.DoneListener;
import app.media.cache.SimpleLoadRequest;
import app.media.cache.TorvoTroMode;
import app.calendar.grid.GridSet;
import app.calendar.grid.YearGridPreset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Serves as the floating button's listener, the presenter's GalleryView, the hidden-move Target
 * and PresenterBinder's host. Views are created in onCreateView and onViewCreated. The recognition
 * observer, the transfer listener and the selection helper are attached and detached by
 * onFocused/onUnfocused and onResume/onPause.
 */
public class GalleryMainFragment extends DialogHostFragment implements FloatingActionButton.FloatingActionButtonListener, GalleryView, Target, PresenterBinder.ViewHost {

    /**
     * Request code given to the gallery picker in case 26 of onSelectMenuClicked. onActivityResult
     * acts only on this code with RESULT_OK and ignores every other result.
     */
    private static final int REQ_PICK_MEDIA = 1022;

    /**
     * Static, so the column count is shared by all instances and survives this fragment being
     * recreated. onCreateView seeds the YearGridPreset with it, and the scale listener writes back
     * the grid's current horizontal count after each scale change.
     */
    public static int gridCount = 3;
    /**
     * Shown by showSelectionToolbar in browse mode and hidden by hideSelectionToolbar in select
     * mode.
     */
    public GNBHeaderView            headerView;
    /**
     * Read from the "arg_start_with_photo_upload" argument in onCreate. onResume clears it only
     * after it has opened the picker, so a resume where the activity cannot start an upload leaves
     * it set for the next resume.
     */
    public boolean                  startWithPhotoUpload;
    public MediaFileListHelper      mediaFileListHelper;
    public UploadStatusHolder       uploadStatusHolder;
    /**
     * Created and attached in onCreateView and detached in onDestroyView. refresh and resume are
     * called through a cast to GalleryPresenterImpl, so any other implementation would fail those
     * casts.
     */
    public GalleryPresenter         galleryPresenter;
    public MediaDao             galleryDatabase;
    public CloudFolderManager       trashManager;
    public ImageListener      hiddenFolderManager;
    public FileApiImpl              hiddenMediaStore;
    public CloudStateManager        cloudStateManager;
    public ClubService              mediaCopyManager;
    public PendingNotifier          pendingNotifier;
    public OverQuotaPolicyViewModel overQuotaPolicy;
    /**
     * Built in onViewCreated around the new floating button. Its presenter field is the button
     * that the slide and enable calls in this class act on.
     */
    public PresenterBinder          floatingButtonController;
    /**
     * Holds the running count task from countMediaTypes. onPostExecute sets it back to null.
     */
    public CancelableTask           countTask;
    /**
     * Optional. It gets true when the select-mode toolbar appears and false when the browse
     * toolbar is restored. When null, both toolbar methods skip it.
     */
    public BrowserModeListener      selectionModeListener;
    public CloudSwipeRefreshLayout  swipeRefreshLayout;
    public FrameLayout              bodyContainer;
    public FrameLayout              floatingContainer;
    public TorvoTroView     torvoTro;
    public RecyclerView             thumbnailList;
    /**
     * Keyword strip adapter, used when object recognition needs no agreement.
     */
    public ObjectRecognitionAdapter classifyAdapter;
    public View                     imagesContainer;
    public View                     labelThumbnailContainer;
    public View                     agreementContainer;
    /**
     * Fixed five-item guide adapter, shown while agreement is still required.
     */
    public AnalysisGuideAdapter     analysisAdapter;
    public View                     emptyView;
    /**
     * Created in onCreate, registered in onActivityCreated and unregistered in onDestroyView.
     */
    public ImageVideoReceiver       storageReceiver;
    /**
     * Built on first use by getSelectionHelper. The over-quota observer sets it to null so that
     * the next call builds a fresh menu.
     */
    public UploadMenu               selectionHelper;
    /**
     * Saved in onSaveInstanceState and restored in onCreate. This keeps the automatic request in
     * onFocused from repeating after recreation.
     */
    public boolean storagePermissionRequested = false;

    // 진행 표시 등록/해제에 쓰는 토큰
    public final Object progressToken = new Object();

    /**
     * While true, one back press scrolls the grid to the top and clears the flag instead of
     * passing the press on.
     */
    public boolean scrollToTopPending = false;
    /**
     * Set by loadMediaData when the activity is not resumed. onResume clears it and loads again,
     * so a load is deferred rather than lost.
     */
    public boolean pendingReload      = false;
    /**
     * Ensures that MediaSyncWorker.enqueue runs only on the first page-change callback of this
     * instance. It is not saved, so a recreated fragment enqueues again.
     */
    public boolean syncStarted        = false;
    /**
     * Set just before the image viewer opens. The back handler uses it to close the viewer and
     * restore the action bar colours instead of handling back in the grid.
     */
    public boolean ignoreNextBack     = false;
    /**
     * Written only by applyViewMode: true on entering select mode, false on returning to browse.
     * The over-quota observer reads it to decide whether to rebuild the visible bottom menu.
     */
    public boolean selectionModeActive = false;

    /**
     * The open floating menu, or null. onUnfocused and onDestroyView dismiss it, and
     * resetFloatingButton forgets it.
     */
    public FloatingMenuDialog dialog = null;
    /**
     * When true, the next onResume clears it and restores the action bar colours once.
     */
    public boolean actionBarResetPending = false;

    /**
     * onResume registers this one instance as both the upload and the download listener, and
     * onPause removes it from both lists. Each event forwards the item id, and for finishes the
     * success flag, to the grid's queued and finished marks.
     */
    public TransferManager.ItemListener transferListener = new TransferManager.ItemListener() {
        public void onItemQueued(long id) {
            torvoTro.markQueued(id);
        }

        public void onItemFinished(long id, boolean success) {
            torvoTro.markFinished(id, success);
        }
    };

    /**
     * Renders recognition results into the grid header. One of two layouts is used: the agreement
     * prompt with the static guide list, or the live keyword list.
     */
    public ObjectRecognitionObserver<ObjectRecognitionManager.Result> recognitionObserver = new ObjectRecognitionObserver<ObjectRecognitionManager.Result>() {
        @Override
        public void onChanged(ObjectRecognitionManager.Result result) {
            // Agreement path: the whole strip and the prompt are shown. The adapter is swapped
            // only when it differs, so repeated results do not rebind the list.
            if (result.agreementRequired) {
                imagesContainer.setVisibility(View.VISIBLE);
                labelThumbnailContainer.setVisibility(View.VISIBLE);
                getAgreementContainer(GalleryMainFragment.this).setVisibility(View.VISIBLE);
                if (thumbnailList.getAdapter() != getAnalysisAdapter(GalleryMainFragment.this)) {
                    thumbnailList.setAdapter(getAnalysisAdapter(GalleryMainFragment.this));
                }
                // 안내용 목록은 터치를 받지 않는다
                thumbnailList.setOnTouchListener((view, event) -> true);
            } else {
                // No agreement is needed, so the prompt is hidden, the keyword adapter is put back
                // if needed, and the touch blocker set in the other branch is removed.
                getAgreementContainer(GalleryMainFragment.this).setVisibility(View.GONE);
                RecyclerView.Adapter adapter = thumbnailList.getAdapter();
                ObjectRecognitionAdapter recognitionAdapter = classifyAdapter;
                if (adapter != recognitionAdapter) {
                    thumbnailList.setAdapter(recognitionAdapter);
                }
                thumbnailList.setOnTouchListener(null);
                ArrayList<ImageSuggestKeyword> keywords = result.keywords;
                ObjectRecognitionAdapter keywordAdapter = classifyAdapter;
                // The list is rebuilt from scratch each time, with the show-all sentinel first and
                // the keywords after it. With 4 keywords the adapter holds 5 items. With a null or
                // empty list it holds 0 items, and the strip is then hidden below.
                keywordAdapter.items.clear();
                if (!CollectionUtils.isEmpty(keywords)) {
                    keywordAdapter.items.add(keywordAdapter.showAllItem);
                    keywordAdapter.items.addAll(keywords);
                }
                keywordAdapter.notifyDataSetChanged();
                if (!CollectionUtils.isEmpty(keywords)) {
                    imagesContainer.setVisibility(View.VISIBLE);
                    labelThumbnailContainer.setVisibility(View.VISIBLE);
                } else {
                    imagesContainer.setVisibility(View.GONE);
                    labelThumbnailContainer.setVisibility(View.GONE);
                }
            }
        }

        // On failure both strip containers are hidden. The agreement container keeps whatever
        // visibility it had.
        @Override
        public void onError(int errorCode) {
            imagesContainer.setVisibility(View.GONE);
            labelThumbnailContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Registered in onCreateView and removed in onDestroyView. Once storage permission is held, it
     * removes itself first, so later permission changes do not refresh again, then refreshes the
     * presenter and the transfer status.
     */
    public PermissionManager.OnPermissionChangedListener permissionCallback = new PermissionManager.OnPermissionChangedListener() {
        @Override
        public void onPermissionChanged() {
            if (PermissionManager.hasPermissions(PermissionManager.storagePermissions)) {
                PermissionManager.Holder.INSTANCE.removeListener(PermissionManager.storagePermissions, this);
                ((GalleryPresenterImpl) galleryPresenter).refresh();
                TransferStatusManager.Holder.INSTANCE.refresh();
            }
        }
    };

    /**
     * These static helpers run each action on a given fragment. onSelectMenuClicked passes them as
     * grant callbacks, so the same action is re-entered after the user allows storage access.
     */
    public static void startCopy(GalleryMainFragment fragment) {
        fragment.copySelected();
    }

    public static void startShareItems(GalleryMainFragment fragment) {
        fragment.shareSelectedItems();
    }

    public static void startMoveToTrash(GalleryMainFragment fragment) {
        fragment.moveSelectedToTrash();
    }

    public static void startMoveToHidden(GalleryMainFragment fragment) {
        fragment.moveSelectedToHidden();
    }

    public static void startAddToAlbum(GalleryMainFragment fragment) {
        fragment.addSelectedToAlbum();
    }

    /**
     * Tab value 2 is passed to openTransferList and then to TransferContentActivity.launchWithTab.
     */
    public static void showDownloadProgressMessage(GalleryMainFragment fragment) {
        fragment.showMessageRes(R.string.common_download_progress_desc, 2);
    }

    public static View getAgreementContainer(GalleryMainFragment fragment) {
        return fragment.agreementContainer;
    }

    /**
     * Same as the download message, but with tab value 0.
     */
    public static void showUploadProgressMessage(GalleryMainFragment fragment) {
        fragment.showMessageRes(R.string.common_upload_progress, 0);
    }

    public static TActionBar getActionBarView(GalleryMainFragment fragment) {
        return fragment.getActionBarView();
    }

    /**
     * Does the same as onActionBarRefresh: re-enables the button and stops its slide, and does
     * nothing while PresenterBinder has no presenter.
     */
    public static void showFloatingActionButton(GalleryMainFragment fragment) {
        FloatingActionButton floatingButton = fragment.floatingButtonController.presenter;
        if (floatingButton != null) {
            floatingButton.setControlEnabled(true);
            floatingButton.stopSlide();
        }
    }

    public static AnalysisGuideAdapter getAnalysisAdapter(GalleryMainFragment fragment) {
        return fragment.analysisAdapter;
    }

    public static void loadMediaData(GalleryMainFragment fragment) {
        fragment.loadMediaData();
    }

    @Override
    public void onDestroyView() {
        TorvoTroView browser = this.torvoTro;
        if (browser != null) {
            browser.destroy();
        }
        FloatingMenuDialog menuDialog = dialog;
        if (menuDialog != null) {
            menuDialog.dismiss();
            dialog = null;
        }
        if (storageReceiver != null) {
            BroadcastManager.get(CloudApplication.getInstance()).unregister(storageReceiver);
        }
        PermissionManager.getInstance().removeListener(PermissionManager.storagePermissions, permissionCallback);
        galleryPresenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        TransferStatusManager uploadManager = TransferStatusManager.Holder.INSTANCE;
        TransferManager.ItemListener uploadListener = transferListener;
        uploadManager.uploadListeners.remove(uploadListener);
        TransferStatusManager downloadManager = TransferStatusManager.Holder.INSTANCE;
        TransferManager.ItemListener downloadListener = transferListener;
        downloadManager.downloadListeners.remove(downloadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        TorvoTroView browser = this.torvoTro;
        if (browser != null) {
            browser.resume();
            // 레이아웃이 끝난 뒤 플로팅 버튼을 표시
            this.torvoTro.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The layout listener removes itself on its first call, so the button is only
                    // checked once after each resume. It stops the slide only if the page is
                    // visible to the user and the grid is not in select mode.
                    CollectionUtil.removeOnGlobalLayoutListener(torvoTro, this);
                    if (userVisible && torvoTro.getBrowserMode() != TorvoTroMode.SELECTOR) {
                        floatingButtonController.presenter.stopSlide();
                    }
                }
            });
        }
        if (actionBarResetPending) {
            actionBarResetPending = false;
            getActionBarView().restoreColors();
        }
        if (pendingReload) {
            pendingReload = false;
            loadMediaData();
        }
        ((GalleryPresenterImpl) galleryPresenter).resume();
        TransferStatusManager uploadManager = TransferStatusManager.Holder.INSTANCE;
        TransferManager.ItemListener uploadListener = transferListener;
        // addIfAbsent returns true only when the listener was newly added. Only then is a notifier
        // posted to the main handler, so a resume that finds the listener already registered posts
        // nothing.
        if (uploadManager.uploadListeners.addIfAbsent(uploadListener)) {
            CloudApplication.getInstance().getMainHandler().post(new UploadListenerNotifier(uploadManager, uploadListener));
        }
        TransferStatusManager downloadManager = TransferStatusManager.Holder.INSTANCE;
        TransferManager.ItemListener downloadListener = transferListener;
        if (downloadManager.downloadListeners.addIfAbsent(downloadListener)) {
            CloudApplication.getInstance().getMainHandler().post(new DownloadListenerNotifier(downloadManager, downloadListener));
        }
        // Item id 26 goes through the same path as the select menu, which opens the gallery picker
        // after any storage permission check.
        if (startWithPhotoUpload && ((ToolbarBaseActivity) getActivity()).canStartUpload()) {
            onSelectMenuClicked(26);
            startWithPhotoUpload = false;
        }
    }

    @Override
    public void onStop() {
        TorvoTroView browser = this.torvoTro;
        if (browser != null) {
            browser.pause();
        }
        super.onStop();
    }

    @Override
    public BaseFragment.BackHandler getHeaderInfo() {
        return new BaseFragment.BackHandler() {
            @Override
            public boolean handleBack() {
                TorvoTroView browser = torvoTro;
                if (browser != null) {
                    if (browser.getBrowserMode() == TorvoTroMode.SELECTOR) {
                        if (getSelectionHelper().handleBack()) {
                            return true;
                        }
                    } else {
                        // ignoreNextBack doubles as the "viewer is open" flag. Clearing it here
                        // means the next back press goes on to the later checks.
                        GalleryMainFragment fragment = GalleryMainFragment.this;
                        boolean viewerShown = fragment.ignoreNextBack;
                        if (viewerShown) {
                            if (viewerShown) {
                                fragment.ignoreNextBack = false;
                                fragment.torvoTro.closeImageViewer();
                                if (fragment.getActionBarView() != null) {
                                    fragment.getActionBarView().restoreColors();
                                }
                            }
                            return true;
                        }
                        if (fragment.scrollToTopPending) {
                            fragment.scrollToTopPending = false;
                            fragment.torvoTro.setSmoothScrollY(0);
                            return true;
                        }
                    }
                    // 백버튼 처리
                    return torvoTro.handleBackPressed();
                }
                return false;
            }
        };
    }

    @Override
    public void onActionBarRefresh() {
        FloatingActionButton floatingButton = floatingButtonController.presenter;
        if (floatingButton != null) {
            floatingButton.setControlEnabled(true);
            floatingButton.stopSlide();
        }
    }

    @Override
    public void onTaskDone() {
        floatingButtonController.presenter.showSlide();
    }

    @Override
    public void onFocused() {
        super.onFocused();
        torvoTro.onFocused();
        // The request is made at most once, because storagePermissionRequested is saved in
        // onSaveInstanceState. This only works when the host is a BaseActivity.
        if (!PermissionManager.hasPermissions(PermissionManager.storagePermissions) && getActivity() != null
                && getActivity() instanceof BaseActivity && !storagePermissionRequested) {
            storagePermissionRequested = true;
            ((BaseActivity) getActivity()).requestAppPermissions(PermissionManager.storagePermissions, new BaseActivity.PermissionCallback() {
                @Override
                public void onGranted() {
                    torvoTro.onStoragePermissionGranted();
                }

                @Override
                public void onDenied() {
                    CloudToast.show(R.string.toast_message_when_user_decline_to_grant_m_strage_permission_gallery, Toast.LENGTH_SHORT);
                }
            });
        }
        floatingButtonController.onOpen();
        // A notification that arrived while unfocused is held in the notifier. It is dispatched
        // now and then cleared, so it is delivered only once.
        PendingNotifierImpl notifier = (PendingNotifierImpl) pendingNotifier;
        if (notifier.pending) {
            notifier.dispatch(notifier.pendingData);
            notifier.pending = false;
            notifier.pendingData = null;
        }
        ObjectRecognitionManager recognitionManager = ObjectRecognitionManager.getInstance();
        ObjectRecognitionObserver<ObjectRecognitionManager.Result> observer = recognitionObserver;
        // Only the first observer hooks the manager's common-info observer into PageStore changes
        // and starts the pending request. A later observer is given the manager's lastResult at
        // once instead of causing another request.
        boolean empty = recognitionManager.observers.isEmpty();
        recognitionManager.observers.add(observer);
        if (empty) {
            PageStore infoManager = PageStore.Holder.instance;
            infoManager.changes.addObserver(recognitionManager.commonInfoObserver);
            recognitionManager.request(recognitionManager.pendingRequest);
        } else {
            observer.onChanged(recognitionManager.lastResult);
        }
    }

    @Override
    public void onUnfocused() {
        torvoTro.onUnfocused();
        floatingButtonController.onDetach();
        FloatingMenuDialog menuDialog = dialog;
        if (menuDialog != null) {
            menuDialog.dismiss();
            dialog = null;
        }
        ObjectRecognitionManager recognitionManager = ObjectRecognitionManager.getInstance();
        ObjectRecognitionObserver<ObjectRecognitionManager.Result> observer = recognitionObserver;
        // This mirrors onFocused. When the last observer leaves, the common-info observer is
        // unhooked.
        recognitionManager.observers.remove(observer);
        if (recognitionManager.observers.isEmpty()) {
            PageStore infoManager = PageStore.Holder.instance;
            infoManager.changes.deleteObserver(recognitionManager.commonInfoObserver);
        }
        // Any request in flight is cancelled. If other observers still remain, the pending request
        // is started again for them.
        recognitionManager.cancel();
        ObjectRecognitionManager currentManager = ObjectRecognitionManager.getInstance();
        if (!currentManager.observers.isEmpty()) {
            currentManager.request(currentManager.pendingRequest);
        }
        super.onUnfocused();
    }

    @Override
    public void scrollToTop() {
        TorvoTroView browser = this.torvoTro;
        if (browser != null) {
            browser.setSmoothScrollY(0);
        }
    }

    /**
     * Copies the selection into a new list before clearSelection, so the delayed task works on
     * what was selected when the menu was tapped. The progress token is registered at once and
     * released in the copy callback while the view still exists.
     */
    public final void copySelected() {
        registerWithActivity(progressToken);
        final ArrayList<MediaData> selectedItems = new ArrayList<>(torvoTro.getSelectedMediaList());
        torvoTro.clearSelection();
        torvoTro.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed) {
                    return;
                }
                CollectionUtil.copyMedia(mediaCopyManager, galleryDatabase, (BaseActivity) getActivity(), selectedItems, new OnResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        // A result of 0 sends the image and video changed broadcast. Any other
                        // value only releases the progress token.
                        if (((Integer) result).intValue() == 0) {
                            ImageVideoReceiver.sendImageVideoChangedBroadcast();
                        }
                        if (!viewDestroyed) {
                            releasePending(progressToken);
                        }
                    }
                });
            }
        }, 300L);
        // The grid returns to browse mode at once, before the delayed copy starts.
        torvoTro.setBrowserMode(TorvoTroMode.BROWSER);
    }

    public final UploadMenu getSelectionHelper() {
        // Built lazily. The anonymous menu sends a direct tap to onSelectMenuClicked, and sends
        // the ids under "more" to an OptionBottomSheet built on the menu's activity and passed to
        // attachActionTask.
        if (selectionHelper == null) {
            selectionHelper = new UploadMenu((ToolbarBaseActivity) getActivity(), "gallery.main", true) {
                @Override
                public void onMenuClicked(int actionId) {
                    GalleryMainFragment.this.onSelectMenuClicked(actionId);
                }

                @Override
                public void onMoreMenuClicked(int[] menuIdentifiers) {
                    GalleryMainFragment fragment = GalleryMainFragment.this;
                    OptionBottomSheet.Builder builder = new OptionBottomSheet.Builder(activity);
                    builder.addItems(menuIdentifiers);
                    attachActionTask(fragment, builder);
                }
            };
        }
        return selectionHelper;
    }

    /**
     * Unlike copy, selection is not cleared here. onMoveStarted clears it and returns to browse
     * mode only once the move actually begins.
     */
    public final void moveSelectedToHidden() {
        final ArrayList<MediaData> selectedItems = new ArrayList<>(torvoTro.getSelectedMediaList());
        torvoTro.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed) {
                    return;
                }
                CollectionUtil.moveToHidden(hiddenFolderManager, hiddenMediaStore, galleryDatabase, (ToolbarBaseActivity) getActivity(), selectedItems, true, false, new HiddenMoveListener() {
                    @Override
                    public void onMoveStarted(ArrayList<MediaData> movedItems) {
                        torvoTro.clearSelection();
                        torvoTro.setBrowserMode(TorvoTroMode.BROWSER);
                    }

                    @Override
                    public void onMoveCompleted(List<MediaData> requested, List<MediaData> moved) {
                        if (viewDestroyed) {
                            return;
                        }
                        if (!CollectionUtil.isEmpty((Collection) moved)) {
                            Handler handler = CloudApplication.getInstance().getMainHandler();
                            Runnable delayed = new Runnable() {
                                @Override
                                public void run() {
                                    BaseFragment fragment = GalleryMainFragment.this;
                                    if (fragment.viewDestroyed) {
                                        return;
                                    }
                                    releasePending(progressToken);
                                    showMoveResult(requested, moved);
                                }
                            };
                            getDelayMillis();
                            handler.postDelayed(delayed, 500L);
                        } else {
                            releasePending(progressToken);
                            showMoveResult(requested, moved);
                        }
                    }

                    // The "open folder" prompt appears only when every requested item moved.
                    // Requesting 4 and moving 4 shows it; moving 3 of 4 or 0 of 0 shows nothing.
                    public final void showMoveResult(List<MediaData> requested, List<MediaData> moved) {
                        int requestedCount = CollectionUtil.size((Collection) requested);
                        if (requestedCount > 0 && requestedCount == CollectionUtil.size((Collection) moved)) {
                            onItemMoved(R.string.hidden_move_complete_desc, R.string.hidden_open_folder, dialogActivity -> {
                                BaseFragment fragment = GalleryMainFragment.this;
                                if (fragment.viewDestroyed) {
                                    return;
                                }
                                fragment.handleBackInterceptor();
                                // The prompt's action opens the hidden target screen only while
                                // the hidden folder manager is active. Otherwise it just runs the
                                // back interceptor.
                                if (((CloudHiddenFolderManager) hiddenFolderManager).active) {
                                    dialogActivity.startActivity(HomeGMActivity.createTargetIntent(dialogActivity, HomeGMActivity.TargetActivity.HIDDEN, null));
                                }
                            });
                        }
                    }
                });
            }
        }, 300L);
    }

    /**
     * Registers the progress token, copies the selection and starts the trash move after 300 ms.
     * The grid leaves select mode only when the confirm step reports OK.
     */
    public final void moveSelectedToTrash() {
        registerWithActivity(progressToken);
        final ArrayList<MediaData> selectedItems = new ArrayList<>(torvoTro.getSelectedMediaList());
        torvoTro.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed) {
                    return;
                }
                CollectionUtil.moveToTrash(galleryDatabase, (BaseActivity) getActivity(), trashManager, null, null, selectedItems, true, new TrashMoveListener() {
                    @Override
                    public void onMoveCompleted(List<MediaData> requested, List<MediaData> moved) {
                        if (viewDestroyed) {
                            return;
                        }
                        if (!CollectionUtil.isEmpty((Collection) moved)) {
                            Handler handler = CloudApplication.getInstance().getMainHandler();
                            Runnable delayed = new Runnable() {
                                @Override
                                public void run() {
                                    if (viewDestroyed) {
                                        return;
                                    }
                                    releasePending(progressToken);
                                }
                            };
                            getDelayMillis();
                            handler.postDelayed(delayed, 500L);
                            // The trash prompt needs a full move plus at least one cloud file
                            // among the moved items. For example, 3 requested and 3 moved, all
                            // local, gives no prompt; if one of them is a cloud file, the prompt
                            // appears.
                            int requestedCount = CollectionUtil.size((Collection) requested);
                            if (requestedCount > 0 && requestedCount == CollectionUtil.size((Collection) moved)) {
                                boolean hasCloudItem = false;
                                for (MediaData mediaData : moved) {
                                    if (mediaData.isCloudFile()) {
                                        hasCloudItem = true;
                                        break;
                                    }
                                }
                                if (hasCloudItem) {
                                    onItemMoved(R.string.trash_move_complete_desc, R.string.trash_open, dialogActivity -> {
                                        BaseFragment fragment = GalleryMainFragment.this;
                                        if (fragment.viewDestroyed) {
                                            return;
                                        }
                                        fragment.handleBackInterceptor();
                                        RecycleBinActivity.launchTrashcan(dialogActivity);
                                    });
                                }
                                // This returns with the token release still waiting in the 500 ms
                                // post. The else branch below releases the token at once when
                                // nothing moved.
                                return;
                            }
                        } else {
                            releasePending(progressToken);
                        }
                    }

                    @Override
                    public void onConfirmResult(TrashMoveListener.Result result) {
                        if (result == TrashMoveListener.Result.OK) {
                            torvoTro.clearSelection();
                            torvoTro.setBrowserMode(TorvoTroMode.BROWSER);
                        }
                    }
                });
            }
        }, 300L);
    }

    /**
     * Uploads the selected items that are eligible. The list is copied, selection cleared and
     * browse mode restored at once, and the upload work runs 300 ms later.
     */
    public final void addSelectedToAlbum() {
        final ArrayList<MediaData> selectedItems = new ArrayList<>(torvoTro.getSelectedMediaList());
        torvoTro.clearSelection();
        torvoTro.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed) {
                    return;
                }
                // An empty selection ends the task before the database filter runs.
                if (selectedItems.isEmpty()) {
                    return;
                }
                CloudMediaFilter.filterUploadable(galleryDatabase, selectedItems, null, new FilterCallback<MediaData>() {
                    @Override
                    public void onResult(ArrayList<MediaData> uploadable) {
                        if (viewDestroyed) {
                            return;
                        }
                        if (!CollectionUtil.isEmpty((Collection) uploadable)) {
                            // 선택한 자료가 모두 이미 클라우드에 있는 경우
                            if (CloudMediaFilter.filterUploaded(uploadable).size() == uploadable.size()) {
                                CloudToast.show(CloudApplication.getInstance().getString(R.string.common_exist_file_fennedex_desc), Toast.LENGTH_SHORT);
                                return;
                            }
                            // The task is marked as user-requested and not a background task. The
                            // upload progress message is shown only while the view still exists.
                            CloudTransferTask.Task uploadTask = CloudTransferTask.create(uploadable);
                            uploadTask.backgroundMode = false;
                            uploadTask.userRequested = true;
                            uploadTask.start();
                            if (!viewDestroyed) {
                                showUploadProgressMessage(GalleryMainFragment.this);
                            }
                        }
                    }
                });
            }
        }, 300L);
        torvoTro.setBrowserMode(TorvoTroMode.BROWSER);
    }

    /**
     * Same pattern as copySelected, but it hands the items to CollectionUtil.shareMedia and sends
     * the changed broadcast when the result is 0.
     */
    public final void shareSelected() {
        registerWithActivity(progressToken);
        final ArrayList<MediaData> selectedItems = new ArrayList<>(torvoTro.getSelectedMediaList());
        torvoTro.clearSelection();
        torvoTro.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewDestroyed) {
                    return;
                }
                CollectionUtil.shareMedia((BaseActivity) getActivity(), selectedItems, new OnResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (((Integer) result).intValue() == 0) {
                            ImageVideoReceiver.sendImageVideoChangedBroadcast();
                        }
                        if (!viewDestroyed) {
                            releasePending(progressToken);
                        }
                    }
                });
            }
        }, 300L);
        torvoTro.setBrowserMode(TorvoTroMode.BROWSER);
    }

    public final void loadMediaData() {
        // Loads or reloads the grid and refreshes the presenter. When the activity is not resumed
        // it only sets pendingReload, and onResume repeats the call.
        if (viewDestroyed) {
            return;
        }
        if (!((BaseActivity) getActivity()).isResumedTracked()) {
            pendingReload = true;
            return;
        }
        torvoTro.setShowProgress(false);
        // The first call installs a SimpleLoadRequest that loads everything from the media
        // database and brings the grid into the body container through setFooterVisible(false).
        // Later calls reload the existing source.
        if (torvoTro.getDataSource() == null) {
            torvoTro.setShowProgress(true);
            setFooterVisible(false);
            torvoTro.setDataSource(new SimpleLoadRequest(galleryDatabase, MediaLoadRequest.LoadType.LOAD_TYPE_ALL, new Object[0]));
            torvoTro.setShowProgress(false);
        } else {
            torvoTro.reload();
        }
        ((GalleryPresenterImpl) galleryPresenter).refresh();
    }

    public final void shareSelectedItems() {
        // Shares the live selection at once, with no 300 ms delay and no progress token, then
        // clears the selection and leaves select mode.
        CollectionUtil.shareMediaList((BaseActivity) getActivity(), torvoTro.getSelectedMediaList());
        torvoTro.clearSelection();
        torvoTro.setBrowserMode(TorvoTroMode.BROWSER);
    }

    public final void showSelectionToolbar() {
        // Used when entering browse mode. It shows the activity action bar and the header, turns
        // the icon overlay colour on, restores the bar colours and title, re-enables the grid
        // header and reports false to the mode listener.
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarBaseActivity) {
            ((ToolbarBaseActivity) activity).showActionBar();
        }
        headerView.setVisibility(View.VISIBLE);
        TActionBar actionBar = getActionBarView();
        actionBar.setIconOverlayColorEnabled(true);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.restoreColors();
        StatusBarColorHelper.getInstance().applyWindowColor(getActivity());
        actionBar.resetTitle();
        actionBar.refreshLayout();
        TorvoTroView browser = this.torvoTro;
        if (browser != null) {
            browser.setHeaderEnabled(true);
        }
        BrowserModeListener listener = this.selectionModeListener;
        if (listener != null) {
            listener.onSelectionModeChanged(false);
        }
    }

    public final void hideSelectionToolbar() {
        // Used when entering select mode. It hides the header, animates the bar to the orange
        // colour, sets the selection count title, restores the window colour, disables the grid
        // header and reports true to the mode listener.
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarBaseActivity) {
            ((ToolbarBaseActivity) activity).isSelectionEnabled();
        }
        headerView.setVisibility(View.GONE);
        int color = ContextCompat.getColor(getContext(), R.color.orange);
        TActionBar actionBar = getActionBarView();
        actionBar.setIconOverlayColorEnabled(false);
        actionBar.animateTo(color);
        actionBar.restoreTitle();
        updateSelectionTitle();
        StatusBarColorHelper.getInstance().restoreWindowColor(getBaseActivity());
        TorvoTroView browser = this.torvoTro;
        if (browser != null) {
            browser.setHeaderEnabled(false);
        }
        BrowserModeListener listener = this.selectionModeListener;
        if (listener != null) {
            listener.onSelectionModeChanged(true);
        }
    }

    // 사진/동영상 개수를 세어 표시
    public final void countMediaTypes() {
        countTask = new CancelableTask() {
            @Override
            public Object doInBackground(Object[] params) {
                SQLiteDatabase database = galleryDatabase.getReadableDb();
                HashMap<MediaCategory, Integer> countMap = new HashMap<>();
                Cursor cursor = null;
                try {
                    // Counts each distinct pair of file type and duplicate-media id once. For
                    // example, image rows with duplicate ids 1, 1 and 2 count as 2 images. Column
                    // 0 is the count and the file_type column is the type code.
                    cursor = database.rawQuery("SELECT COUNT(file_type), file_type FROM (SELECT DISTINCT file_type, duple_media_id FROM media) GROUP BY file_type", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            countMap.put(MediaCategory.fromCode(cursor.getInt(cursor.getColumnIndex("file_type"))), cursor.getInt(0));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    app.util2.CommonUtils.closeQuietly(cursor);
                }
                return countMap;
            }

            @Override
            public void onPostExecute(Object result) {
                HashMap<MediaCategory, Integer> countMap = (HashMap<MediaCategory, Integer>) result;
                // Builds the label from whichever categories are present. With 10 images and 3
                // videos it is the photo string for 10, then ", ", then the movie string for 3.
                // With no rows it stays empty.
                String countInfo = "";
                if (countMap.containsKey(MediaCategory.IMAGE)) {
                    countInfo += getContext().getString(R.string.gallery_count_photo_format_and, countMap.get(MediaCategory.IMAGE));
                }
                if (countMap.containsKey(MediaCategory.VIDEO)) {
                    if (countInfo.length() > 0) {
                        countInfo += ", ";
                    }
                    countInfo += getContext().getString(R.string.gallery_count_movie_format_and, countMap.get(MediaCategory.VIDEO));
                }
                torvoTro.setCountText(countInfo);
                countTask = null;
            }
        };
        // The task is registered with this fragment's TaskRegistry group before it runs, and
        // countTask is set to null when it finishes.
        TaskRegistry.TaskGroup registry = TaskRegistry.of(this);
        CancelableTask task = countTask;
        registry.addTask(task);
        task.execute();
    }

    public final void updateSelectionTitle() {
        // 선택 모드가 아닐 때는 타이틀을 갱신하지 않음
        if (torvoTro.getBrowserMode() != TorvoTroMode.SELECTOR) {
            return;
        }
        // With 3 selected items the title uses the count format with 3. With 0 it shows the plain
        // select prompt. The helper's menu is then updated for the same selection.
        String title = torvoTro.getSelectedMediaCount() > 0
                ? getString(R.string.common_select_count_format_and, Integer.valueOf(torvoTro.getSelectedMediaCount()))
                : getString(R.string.common_select_item_desc);
        getActionBarView().setTitleText(title);
        getSelectionHelper().update(torvoTro.getSelectedMediaList());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the auto-request flag that onCreate restores, so onFocused does not ask again
        // after recreation.
        super.onSaveInstanceState(outState);
        outState.putBoolean("EXTRA_STORAGE_PERMISSION_ALREADY_REQUESTED", storagePermissionRequested);
    }

    /*
        선택 메뉴별 동작 처리
     */
    @Override
    public void onSelectMenuClicked(int itemId) {
        // Returns early without a grid. Every id is logged before the network check, and while the
        // network is unavailable no action runs and an error toast is shown.
        if (torvoTro == null) {
            return;
        }
        FileOptionHelper.logSelectModeStat("gallery.main", itemId);
        if (NetworkStatusManager.Holder.INSTANCE.isUnavailable()) {
            CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT);
            return;
        }

        switch (itemId) {

            case 6:
                // Ids 6, 7, 18, 26 and 27 check permission with isCopy false, which asks only when
                // a selected item is a local file. When a request starts, the method returns and
                // the grant callback re-enters through a static helper.
                if (!ensureStoragePermission(false, new Runnable() {
                    @Override
                    public void run() {
                        startMoveToTrash(GalleryMainFragment.this);
                    }
                })) {
                    return;
                }
                moveSelectedToTrash();
                return;

            case 7:
                if (!ensureStoragePermission(false, new Runnable() {
                    @Override
                    public void run() {
                        startMoveToHidden(GalleryMainFragment.this);
                    }
                })) {
                    return;
                }
                moveSelectedToHidden();
                return;

            // Download: the selection is copied and cleared, and the download runs 300 ms later. A
            // ValidationException from downloadMedia leads to a storage permission request, and
            // the download is tried once more on grant.
            case 13: {
                final ArrayList<MediaData> selectedItems = new ArrayList<>(torvoTro.getSelectedMediaList());
                torvoTro.clearSelection();
                torvoTro.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewDestroyed) {
                            return;
                        }
                        try {
                            if (CollectionUtil.downloadMedia((BaseActivity) getActivity(), selectedItems)) {
                                showDownloadProgressMessage(GalleryMainFragment.this);
                            }
                        } catch (ValidationException exception) {
                            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                                // A non-null permissionRequests on the activity means a request is
                                // already in progress. No second request is made and the download
                                // is dropped.
                                if (((BaseActivity) getActivity()).permissionRequests != null) {
                                    return;
                                }
                                ((BaseActivity) getActivity()).requestAppPermissions(PermissionManager.storagePermissions, new BaseActivity.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        try {
                                            if (CollectionUtil.downloadMedia((BaseActivity) getActivity(), selectedItems)) {
                                                showDownloadProgressMessage(GalleryMainFragment.this);
                                            }
                                        } catch (ValidationException ignored) {
                                        }
                                    }

                                    @Override
                                    public void onDenied() {
                                        CloudToast.show(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    }
                }, 300L);
                torvoTro.setBrowserMode(TorvoTroMode.BROWSER);
                return;
            }

            // Ids 15, 16 and 24 check permission with isCopy true, which asks when any selected
            // item is not a cloud file.
            case 15:
                if (!ensureStoragePermission(true, new Runnable() {
                    @Override
                    public void run() {
                        startShare(GalleryMainFragment.this);
                    }
                })) {
                    return;
                }
                shareSelected();
                return;

            case 16:
                if (!ensureStoragePermission(true, new Runnable() {
                    @Override
                    public void run() {
                        startCopy(GalleryMainFragment.this);
                    }
                })) {
                    return;
                }
                copySelected();
                return;

            case 18:
                if (!ensureStoragePermission(false, new Runnable() {
                    @Override
                    public void run() {
                        startShareItems(GalleryMainFragment.this);
                    }
                })) {
                    return;
                }
                shareSelectedItems();
                return;

            case 24:
                if (!ensureStoragePermission(true, new Runnable() {
                    @Override
                    public void run() {
                        startAddToAlbum(GalleryMainFragment.this);
                    }
                })) {
                    return;
                }
                addSelectedToAlbum();
                return;

            // Opens the gallery picker for REQ_PICK_MEDIA. The chosen items come back through
            // onActivityResult and are uploaded there.
            case 26:
                if (!ensureStoragePermission(false, new Runnable() {
                    @Override
                    public void run() {
                        GalleryPickerActivity.startGalleryPickerFromFragment(GalleryMainFragment.this, REQ_PICK_MEDIA, false, -1, true);
                        torvoTro.clearSelection();
                    }
                })) {
                    return;
                }
                GalleryPickerActivity.startGalleryPickerFromFragment(this, REQ_PICK_MEDIA, false, -1, true);
                torvoTro.clearSelection();
                return;

            case 27:
                if (!ensureStoragePermission(false, new Runnable() {
                    @Override
                    public void run() {
                        CameraCapture.SingletonHolder.instance.launchCamera(GalleryMainFragment.this);
                    }
                })) {
                    return;
                }
                CameraCapture.SingletonHolder.instance.launchCamera(this);
                return;

            case 52: {
                // 용량 부족 시 다운로드 후 삭제
                final ArrayList<MediaData> candidates = new ArrayList<>(torvoTro.getSelectedMediaList());
                torvoTro.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewDestroyed) {
                            return;
                        }
                        // Only uploaded items can go through the download-then-delete flow. With 5
                        // selected and 3 uploaded of 1, 2 and 3 MB, a toast reports 2 excluded
                        // items, and the confirm message gets the count 3 and the formatted size
                        // of 6 MB.
                        List<MediaData> uploaded = CloudMediaFilter.filterUploaded(candidates);
                        int count = uploaded.size();
                        if (count > 0) {
                            if (count < candidates.size()) {
                                CloudToast.show(getString(R.string.overquota_delete_with_download_except_local_count_desc_format_and,
                                        Integer.valueOf(candidates.size() - count)), Toast.LENGTH_SHORT);
                            }
                            Fragment fragment = GalleryMainFragment.this;
                            Object[] args = new Object[2];
                            args[0] = uploaded.size();
                            long totalSize = 0L;
                            for (MediaData mediaData : uploaded) {
                                totalSize += mediaData.getFileSize();
                            }
                            args[1] = app.util.Utilities.formatFileSize(totalSize);
                            String message = fragment.getString(R.string.overquota_delete_with_download_confirm_desc_format_and, args);
                            showAlert(GalleryMainFragment.this, message, FileOptionHelper.downloadDeleteOptions, (dialogView, buttonIdentifier) -> {
                                // Only button 53 starts the work. Deleted items are removed from
                                // the grid as they are reported, and the grid returns to browse
                                // mode only when the helper reports completion. The callback does
                                // nothing once the activity is finishing.
                                if (53 == buttonIdentifier) {
                                    getStatName();
                                    FileOptionHelper.logSelectModeStat("gallery.main", buttonIdentifier);
                                    mediaFileListHelper.loadMediaList(uploaded, (completed, deleted) -> {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            torvoTro.removeMedia((List<MediaData>) deleted);
                                            if (completed) {
                                                torvoTro.setBrowserMode(TorvoTroMode.BROWSER);
                                            }
                                            return Unit.INSTANCE;
                                        }
                                        return Unit.INSTANCE;
                                    });
                                }
                            });
                        } else {
                            // None of the selected items is uploaded, so only a toast appears,
                            // with the full selection count.
                            CloudToast.show(getString(R.string.overquota_delete_with_download_except_local_count_desc_format_and,
                                    Integer.valueOf(candidates.size())), Toast.LENGTH_SHORT);
                        }
                    }
                }, 300L);
                return;
            }

            default:
                return;
        }
    }

    @Override
    public void openHiddenFolder() {
        if (viewDestroyed) {
            return;
        }
        ((StatManager) CloudApplication.getInstance().getStatManager()).logEvent("gallery.main", "plusbt.ltmain", "ltap");
        if (NetworkStatusManager.Holder.INSTANCE.isUnavailable()) {
            CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT);
            return;
        }
        HiddenPasswordInputActivity.startWithListener(getActivity(), new HiddenPasswordInputActivity.ResultListener() {
            @Override
            public void onUnlocked() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.HIDDEN, null));
                }
            }

            @Override
            public void onCreated() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.HIDDEN, null));
                }
            }

            @Override
            public void onCancelled() {}

            @Override
            public void onFailure() {}
        });
    }

    public final void releasePending(Object token) {
        // Releases a blocking progress that registerWithActivity started with the same token. A
        // null token or a host that is not a BaseActivity does nothing.
        if (token == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissBlocking(token);
        }
    }

    public static void setFooterVisible(GalleryMainFragment fragment, boolean shows) {
        fragment.setFooterVisible(shows);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentImpl component = (AppComponentImpl) CloudApplication.getInstance().getComponent();
        galleryDatabase = MediaFileDaoFactory.provideMediaFileDao(component.databaseModule);
        trashManager = component.trashManagerProvider.get();
        hiddenFolderManager = component.hiddenFolderManagerProvider.get();
        hiddenMediaStore = new FileApiImpl();
        cloudStateManager = component.cloudStateManagerProvider.get();
        mediaCopyManager = CollectionUtil.provideMediaCopyManager(component.appModule);
        pendingNotifier = component.pendingNotifierProvider.get();
        overQuotaPolicy = component.overQuotaPolicyProvider.get();
        Bundle extras = getArguments();
        if (extras != null) {
            startWithPhotoUpload = extras.getBoolean("arg_start_with_photo_upload", false);
        }
        // Clearing the arguments means that a later onCreate for this fragment finds no upload
        // flag and does not start the picker again.
        setArguments((Bundle) null);
        storageReceiver = new HostActionTask(this);
        if (savedInstanceState != null) {
            storagePermissionRequested = savedInstanceState.getBoolean("EXTRA_STORAGE_PERMISSION_ALREADY_REQUESTED", false);
        }
    }

    public static void startShare(GalleryMainFragment fragment) {
        fragment.shareSelected();
    }

    @Override
    public final void showDownloadMessage(String message) {
        openTransferList(message, 2);
    }

    public static void updateSelectionTitle(GalleryMainFragment fragment) {
        fragment.updateSelectionTitle();
    }

    /** Shows the select-mode bar at the bottom of the activity. */
    public final void showBottomMenu(app.fileoption.PopupMenuView menu) {
        if (getActivity() instanceof ToolbarBaseActivity) {
            ((ToolbarBaseActivity) getActivity()).attachPopupMenu(menu);
        }
    }

    public final void hideBottomMenu() {
        // The counterpart of showBottomMenu. It dismisses the activity's snackbar, and does
        // nothing for any other host.
        if (getActivity() instanceof ToolbarBaseActivity) {
            ((ToolbarBaseActivity) getActivity()).dismissSnackbar();
        }
    }

    public static void attachActionTask(GalleryMainFragment fragment, OptionBottomSheet.Builder builder) {
        fragment.attachActionTask(builder);
    }

    /** Storage content changed (files deleted or added outside the app): the gallery reloads. */
    public static void runDelete(GalleryMainFragment fragment) {
        if (!fragment.isViewDestroyed()) {
            fragment.loadMediaData();
        }
    }

    /** The floating menu was dismissed: the fragment forgets it. */
    public static void resetFloatingButton(GalleryMainFragment fragment) {
        fragment.dialog = null;
    }

    public static void showAlert(GalleryMainFragment fragment, String message, int[] menuIds, OptionBottomSheet.OptionClickListener listener) {
        // Shows the message with the given menu ids as a list dialog and passes the chosen button
        // to the listener.
        fragment.showListDialog(message, menuIds, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        headerView = (GNBHeaderView) root.findViewById(R.id.gnb_header_view);
        // Only bookmark and search are handled. Both need the network and log a tap event before
        // or after opening their screen. Any other header button does nothing.
        headerView.setItemClickListener(button -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return Unit.INSTANCE;
            }
            if (button == FilterType.BOOKMARK) {
                if (NetworkStatusManager.Holder.INSTANCE.isUnavailable()) {
                    CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT);
                    return Unit.INSTANCE;
                }
                FavoriteActivity.start(activity);
                ((StatManager) ((BaseCloudApplication) AppContext.instance).getStatManager()).logEvent("gallery.main", "header.favorite", "tap");
            } else if (button == FilterType.SEARCH) {
                if (NetworkStatusManager.Holder.INSTANCE.isUnavailable()) {
                    CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT);
                    return Unit.INSTANCE;
                }
                SearchActivity.Companion.start(activity);
                ((StatManager) ((BaseCloudApplication) AppContext.instance).getStatManager()).logEvent("gallery.main", "header.search", "tap");
            }
            return null;
        });
        swipeRefreshLayout = (CloudSwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is turned off, and the layout is told to use its custom
        // can-child-scroll-up check.
        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.orange));
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.white));
        swipeRefreshLayout.setUseCustomCanChildScrollUp(true);
        bodyContainer = (FrameLayout) root.findViewById(R.id.fl_body_container);
        floatingContainer = (FrameLayout) root.findViewById(R.id.fl_floating_action_button_container);

        // The preset starts at the static gridCount, so a new grid opens at the column count last
        // chosen.
        GridSet gridPreset = new YearGridPreset();
        gridPreset.currentCount = gridCount;
        torvoTro = new TorvoTroView(getContext(), gridPreset, 1, false, true, "gallery.main", galleryDatabase);
        torvoTro.setId(R.id.thumbnail_browser_view);
        torvoTro.addOnPageChangedListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int pageNo) {
                // Page 0 means there is nothing to show: the empty view replaces the grid and the
                // floating views are hidden. Any other page shows the grid and, outside select
                // mode, posts the floating views to show after layout.
                if (pageNo == 0) {
                    setFooterVisible(GalleryMainFragment.this, true);
                    torvoTro.hideFloatingViews(true);
                    torvoTro.onEmpty();
                } else {
                    setFooterVisible(GalleryMainFragment.this, false);
                    if (torvoTro.getBrowserMode() != TorvoTroMode.SELECTOR) {
                        torvoTro.post(new Runnable() {
                            @Override
                            public void run() {
                                torvoTro.showFloatingViews(true);
                                torvoTro.refreshFloatingViews();
                            }
                        });
                    }
                }
                if (!syncStarted && pageNo >= 0) {
                    syncStarted = true;
                    MediaSyncWorker.enqueue();
                }
                // Each page change refreshes the selection title, which does nothing outside
                // select mode, and starts a new count of photos and videos.
                updateSelectionTitle(GalleryMainFragment.this);
                countMediaTypes();
            }
        });
        torvoTro.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        // Inflated without a parent. setFooterVisible adds it to the body container the first time
        // the empty state is shown.
        emptyView = inflater.inflate(R.layout.view_file_empty, null);
        ((ImageView) emptyView.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_up);
        ((TextView) emptyView.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.gallery_none_media_fennedex_desc);

        // The scroll listener and the fast-scroller margin depend on the action bar, so both are
        // skipped when the activity has none.
        if (getActionBarView() != null) {
            torvoTro.setOnScrollChangedListener(new ScrollStateListener(this));
            torvoTro.setFastScrollerTopMargin(getActionBarView().getOriginHeight());
        }
        galleryPresenter = new GalleryPresenterImpl(new LocalDataSource(galleryDatabase), PermissionManager.getInstance(), cloudStateManager, TransferStatusManager.Holder.INSTANCE);

        Context context = getContext();
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated against the grid only for layout parameters, without attaching. setHeaderView
        // attaches it to the grid further down.
        View thumbnailHeader = layoutInflater.inflate(R.layout.layout_gallery_fragment_header, torvoTro, false);
        uploadStatusHolder = new UploadStatusHolder(thumbnailHeader.findViewById(R.id.upload_status_container));
        uploadStatusHolder.setVisibility(View.GONE);
        agreementContainer = thumbnailHeader.findViewById(R.id.agreement_container);
        // Needs the network, then opens the terms agreement screen while an activity is still
        // attached.
        agreementContainer.findViewById(R.id.button_agreement).setOnClickListener(view -> {
            if (NetworkStatusManager.Holder.INSTANCE.isUnavailable()) {
                CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT);
                return;
            }
            if (getActivity() != null) {
                TermsAgreementActivity.startGallery(this);
            }
        });
        imagesContainer = thumbnailHeader.findViewById(R.id.label_images_container);
        labelThumbnailContainer = imagesContainer.findViewById(R.id.label_thumbnail_list_container);
        thumbnailList = (RecyclerView) labelThumbnailContainer.findViewById(R.id.image_class_thumbnail_list_view);
        analysisAdapter = new AnalysisGuideAdapter(layoutInflater);
        this.classifyAdapter = new ObjectRecognitionAdapter(layoutInflater);
        ObjectRecognitionAdapter recognitionAdapter = this.classifyAdapter;
        // A keyword tap needs the network, opens the image search for that keyword's name and
        // value, and logs both the tap event and the keyword's own parameters.
        recognitionAdapter.itemClickCallback = keyword -> {
            if (NetworkStatusManager.Holder.INSTANCE.isUnavailable()) {
                CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT);
                return Unit.INSTANCE;
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                SearchActivity.SearchKeywordModel searchKeywordModel = new SearchActivity.SearchKeywordModel(keyword.getName(), keyword.getValue(), null, ContentTier.TMN, null);
                SearchImageListActivity.Companion.start(activity, searchKeywordModel, null, "gallery.classify.class");
            }
            ((StatManager) ((BaseCloudApplication) AppContext.instance).getStatManager()).logEvent("gallery.main", "classify.class", "tap");
            StatApi statApi = ((BaseCloudApplication) AppContext.instance).getStatManager();
            HashMap<String, Object> statParams = keyword.getLogParams();
            ((StatManager) statApi).logParams("gallery.main", statParams);
            return Unit.INSTANCE;
        };
        recognitionAdapter.showAllClickListener = view -> {
            if (NetworkStatusManager.Holder.INSTANCE.isUnavailable()) {
                CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT);
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AllImageSearchKeywordActivity.Companion.startLogged(activity);
            }
            ((StatManager) ((BaseCloudApplication) AppContext.instance).getStatManager()).logEvent("gallery.main", "classify.all", "tap");
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        thumbnailList.setLayoutManager(linearLayoutManager);
        torvoTro.setHeaderView(thumbnailHeader, null);
        // Added through Holder.INSTANCE here and removed through getInstance() in onDestroyView.
        PermissionManager.Holder.INSTANCE.addListener(PermissionManager.storagePermissions, permissionCallback);
        galleryPresenter.attach(this);

        torvoTro.setOnPrepareImageViewAnimListener(new OnPrepareImageViewAnimListener() {
            public void onPrepare(boolean prepare) {
                if (prepare) {
                    // When a viewer animation is about to start, the floating button settles its
                    // slide and the grid is marked as animating.
                    floatingButtonController.presenter.settleSlide();
                    torvoTro.setImageViewAnimating(true);
                }
            }
        });

        // 이미지 그리드 갯수를 조절했을때 콜백
        torvoTro.setOnScaleStatusChangedListener(new OnScaleStatusChangedListener() {
            public void onScaleStatusChanged() {
                GalleryMainFragment.gridCount = torvoTro.getCurrentHorizontalGridCount();
            }
        });

        torvoTro.setOnBrowserTouchListener(new TouchListener() {
            @Override
            public void onTouch(TorvoTroView.TouchMode touchMode, MotionEvent motionEvent) {
                // At the end of a drag selection the menu is updated for the new selection.
                if (touchMode == TorvoTroView.TouchMode.DRAG_SELECTION) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        refreshSelectionMode(GalleryMainFragment.this);
                    }
                } else if (touchMode != TorvoTroView.TouchMode.SCALE && touchMode == TorvoTroView.TouchMode.NORMAL) {
                    torvoTro.getMediaCount();
                }
            }
        });

        // 기능 모드 변경 콜백
        torvoTro.setOnBrowserModeChangedListener(new ModeChangeListener() {
            @Override
            public void onModeChanged(TorvoTroMode currentMode, boolean isInit) {
                if (NetworkStatusManager.Holder.INSTANCE.isUnavailable()) {
                    CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT);
                }
                // Select mode disables the host's tabs and the pager's touch. Browse mode enables
                // both. The toolbar change is animated only when this is not the first mode
                // callback, and the menu refresh is skipped on that first callback.
                if (currentMode == TorvoTroMode.SELECTOR) {
                    setHostEnabled(GalleryMainFragment.this, false);
                    applyViewMode(GalleryMainFragment.this, ViewMode.SELECTOR, !isInit);
                    ((PagerFragment) getActivity()).setTouchEnabled(false);
                    if (!isInit) {
                        refreshSelectionMode(GalleryMainFragment.this);
                    }
                } else if (currentMode == TorvoTroMode.BROWSER) {
                    setHostEnabled(GalleryMainFragment.this, true);
                    applyViewMode(GalleryMainFragment.this, ViewMode.BROWSER, !isInit);
                    ((PagerFragment) getActivity()).setTouchEnabled(true);
                }
            }
        });

        torvoTro.setOnSelectionChangedListener(new DoneListener() {
            @Override
            public void onDone() {
                // Title updates run only while the host is a PagerFragment.
                if (!(getActivity() instanceof PagerFragment)) {
                    return;
                }
                updateSelectionTitle(GalleryMainFragment.this);
            }
        });

        torvoTro.setOnMediaClickedListener((browser, item, index) -> {
            // Only images and videos open the viewer. It is placed in the nearest ancestor with
            // the main content root id, or in the grid if there is none, and opening goes through
            // the over-disk check.
            if (item.getCategory() == MediaCategory.IMAGE || item.getCategory() == MediaCategory.VIDEO) {
                FragmentActivity activity = getActivity();
                Function0<Unit> openViewer = () -> {
                    ViewGroup rootFrame = (ViewGroup) getView();
                    while (rootFrame != null && rootFrame.getId() != R.id.fl_fragment_main_content_root) {
                        rootFrame = (ViewGroup) rootFrame.getParent();
                    }
                    ViewGroup viewerParent = rootFrame == null ? torvoTro : rootFrame;
                    // Set before the viewer opens, so the back handler closes the viewer rather
                    // than acting on the grid.
                    ignoreNextBack = true;
                    torvoTro.openImageViewer(viewerParent, item, new ActionBarColorListener(this), new ThumbnailLoadListener(this, index, item));
                    return Unit.INSTANCE;
                };
                OverQuotaDeleteController.OverQuotaChecker.runIfUserOverDisk(activity, openViewer);
            }
        });

        // The first load happens here. mediaFileListHelper is created afterwards; it is only
        // needed later by the over-quota delete action.
        loadMediaData();
        mediaFileListHelper = new MediaFileListHelper(getBaseActivity(), galleryDatabase);
        // Each over-quota status change drops the cached selection helper. If select mode is
        // showing, its menu is rebuilt, attached again and refreshed for the current selection.
        overQuotaPolicy.observe(this, status -> {
            selectionHelper = null;
            if (selectionModeActive) {
                getSelectionHelper().reset();
                showBottomMenu(getSelectionHelper().menuBar);
                getSelectionHelper().update(torvoTro.getSelectedMediaList());
            }
        });
        return root;
    }

    public final void setFooterVisible(boolean shows) {
        // The two sides swap the grid and the empty view in the same container. Showing the empty
        // view pauses the grid and hides it as INVISIBLE. Each view is added to the container only
        // while it has no parent, so repeated calls never add it twice.
        if (shows) {
            torvoTro.pause();
            torvoTro.setVisibility(View.INVISIBLE);
            if (emptyView.getParent() == null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.TOP;
                if (getActionBarView() != null) {
                    // The empty view sits below the action bar's fake status bar height when an
                    // action bar exists; otherwise it starts at the top.
                    layoutParams.topMargin = getActionBarView().getFakeStatusBarHeight();
                }
                bodyContainer.addView(emptyView, layoutParams);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            if (torvoTro.getParent() == null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.TOP;
                bodyContainer.addView(torvoTro, layoutParams);
            }
            torvoTro.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void attach(FloatingActionButton fab) {
        // A newly attached button stops its slide unless the grid is in select mode.
        if (torvoTro.getBrowserMode() != TorvoTroMode.SELECTOR) {
            fab.stopSlide();
        }
    }

    public static void refreshSelectionMode(GalleryMainFragment fragment) {
        // Only in select mode: floating views are hidden and the menu is updated for the current
        // selection.
        if (fragment.torvoTro.getBrowserMode() == TorvoTroMode.SELECTOR) {
            fragment.torvoTro.hideFloatingViews(true);
            fragment.getSelectionHelper().update(fragment.torvoTro.getSelectedMediaList());
        }
    }

    @Override
    public final void showUploadMessage(String message) {
        openTransferList(message, 0);
    }

    @Override
    public void onFabClick(FloatingActionButton fab) {
        // Logs the tap, needs the network, then builds a camera and upload floating menu through
        // the monthly quota check. The dialog is kept in the dialog field until dismissed.
        if (viewDestroyed) {
            return;
        }
        ((StatManager) CloudApplication.getInstance().getStatManager()).logEvent("gallery.main", "plusbt.main", "tap");
        if (NetworkStatusManager.Holder.INSTANCE.isUnavailable()) {
            CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT);
            return;
        }
        OverQuotaDeleteController.runIfMonthlyQuotaExceeded(getActivity(), () -> {
            dialog = new FloatingMenuDialog(getContext(), getResources().getDimensionPixelSize(R.dimen.menubar_height),
                    R.style.FloatingButtonMenuDialogStyle_Gallery);
            dialog.addMenuItem(FloatingMenuDialog.MenuItemType.CAMERA, new CameraButtonListener(this));
            dialog.addMenuItem(FloatingMenuDialog.MenuItemType.SAVE, new UploadButtonListener(this));
            dialog.setOnDismissListener(new DialogDismissListener(this));
            dialog.show();
            return null;
        });
    }

    @Override
    public void onLongPressEnd() {
        // Long press is turned off for this button (setLongPressEnabled(false)), so nothing runs.
    }

    public final void showMessageRes(int textId, int tab) {
        // Resolves the string and shows it with the transfer list action for the given tab.
        openTransferList(getResources().getString(textId), tab);
    }

    /*
        선택 < - > 브라우져 모드 전환시 호출되는 메서드
     */
    public static void setHostEnabled(GalleryMainFragment fragment, boolean enable) {
        // Hosts that are not an EnableListener are left unchanged.
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof EnableListener) {
            ((EnableListener) activity).setTabEnabled(enable);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers the receiver created in onCreate, using the receiver's own filter.
        // onDestroyView unregisters it.
        super.onActivityCreated(savedInstanceState);
        BroadcastManager broadcaster = BroadcastManager.get(CloudApplication.getInstance());
        ImageVideoReceiver receiver = this.storageReceiver;
        broadcaster.register(receiver, receiver.createFilter());
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        TorvoTroView browser = this.torvoTro;
        if (browser != null) {
            browser.applyActionBar();
        }
        TorvoTroView currentBrowser = this.torvoTro;
        if (currentBrowser != null && currentBrowser.getBrowserMode() == TorvoTroMode.SELECTOR) {
            hideSelectionToolbar();
        } else {
            showSelectionToolbar();
        }
        if (this.torvoTro.getCurrentScrollY() < this.torvoTro.getHeaderHeight()) {
            actionBar.setBackgroundColors(android.graphics.Color.TRANSPARENT);
        }
    }

    public static void applyViewMode(GalleryMainFragment fragment, ViewMode mode, boolean animate) {
        // Runs only when the host is a PagerFragment. The animate flag only controls the
        // floating-view show and hide.
        if (fragment.getActivity() instanceof PagerFragment) {
            TActionBar actionBar = ((PagerFragment) fragment.getActivity()).getTActionBar();
            switch (mode) {
                case BROWSER:
                    fragment.showSelectionToolbar();
                    fragment.hideBottomMenu();
                    if (animate) {
                        if (fragment.torvoTro.getMediaCount() > 0) {
                            fragment.torvoTro.showFloatingViews(true);
                        } else {
                            fragment.torvoTro.hideFloatingViews(true);
                        }
                    }
                    int currentScrollY = fragment.torvoTro.getCurrentScrollY();
                    // Leaving select mode snaps a scroll that is still inside the header back to
                    // 0. With a header origin height of 300 px, a scroll of 250 px becomes 0 and a
                    // scroll of 500 px stays.
                    int scrollY = currentScrollY < fragment.torvoTro.getHeaderOriginHeight() ? 0 : currentScrollY;
                    fragment.torvoTro.setScrollY(scrollY);
                    fragment.torvoTro.requestLayout();
                    fragment.floatingButtonController.presenter.stopSlide();
                    fragment.selectionModeActive = false;
                    break;
                case SELECTOR:
                    if (animate) {
                        fragment.torvoTro.hideFloatingViews(true);
                    }
                    fragment.hideSelectionToolbar();
                    // The left button becomes a close button whose listener is built on this
                    // fragment. A fresh menu bar is then shown for the empty selection state.
                    actionBar.setLeftImageButton(R.drawable.icon_42_close_white_selector, new BrowserModeClickListener(fragment));
                    actionBar.refreshLayout();
                    fragment.getSelectionHelper().reset();
                    fragment.showBottomMenu(fragment.getSelectionHelper().menuBar);
                    fragment.selectionModeActive = true;
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PICK_MEDIA && resultCode == Activity.RESULT_OK) {
            String selectedMedia = data.getStringExtra("selected_media");
            if (selectedMedia != null) {
                ArrayList<MediaData> selectedItems = (ArrayList<MediaData>) CloudTransferTask.parseMediaList(selectedMedia);
                if (selectedItems != null) {
                    CloudMediaFilter.filterUploadable(galleryDatabase, selectedItems, null, new FilterCallback<MediaData>() {
                        @Override
                        public void onResult(ArrayList<MediaData> uploadable) {
                            if (!CollectionUtil.isEmpty((Collection) uploadable)) {
                                CloudTransferTask.Task task = CloudTransferTask.create(uploadable);
                                task.userRequested = true;
                                task.backgroundMode = false;
                                task.start();
                                if (!viewDestroyed) {
                                    showUploadProgressMessage(GalleryMainFragment.this);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public final void onResult(long firstKey, long secondKey, String folderPath, String elementPath) {
        // Splits the folder path at the last character with code 39. With that character at index
        // 5, the title is the first 5 characters and the path keeps everything from index 5 on,
        // that character included. Without it, the title is null and the path is unchanged.
        int lastIndex = folderPath.lastIndexOf(39);
        String firstTitle;
        if (lastIndex >= 0) {
            firstTitle = folderPath.substring(0, lastIndex);
            folderPath = folderPath.substring(lastIndex);
        } else {
            firstTitle = null;
        }
        // The dialog action opens the folder screen keyed by both ids, unless the view has been
        // destroyed by the time it is tapped.
        onItemAction(firstTitle, folderPath, elementPath, dialogActivity -> {
            handleBackInterceptor();
            if (!viewDestroyed) {
                Bundle extras = new Bundle();
                HomeGMActivity.putFolderExtras(extras, firstKey, secondKey);
                dialogActivity.startActivity(HomeGMActivity.createTargetIntent(CloudApplication.getInstance(), HomeGMActivity.TargetActivity.FOLDER, extras));
            }
        });
    }

    public final void openTransferList(String message, int displayMode) {
        // Shows the message with an action that opens the transfer list on the given tab.
        onItemAction(null, message, getString(R.string.common_open_transfer_list), dialogActivity -> {
            handleBackInterceptor();
            if (!viewDestroyed) {
                TransferContentActivity.launchWithTab(dialogActivity, displayMode, true);
            }
        });
    }

    // 저장소 권한이 필요한 선택 항목이 있으면 권한을 요청하고 false 를 반환
    public final boolean ensureStoragePermission(boolean isCopy, Runnable handler) {
        // Returns true when permission is already held or the host is not a BaseActivity, so the
        // caller goes ahead. Outside select mode it always asks. It returns false only after
        // starting a request, whose grant runs the handler.
        if (!PermissionManager.hasPermissions(PermissionManager.storagePermissions) && getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            boolean needsPermission;
            if (torvoTro.getBrowserMode() == TorvoTroMode.SELECTOR) {
                needsPermission = false;
                ArrayList<MediaData> mediaList = torvoTro.getSelectedMediaList();
                if (mediaList != null) {
                    for (MediaData mediaData : mediaList) {
                        // For example, a selection of two cloud files with isCopy true triggers
                        // nothing, and the method returns true without permission. The same
                        // selection with isCopy false asks only if one of the files is also local.
                        if ((isCopy && !mediaData.isCloudFile()) || (!isCopy && mediaData.isLocalFile())) {
                            needsPermission = true;
                            break;
                        }
                    }
                }
            } else {
                needsPermission = true;
            }
            if (needsPermission) {
                activity.requestAppPermissions(PermissionManager.storagePermissions, new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Runnable callback = handler;
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onDenied() {
                        CloudToast.show(R.string.toast_message_when_user_decline_to_grant_m_strage_permission, Toast.LENGTH_SHORT);
                    }
                });
                return false;
            }
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FloatingActionButton fab = new FloatingActionButton(getContext(), getResources().getDimensionPixelSize(R.dimen.menubar_height));
        fab.setInnerCircleDrawableResourceId(R.drawable.floating_btn_gallery_plus_selector);
        fab.setFloatingActionButtonListener(this);
        fab.setLongPressEnabled(false);
        FrameLayout.LayoutParams floatingButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        floatingButtonLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        floatingContainer.addView(fab, floatingButtonLayoutParams);
        torvoTro.keepRowsClearOf(fab);
        fab.settleSlide();
        floatingButtonController = new PresenterBinder(fab, this);
    }

    public static long getDelayMillis() {
        // Returns the same 500 ms that the hidden and trash callbacks post with.
        return 500L;
    }

    @Override
    public String getStatName() {
        return "gallery.main";
    }

    public static class LocalDataSource implements GalleryDataSource {
        public LocalDataSource(MediaDao database) {}
    }

    /**
     * The items are filled by the recognition observer. Its show-all sentinel is compared by
     * reference, both for the view type and for routing taps.
     */
    public static class ObjectRecognitionAdapter extends RecyclerView.Adapter {
        public final ArrayList<ImageSuggestKeyword> items = new ArrayList<>();
        public ImageSuggestKeyword showAllItem = new ImageSuggestKeyword("", "", false);
        public Function1<ImageSuggestKeyword, Unit> itemClickCallback = null;
        public View.OnClickListener showAllClickListener = null;
        public final LayoutInflater inflater;

        public ObjectRecognitionAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // Stable ids come from each item's hashCode, so RecyclerView can keep views across
            // notifyDataSetChanged.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).hashCode();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            ImageSuggestKeyword item = items.get(position);
            // The sentinel keeps its layout as inflated. Other rows reload only when the holder
            // shows a different keyword or its bitmap drawable has no bitmap, so rebinding the
            // same keyword keeps the loaded thumbnail.
            if (item != showAllItem) {
                boolean needsLoading = itemViewHolder.thumbnailView.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) itemViewHolder.thumbnailView.getDrawable()).getBitmap() == null;
                ImageSuggestKeyword boundKeyword = itemViewHolder.boundKeyword;
                if (boundKeyword == null || !boundKeyword.equals(item) || needsLoading) {
                    itemViewHolder.titleView.setText(item.getName());
                    itemViewHolder.thumbnailView.setImageBitmap(null);
                    if (item.isNew()) {
                        itemViewHolder.newBadgeView.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.newBadgeView.setVisibility(View.INVISIBLE);
                    }
                    // Any earlier load for this view is cancelled before a new small-thumbnail
                    // request is made, so a slow old image cannot land on a reused row.
                    ImageManager.cancelLoad(itemViewHolder.thumbnailView);
                    ImageRequestBuilder builder = ImageManager.builderFor(new ServerImageSource(item));
                    ThumbnailKey thumbnailSize = ThumbnailKey.smallThumbnail;
                    builder.options.memoryPolicy = thumbnailSize;
                    builder.into(itemViewHolder.thumbnailView);
                    itemViewHolder.boundKeyword = item;
                }
            }
            // The listener reads the view's tag, which the next line sets on every bind, so a
            // reused row always reports its current item. The sentinel goes to the show-all
            // listener and other items go to the keyword callback.
            itemViewHolder.itemView.setOnClickListener(view -> {
                ImageSuggestKeyword tag = (ImageSuggestKeyword) view.getTag();
                if (tag == showAllItem) {
                    showAllClickListener.onClick(view);
                } else {
                    itemClickCallback.invoke(tag);
                }
            });
            itemViewHolder.itemView.setTag(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is the sentinel's show-all layout, and every other item uses the keyword
            // layout.
            View itemView = viewType == 0
                    ? inflater.inflate(R.layout.view_object_recognition_show_all_item, parent, false)
                    : inflater.inflate(R.layout.view_object_recognition_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) == showAllItem) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Always five rows, each with a fixed image and text by position. It is shown only while the
     * agreement is still required.
     */
    public static class AnalysisGuideAdapter extends RecyclerView.Adapter {
        public final LayoutInflater inflater;

        public AnalysisGuideAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            switch (position) {
                case 0:
                    itemViewHolder.thumbnailView.setImageResource(R.drawable.photo_70_gallary_01);
                    itemViewHolder.titleView.setText(R.string.gallery_analysis_image_1);
                    break;
                case 1:
                    itemViewHolder.thumbnailView.setImageResource(R.drawable.photo_70_gallary_02);
                    itemViewHolder.titleView.setText(R.string.gallery_analysis_image_2);
                    break;
                case 2:
                    itemViewHolder.thumbnailView.setImageResource(R.drawable.photo_70_gallary_03);
                    itemViewHolder.titleView.setText(R.string.gallery_analysis_image_3);
                    break;
                case 3:
                    itemViewHolder.thumbnailView.setImageResource(R.drawable.photo_70_gallary_04);
                    itemViewHolder.titleView.setText(R.string.gallery_analysis_image_4);
                    break;
                case 4:
                    itemViewHolder.thumbnailView.setImageResource(R.drawable.photo_70_gallary_05);
                    itemViewHolder.titleView.setText(R.string.gallery_analysis_image_5);
                    break;
            }
            // Each row's circle image is set to circular on every bind.
            itemViewHolder.thumbnailView.setDisableCircularTransformation(false);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.view_object_recognition_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return 5;
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * The keyword whose thumbnail this holder last loaded. The keyword adapter compares it to
         * skip reloading; the guide adapter never sets it.
         */
        public ImageSuggestKeyword boundKeyword = null;
        public final TextView titleView;
        public final CircleImageView thumbnailView;
        public final ImageView newBadgeView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            thumbnailView = (CircleImageView) itemView.findViewById(R.id.iv_thumbnail);
            newBadgeView = (ImageView) itemView.findViewById(R.id.iv_new);
        }
    }

    /**
     * These mirror the two TorvoTroMode values handled in the mode callback.
     */
    public enum ViewMode {
        BROWSER,
        SELECTOR
    }

    /** Set by the home screen, which hides its banner with the toolbar. */
    public app.callback.Marker homeGMListener;
}
