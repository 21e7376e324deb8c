package app.di.activities;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.activities.crop.EditPhotoActivity;
import com.skt.prod.cloud.activities.objectrecognition.AllImageSearchKeywordActivity;
import com.skt.prod.cloud.activities.search.SearchActivity;
import com.skt.prod.cloud.activities.search.SearchImageListActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.api.ApiModule;
import app.auth.AuthManager;
import app.backup.module.ClinkBackupApi;
import app.backup.module.PhoneDataManager;
import app.cache.di.CloudNotificationManager;
import app.cloud.dao.PhoneDataDAO;
import app.cloud.dao.RecentSearchDAO;
import app.cloud.link.FileApi;
import app.cloud.serverscan.ServerScanScheduler;
import app.cloud.story.CloudStoryManager;
import app.filesearch.trash.FileSearchFragment;
import app.filesearch.trash.OverQuotaFragment;
import app.filesearch.trash.OverQuotaNoticeFragment;
import app.overquota.OverQuotaViewModel;
import app.phonedata.restore.PhoneDataBackupFragment;
import app.search.SearchBusinessFactory;
import app.search.SearchRepository;
import app.share.api.ShareFolderApi;
import app.sharefolder.ShareFolderManager;
import app.startup.BaseCloudApplication;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

/**
 * The component AppComponent.AppComponentBuilder builds: each provider creates its object from the
 * builder's modules on the first get() and returns that one instance afterwards. The session
 * manager and the folder manager need each other; the folder manager and the scan scheduler get
 * the session manager as a Lazy, so neither is created before it is used.
 */
public final class AppComponentImpl extends AppComponent {

    public Provider<OverQuotaViewModel> overQuotaRepositoryProvider;
    public Provider<PhoneDataDAO> phoneDataDaoProvider;
    public Provider<app.cloud.folder.inject.CloudFolderManager> trashManagerProvider;
    /** The gallery's cloud state and its pending badge notifier; one instance each, read by the gallery screen. */
    public Provider<app.business.CloudStateManager> cloudStateManagerProvider =
            scoped(app.business.CloudStateManager::new);
    public Provider<app.business.badge.PendingNotifier> pendingNotifierProvider =
            scoped(app.business.badge.PendingNotifierImpl::new);

    public AppComponentImpl(final AppComponentBuilder builder) {
        this.storageModule = builder.apiModule;
        this.apiModule = builder.apiModule;
        this.appModule = builder.apiModule;
        this.contextModule = builder.daoProvider;
        this.databaseModule = builder.daoProvider;
        this.dataModule = builder.daoProvider;
        this.mediaSource = builder.daoProvider;
        this.storage = builder.daoProvider;
        this.networkModule = builder.clientProvider;
        this.uploadModule = builder.deviceSettingModule;
        this.autoSaveDialogFactory = builder.deviceSettingModule;

        final ApiModule api = builder.apiModule;
        // The session manager is made last; everything before it that needs it holds this
        // delegate, which is pointed at the real provider below.
        final DelegateFactory<AuthManager> authDelegate = new DelegateFactory<>();

        httpClientProvider = scoped(() -> (CloudPreferenceManager) builder.preferenceManagerFactory.createPreferenceManager());
        preferenceManagerProvider = httpClientProvider;
        preferencesProvider = httpClientProvider;
        apiClientProvider = scoped(api::createPushApi);
        clubServiceProvider = scoped(api::createDataApi);
        trashResultsProvider = scoped(api::createContactApi);
        fileApiProvider = scoped(api::createSyncApi);
        shareFolderApiProvider = scoped(() -> (ShareFolderApi) api.createUserApi());
        fileDaoProvider = scoped(builder.daoProvider::createFolderDao);
        mediaDaoProvider = scoped(builder.daoProvider::createMediaFileDao);
        phoneDataDaoProvider = scoped(() -> new PhoneDataDAO(builder.daoProvider.documentDbHelper));

        storeProvider = scoped(() -> new ServerScanScheduler(DoubleCheck.lazy(authDelegate)));
        serverScanTrigger = storeProvider;
        syncManagerProvider = storeProvider;
        overQuotaRepositoryProvider = scoped(
                () -> builder.overQuotaPolicyFactory.createRepository(httpClientProvider.get(), apiClientProvider.get()));
        overQuotaPolicyProvider = scoped(
                () -> builder.overQuotaPolicyFactory.createViewModel(overQuotaRepositoryProvider.get()));
        overQuotaViewModelProvider = overQuotaPolicyProvider;

        repositoryProvider = scoped(() -> builder.cloudFolderModule.createFolderManager(
                DoubleCheck.lazy(authDelegate), trashResultsProvider.get(), fileDaoProvider.get(),
                httpClientProvider.get(), storeProvider.get(), overQuotaRepositoryProvider.get()));
        storageProvider = scoped(() -> builder.cloudFolderModule.createFolderHelper(
                shareFolderApiProvider.get(), fileDaoProvider.get(), storeProvider.get()));
        shareFolderProvider = storageProvider;
        shareFolderManagerProvider = () -> (ShareFolderManager) storageProvider.get();
        hiddenFolderManagerProvider = scoped(() -> builder.cloudFolderModule.createHiddenFolderManager(
                api.createNoticeApi(), fileDaoProvider.get(), httpClientProvider.get(), storeProvider.get(),
                overQuotaRepositoryProvider.get()));
        hiddenSyncTypeProvider = hiddenFolderManagerProvider;

        authManagerProvider = scoped(() -> builder.authModule.createAuthManager(
                builder.clientProvider.createClient(), httpClientProvider.get(), apiClientProvider.get(),
                mediaDaoProvider.get(), repositoryProvider.get()));
        authDelegate.setDelegatedProvider(authManagerProvider);
        stateProvider = authManagerProvider;
        authProvider = authManagerProvider;
        authStateProvider = authManagerProvider;

        networkProbeProvider = scoped(builder.networkProbeFactory::createProbe);
        prefsProvider = networkProbeProvider;
        deviceModule = scoped(() -> builder.deviceSettingModule.createDeviceSettingManager(
                authManagerProvider.get(), httpClientProvider.get(), api.createSearchApi()));
        mediaProvider = scoped(builder.phoneDataManagerFactory::createClinkApi);
        clinkBackupApiProvider = () -> (ClinkBackupApi) mediaProvider.get();
        analyticsProvider = scoped(() -> builder.phoneDataManagerFactory.createManager(
                mediaProvider.get(), phoneDataDaoProvider.get(), api.createBackupApi(), AppComponentImpl.this));
        backupManagerProvider = analyticsProvider;
        backupModelProvider = analyticsProvider;
        phoneDataManagerProvider = () -> (PhoneDataManager) analyticsProvider.get();
        dbProvider = scoped(() -> builder.syncControllerFactory.create(apiClientProvider.get()));
        downloaderProvider = scoped(() -> builder.producerModule.create(
                DoubleCheck.lazy(authManagerProvider), api.createDeviceApi(), httpClientProvider.get(),
                storeProvider.get()));
        storyManagerProvider = downloaderProvider;
        cloudStoryManagerProvider = () -> (CloudStoryManager) downloaderProvider.get();
        logProvider = scoped(() -> builder.addressResolverFactory.createResolver(builder.application));
        notificationManagerProvider = scoped(() -> new CloudNotificationManager(builder.application));
        notificationHelperProvider = notificationManagerProvider;
        notificationProvider = notificationHelperProvider;
        prefsProviderAlt = notificationHelperProvider;
        providePrefsProviderAlt = notificationHelperProvider;
        searchRepositoryProvider = scoped((Provider<SearchRepository>) new SearchBusinessFactory(api::createCloudSearchApi,
                () -> new RecentSearchDAO(builder.daoProvider.documentDbHelper), api::createShareApi));
        // The gallery moves items to the trash through the folder manager.
        trashManagerProvider = repositoryProvider;
        alarmManagerProvider = scoped(() -> new core.business.alarm.StoryAlarmManagerImpl(builder.application));
    }

    private static <T> Provider<T> scoped(Provider<T> provider) {
        return DoubleCheck.provider(provider);
    }

    /** The file API, read by the secure upload and the file models. */
    public FileApi getFileApi() {
        return fileApiProvider.get();
    }

    /**
     * Sets the application's component and its two dispatchers. Activities and fragments with an
     * injector here are keyed by their exact class.
     */
    @Override
    public void inject(BaseCloudApplication application) {
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> activities = new HashMap<>();
        activities.put(EditPhotoActivity.class, () -> new SecondSubcomponentBuilder());
        activities.put(AllImageSearchKeywordActivity.class, () -> new FourthSubcomponentBuilder());
        activities.put(SearchActivity.class, () -> new FirstSubcomponentBuilder());
        activities.put(SearchImageListActivity.class, () -> new ThirdSubcomponentBuilder());
        application.setAppComponent(this);
        application.setDispatchingActivityInjector(DispatchingAndroidInjector_Factory.<Activity>newInstance(
                activities, Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap()));
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> fragments = new HashMap<>();
        fragments.put(FileSearchFragment.class, () -> new FifthSubcomponentBuilder());
        fragments.put(OverQuotaFragment.class, () -> new SixthSubcomponentBuilder());
        fragments.put(OverQuotaNoticeFragment.class, () -> new SeventhSubcomponentBuilder());
        fragments.put(PhoneDataBackupFragment.class, () -> new EighthSubcomponentBuilder());
        application.setDispatchingAndroidInjector(DispatchingAndroidInjector_Factory.<Fragment>newInstance(
                fragments, Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap()));
    }
}
