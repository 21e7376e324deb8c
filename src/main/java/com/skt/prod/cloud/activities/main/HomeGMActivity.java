/*
 * Runs the app's home screen: a pager whose first page is a tabbed main content fragment and whose
 * later pages are folder listings, plus a routing layer that turns launch intents into a tab
 * choice, a folder page or another screen. Intents built by the static helpers carry a MainIntent
 * and, for GOTO_ACTIVITY, a TargetActivity with extras; onPostCreate and onNewIntent hand them to
 * handleMainIntent, which sets mPosition and the one-shot fields and calls resetPages so that
 * createFirstPage and createPage read them. Home popups are chained through showNextPopup, which
 * starts at most one per call and is re-entered from dismiss callbacks, broadcasts, the over-quota
 * observer and onResume. Over-quota state from a view model drives a top banner and the status bar
 * colour. The common-info receiver lives from onPostCreate to onDestroy, and the quota receiver
 * from onResume to onPause.
 */
package com.skt.prod.cloud.activities.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubLauncherActivity;
import com.skt.prod.cloud.activities.club.ClubTicketActivity;
import com.skt.prod.cloud.activities.favorite.FavoriteActivity;
import com.skt.prod.cloud.activities.home.dialog.TermsAgreementActivity;
import com.skt.prod.cloud.activities.objectrecognition.AllImageSearchKeywordActivity;
import com.skt.prod.cloud.activities.overquota.OverQuotaNoticeActivity;
import com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity;
import com.skt.prod.cloud.activities.permission.MStoragePermissionDialogActivity;
import com.skt.prod.cloud.activities.picker.AnimateStoryVideoPickerActivity;
import com.skt.prod.cloud.activities.recyclebin.RecycleBinActivity;
import com.skt.prod.cloud.activities.search.SearchActivity;
import com.skt.prod.cloud.activities.search.SearchImageListActivity;
import com.skt.prod.cloud.activities.setting.MdnVerificationCheckActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.setting.StorageUpgradeActivity;
import com.skt.prod.cloud.activities.share.DownloadToCloudActivity;
import com.skt.prod.cloud.activities.share.FolderTicketActivity;
import com.skt.prod.cloud.activities.share.ShareContentActivity;
import com.skt.prod.cloud.activities.story.album.AlbumPickerActivity;
import com.skt.prod.cloud.activities.story.collage.CollagePickerActivity;
import com.skt.prod.cloud.activities.story.feed.StoryFeedLaunchOption;
import com.skt.prod.cloud.activities.story.movie.ManualMovieCreationActivity;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.activities.view.PageSkippingViewPager;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.web.WebActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.UnzipFileData;
import com.skt.prod.cloud.overquota.service.DownloadAndDeleteService;

import kotlin.Unit;

import app.api.PushApiProvider;
import app.network.api.ApiClient;
import app.startup.BaseCloudApplication;
import app.auth2.BannerWebSupport;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.auth.StorageOptimizationTask;
import app.network.NetworkStatusManager;
import app.page.PageStore;
import app.cache.di.CloudNotificationManager;
import app.cache.di.ServiceComponent;
import app.permission2.PermissionManager;
import app.ui.popup.PopupType;
import e.a.a.a.b.store.StoreLauncher;
import e.a.a.a.config.AppConfig;
import app.db.provider.MediaFileDaoFactory;
import app.cloud.dao.MediaDao;
import app.di.activities.AppComponent;
import app.media.type.ContentTier;
import app.overquota.OverQuotaPolicy;
import app.overquota.OverQuotaPolicyViewModel;
import app.overquota.OverQuotaPopupDialog;
import app.base.activity.BaseActivity;
import app.base.activity.EnableListener;
import app.base.activity.PagerFragment;
import app.ui.base.list.BaseFragment;
import app.notification.SnackbarReceiver;
import app.rlc.terms.HomeBannerWebDialog;
import app.rlc.terms.PromotionDialog;
import app.cloud.selection.FileActionListener;
import app.cloud.selection.FileSupplier;
import app.cloud.selection.ViewHolderFactory;
import app.cloud.selection.ViewMode;
import app.browse.main.FileListFragment;
import app.browse.main.MainContentFragment;
import app.club.upload.CameraCapture;
import app.club.upload.ScanCompleteHandler;
import app.gallery.main.GalleryMainFragment;
import app.callback.AdPopupCallback;
import app.callback.Callback;
import module.app.core.client.ui.home.DevMenuClickListener;
import app.callback.HomeDialogClickListener;
import app.callback.HomePageChangeListener;
import app.callback.HomeStatusCallback;
import app.callback.Marker;
import app.etc.ui.EtcFragment;
import app.phonedata.restore.PhoneDataBackupFragment;
import app.story.tracking.PlayStatTracker;
import app.ui.dialog.CloudDialog;
import app.util3.TaskRegistry;
import app.toast.CloudToast;
import module.app.core.client.util.DeepLinkHandler;
import app.util.StatusBarColorHelper;
import app.util.Utilities;
import app.base.AppContext;
import e.a.a.b.a.support.BroadcastManager;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.TelephonyUtil;
import app.util2.ValidatorUtil;
import module.app.core.view.dialog.DialogTracker;
import module.app.core.view.dialog.OnButtonClickListener;
import app.common.CollectionUtil;

import java.io.File;
import java.util.ArrayList;

public class HomeGMActivity extends PagerFragment<FileData>
        implements FileActionListener, FileSupplier, ViewHolderFactory, EnableListener {

    @Keep
    public enum MainIntent {
        NONE,
        FINISH,
        RESET,
        GOTO_ACTIVITY,
        HOME_FROM_MDN_INVALID_NOTI,
        HOME_FROM_EVENT_NOTI,
        @Deprecated HOME
    }

    /**
     * Destination read from the target_activity extra when the main intent is GOTO_ACTIVITY.
     * handleMainIntent switches on it, and a constant with no case there reaches the default
     * branch, so the intent is reported as not intercepted and home shows normally.
     */
    @Keep
    public enum TargetActivity {
        CLUB,
        ROOT_FOLDER,
        FOLDER,
        GALLERY,
        GALLERY_PHOTO_UPLOAD,
        CLUB_TICKET,
        SHARE_TICKET,
        DOWNLOAD_TO_CLOUD,
        SHARING_FOLDER_LIST,
        SHARED_FOLDER_LIST,
        LINK,
        SETTING,
        TRANSFER_CONTENT,
        SEND_TO,
        M_STORAGE_PERMISSION,
        PHONE_DATA,
        OPEN_PAGE,
        MDN_VERIFICATION,
        TRASH,
        NOTICE,
        ACCOUNT_INFO,
        STORAGE_USAGE,
        VERSION,
        PHOTO_VIDEO_DELETE,
        MIGRATION,
        HIDDEN,
        STORAGE_UPGRADE,
        FAVORITE,
        STORY_FEED,
        CREATE_MOVIE,
        CREATE_COLLAGE,
        CREATE_GIF,
        CREATE_ALBUM,
        STORY_SETTING,
        STORY_FEED_WITH_OPENED_FLOATING_MENU,
        TUTORIAL_AUTO_SAVE_SETTING,
        ETC,
        INQUIRY,
        WEBVIEW,
        NOTI_WEBVIEW,
        SERVICE_POLICY,
        PRIVATE_POLICY,
        AUTO_SAVE_SETTING,
        PHONE_DATA_AUTO_SAVE_SETTING,
        NOTI_SETTING,
        DEVICE_DATA_ARRANGE,
        SEARCH,
        IMAGE_SEARCH_ALL,
        IMAGE_SEARCH
    }

    /**
     * Headless fragment that starts the storage upgrade screen and then removes itself. It is
     * added with commitNow by the STORAGE_UPGRADE and storage_upgrade routes, so its onCreate does
     * the work as soon as it is attached. No layout is involved.
     */
    public static class StorageUpgradeFragment extends BaseFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // When this check is true the upgrade screen is not opened: error code 99 is shown as
            // a toast and the fragment removes itself straight away.
            if (NetworkStatusManager.INSTANCE.isSupported()) {
                CloudToast.showErrorCode(99, null);
                commitFragment();
            } else if ("45005".equals(TelephonyUtil.getSimOperatorCode())) {
                if (PermissionManager.hasPermissions(PermissionManager.phonePermissions)) {
                    StorageUpgradeActivity.launch(this);
                    commitFragment();
                } else {
                    // The phone permissions are requested, but onGranted and onDenied both launch
                    // the same screen. The user sees the prompt, yet the launch does not depend on
                    // the answer. Removal waits for the callback, so the fragment stays attached
                    // while the prompt is open.
                    getBaseActivity().requestAppPermissions(PermissionManager.phonePermissions,
                            new BaseActivity.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    StorageUpgradeActivity.launch(StorageUpgradeFragment.this);
                                    commitFragment();
                                }

                                @Override
                                public void onDenied() {
                                    StorageUpgradeActivity.launch(StorageUpgradeFragment.this);
                                    commitFragment();
                                }
                            });
                }
            } else {
                StorageUpgradeActivity.launch(this);
                commitFragment();
            }
        }

        // Removes this headless fragment once the upgrade screen has been started.
        private void commitFragment() {
            androidx.fragment.app.FragmentTransaction trans = requireActivity().getSupportFragmentManager().beginTransaction();
            trans.remove(this);
            // The removal may run from a permission callback after the activity has saved its
            // state, where a plain commit would throw. Allowing state loss avoids that, at the
            // cost of the removal not being recorded in saved state.
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Brings home to the front with a common-info sequence number. onPostCreate shows the common
     * info popup when 0 < number <= PageStore pageIndex. With CLEAR_TOP|SINGLE_TOP a running top
     * instance is reused through onNewIntent, and onNewIntent does not read this extra.
     */
    public static void startWithSequence(Activity activity, int sequenceNum) {
        Intent intent = new Intent(activity, HomeGMActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.skt.prod.cloud.intent.extra.common_info_seq_number", sequenceNum);
        activity.startActivity(intent);
    }

    /**
     * Starts home from the application context, which is why NEW_TASK is needed. The only
     * difference between values is that RESET leaves out SINGLE_TOP, so a running instance is not
     * asked to take the intent through onNewIntent. The chosen value goes in main_intent for
     * handleMainIntent.
     */
    public static void startWithIntent(MainIntent mainIntent) {
        Intent intent = new Intent(CloudApplication.getInstance(), HomeGMActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mainIntent == MainIntent.RESET) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("com.skt.prod.cloud.intent.extra.main_intent", mainIntent);
        ((BaseCloudApplication) AppContext.application).startActivity(intent);
    }

    /**
     * Picks the fragment that receives snackbar-style messages. When the current page is the main
     * content fragment, its visible tab fragment is used if it implements Callback. Otherwise the
     * page itself is used if it implements Callback. The result is null in every other case,
     * including a main content fragment whose tab does not implement Callback.
     */
    public static Callback findStoryFragment(HomeGMActivity activity) {
        final BaseFragment fragment = activity.getCurrentPageFragment();
        if (fragment instanceof MainContentFragment) {
            final BaseFragment subFragment = ((MainContentFragment) fragment).getCurrentFragment();
            if (subFragment instanceof Callback) {
                return (Callback) subFragment;
            }
        } else if (fragment instanceof Callback) {
            return (Callback) fragment;
        }
        return null;
    }

    /**
     * Used by the update dialogs' update buttons. The activity is finished only when StoreLauncher
     * reports the store ready; otherwise the button leaves the activity open.
     */
    public static void finishIfStoreReady(BaseActivity activity) {
        if (StoreLauncher.isStoreReady()) {
            activity.finish();
        }
    }

    /**
     * Unlike startWithIntent, this always sets CLEAR_TOP|SINGLE_TOP, even for RESET, and returns
     * the intent so the caller decides how to start it.
     */
    public static Intent createIntent(Context context, MainIntent mainIntent) {
        Intent intent = new Intent(context, HomeGMActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.skt.prod.cloud.intent.extra.main_intent", mainIntent);
        return intent;
    }

    /**
     * The bundle is merged after the routing keys. A bundle that holds main_intent or
     * target_activity therefore replaces them. Its other keys, such as the folder extras, are read
     * later by handleMainIntent from this same intent.
     */
    public static Intent createTargetIntent(Context context, TargetActivity target, Bundle bundle) {
        Intent intent = new Intent(context, HomeGMActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.skt.prod.cloud.intent.extra.main_intent", MainIntent.GOTO_ACTIVITY);
        intent.putExtra("com.skt.prod.cloud.intent.extra.target_activity", target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Sets the flag that the STORY_FEED route copies into storyFeedLaunchOption. No other route
     * reads it, so it only matters together with TargetActivity.STORY_FEED.
     */
    public static void putAutoCreatedScroll(Bundle extras) {
        extras.putBoolean("com.skt.prod.cloud.intent.extra.story_feed_scroll_to_auto_created", true);
    }

    /**
     * Short form with no folder name and not hidden. Ids of 0 or below are left out, so
     * handleFolderIntent reads them back as its default of -1.
     */
    public static void putFolderExtras(Bundle extras, long folderId, long sharedFolderId) {
        putFolderExtras(extras, folderId, sharedFolderId, null, false);
    }

    public static void putFolderExtras(Bundle extras, long folderId, long sharedFolderId, String folderName,
                                       boolean isHidden) {
        // Each extra is written only when it carries something. For example, folderId 0 and
        // sharedFolderId 7 store only the shared id. handleFolderIntent then sees shareId 7 and
        // itemId -1 and opens the shared-folder screen rather than the folder tab.
        if (folderId > 0L) {
            extras.putLong("com.skt.prod.cloud.intent.extra.folder_id", folderId);
        }
        if (sharedFolderId > 0L) {
            extras.putLong("com.skt.prod.cloud.intent.extra.shared_folder_id", sharedFolderId);
        }
        if (folderName != null) {
            extras.putString("com.skt.prod.cloud.intent.extra.folder_name", folderName);
        }
        if (isHidden) {
            extras.putBoolean("com.skt.prod.cloud.intent.extra.is_hidden_folder", true);
        }
    }

    /**
     * Builds the pager's first page, the main content fragment. It uses mPosition as the tab, a
     * scroll target and a copy of the pending story feed options. It then clears the one-shot
     * state so that a later rebuild starts plain. It runs after routing has set those fields and
     * called resetPages.
     */
    @Override
    public BaseFragment createFirstPage() {
        final int pos = mPosition;
        // The scroll target goes to the first page only when no deeper folder is pending. For
        // example, after routing to non-root folder 42 with file 7, mFinalFolderId is 42, so -1 is
        // passed and mRootFolderId keeps 7 for createPage of the folder page. After routing to the
        // root folder, mFinalFolderId is -1 and 7 is passed here.
        final long folderId = mFinalFolderId == -1L ? mRootFolderId : -1L;

        StoryFeedLaunchOption option = storyFeedLaunchOption;
        MainContentFragment fragment = MainContentFragment.newInstance(pos, folderId,
                new StoryFeedLaunchOption(option.getScrollToAutoCreated(), option.getOpenFloatingMenu()), galleryPhotoUpload);

        // Cleared only when it was used here. When a folder page is pending, the value must
        // survive until createPage builds that page.
        if (mFinalFolderId == -1L) {
            mRootFolderId = -1L;
        }

        // The launch options are consumed by the first page.
        StoryFeedLaunchOption consumed = storyFeedLaunchOption;
        consumed.setScrollToAutoCreated(false);
        consumed.setOpenFloatingMenu(false);
        galleryPhotoUpload = false;
        return fragment;
    }

    /**
     * True while no folder page is pending (mFinalFolderId of -1 or 0). It becomes false once
     * handleFolderIntent stores a positive id, and true again after openPendingFolder resets it to
     * -1.
     */
    @Override
    public boolean isGlobalLayoutEnabled() {
        return mFinalFolderId <= 0L;
    }

    /**
     * Inner receiver, so it can set the activity's popup fields. registerCommonInfoReceiver
     * registers it with the app-wide BroadcastManager. Each action it handles ends in
     * showNextPopup so that a new popup can appear at once.
     */
    public class NoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent in) {
            // A null intent or an intent without an action is ignored.
            String action = in == null ? null : in.getAction();
            if (action == null) {
                return;
            } else if (action.equals("com.skt.prod.cloud.NOTIFY_NEW_COMMON_INFO")) {
                // showNextPopup returns at once while commonInfoReceived is false. This broadcast,
                // like a matching sequence number in onPostCreate, is what allows popups to be
                // shown at all.
                commonInfoReceived = true;
                showNextPopup();
            } else if (action.equals("com.skt.prod.cloud.SHOW_REVIEW_POPUP_BY_HIDDEN_FOLDER")) {
                // The requested review popup is kept in reviewPopupType until a showNextPopup call
                // gets past its blocking checks. That call passes it to showReviewPopup and then
                // resets it to NONE. If another popup is open, the type waits for a later call.
                reviewPopupType = PopupType.HIDDEN_FOLDER_EXIT;
                showNextPopup();
            } else if (action.equals("com.skt.prod.cloudSHOW_REVIEW_POPUP_BY_DATA_RESTORE")) {
                reviewPopupType = PopupType.PHONE_DATA_RESTORE;
                showNextPopup();
            }
        }
    }

    /**
     * Inflated lazily by updateOverQuotaBanner the first time the policy asks for the top banner,
     * then reused and kept at index 0 of contentRoot.
     */
    public View overQuotaBanner;
    public ViewGroup contentRoot;
    /**
     * Created in onCreate before any routing. Story routes set its flags, and createFirstPage
     * passes a copy of them and then clears them.
     */
    public StoryFeedLaunchOption storyFeedLaunchOption;
    /**
     * Null whenever the receiver is not registered, which is how registerCommonInfoReceiver avoids
     * registering twice or unregistering twice.
     */
    public NoticeReceiver commonInfoReceiver;
    /**
     * One reference per home popup. showNextPopup checks whether each is showing to avoid stacking
     * popups, and dismissDialogs closes them together. References are not cleared after dismissal,
     * except overQuotaDialog in the policy observer.
     */
    public CloudDialog noticeDialog;
    /**
     * Store config snapshot taken by the version step of showNextPopup and read there for the
     * name, requirement and description.
     */
    public StoreLauncher.StoreConfig latestVersion;
    public CloudDialog versionDialog;
    public Dialog popupDialog;
    public Dialog adNoticeDialog;
    public PromotionDialog eventPopupDialog;
    public OverQuotaPopupDialog overQuotaDialog;

    /**
     * Resolved from the app component in onCreate. They are null before that, and also stay null
     * if onCreate finishes early.
     */
    public MediaDao mediaDao;
    public AuthManager authManager;
    public FolderEvents preferences;
    public ApiClient apiClient;
    public OverQuotaPolicyViewModel overQuotaViewModel;
    public ServiceComponent notificationComponent;

    /**
     * Id of a non-root folder waiting to be opened as the page after the first; -1 means none.
     * handleFolderIntent sets it and openPendingFolder consumes it.
     */
    public long mFinalFolderId = -1L;
    /**
     * Name shown for the pending folder page; it is set and cleared together with mFinalFolderId.
     */
    public String mRootFolderName;
    /**
     * One-shot flag for the gallery tab's photo upload. It is set by GALLERY_PHOTO_UPLOAD before
     * resetPages and cleared by createFirstPage once passed on.
     */
    public boolean galleryPhotoUpload;
    /**
     * Null whenever the quota receiver is not registered; registered in onResume and released in
     * onPause.
     */
    public SnackbarReceiver quotaReceiver;
    public PopupType reviewPopupType = PopupType.NONE;

    /**
     * Gates for showNextPopup. Nothing is shown until commonInfoReceived is true. Each check flag
     * enables one step and is cleared by that step when reached, whether or not it shows anything.
     * autoSaveOptionShowing and termsShowing mark screens opened for result codes 1 and 2, and are
     * cleared in onActivityResult.
     */
    public boolean commonInfoReceived = false;
    public boolean checkServerNotice = false;
    public boolean checkVersion = false;
    public boolean checkAdNotice = false;
    public boolean checkEventPopup = false;
    public boolean autoSaveOptionShowing = false;
    public boolean termsShowing = false;
    public boolean checkOverQuota = false;

    /**
     * Tab used for the first page. The routes and the event popup's location switch use 0 for
     * folders, 1 for gallery, 2 for story, 3 for phone data and 4 for etc.
     */
    public int mPosition = 0;
    /**
     * File id to scroll to in the next folder listing created, whether that is the first page or a
     * folder page. It is reset to -1 once used, so it applies a single time.
     */
    public long mRootFolderId = -1L;

    /**
     * Set by bannerVisibilityListener when the gallery or folder fragment asks to hide chrome.
     * While true, updateOverQuotaBanner keeps the banner in the layout but GONE.
     */
    public boolean bannerHidden = false;

    /**
     * Shared by every FileListFragment page through showMediaItem, so item views can be reused
     * across folder pages.
     */
    public RecyclerView.RecycledViewPool mViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Handed to gallery and folder fragments by the fragment lifecycle callback in onCreate. Each
     * change records the hide state and redraws the banner from the view model's current policy.
     */
    public Marker bannerVisibilityListener = new Marker() {
        @Override
        public void onChanged(boolean hide) {
            bannerHidden = hide;
            updateOverQuotaBanner(overQuotaViewModel.getValue());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent mainIntent = getIntent();

        super.onCreate(savedInstanceState);

        // The application's preference holder is cast to the app component that provides the
        // dependencies below.
        AppComponent appComp = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        mediaDao = MediaFileDaoFactory.provideMediaFileDao(appComp.contextModule);

        authManager = appComp.authManagerProvider.get();
        preferences = appComp.preferencesProvider.get();
        apiClient = PushApiProvider.providePushApi(appComp.storageModule);
        overQuotaViewModel = appComp.overQuotaViewModelProvider.get();

        notificationComponent = appComp.notificationProvider.get();

        contentRoot = findViewById(R.id.ll_content_root);

        // Each policy update redraws the banner. When the policy asks for the over-quota popup,
        // the popup chain is re-run. When it no longer asks, an open over-quota dialog is closed
        // and its reference dropped, so showNextPopup is not blocked by it.
        overQuotaViewModel.observe(this, policy -> {
            updateOverQuotaBanner(policy);
            if (policy.isShowOverQuotaPopup) {
                showNextPopup();
            } else {
                Dialog dialog = this.overQuotaDialog;
                if (dialog != null && dialog.isShowing()) {
                    Utilities.dismissQuietly(this.overQuotaDialog);
                    this.overQuotaDialog = null;
                }
            }
        });

        // The tab is restored from the last tab saved in preferences. Saved state overrides it
        // only when its value is 0 or more; onSaveInstanceState writes -1 when the visible tab
        // fragment is none of the types it checks, so the preference value is kept.
        mPosition = ((CloudPreferenceManager) preferences).getLastMainTabPosition();
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt("saved_instance_state_pager_position");
            if (position >= 0) {
                mPosition = position;
            }
        }

        // A launch from recents redelivers the original intent. Removing main_intent stops a
        // FINISH or a routing target from being replayed. Because the extra is removed from the
        // activity's own intent, onPostCreate then finds no main intent and arms the popups
        // instead.
        if ((mainIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            mainIntent.removeExtra("com.skt.prod.cloud.intent.extra.main_intent");
        }
        MainIntent intentId = (MainIntent) mainIntent.getSerializableExtra("com.skt.prod.cloud.intent.extra.main_intent");

        // Pending play statistics are flushed only when a main intent arrived.
        if (intentId != null) {
            PlayStatTracker.INSTANCE.getLogger().flushPendingPlays();
        }

        // FINISH ends here before the auth check. Without a user number the auth screen is started
        // instead. In both cases the receivers, fragment callbacks and storyFeedLaunchOption below
        // are never set up.
        if (intentId == MainIntent.FINISH) {
            finish();
            return;
        } else if (!((CloudAuthManager) authManager).hasUserNo()) {
            AuthActivity.start(this);
            finish();
            return;
        }

        // Tells app-wide listeners through the local broadcast manager that home has started.
        BroadcastManager.getInstance(this).sendBroadcast(new Intent("com.skt.prod.cloud.HOME_LAUNCHED"));
        // Non-release builds overlay a faint build label and a tappable developer menu button on
        // the content frame. Any exception while adding either overlay is ignored, so the overlays
        // cannot stop the screen from opening.
        if (!AppConfig.isRelease) {
            try {
                FrameLayout parent = findViewById(android.R.id.content);
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.TOP;
                layoutParams.topMargin = CommonUtils.dpToPx(110f);

                TextView text = new TextView(this);
                text.setText(CollectionUtil.fromHtml(String.format("<b>Ver.%s.%s-%s</b>",
                        "3.5.0", "fennedex-misc.157.ca34527()", AppConfig.getReleaseChannel())));
                text.setTextColor(Color.argb(96, 255, 0, 0));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                parent.addView(text, layoutParams);
            } catch (Exception e) {
            }

            try {
                FrameLayout parent = findViewById(android.R.id.content);
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                layoutParams.topMargin = CommonUtils.dpToPx(110f);
                layoutParams.rightMargin = CommonUtils.dpToPx(20f);

                TextView devInfo = new TextView(this);
                devInfo.setText(CollectionUtil.fromHtml("<b>개발 설정 메뉴</b>"));
                devInfo.setTextColor(Color.argb(255, 255, 255, 255));
                devInfo.setBackgroundColor(Color.argb(128, 128, 128, 128));
                int margin = CommonUtils.dpToPx(5f);
                devInfo.setPadding(margin, margin, margin, margin);
                devInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
                devInfo.setOnClickListener(new DevMenuClickListener(this));
                parent.addView(devInfo, layoutParams);
            } catch (Exception e) {
            }
        }

        addPageChangeListener(new HomePageChangeListener(this));

        // This must exist before onPostCreate calls handleMainIntent, because the story routes set
        // its flags and createFirstPage reads it.
        storyFeedLaunchOption = new StoryFeedLaunchOption(false, false);

        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // Registered with recursive set to true, so fragments nested inside the main content
        // fragment also get bannerVisibilityListener before they attach. Gallery fragments get it
        // as homeGMListener and folder fragments as toolbarListener.
        androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks lifecycleCallbacks = new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(androidx.fragment.app.FragmentManager fm, Fragment f, Context context) {
                if (f instanceof GalleryMainFragment) {
                    ((GalleryMainFragment) f).homeGMListener = HomeGMActivity.this.bannerVisibilityListener;
                } else if (f instanceof FileListFragment) {
                    ((FileListFragment) f).toolbarListener = HomeGMActivity.this.bannerVisibilityListener;
                }
            }
        };
        fragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks, true);

        Context ctx = getApplicationContext();
        // On API 28 and above, when the system restricts the app's background work, a warning
        // notification with id 9007 is posted on the WARNING channel. Tapping it opens the app's
        // launch intent. This check runs on each onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager mgr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (mgr.isBackgroundRestricted()) {
                CloudNotificationManager manager = (CloudNotificationManager) notificationComponent;
                String title = manager.context.getString(R.string.notification_background_restricted_and);
                String text = manager.context.getString(R.string.notification_background_restricted_desc_and);
                String ticker = manager.context.getString(R.string.notification_background_restricted_and);
                int flags = CloudNotificationManager.defaultIcon;
                Context context = manager.context;
                manager.postNotification("com.skt.prod.cloud.channel.WARNING", title, text, ticker, 9007, flags,
                        CollectionUtil.createPendingIntent(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())),
                        true, false, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // To unregister the broadcaster class.
        registerCommonInfoReceiver(false);

        // To hide unclosed dialogs.
        dismissDialogs();

        ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).disable();

        // Storage optimisation work is scheduled with the media DAO each time home is destroyed.
        StorageOptimizationTask.schedule(mediaDao);

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (isFinishing()) {
            return;
        }
        // Replacing the stored intent makes handleMainIntent(getIntent()) below, and any later
        // getIntent read, see this newest intent.
        setIntent(intent);

        MainIntent intention = (MainIntent) intent.getSerializableExtra("com.skt.prod.cloud.intent.extra.main_intent");
        if (intention != null) {
            PlayStatTracker.INSTANCE.getLogger().flushPendingPlays();
        }

        // Of the two notification entries, only HOME_FROM_EVENT_NOTI re-arms the event popup step.
        // handleMainIntent returns false for it, so the flag is not cleared again below.
        if (intention != MainIntent.HOME_FROM_MDN_INVALID_NOTI && intention == MainIntent.HOME_FROM_EVENT_NOTI) {
            checkEventPopup = true;
        }

        // When the intent was routed somewhere else, every open home popup is closed and all
        // pending checks are dropped. No popup then appears over, or after returning from, the
        // target screen.
        if (handleMainIntent(getIntent())) {
            dismissDialogs();
            checkServerNotice = false;
            checkVersion = false;
            checkEventPopup = false;
            checkAdNotice = false;
            checkOverQuota = false;
        }

        // Folder routing only stores mFinalFolderId. The folder page itself is appended here when
        // the folder tab (0) is the one selected.
        if (mPosition == 0 && mFinalFolderId > 0L) {
            openPendingFolder();
        }
    }

    @Override
    public void onPause() {
        // Paired with onResume, so quota messages are only handled while home is in the
        // foreground.
        registerQuotaListener(false);
        super.onPause();
        // The status bar colour is reset on pause; onResume sets it again from the policy.
        StatusBarColorHelper.getInstance().setColorAndApply(-1, false, this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        boolean handled;
        boolean showMsg = false;

        Intent intent = getIntent();
        MainIntent intention = (MainIntent) intent.getSerializableExtra("com.skt.prod.cloud.intent.extra.main_intent");
        int listIndex = intent.getIntExtra("com.skt.prod.cloud.intent.extra.common_info_seq_number", 0);

        // While the download-and-delete service runs, the transfer screen opens on tab 2 instead.
        // Routing and popup arming are both skipped for this launch.
        if (DownloadAndDeleteService.getRunning()) {
            TransferContentActivity.launchWithTab(this, 2, false);
            handled = true;
        } else {
            ((CloudPreferenceManager) preferences).onHomeLaunched();
            // Routing runs only for a fresh launch. With saved state, the intent was already
            // handled by the earlier instance, so the popups are armed instead. When routing
            // returns false, plain home is showing and the popups are armed too.
            if (intention != null && savedInstanceState == null) {
                handled = handleMainIntent(intent);
                showMsg = !handled;
            } else {
                handled = false;
                showMsg = true;
            }
        }

        if (showMsg) {
            checkServerNotice = true;
            checkVersion = true;
            checkAdNotice = true;
            checkEventPopup = true;
            checkOverQuota = true;
        }

        if (mPosition == 0 && mFinalFolderId > 0L) {
            openPendingFolder();
        }

        // The common info popup is unlocked only when routing went nowhere and the sequence number
        // is in range. For example, number 3 with pageIndex 5 opens it. A missing extra (read as
        // 0) or number 6 does nothing.
        if (!handled && listIndex > 0 && listIndex <= PageStore.Holder.instance.pageIndex) {
            commonInfoReceived = true;
            showNextPopup();
        }

        // Registered last and kept until onDestroy. Broadcasts arriving while paused still update
        // the popup state.
        registerCommonInfoReceiver(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Popups are re-checked on every resume, for example after returning from the terms or
        // auto-save screens.
        showNextPopup();
        registerQuotaListener(true);

        OverQuotaPolicy policy = overQuotaViewModel.getValue();
        // Red status bar while the policy shows the top banner; otherwise the default colour (-1).
        if (policy.isShowTopBanner) {
            StatusBarColorHelper.getInstance().setColorAndApply(R.color.red3, false, this);
        } else {
            StatusBarColorHelper.getInstance().setColorAndApply(-1, false, this);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Records the visible tab for onCreate. GalleryMainFragment saves 1, FileListFragment 0,
        // PhoneDataBackupFragment 3 and EtcFragment 4; anything else saves -1, which onCreate
        // ignores. A folder page on top of the pager is itself a FileListFragment and saves 0.
        int state = -1;

        final BaseFragment top = getCurrentPageFragment();
        if (top != null) {
            BaseFragment current = top;
            if (current instanceof MainContentFragment) {
                current = ((MainContentFragment) current).getCurrentFragment();
            }
            if (current != null) {
                if (current instanceof GalleryMainFragment) {
                    state = 1;
                } else if (current instanceof FileListFragment) {
                    state = 0;
                } else if (current instanceof PhoneDataBackupFragment) {
                    state = 3;
                } else if (current instanceof EtcFragment) {
                    state = 4;
                }
            }
        }
        outState.putInt("saved_instance_state_pager_position", state);
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
    }

    /**
     * Builds the folder listing page for each pager item after the first. Unzip data is moved out
     * of the item by setting its field to null, so only the first page built from that item
     * receives it; a rebuilt page for the same item gets null.
     */
    @Override
    public BaseFragment createPage(int position, FileData data) {
        final UnzipFileData.UnzipData unzipData;
        if (data instanceof UnzipFileData) {
            UnzipFileData d = (UnzipFileData) data;
            unzipData = d.unzipData;
            d.unzipData = null;
        } else {
            unzipData = null;
        }
        FileListFragment f = FileListFragment.newInstance("folder", data.folderId, position, null, true, mRootFolderId,
                unzipData);
        // The scroll target is used once: a folder page built later starts at the top.
        mRootFolderId = -1L;
        return f;
    }

    @Override
    public void onUnzipped(UnzipFileData data) {
        openFileData(data);
    }

    /**
     * A blocked folder shows the restriction dialog instead of opening a page.
     */
    public final void openFileData(FileData fileData) {
        if (fileData.blockedYn) {
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
            CloudDialog dialog = CloudDialog.showTitledMessage(this, 0, R.string.folder_access_restrictions_suspension_desc);
            taskGroup.addTask(dialog);
            dialog.show();
            return;
        }
        // Appends the folder as a new pager page through the base class.
        addItem(fileData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the auto-save setting screen started by the tutorial routes. The
        // permissions requested depend on what the user enabled. Phone-data auto-save needs five
        // groups and takes precedence; image or video alone needs storage only; nothing enabled
        // requests nothing. Permissions already held are not requested again.
        if (requestCode == 1) {
            autoSaveOptionShowing = false;

            if (resultCode == RESULT_OK && data != null) {
                PermissionManager.Permission[] requiredPermissions = null;

                if (data.getBooleanExtra("extra_phone_data_auto_save_checked", false)) {
                    requiredPermissions = new PermissionManager.Permission[] {
                            PermissionManager.Permission.STORAGE,
                            PermissionManager.Permission.CONTACTS,
                            PermissionManager.Permission.SMS,
                            PermissionManager.Permission.PHONE,
                            PermissionManager.Permission.CALENDAR,
                    };
                } else if (data.getBooleanExtra("extra_image_auto_save_checked", false)
                        || data.getBooleanExtra("extra_video_auto_save_checked", false)) {
                    requiredPermissions = new PermissionManager.Permission[] {
                            PermissionManager.Permission.STORAGE,
                    };
                }
                if (requiredPermissions != null) {
                    if (!PermissionManager.hasPermissions(requiredPermissions)) {
                        requestAppPermissions(requiredPermissions, null);
                    }
                }
            }
        } else if (requestCode == 2) {
            // Request 2 is the terms screen started by showNextPopup. Only RESULT_OK clears
            // PageStore loading. After any other result the flag stays set, and the next
            // showNextPopup call starts the terms screen again.
            termsShowing = false;
            if (resultCode == RESULT_OK) {
                PageStore.Holder.instance.loading = false;
            }
        } else if ((requestCode & 0xffff) == 1021) {
            if (resultCode == RESULT_OK) {
                CameraCapture capture = CameraCapture.SingletonHolder.instance;
                File cameraFile = capture.cameraFile;
                // A captured photo is handed to the media scanner. ScanCompleteHandler receives
                // the capture and the file when scanning completes. If there is no camera file, or
                // it does not exist, nothing happens.
                if (cameraFile != null && cameraFile.exists()) {
                    File file = capture.cameraFile;
                    MediaScannerConnection.scanFile(CloudApplication.getInstance(),
                            new String[]{ file.getPath()},
                            null, new ScanCompleteHandler(capture, file));
                }
            }
        } else if (requestCode == CollectionUtil.REQUEST_MOVE_TO_HIDDEN) {
            // The hidden folder's password screen, shown by the gallery's move to the hidden folder
            // while it was locked: once it is open (8000) the gallery moves its selection.
            BaseFragment current = getCurrentPageFragment();
            if (current instanceof MainContentFragment) {
                current = ((MainContentFragment) current).getCurrentFragment();
            }
            // Only the password screen's result code 8000, with the gallery tab visible, makes the
            // gallery move its selection. Other results, or another visible tab, leave the
            // selection in place.
            if (resultCode == RESULT_OK && data != null && data.getIntExtra("extra_result_code", -1) == 8000
                    && current instanceof GalleryMainFragment) {
                ((GalleryMainFragment) current).moveSelectedToHidden();
            }
        } else {
            // All other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        // On the main content page only the inner tab pager's swiping is toggled. On a folder
        // page, touch for the whole activity is toggled.
        final BaseFragment current = getCurrentPageFragment();
        if (current instanceof MainContentFragment) {
            ((MainContentFragment) current).pager.setScrollEnabled(isEnabled);
        } else if (current instanceof FileListFragment) {
            setTouchEnabled(isEnabled);
        }
    }

    @Override
    public ArrayList<FileData> getSelectedFiles() {
        // Returns the adapter's own list of pager items rather than a copy, or null before the
        // adapter exists. A caller that changes the list changes the pages.
        PagerFragment<FileData>.PageAdapter adapter = pageAdapter;
        if (adapter == null) {
            return null;
        } else {
            return adapter.items;
        }
    }

    @Override
    public void onFileAction(FileData item) {
        // Category 2 goes through the hidden folder flow; every other item opens as a page,
        // subject to the blocked check.
        if (item.category == 2) {
            openHiddenFolder();
        } else {
            openFileData(item);
        }
    }

    /**
     * Opens the hidden folder at once while the manager is active. Otherwise the password screen
     * is shown, and the folder opens only after a password is created or the folder is unlocked.
     * Failure or cancel leaves the user on home.
     */
    private void openHiddenFolder() {
        if (((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).active) {
            FolderContentActivity.openHiddenFolder(this);
        } else {
            HiddenPasswordInputActivity.startWithListener(this,
                    new HiddenPasswordInputActivity.ResultListener() {
                        @Override
                        public void onCreated() {
                            FolderContentActivity.openHiddenFolder(HomeGMActivity.this);
                        }

                        @Override
                        public void onUnlocked() {
                            FolderContentActivity.openHiddenFolder(HomeGMActivity.this);
                        }

                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
        }
    }

    /**
     * Each dismiss listener is removed before dismissing, so that closing, for example, the event
     * popup does not re-enter showNextPopup while home tears down or reroutes. The fields keep
     * their dialogs, and showNextPopup treats them as closed because they are no longer showing.
     */
    public final void dismissDialogs() {
        Dialog dialog = noticeDialog;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            Utilities.dismissQuietly(noticeDialog);
        }
        dialog = versionDialog;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            Utilities.dismissQuietly(versionDialog);
        }
        if (popupDialog != null) {
            popupDialog.setOnDismissListener(null);
            Utilities.dismissQuietly(popupDialog);
        }
        if (adNoticeDialog != null) {
            adNoticeDialog.setOnDismissListener(null);
            Utilities.dismissQuietly(adNoticeDialog);
        }
        dialog = eventPopupDialog;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            Utilities.dismissQuietly(eventPopupDialog);
        }
        dialog = overQuotaDialog;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            Utilities.dismissQuietly(overQuotaDialog);
        }
    }

    /**
     * Appends the pending folder as a type-1 FileData page and moves the pager to index 1 without
     * animation. When the pager or adapter does not exist yet, nothing happens and mFinalFolderId
     * stays set, so a later call can still open the folder.
     */
    public final void openPendingFolder() {
        final PageSkippingViewPager pager = this.pager;
        final PagerFragment<FileData>.PageAdapter adapter = pageAdapter;

        if (pager != null && adapter != null) {
            final FileData data = FileData.createWithType(1, mFinalFolderId, mRootFolderName);
            adapter.items.add(data);
            adapter.notifyDataSetChanged();
            mFinalFolderId = -1L;
            mRootFolderName = null;
            pager.setCurrentItem(1, false);
        }
    }

    // Shows the first pending home popup; nothing is shown while another one is still open.
    public final void showNextPopup() {
        if (!commonInfoReceived) {
            return;
        }
        if (autoSaveOptionShowing) {
            return;
        }

        Dialog notice = noticeDialog;
        if (notice != null && notice.isShowing()) {
            return;
        }

        Dialog version = versionDialog;
        if (version != null && version.isShowing()) {
            return;
        }

        if (termsShowing) {
            return;
        }

        if (popupDialog != null && popupDialog.isShowing()) {
            return;
        }

        Dialog event = eventPopupDialog;
        if (event != null && event.isShowing()) {
            return;
        }

        if (adNoticeDialog != null && adNoticeDialog.isShowing()) {
            return;
        }

        Dialog overQuota = overQuotaDialog;
        if (overQuota != null && overQuota.isShowing()) {
            return;
        }

        // Steps run in a fixed order: forced update, server notice, version, terms, ad consent,
        // review, event banner, over-quota. Each later step runs only when no earlier one showed
        // something. Most dismiss paths call showNextPopup again to move on to the next step.
        boolean isConsumed = false;

        PageStore store = PageStore.Holder.instance;
        // While the store reports a pending forced update, its non-cancelable dialog is created on
        // each call and nothing later in the chain is reached. No flag is cleared for this step.
        if (store.pending) {
            versionDialog = createForceUpdateDialog(store.getPageTitle(), this);
            isConsumed = true;
        }

        // The notice is shown only while the store is refreshing. A blank page title falls back to
        // the default server-check text, and the dialog's button continues the chain. The check
        // flag is cleared even when nothing is shown.
        if (!isConsumed && checkServerNotice) {
            PageStore serverStore = PageStore.Holder.instance;
            if (serverStore.refreshing) {
                String msg = serverStore.getPageTitle();
                String text = ValidatorUtil.isBlank(msg) ? getString(R.string.common_check_server_desc) : msg;
                noticeDialog = CloudDialog.showTextMessage(
                        this, getString(R.string.common_notice),
                        text, which -> showNextPopup());
                noticeDialog.show();
                isConsumed = true;
            }
            checkServerNotice = false;
        }

        if (!isConsumed && checkVersion) {
            StoreLauncher.init();
            latestVersion = StoreLauncher.config;
            StoreLauncher.init();
            StoreLauncher launcher = StoreLauncher.instance;

            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("HomeGMActivity", new StringBuilder("[checkVersionChanged] latestVersion: ")
                        .append(latestVersion.getName())
                        .append(" req: ")
                        .append(latestVersion.getRequirement())
                        .append(" desc: ")
                        .append(latestVersion.getDescription())
                        .append(", current: ")
                        .append(launcher.currentVersion).toString());
            }

            // The version step applies only when the latest config's name matches the current
            // version and its requirement is not 2. Requirement 0 shows the forced update dialog,
            // and requirement 1 shows a cancelable optional one.
            check:
            if (latestVersion.matchesName(launcher.currentVersion) && latestVersion.getRequirement() != 2) {
                if (latestVersion.getRequirement() == 1) {
                    String shouldVersion = ((CloudPreferenceManager) preferences).getLastShouldVersionConfirmed();
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("HomeGMActivity", "[checkVersionChanged] lastShouldVersionConfirmed : " + shouldVersion);
                    }
                    // For requirement 1, a stored confirmed version that does not match the latest
                    // name skips the dialog. For example, stored "x" against latest "y" breaks out
                    // with isConsumed false, and the later steps run. With no stored version the
                    // dialog is shown.
                    if (shouldVersion != null && !latestVersion.matchesName(shouldVersion)) {
                        isConsumed = false;
                        // Leaves the labelled if block at once, skipping both the dialog code and
                        // the else branch.
                        break check;
                    }
                }

                if (latestVersion.getRequirement() == 0) {
                    versionDialog = createForceUpdateDialog(latestVersion.getDescription(), this);
                } else if (latestVersion.getRequirement() == 1) {
                    DialogInterface.OnClickListener versionListener = new HomeDialogClickListener(this);
                    CloudDialog.DialogBuilder b = new CloudDialog.DialogBuilder(this);
                    b.setBodyMode(100);
                    String desc = latestVersion.getDescription();
                    if (!ValidatorUtil.isEmpty(desc)) {
                        b.setMessage(desc);
                    } else {
                        b.setTitleText(getString(R.string.setting_update_version_question_and));
                    }
                    b.setPositiveButtonText(getString(R.string.setting_app_update), versionListener);
                    b.setNegativeButtonText(getString(R.string.common_no), null);
                    b.cancelable = true;
                    b.dismissListener = new HomeStatusCallback(this);
                    versionDialog = b.createAndShow();
                }
                isConsumed = true;
            } else {
                isConsumed = false;
            }
            checkVersion = false;
        }

        // While PageStore still reports loading, the terms screen opens for result code 2.
        // termsShowing then blocks the chain until onActivityResult clears it.
        if (!isConsumed && PageStore.Holder.instance.loading) {
            TermsAgreementActivity.startFirstForResult(this, 2);
            termsShowing = true;
            isConsumed = true;
        }

        // The ad consent dialog is shown only if it has not been shown before and the stored
        // acceptance value equals -2. AdPopupCallback handles the two choices. The check flag is
        // cleared either way.
        if (!isConsumed && checkAdNotice) {
            if (!((CloudPreferenceManager) preferences).isAdvertisingMessageAcceptanceDialogShown()
                    && ((CloudPreferenceManager) preferences).getAdvertisingMessageAcceptanceEnabled() == -2) {
                Dialog d = CloudDialog.buildTwoChoiceResDialog(this,
                        R.string.advertising_notice_benefits,
                        R.string.advertising_notice_benefits_desc_and,
                        R.string.advertising_alram_on, R.string.advertising_alram_off,
                        null, null, new AdPopupCallback(this));
                d.show();
                adNoticeDialog = d;
                isConsumed = true;
            }
            checkAdNotice = false;
        }

        if (!isConsumed) {
            // With no type requested by broadcast, the subscribe review popup is tried.
            // showReviewPopup reports whether it showed one, and its callback continues the chain
            // only when passed true.
            PopupType type = reviewPopupType == PopupType.NONE ? PopupType.SUBSCRIBE : reviewPopupType;
            isConsumed = CollectionUtil.showReviewPopup(this, type,
                    isPopupCallback -> {
                        if (isPopupCallback) {
                            showNextPopup();
                        }
                        return Unit.INSTANCE;
                    });
        }

        if (!isConsumed && checkEventPopup) {
            checkEventPopup = false;

            // The banner location comes from the last saved tab. For example, tab 0 in LIST mode
            // gives "folder.list" and in grid mode "folder.grid"; tab 1 gives "gallery.main". A
            // position outside 0 to 4 leaves it empty.
            int pos = ((CloudPreferenceManager) preferences).getLastMainTabPosition();
            String location = "";

            switch (pos) {
                case 0:
                    location = new StringBuilder("folder")
                            .append(((CloudPreferenceManager) preferences).getFolderListType() == ViewMode.LIST
                                    ? ".list" : ".grid").toString();
                    break;
                case 1:
                    location = "gallery.main";
                    break;
                case 2:
                    location = "story.main";
                    break;
                case 3:
                    location = "phonedata.main";
                    break;
                case 4:
                    location = "etc.main";
                    break;
            }

            // The load is asynchronous, and isConsumed is set below before it returns, so the
            // over-quota step waits for this callback. If home is finishing by then, the step is
            // re-armed. A null result continues the chain, and dismissing the banner dialog does
            // the same.
            BannerWebSupport.Companion.loadFrontPopup(location, kind -> {
                if (isFinishingOrDestroyed()) {
                    checkEventPopup = true;
                    return Unit.INSTANCE;
                }

                if (kind != null) {
                    eventPopupDialog = new HomeBannerWebDialog(this, kind, "popup.main");
                    eventPopupDialog.setOnDismissListener(dialog -> showNextPopup());
                    eventPopupDialog.show();
                } else {
                    showNextPopup();
                }
                return Unit.INSTANCE;
            });
            isConsumed = true;
        }

        // Shown only when the policy shows the top banner. The dialog's second argument is true
        // when the stored quota user type is 4.
        if (!isConsumed && checkOverQuota) {
            checkOverQuota = false;
            OverQuotaPolicy policy = overQuotaViewModel.getValue();
            if (policy.isShowTopBanner) {
                overQuotaDialog = new OverQuotaPopupDialog(this,
                        ((CloudPreferenceManager) preferences).getQuotaUserType() == 4);
                overQuotaDialog.show();
            }
        }

        // Reached by every call that got past the blocking checks, so a requested review type is
        // used for at most one attempt.
        reviewPopupType = PopupType.NONE;
    }

    public final void updateOverQuotaBanner(OverQuotaPolicy policy) {
        if (policy.isShowTopBanner) {
            // The banner is inflated without a parent and kept in the field, so later calls reuse
            // the same view.
            if (overQuotaBanner == null) {
                overQuotaBanner = LayoutInflater.from(this)
                        .inflate(R.layout.overquota_top_guide_view, null, false);
                overQuotaBanner.setOnClickListener(v -> OverQuotaNoticeActivity.Companion.start(this));
            }

            // Removing before adding keeps exactly one copy of the banner as the first child of
            // contentRoot, however often the policy updates.
            contentRoot.removeView(overQuotaBanner);
            contentRoot.addView(overQuotaBanner, 0);

            if (bannerHidden) {
                overQuotaBanner.setVisibility(View.GONE);
            } else {
                overQuotaBanner.setVisibility(View.VISIBLE);
            }

            StatusBarColorHelper.getInstance().setColorAndApply(R.color.red3, true, this);
        } else {
            // The banner is taken out of the layout entirely, unlike bannerHidden, which only sets
            // it to GONE. The status bar returns to the default colour.
            contentRoot.removeView(overQuotaBanner);
            StatusBarColorHelper.getInstance().setColorAndApply(-1, true, this);
        }
    }

    /**
     * Idempotent in both directions: enabling twice keeps a single receiver, and disabling clears
     * the field so that repeated calls from onDestroy are harmless. Registration uses the
     * BroadcastManager bound to the application instance.
     */
    public final void registerCommonInfoReceiver(boolean enabled) {
        if (enabled) {
            if (commonInfoReceiver == null) {
                commonInfoReceiver = new NoticeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.skt.prod.cloud.NOTIFY_NEW_COMMON_INFO");
                filter.addAction("com.skt.prod.cloud.SHOW_REVIEW_POPUP_BY_HIDDEN_FOLDER");
                filter.addAction("com.skt.prod.cloudSHOW_REVIEW_POPUP_BY_DATA_RESTORE");
                BroadcastManager past = BroadcastManager.getInstance(CloudApplication.getInstance());
                past.registerReceiver(commonInfoReceiver, filter);
            }
        } else {
            if (commonInfoReceiver != null) {
                BroadcastManager past = BroadcastManager.getInstance(CloudApplication.getInstance());
                past.unregisterReceiver(commonInfoReceiver);
                commonInfoReceiver = null;
            }
        }
    }

    /**
     * Registers a receiver whose messages go to the visible tab fragment through
     * findStoryFragment, looked up at delivery time. Like the common-info receiver, it is kept
     * single by the null check and released by clearing the field.
     */
    public final void registerQuotaListener(boolean enabled) {
        if (enabled) {
            if (quotaReceiver == null) {
                quotaReceiver = new SnackbarReceiver() {
                    @Override
                    public Callback getSnackbar() {
                        return findStoryFragment(HomeGMActivity.this);
                    }

                    @Override
                    public void showActionMessage(long id, long upload, String actionText,
                            String title) {
                        // Upload action messages first give the FILE_UPLOAD review popup a chance.
                        // The base receiver's handling then runs in the callback, whatever
                        // isConsumed says.
                        CollectionUtil.showReviewPopup(
                                HomeGMActivity.this, PopupType.FILE_UPLOAD,
                                isConsumed -> {
                                    super.showActionMessage(id, upload, actionText, title);
                                    return Unit.INSTANCE;
                                });
                    }

                    @Override
                    public void showDismissableMessage(String message, boolean describe) {
                        // Messages with describe set first try the FILE_DOWNLOAD review popup; the
                        // others go straight to the visible fragment. With no Callback fragment
                        // visible, the message is dropped.
                        if (describe) {
                            CollectionUtil.showReviewPopup(
                                    HomeGMActivity.this, PopupType.FILE_DOWNLOAD,
                                    isConsumed -> {
                                        Callback f = getSnackbar();
                                        if (f != null) {
                                            f.onDismissableMessage(message);
                                        }
                                        return Unit.INSTANCE;
                                    });
                        } else {
                            Callback f = getSnackbar();
                            if (f != null) {
                                f.onDismissableMessage(message);
                            }
                        }
                    }
                };

                BroadcastManager past = BroadcastManager.getInstance(CloudApplication.getInstance());
                IntentFilter filter = CollectionUtil.createFilter();
                past.registerReceiver(quotaReceiver, filter);
            }
        } else {
            if (quotaReceiver != null) {
                BroadcastManager past = BroadcastManager.getInstance(CloudApplication.getInstance());
                past.unregisterReceiver(quotaReceiver);
                quotaReceiver = null;
            }
        }
    }

    /**
     * Returns true when the intent sent the user away from plain home, and callers then suppress
     * the popups. FINISH, RESET, the notification entries and OPEN_PAGE "home" act but return
     * false, so popups still come.
     */
    public final boolean handleMainIntent(Intent intent) {
        boolean intercepted = false;

        MainIntent intention = (MainIntent) intent.getSerializableExtra("com.skt.prod.cloud.intent.extra.main_intent");
        if (intention == null) {
            return intercepted;
        }
        switch (intention) {
            case FINISH:
                finish();
                break;

            case RESET:
                resetPages();
                break;

            case HOME_FROM_MDN_INVALID_NOTI:
            case HOME_FROM_EVENT_NOTI:
                // The last saved tab is restored before the pages are rebuilt.
                mPosition = ((CloudPreferenceManager) preferences).getLastMainTabPosition();
                resetPages();
                break;

            case GOTO_ACTIVITY: {
                mPosition = ((CloudPreferenceManager) preferences).getLastMainTabPosition();

                // A forced update or a pending terms agreement takes precedence over the target.
                StoreLauncher.init();
                StoreLauncher.StoreConfig config = StoreLauncher.config;
                StoreLauncher.init();
                // With the current version under a requirement-0 update, or terms still loading,
                // routing returns false without resetting. The popup chain then shows the forced
                // update dialog or the terms screen instead of the target.
                if (config.matchesName(StoreLauncher.instance.currentVersion) && config.getRequirement() == 0) {
                    return false;
                }
                if (PageStore.Holder.instance.loading) {
                    return false;
                }

                TargetActivity target = (TargetActivity) intent.getSerializableExtra("com.skt.prod.cloud.intent.extra.target_activity");
                // mPosition has already been restored, but without a target nothing is reset and
                // false is returned.
                if (target == null) {
                    return intercepted;
                }
                // Most cases call resetPages first so that home sits at its first page under the
                // next screen. Tab cases set mPosition before resetPages, because createFirstPage
                // reads it.
                switch (target) {
                    case CLUB:
                        resetPages();
                        ClubLauncherActivity.start(this, null);
                        intercepted = true;
                        break;

                    case ROOT_FOLDER:
                        mPosition = 0;
                        resetPages();
                        intercepted = true;
                        break;

                    case FOLDER:
                        handleFolderIntent(intent);
                        intercepted = true;
                        break;

                    case GALLERY:
                        mPosition = 1;
                        resetPages();
                        intercepted = true;
                        break;

                    case GALLERY_PHOTO_UPLOAD:
                        mPosition = 1;
                        // Set before resetPages because createFirstPage passes the flag to the new
                        // main content fragment and then clears it.
                        galleryPhotoUpload = true;
                        resetPages();
                        intercepted = true;
                        break;

                    case CLUB_TICKET:
                        resetPages();
                        ClubTicketActivity.start(this, intent.getExtras());
                        intercepted = true;
                        break;

                    case SHARE_TICKET:
                        resetPages();
                        FolderTicketActivity.start(this, intent.getExtras());
                        intercepted = true;
                        break;

                    case DOWNLOAD_TO_CLOUD:
                        resetPages();
                        DownloadToCloudActivity.start(this, intent.getExtras());
                        intercepted = true;
                        break;

                    case SHARING_FOLDER_LIST:
                        resetPages();
                        ShareContentActivity.startSendTab(this);
                        intercepted = true;
                        break;

                    case SHARED_FOLDER_LIST:
                        resetPages();
                        ShareContentActivity.startSharedTab(this);
                        intercepted = true;
                        break;

                    case LINK:
                        resetPages();
                        ShareContentActivity.startMainTab(this);
                        intercepted = true;
                        break;

                    case SETTING:
                    case NOTICE:
                    case ACCOUNT_INFO:
                    case STORAGE_USAGE:
                    case VERSION:
                    case PHOTO_VIDEO_DELETE:
                    case STORY_SETTING:
                    case INQUIRY:
                    case AUTO_SAVE_SETTING:
                    case PHONE_DATA_AUTO_SAVE_SETTING:
                    case NOTI_SETTING:
                    case DEVICE_DATA_ARRANGE:
                        // openSettingTarget resets the pages itself before opening the matching
                        // settings screen.
                        openSettingTarget(target, intent);
                        intercepted = true;
                        break;

                    case TRANSFER_CONTENT:
                        resetPages();
                        TransferContentActivity.launch(this, intent.getExtras());
                        intercepted = true;
                        break;

                    case SEND_TO:
                        resetPages();
                        // The send-to intent is built from this incoming intent, so its extras are
                        // available to SendTo.
                        Intent sendToActivity = SendTo.createSendToIntent(this, intent);
                        startActivity(sendToActivity);
                        intercepted = true;
                        break;

                    case M_STORAGE_PERMISSION:
                        resetPages();
                        MStoragePermissionDialogActivity.start(this);
                        intercepted = true;
                        break;

                    case PHONE_DATA:
                        mPosition = 3;
                        resetPages();
                        intercepted = true;
                        break;

                    case OPEN_PAGE: {
                        // Page names that mirror TargetActivity values. Unknown names fall through
                        // to the update-retry dialog at the end.
                        String type = intent.getStringExtra("com.skt.prod.cloud.intent.extra.page");

                        if ("home".equals(type)) {
                            resetPages();
                        } else if ("storage_info".equals(type)) {
                            resetPages();
                            SettingActivity.launchStorageUsage(this);
                            intercepted = true;
                        } else if ("mdn_verification".equals(type)) {
                            resetPages();
                            MdnVerificationCheckActivity.launch(this);
                            intercepted = true;
                        } else if ("storage_upgrade".equals(type)) {
                            resetPages();
                            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            StorageUpgradeFragment storageUpgradeFragment = new StorageUpgradeFragment();
                            ft.add(storageUpgradeFragment, "storage_upgrade");
                            // commitNow runs the add at once instead of queueing it, so the
                            // headless fragment starts its work during this routing call.
                            ft.commitNow();
                            intercepted = true;
                        } else if ("inquiry".equals(type)) {
                            resetPages();
                            SettingActivity.launchInquiry(this);
                            intercepted = true;
                        } else if ("story_feed".equals(type)) {
                            mPosition = 2;
                            resetPages();
                            intercepted = true;
                        } else if ("create_movie".equals(type)) {
                            mPosition = 2;
                            resetPages();
                            ManualMovieCreationActivity.ManualMovieLauncher.launch(this);
                            intercepted = true;
                        } else if ("create_collage".equals(type)) {
                            mPosition = 2;
                            resetPages();

                            CollagePickerActivity.Companion.launch(this);
                            intercepted = true;
                        } else if ("create_gif".equals(type)) {
                            mPosition = 2;
                            resetPages();
                            AnimateStoryVideoPickerActivity.start(this);
                            intercepted = true;
                        } else if ("story_setting".equals(type)) {
                            resetPages();
                            SettingActivity.launchStory(this);
                            intercepted = true;
                        } else if ("create_album".equals(type)) {
                            mPosition = 2;
                            resetPages();
                            AlbumPickerActivity.Companion.launch(this);
                            intercepted = true;
                        } else if ("story_feed_with_opened_floating_menu".equals(type)) {
                            mPosition = 2;
                            // Set before resetPages so that createFirstPage sees it when it builds
                            // the story tab.
                            storyFeedLaunchOption.setOpenFloatingMenu(true);
                            resetPages();
                            intercepted = true;
                        } else if ("tutorial_auto_save_setting".equals(type)) {
                            resetPages();
                            // Request code 1 matches the auto-save branch of onActivityResult,
                            // which requests the permissions the user enabled.
                            AutoSaveSettingActivity.startForResult(this, 1);
                            intercepted = true;
                        } else if ("etc".equals(type)) {
                            mPosition = 4;
                            resetPages();
                            intercepted = true;
                        } else if ("gallery".equals(type)) {
                            mPosition = 1;
                            resetPages();
                            intercepted = true;
                        } else if ("folder".equals(type)) {
                            handleFolderIntent(intent);
                            intercepted = true;
                        } else if ("auto_save_setting".equals(type)) {
                            openSettingTarget(TargetActivity.AUTO_SAVE_SETTING, intent);
                            intercepted = true;
                        } else if ("phone_data_auto_save_setting".equals(type)) {
                            openSettingTarget(TargetActivity.PHONE_DATA_AUTO_SAVE_SETTING, intent);
                            intercepted = true;
                        } else if ("noti_setting".equals(type)) {
                            openSettingTarget(TargetActivity.NOTI_SETTING, intent);
                            intercepted = true;
                        } else if ("device_data_arrange".equals(type)) {
                            openSettingTarget(TargetActivity.DEVICE_DATA_ARRANGE, intent);
                            intercepted = true;
                        } else if ("image_search".equals(type)) {
                            mPosition = 1;
                            resetPages();

                            // Name and keyword come from the uri's query. For example,
                            // "?name=a&search_keyword=b" opens the result list, while a uri
                            // missing either value opens the all-keywords screen. Without a uri
                            // extra, only the gallery tab is shown.
                            String url = intent.getStringExtra("com.skt.prod.cloud.intent.extra.uri");
                            if (url != null) {
                                Uri uri = Uri.parse(url);
                                String name = uri.getQueryParameter("name");
                                String keyword = uri.getQueryParameter("search_keyword");

                                if (!ValidatorUtil.isEmpty(name) && !ValidatorUtil.isEmpty(keyword)) {
                                    SearchActivity.SearchKeywordModel model = new SearchActivity.SearchKeywordModel(
                                            name, keyword, null, ContentTier.TMN, null);
                                    SearchImageListActivity.Companion.start(this, model, null, "gallery.classify.class");
                                } else {
                                    AllImageSearchKeywordActivity.Companion.startLogged(this);
                                }
                            }
                            intercepted = true;
                        } else if ("image_search_all".equals(type)) {
                            mPosition = 1;
                            resetPages();

                            AllImageSearchKeywordActivity.Companion.startLogged(this);
                            intercepted = true;
                        } else {
                            // Unknown page: ask the user to update the app.
                            DialogTracker.Session session = DialogTracker.of(this);
                            CloudDialog retryDialog = CloudDialog.showTitledMessageWithListener(this, 0,
                                    R.string.setting_update_version_retry_desc_and,
                                    new app.util3.ProgressCallback() {
                                        @Override
                                        public void onProgress(int which) {
                                            // The retry dialog's button finishes home only when
                                            // the store is ready.
                                            finishIfStoreReady(HomeGMActivity.this);
                                        }
                                    });
                            session.track(retryDialog);
                            retryDialog.show();
                            intercepted = true;
                        }
                    } break;

                    case MDN_VERIFICATION:
                        resetPages();
                        MdnVerificationCheckActivity.launch(this);
                        intercepted = true;
                        break;

                    case TRASH:
                        resetPages();
                        RecycleBinActivity.launchTrashcan(this);
                        intercepted = true;
                        break;

                    case HIDDEN:
                        resetPages();
                        openHiddenFolder();
                        intercepted = true;
                        break;

                    case STORAGE_UPGRADE: {
                        resetPages();
                        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        StorageUpgradeFragment storageUpgradeFragment = new StorageUpgradeFragment();
                        ft.add(storageUpgradeFragment, "storage_upgrade");
                        ft.commitNow();
                        intercepted = true;
                    } break;

                    case FAVORITE:
                        resetPages();
                        FavoriteActivity.start(this);
                        intercepted = true;
                        break;

                    case STORY_FEED:
                        mPosition = 2;
                        // Copies the flag written by putAutoCreatedScroll, defaulting to false
                        // when the extra is absent.
                        storyFeedLaunchOption.setScrollToAutoCreated(intent.getBooleanExtra(
                                "com.skt.prod.cloud.intent.extra.story_feed_scroll_to_auto_created", false));
                        resetPages();
                        intercepted = true;
                        break;

                    case CREATE_MOVIE:
                        mPosition = 2;
                        resetPages();
                        ManualMovieCreationActivity.ManualMovieLauncher.launch(this);
                        intercepted = true;
                        break;

                    case CREATE_COLLAGE:
                        mPosition = 2;
                        resetPages();
                        CollagePickerActivity.Companion.launch(this);
                        intercepted = true;
                        break;

                    case CREATE_GIF:
                        mPosition = 2;
                        resetPages();
                        AnimateStoryVideoPickerActivity.start(this);
                        intercepted = true;
                        break;

                    case CREATE_ALBUM:
                        mPosition = 2;
                        resetPages();
                        AlbumPickerActivity.Companion.launch(this);
                        intercepted = true;
                        break;

                    case STORY_FEED_WITH_OPENED_FLOATING_MENU:
                        mPosition = 2;
                        storyFeedLaunchOption.setOpenFloatingMenu(true);
                        resetPages();
                        intercepted = true;
                        break;

                    case TUTORIAL_AUTO_SAVE_SETTING:
                        resetPages();
                        AutoSaveSettingActivity.startForResult(this, 1);
                        intercepted = true;
                        break;

                    case ETC:
                        mPosition = 4;
                        resetPages();
                        intercepted = true;
                        break;

                    case WEBVIEW:
                        try {
                            String webviewUrl = intent.getStringExtra("com.skt.prod.cloud.intent.extra.goto_activity_webview_url");
                            String popupTitle = intent.getStringExtra("com.skt.prod.cloud.intent.extra.goto_activity_webview_url_title");
                            // An empty URL opens nothing, but the intent still counts as
                            // intercepted, so popups stay suppressed.
                            if (ValidatorUtil.isNotEmpty(webviewUrl)) {
                                WebActivity.start(this, webviewUrl, popupTitle);
                            }
                        } catch (Exception e) {
                        }
                        intercepted = true;
                        break;

                    case NOTI_WEBVIEW:
                        try {
                            String webviewUrl = intent.getStringExtra("com.skt.prod.cloud.intent.extra.goto_activity_webview_url");
                            String popupTitle = intent.getStringExtra("com.skt.prod.cloud.intent.extra.goto_activity_webview_url_title");
                            if (ValidatorUtil.isNotEmpty(webviewUrl)) {
                                // The deep link handler gets the URL first; the web screen opens
                                // only when the handler declines it.
                                if (!new DeepLinkHandler().handle(this, webviewUrl)) {
                                    WebActivity.start(this, webviewUrl, popupTitle);
                                }
                            }
                        } catch (Exception e) {
                        }
                        intercepted = true;
                        break;

                    case SERVICE_POLICY:
                        // The etc tab is shown under the policy screen.
                        mPosition = 4;
                        resetPages();
                        SettingActivity.launchNewCloudAgreement(this);
                        intercepted = true;
                        break;

                    case PRIVATE_POLICY:
                        mPosition = 4;
                        resetPages();
                        SettingActivity.launchPrivacyPolicy(this);
                        intercepted = true;
                        break;

                    case SEARCH:
                        resetPages();
                        SearchActivity.Companion.start(this);
                        intercepted = true;
                        break;

                    case IMAGE_SEARCH_ALL:
                        mPosition = 1;
                        resetPages();
                        AllImageSearchKeywordActivity.Companion.startLogged(this);
                        intercepted = true;
                        break;

                    case IMAGE_SEARCH: {
                        mPosition = 1;
                        resetPages();

                        // Reads plain "name" and "search_keyword" extras, unlike the OPEN_PAGE
                        // image_search route, which parses them from a uri. No emptiness check is
                        // made here.
                        String name = intent.getStringExtra("name");
                        String keyword = intent.getStringExtra("search_keyword");
                        SearchActivity.SearchKeywordModel model = new SearchActivity.SearchKeywordModel(
                                name, keyword, null, ContentTier.TMN, null);
                        SearchImageListActivity.Companion.start(this, model, null, "gallery.classify.class");

                        intercepted = true;
                    } break;

                    default:
                        break;
                }
            } break;

            default:
                break;
        }
        return intercepted;
    }

    /**
     * Resets the pages, then opens the settings screen for the target. SETTING forwards all the
     * intent's extras. PHOTO_VIDEO_DELETE and DEVICE_DATA_ARRANGE both open the clear-device
     * screen. Targets with no case only reset.
     */
    public final void openSettingTarget(TargetActivity target, Intent intent) {
        resetPages();

        switch (target) {
            case SETTING:
                SettingActivity.launchWithBundle(this, intent.getExtras());
                break;

            case NOTICE:
                SettingActivity.launchNotice(this);
                break;

            case ACCOUNT_INFO:
                SettingActivity.launchAccountInfo(this);
                break;

            case STORAGE_USAGE:
                SettingActivity.launchStorageUsage(this);
                break;

            case VERSION:
                SettingActivity.launchUserAgreement(this);
                break;

            case PHOTO_VIDEO_DELETE:
                SettingActivity.launchClearDevice(this);
                break;

            case STORY_SETTING:
                SettingActivity.launchStory(this);
                break;

            case INQUIRY:
                SettingActivity.launchInquiry(this);
                break;

            case AUTO_SAVE_SETTING:
                SettingActivity.launchAutoSaveSetting(this);
                break;

            case PHONE_DATA_AUTO_SAVE_SETTING:
                SettingActivity.launchPhoneDataAutoSave(this);
                break;

            case NOTI_SETTING:
                SettingActivity.launchNotification(this);
                break;

            case DEVICE_DATA_ARRANGE:
                SettingActivity.launchClearDevice(this);
                break;

            default:
                break;
        }
    }

    public final void handleFolderIntent(Intent intent) {
        long itemId = intent.getLongExtra("com.skt.prod.cloud.intent.extra.folder_id", -1L);
        long shareId = intent.getLongExtra("com.skt.prod.cloud.intent.extra.shared_folder_id", -1L);
        // A positive shared id sends the request to the shared-folder screen, even when a folder
        // id is present too.
        boolean isShared = shareId > 0L;
        String folderName = intent.getStringExtra("com.skt.prod.cloud.intent.extra.folder_name");
        long itemIdToScroll = intent.getLongExtra("com.skt.prod.cloud.intent.extra.file_id", -1L);

        if (!isShared) {
            // A hidden folder opens in its own screen, with the scroll target passed along; the
            // folder tab is not used.
            if (intent.getBooleanExtra("com.skt.prod.cloud.intent.extra.is_hidden_folder", false)) {
                resetPages();
                FolderContentActivity.startFolder(this, itemId, folderName, itemIdToScroll, null, true);
            } else {
                mPosition = 0;

                // If not a root folder.
                if (itemId != ((CloudPreferenceManager) preferences).getRootFolderId()) {
                    mFinalFolderId = itemId;
                    mRootFolderName = folderName;
                }

                mRootFolderId = itemIdToScroll;

                resetPages();
            }
        } else {
            resetPages();
            ShareContentActivity.startShareFolder(this, shareId, itemId, folderName);
        }
    }

    /**
     * Builds and shows a non-cancelable update dialog. Update finishes the activity only when the
     * store is ready, while exit always finishes it. A blank store message falls back to the
     * default text. Being static, it also serves activities other than home.
     */
    public static CloudDialog createForceUpdateDialog(String storeMessage, final BaseActivity act) {
        final DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishIfStoreReady(act);
            }
        };

        CloudDialog.DialogBuilder b = new CloudDialog.DialogBuilder(act);
        b.setBodyMode(100);
        b.setTitleText(act.getString(R.string.notification_app_force_update_title));
        if (!ValidatorUtil.isEmpty(storeMessage)) {
            b.setMessage(storeMessage);
        } else {
            b.setMessage(act.getString(R.string.notification_app_force_update_desc));
        }

        b.setPositiveButtonText(act.getString(R.string.setting_app_update), updateListener);
        b.setNegativeButtonText(act.getString(R.string.setting_app_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                act.finish();
            }
        });

        b.cancelable = false;
        return b.createAndShow();
    }

    @Override
    public RecyclerView.RecycledViewPool showMediaItem(BaseFragment fragment) {
        // Only folder listing fragments share the activity's view pool; every other fragment gets
        // null.
        if (fragment instanceof FileListFragment) {
            return mViewPool;
        } else {
            return null;
        }
    }
}
