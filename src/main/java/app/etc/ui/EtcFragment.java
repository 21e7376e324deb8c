/*
 * Builds a tab screen that shows the account id, a storage-usage bar, a notice badge, a web banner
 * and a set of menu shortcuts, each of which logs a tap stat and opens another screen. onCreate
 * pulls collaborators from the application component, and onViewCreated binds views and listeners.
 * onFocused redraws storage from cached preferences, then starts a background fetch that writes
 * the cache and redraws again. It also reloads the banner and registers a notice broadcast
 * receiver once. The banner stays transparent until a page finishes loading or the same URL is
 * already shown, and its load result is reported only while the fragment is visible and resumed.
 * Withdrawal runs through WithdrawalTask, which continues through openSettingPage and
 * onActivityResult.
 */
package app.etc.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import app.api.PushApiProvider;
import app.club.api.ClubService;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.auth2.BannerWebSupport;
import app.auth2.StatCode;
import app.auth2.StatSender;
import app.auth2.StatWebViewClient;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.network.NetworkStatus;
import app.network.NetworkStatusManager;
import app.permission2.PermissionManager;
import app.di.activities.AppComponent;
import app.creative.WebViewCreative;
import e.a.a.b.a.support.BroadcastManager;
import e.a.a.b.a.support.DebouncedClickListener;
import app.util2.TelephonyUtil;
import app.util2.ValidatorUtil;
import app.util3.TaskRegistry;
import app.ui.base.list.BaseFragment;
import app.anim.fade.FadeAnimator;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.util.Utilities;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubLauncherActivity;
import com.skt.prod.cloud.activities.recyclebin.RecycleBinActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.setting.StorageUpgradeActivity;
import com.skt.prod.cloud.activities.share.ShareContentActivity;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.activities.view.ProgressView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import kotlin.Unit;


/**
 * Views bound in onViewCreated and collaborators set in onCreate are used by onFocused, the
 * listeners and the static helpers, so those callbacks rely on both having run first.
 */
public class EtcFragment extends BaseFragment {

    /**
     * Cast to CloudPreferenceManager wherever it is used; it holds the cached disk capacity and
     * usage and the new-notice flag that drive the storage bar and the badge.
     */
    public FolderEvents preferenceManager;
    /**
     * Cast to CloudAuthManager in onFocused to fill userIdText with the account id.
     */
    public AuthManager userInfo;
    /**
     * Set to NetworkStatusManager.InstanceHolder.instance; most menu taps stop with an error toast
     * when its isSupported() returns true.
     */
    public NetworkStatus guestChecker;
    /**
     * Cast to ApiClientImpl for the storage fetch in onFocused.
     */
    public ApiClient usageRepo;
    /**
     * Read by WithdrawalTask, which casts it to ClubServiceImpl to load the joined club.
     */
    public ClubService cloudRepo;

    /**
     * Shown or hidden from the preference flag by updateNoticeBadge; the notice tap clears both
     * the flag and the badge.
     */
    public View noticeBadge;
    public NestedScrollView scrollView;
    /**
     * Fades the shadow view in once the scroll view leaves the top; cancelled in onDestroy.
     */
    public FadeAnimator shadowController;

    public TextView userIdText;

    public TextView usageText;
    public TextView totalText;
    public ProgressView storageProgress;

    public com.skt.prod.baseLib.view.BaseWebView bannerWebView;
    /**
     * Last banner description returned by loadEtcTab; while it is null, onConfigurationChanged
     * skips resizing.
     */
    public WebViewCreative bannerInfo;

    /**
     * Created and registered at most once per instance in onFocused, then unregistered and cleared
     * in onDestroy.
     */
    public NoticeReceiver noticeReceiver;

    /**
     * Turns page load outcomes into banner visibility and stats; both outcomes go through
     * reportBannerStatus, so nothing is sent while the tab is hidden or paused.
     */
    public StatWebViewClient bannerWebClient = new StatWebViewClient() {

        @Override
        public Activity getActivity() {
            return EtcFragment.this.getActivity();
        }

        @Override
        public void reloadOnError() {
            // A failed load leaves the banner transparent instead of showing an error page, and
            // records FAILURE_BY_UNKNOWN.
            bannerWebView.setAlpha(0.0f);
            EtcFragment.reportBannerStatus(EtcFragment.this, StatCode.FAILURE_BY_UNKNOWN);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The banner stays transparent until the page has finished, then fades in and records
            // SUCCESS.
            BannerWebSupport.Companion.fadeIn(bannerWebView);
            EtcFragment.reportBannerStatus(EtcFragment.this, StatCode.SUCCESS);
        }
    };

    @Override
    public void onDestroy() {
        // The null checks cover a destroy that happens before onViewCreated or onFocused has run.
        if (shadowController != null)
            shadowController.cancel();
        if (noticeReceiver != null) {
            // Pairs with the one-time registration in onFocused; without it the application-level
            // manager would keep a reference to this fragment.
            BroadcastManager.getInstance(CloudApplication.getInstance()).unregister(noticeReceiver);
            noticeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After the base call the banner goes back to transparent. It becomes visible again only
        // through onPageFinished or the same-URL path in onFocused.
        bannerWebView.setAlpha(0.0f);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // userVisible is read before the base call, so it still holds the previous state; the
        // banner is hidden only on a change from visible to hidden.
        if (userVisible && !isVisibleToUser) {
            bannerWebView.setAlpha(0.0f);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onFocused() {
        super.onFocused();

        // Draws the cached values at once so the bar has content while the fetch below runs.
        updateStorageView();

        // 용량 요청 & 갱신
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        // The fetch runs in doInBackground, and only a result whose code is 0 is written to the
        // cache, so a failed call leaves the old numbers. onSuccess then redraws from the cache
        // without checking the code.
        ResultTask<ApiClient.StorageInfoResult> storageTask = new ResultTask<ApiClient.StorageInfoResult>() {
            @Override
            public ApiClient.StorageInfoResult doInBackground(Void... params) {
                ApiClient.StorageInfoResult result = ((ApiClientImpl) usageRepo).getStorageInfo();

                // SUCCESS
                if (result.result.code == 0) {
                    ((CloudPreferenceManager) preferenceManager).setDiskCapacityAndUsage(result.getUsed(), result.getTotal());
                }
                return result;
            }

            @Override
            public void onSuccess(ApiClient.StorageInfoResult result) {
                // The fragment may be detached by the time the fetch finishes, so its views are
                // not touched then.
                if (EtcFragment.this.getActivity() == null)
                    return;

                EtcFragment.refreshStorage(EtcFragment.this);
            }
        };

        storageTask.stopAndReturn();
        taskGroup.addTask(storageTask);

        // 유저 아이디 갱신
        userIdText.setText(((CloudAuthManager) userInfo).getAccountId());

        // 공지사항 갱신
        updateNoticeBadge();

        // 배너 페이지 갱신
        bannerWebView.setAlpha(0.0f);
        // Banner flow: hide the banner, ask BannerWebSupport for the banner of "etc.main", then
        // either reveal the page already loaded or resize and load the new URL.
        BannerWebSupport.Companion.loadEtcTab("etc.main", bannerInfo -> {
            if (bannerInfo != null) {
                this.bannerInfo = bannerInfo;
                // A null-safe comparison of the loaded URL with the new one, so an unchanged
                // banner is not reloaded.
                boolean sameView = ValidatorUtil.equalsNullSafe(bannerWebView.getUrl(), bannerInfo.getViewUrl());

                // No load happens on this path, so onPageFinished will not fire; the fade-in and
                // the SUCCESS stat are done here instead, under the same visible-and-resumed rule
                // as reportBannerStatus.
                if (sameView) {
                    BannerWebSupport.Companion.fadeIn(bannerWebView);
                    StatCode statCode = StatCode.SUCCESS;

                    if (userVisible && resumed) {
                        StatSender.sendWebViewStat("etc.main", this.bannerInfo, statCode);
                    }
                } else {
                    Activity activity = getActivity();
                    if (activity != null && activity.getWindowManager() != null) {
                        // The height comes from the banner description and the window manager; the
                        // same sizing runs again in onConfigurationChanged.
                        int heightPx = BannerWebSupport.Companion.getBannerWidth(this.bannerInfo, activity.getWindowManager());
                        bannerWebView.getLayoutParams().height = heightPx;
                        bannerWebView.requestLayout();
                    }
                    bannerWebView.loadUrl(bannerInfo.getViewUrl());
                }
            }
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });

        // 공지사항 수신 브로드캐스트 등록
        if (noticeReceiver == null) {
            noticeReceiver = new NoticeReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.skt.prod.cloud.NOTIFY_NEW_NOTICE");

            BroadcastManager.getInstance(CloudApplication.getInstance()).register(noticeReceiver, filter);
        }
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();
        // Resets the scroll to the top each time layout is ready.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Shows error code 99 when isSupported() returns true, otherwise opens the storage usage
     * settings; reached from the storage info tap and after a successful storage upgrade result.
     */
    public void openLoginOrSettings() {
        if (NetworkStatusManager.InstanceHolder.instance.isSupported()) {
            CloudToast.showErrorCode(99, null);
            return;
        }

        SettingActivity.launchStorageUsage(getActivity());
    }

    public void showErrorToast() {
        CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
    }

    @Override
    public String getStatName() {
        return "etc.main";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All collaborators come from the application component before any view exists, so the
        // listeners and onFocused can use them.
        AppComponent preferences = (AppComponent) CloudApplication.getInstance().getPreferences();
        usageRepo = PushApiProvider.providePushApi(preferences.storageModule);
        userInfo = preferences.stateProvider.get();
        preferenceManager = preferences.httpClientProvider.get();
        cloudRepo = preferences.storageModule.createDataApi();
        guestChecker = NetworkStatusManager.InstanceHolder.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_etc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = view.findViewById(R.id.sv_etc_scroll);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any positive offset shows the shadow; back at the top it fades out.
                if (scrollY > 0) {
                    shadowController.fadeTo(true);
                } else {
                    shadowController.fadeTo(false);
                }
            }
        });

        View noticeIcon = view.findViewById(R.id.iv_etc_notice);
        noticeBadge = view.findViewById(R.id.v_etc_notice_new);
        // Menu taps share one pattern: log a "tap" stat under getStatName(), stop with an error
        // toast if isSupported() returns true, then open the screen. The stat is logged before the
        // check, so refused taps are counted too.
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // stat
                ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "notice", "tap");

                // check guest
                if (((NetworkStatusManager) guestChecker).isSupported()) {
                    showErrorToast();
                    return;
                }

                ((CloudPreferenceManager) preferenceManager).setNoticeNewDateFlag(false);
                noticeBadge.setVisibility(View.GONE);
                SettingActivity.launchNotice(getActivity());
            }
        });

        view.findViewById(R.id.iv_etc_setting).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "setting", "tap");

            // check guest
            if (((NetworkStatusManager) guestChecker).isSupported()) {
                showErrorToast();
                return;
            }

            SettingActivity.launchHome(getActivity());
        });

        userIdText = view.findViewById(R.id.tv_etc_id);
        usageText = view.findViewById(R.id.tv_use);
        totalText = view.findViewById(R.id.tv_total);

        storageProgress = view.findViewById(R.id.pv_etc_progress);
        bannerWebView = view.findViewById(R.id.wv_etc_banner);
        // Starts transparent; only the WebView client or the same-URL path in onFocused makes it
        // visible.
        bannerWebView.setAlpha(0.0f);
        bannerWebView.setWebViewClickListener(v -> ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "banner", "tap"));
        BannerWebSupport.Companion.configureWebView((WebView) bannerWebView);
        bannerWebView.setWebViewClient(bannerWebClient);

        // Initial height from BannerWebSupport, replaced per banner once loadEtcTab returns a
        // description.
        bannerWebView.getLayoutParams().height = BannerWebSupport.Companion.getBannerHeight();

        shadowController = new FadeAnimator(view.findViewById(R.id.v_shadow), false);

        view.findViewById(R.id.tv_etc_storage_info).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "storage", "tap");

            // check guest
            if (((NetworkStatusManager) guestChecker).isSupported()) {
                showErrorToast();
                return;
            }

            openLoginOrSettings();
        });

        // Opens the account info screen through onDebouncedClick of DebouncedClickListener rather
        // than a plain click handler.
        userIdText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // stat
                ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "profile", "tap");

                // check guest
                if (((NetworkStatusManager) guestChecker).isSupported()) {
                    showErrorToast();
                    return;
                }

                SettingActivity.launchAccountInfo(getActivity());
            }
        });

        // Shows error code 99 directly instead of calling showErrorToast. Both launches use
        // request code 1, which onActivityResult handles. This view is set GONE at the end of
        // onViewCreated, so the listener has effect only if the view is shown again.
        view.findViewById(R.id.tv_etc_storage_upgrade).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "addstorage", "tap");

            // check guest
            if (NetworkStatusManager.InstanceHolder.instance.isSupported()) {
                CloudToast.showErrorCode(99, null);
                return;
            }

            // check sim operator
            if (!"45005".equals(TelephonyUtil.getSimOperatorCode())) {
                StorageUpgradeActivity.launchForResult(this, 1);
                return;
            }

            // permission check
            if (PermissionManager.hasPermissions(PermissionManager.phonePermissions)) {
                StorageUpgradeActivity.launchForResult(this, 1);
            } else {
                getBaseActivity().requestAppPermissions(PermissionManager.phonePermissions, new StorageUpgradeCallback(this));
            }
        });

        view.findViewById(R.id.siv_etc_trash).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "trashcan", "tap");

            // check guest
            if (((NetworkStatusManager) guestChecker).isSupported()) {
                showErrorToast();
                return;
            }

            RecycleBinActivity.launchTrashcan(getActivity());
        });

        view.findViewById(R.id.siv_etc_share).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "sharelist", "tap");

            // check guest
            if (((NetworkStatusManager) guestChecker).isSupported()) {
                showErrorToast();
                return;
            }

            ShareContentActivity.startMainTab(getActivity());
        });

        view.findViewById(R.id.siv_etc_transfer).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "translist", "tap");

            // check guest
            if (((NetworkStatusManager) guestChecker).isSupported()) {
                showErrorToast();
                return;
            }

            TransferContentActivity.launch(getActivity(), null);
        });

        view.findViewById(R.id.siv_etc_club).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "club", "tap");

            // check guest
            if (((NetworkStatusManager) guestChecker).isSupported()) {
                showErrorToast();
                return;
            }

            ClubLauncherActivity.start(getActivity(), null);
        });

        view.findViewById(R.id.etc_button_help).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "help", "tap");

            // check guest
            if (((NetworkStatusManager) guestChecker).isSupported()) {
                showErrorToast();
                return;
            }

            // The null check covers a tap that arrives after the fragment has been detached.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                SettingActivity.launchUserGuide(activity);
            }
        });


        view.findViewById(R.id.etc_button_ask).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "ask", "tap");

            // check guest
            if (((NetworkStatusManager) guestChecker).isSupported()) {
                showErrorToast();
                return;
            }

            FragmentActivity activity = getActivity();
            if (activity != null) {
                SettingActivity.launchInquiry(activity);
            }
        });

        view.findViewById(R.id.etc_button_app_info).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "appversion", "tap");

            // check guest
            if (((NetworkStatusManager) guestChecker).isSupported()) {
                showErrorToast();
                return;
            }

            FragmentActivity activity = getActivity();
            if (activity != null) {
                SettingActivity.launchUserAgreement(activity);
            }
        });

        // 저장용량 추가하기 메뉴 숨김
        view.findViewById(R.id.tv_etc_storage_upgrade).setVisibility(View.GONE);

        // Withdrawal first loads the joined club in WithdrawalTask, and unlike the other menu taps
        // it has no isSupported() check; the task joins this fragment's task group.
        view.findViewById(R.id.etc_button_account_delete).setOnClickListener((View v) -> {
            // stat
            ((StatManager) CloudApplication.getInstance().getStatTracker()).logEvent(getStatName(), "withdrawal", "tap");

            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);

            // run
            WithdrawalTask withdrawalTask = new WithdrawalTask(this);

            withdrawalTask.stopAndReturn();

            taskGroup.addTask(withdrawalTask);
        });
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.clearButtons();
    }

    /**
     * Static entry points used by the storage task, NoticeReceiver and WithdrawalTask to reach
     * this fragment.
     */
    public static void refreshStorage(EtcFragment fragment) {
        fragment.updateStorageView();
    }

    public static void refreshNotice(EtcFragment fragment) {
        fragment.updateNoticeBadge();
    }

    /**
     * Final step of withdrawal, called from WithdrawalTask when no leader hand-off is needed and
     * from its onStatus.
     */
    public static void openSettingPage(EtcFragment fragment) {
        SettingActivity.launchLeaveService(fragment.getActivity());
    }


    /**
     * Driven only by the stored flag, so the notice broadcast and each focus show the same state.
     */
    public final void updateNoticeBadge() {
        boolean noticeNewDateFlag = ((CloudPreferenceManager) preferenceManager).isNoticeNewDateFlag();
        if (noticeNewDateFlag) {
            noticeBadge.setVisibility(View.VISIBLE);
        } else {
            noticeBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Draws storage from cached preferences only. The server refresh in onFocused writes the
     * cache first and then calls this.
     */
    public final void updateStorageView() {
        Context context = CloudApplication.getInstance().getApplicationContext();
        long diskCapacity = ((CloudPreferenceManager) preferenceManager).getDiskCapacity();
        long diskUsage = ((CloudPreferenceManager) preferenceManager).getDiskUsage();

        // progress
        int progress = 0;
        // Percent of capacity used, limited to 0..100: usage 0 gives 0 even when capacity is 0,
        // any usage with capacity 0 gives 100, usage at or above capacity gives 100, and otherwise
        // integer division, e.g. 45 used of 200 gives 4500 / 200 = 22.
        if (diskUsage == 0) progress = 0;
        else if (diskCapacity == 0) progress = 100;
        else if (diskUsage - diskCapacity >= 0)
            progress = 100;
        else progress = (int) ((diskUsage * 100) / diskCapacity);

        storageProgress.setCurrentProgress(progress);

        // progress color
        int progressColorRes = progress >= 90 ? R.color.orange : R.color.point;
        // From 90 percent up the bar turns orange, e.g. 95, while 89 keeps the point colour; the
        // used text below follows the same threshold.
        int progressColor = ContextCompat.getColor(context, progressColorRes);
        storageProgress.setProgressColor(progressColor);

        // used
        usageText.setText(context.getString(R.string.setting_storage_usage_format_and,
                Utilities.formatFileSize(((CloudPreferenceManager) preferenceManager).getDiskUsage())));
        usageText.setTextColor(ContextCompat.getColor(context, progress < 90 ? R.color.point : R.color.orange));

        // total
        totalText.setText(Utilities.formatFileSize(((CloudPreferenceManager) preferenceManager).getDiskCapacity()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Banner height depends on the window, so it is recomputed on a configuration change, but
        // only once a banner description exists.
        if (bannerInfo != null) {
            Activity activity = getActivity();
            if (activity != null && activity.getWindowManager() != null) {
                int heightPx = BannerWebSupport.Companion.getBannerWidth(bannerInfo, activity.getWindowManager());
                bannerWebView.getLayoutParams().height = heightPx;
                bannerWebView.requestLayout();
            }
        }
    }


    public static void reportBannerStatus(EtcFragment fragment, StatCode statCode) {
        // Stats go out only while the tab is visible and resumed, so loads that finish in the
        // background are not counted.
        if (fragment.userVisible && fragment.resumed) {
            StatSender.sendWebViewStat("etc.main", fragment.bannerInfo, statCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 계정
        if (requestCode == 2) {
            // Request code 2 comes from ClubLeaderDelegateActivity, started by WithdrawalTask; a
            // result of 1 continues to the leave-service page.
            if (resultCode == 1) {
                SettingActivity.launchLeaveService(getActivity());
            }
        }
        // storage upgrade
        else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Request code 1 comes from StorageUpgradeActivity; only RESULT_OK continues to
            // openLoginOrSettings.
            openLoginOrSettings();
        }
    }



    public class NoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action is ignored; only the new-notice action refreshes the badge,
            // which reads the flag from preferences.
            String action = intent == null ? null : intent.getAction();
            if (action == null) return;
            if (action.equals("com.skt.prod.cloud.NOTIFY_NEW_NOTICE")) {
                EtcFragment.refreshNotice(EtcFragment.this);
            }
        }
    }

}
