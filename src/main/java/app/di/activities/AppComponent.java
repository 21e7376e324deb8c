package app.di.activities;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.skt.prod.cloud.activities.search.SearchImageListActivity;

import com.skt.prod.cloud.activities.crop.EditPhotoActivity;
import com.skt.prod.cloud.activities.objectrecognition.AllImageSearchKeywordActivity;
import com.skt.prod.cloud.activities.search.SearchActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.api.ApiModule;
import app.auth.AuthManager;
import app.auth.ClientProvider;
import app.backup.module.ClinkBackupApi;
import app.backup.module.ModuleEvents;
import app.backup.module.ModuleObserver;
import app.backup.module.PhoneDataManager;
import app.backup.module.PhoneDataManagerFactory;
import app.backup.phone.ActionSubcomponent;
import app.backup.phone.PhoneDataViewModelProvider;
import app.backup.phone.HeaderSubcomponent;
import app.backup.phone.ItemSubcomponent;
import app.backup.phone.PhoneDataBackupSubcomponent;
import app.backup.phone.PhoneDataViewModel;
import app.backup.phone.PhoneDataViewModelFactoryProvider;
import app.cache.di.CloudNotificationManager;
import app.cache.di.ServiceComponent;
import app.club.api.ClubService;
import app.cloud.dao.FileDao;
import app.cloud.dao.MediaDao;
import app.cloud.files.api.CloudFileApiClient;
import app.cloud.files.api.TrashResults;
import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.folder.inject.CloudFolderModule;
import app.cloud.link.FileApi;
import app.cloud.location.AddressResolverFactory;
import app.cloud.location.LocationResolver;
import app.cloud.serverscan.ServerScanScheduler;
import app.cloud.serverscan.ServerScanTrigger;
import app.cloud.story.ProducerModule;
import app.cloud.story.StoryListener;
import app.cloud.story.CloudStoryManager;
import app.db.provider.DaoProvider;
import app.devicesetting.DeviceSetting;
import app.devicesetting.DeviceSettingModule;
import app.filesearch.trash.FileSearchFragment;
import app.filesearch.trash.OverQuotaFragment;
import app.filesearch.trash.OverQuotaNoticeFragment;
import app.phonedata.restore.PhoneDataBackupFragment;
import app.network.NetworkProbe;
import app.network.NetworkProbeFactory;
import app.network.api.ApiClient;
import app.overquota.OverQuotaPolicyFactory;
import app.overquota.OverQuotaPolicyViewModel;
import app.provider.MediaSyncController;
import app.provider.SyncControllerFactory;
import app.search.ControllerFactory;
import app.search.ListFragmentFactory;
import app.search.ModelFactory;
import app.search.SearchRepository;
import app.search.presenter.ControllerProvider;
import app.search.presenter.ModelProvider;
import app.search.presenter.ServiceProvider;
import app.share.api.ShareFolderApi;
import app.ui.search.model.SearchImageListModel;
import app.sharefolder.ShareFolder;
import app.sharefolder.ShareFolderManager;
import app.widget.FolderEvents;
import app.widget.PreferenceManagerFactory;
import core.shared.platform.app.feature.auth.AuthModule;
import image.listener.ImageListener;

import dagger.android.AndroidInjector;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * The application component as its callers read it: the modules it was built from, a provider for
 * each object it hands out, and getters over those providers. AppComponentImpl wires the graph;
 * DaggerAppComponent is the other implementation, built from another module set. Every provider
 * returns the one instance it created first.
 */
public abstract class AppComponent implements MarketBannerSource {

    /** What both builders share: build() returns the finished component. */
    public interface Builder {
        AppComponent build();
    }

    public static Builder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Takes the modules CloudApplication hands over. A module left unset is created with its
     * no-argument constructor in build(); the Application and the DaoProvider have no default.
     */
    public static final class AppComponentBuilder implements Builder {
        public Application application;
        public AuthModule authModule;
        public ApiModule apiModule;
        public PreferenceManagerFactory preferenceManagerFactory;
        public ClientProvider clientProvider;
        public CloudFolderModule cloudFolderModule;
        public DaoProvider daoProvider;
        public NetworkProbeFactory networkProbeFactory;
        public DeviceSettingModule deviceSettingModule;
        public PhoneDataManagerFactory phoneDataManagerFactory;
        public SyncControllerFactory syncControllerFactory;
        public ProducerModule producerModule;
        public AddressResolverFactory addressResolverFactory;
        public OverQuotaPolicyFactory overQuotaPolicyFactory;

        public AppComponentBuilder application(Application application) {
            this.application = checkNotNull(application);
            return this;
        }

        public AppComponentBuilder authModule(AuthModule authModule) {
            this.authModule = checkNotNull(authModule);
            return this;
        }

        public AppComponentBuilder apiModule(ApiModule apiModule) {
            this.apiModule = checkNotNull(apiModule);
            return this;
        }

        public AppComponentBuilder preferenceManagerFactory(PreferenceManagerFactory preferenceManagerFactory) {
            this.preferenceManagerFactory = checkNotNull(preferenceManagerFactory);
            return this;
        }

        public AppComponentBuilder clientProvider(ClientProvider clientProvider) {
            this.clientProvider = checkNotNull(clientProvider);
            return this;
        }

        public AppComponentBuilder cloudFolderModule(CloudFolderModule cloudFolderModule) {
            this.cloudFolderModule = checkNotNull(cloudFolderModule);
            return this;
        }

        public AppComponentBuilder daoProvider(DaoProvider daoProvider) {
            this.daoProvider = checkNotNull(daoProvider);
            return this;
        }

        public AppComponentBuilder networkProbeFactory(NetworkProbeFactory networkProbeFactory) {
            this.networkProbeFactory = checkNotNull(networkProbeFactory);
            return this;
        }

        public AppComponentBuilder deviceSettingModule(DeviceSettingModule deviceSettingModule) {
            this.deviceSettingModule = checkNotNull(deviceSettingModule);
            return this;
        }

        public AppComponentBuilder phoneDataManagerFactory(PhoneDataManagerFactory phoneDataManagerFactory) {
            this.phoneDataManagerFactory = checkNotNull(phoneDataManagerFactory);
            return this;
        }

        public AppComponentBuilder syncControllerFactory(SyncControllerFactory syncControllerFactory) {
            this.syncControllerFactory = checkNotNull(syncControllerFactory);
            return this;
        }

        public AppComponentBuilder producerModule(ProducerModule producerModule) {
            this.producerModule = checkNotNull(producerModule);
            return this;
        }

        public AppComponentBuilder addressResolverFactory(AddressResolverFactory addressResolverFactory) {
            this.addressResolverFactory = checkNotNull(addressResolverFactory);
            return this;
        }

        public AppComponentBuilder overQuotaPolicyFactory(OverQuotaPolicyFactory overQuotaPolicyFactory) {
            this.overQuotaPolicyFactory = checkNotNull(overQuotaPolicyFactory);
            return this;
        }

        @Override
        public AppComponent build() {
            if (authModule == null) authModule = new AuthModule();
            if (apiModule == null) apiModule = new ApiModule();
            if (preferenceManagerFactory == null) preferenceManagerFactory = new PreferenceManagerFactory();
            if (clientProvider == null) clientProvider = new ClientProvider();
            if (cloudFolderModule == null) cloudFolderModule = new CloudFolderModule();
            if (daoProvider == null) {
                throw new IllegalStateException(DaoProvider.class.getCanonicalName() + " must be set");
            }
            if (networkProbeFactory == null) networkProbeFactory = new NetworkProbeFactory();
            if (deviceSettingModule == null) deviceSettingModule = new DeviceSettingModule();
            if (phoneDataManagerFactory == null) phoneDataManagerFactory = new PhoneDataManagerFactory();
            if (syncControllerFactory == null) syncControllerFactory = new SyncControllerFactory();
            if (producerModule == null) producerModule = new ProducerModule();
            if (addressResolverFactory == null) addressResolverFactory = new AddressResolverFactory();
            if (overQuotaPolicyFactory == null) overQuotaPolicyFactory = new OverQuotaPolicyFactory();
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            return new AppComponentImpl(this);
        }

        private static <T> T checkNotNull(T value) {
            if (value == null) {
                throw new NullPointerException();
            }
            return value;
        }
    }

    // ---- The modules, under the names the callers pass them on with.
    public ApiModule storageModule;
    public ApiModule apiModule;
    public ApiModule appModule;
    public DaoProvider contextModule;
    public DaoProvider databaseModule;
    public DaoProvider dataModule;
    public DaoProvider mediaSource;
    public DaoProvider storage;
    public ClientProvider networkModule;
    public DeviceSettingModule uploadModule;
    public DeviceSettingModule autoSaveDialogFactory;

    // ---- Providers. Names that callers read for the same object share one provider.
    public Provider<CloudPreferenceManager> httpClientProvider;
    public Provider<CloudPreferenceManager> preferenceManagerProvider;
    public Provider<CloudPreferenceManager> preferencesProvider;
    public Provider<AuthManager> authManagerProvider;
    public Provider<AuthManager> stateProvider;
    public Provider<AuthManager> authProvider;
    public Provider<AuthManager> authStateProvider;
    public Provider<ApiClient> apiClientProvider;
    public Provider<ClubService> clubServiceProvider;
    public Provider<TrashResults> trashResultsProvider;
    public Provider<FileApi> fileApiProvider;
    public Provider<ShareFolderApi> shareFolderApiProvider;
    public Provider<FileDao> fileDaoProvider;
    public Provider<MediaDao> mediaDaoProvider;
    public Provider<ServerScanTrigger> storeProvider;
    public Provider<ServerScanTrigger> serverScanTrigger;
    public Provider<CloudFolderManager> repositoryProvider;
    public Provider<ShareFolder> storageProvider;
    public Provider<ShareFolder> shareFolderProvider;
    public Provider<ShareFolderManager> shareFolderManagerProvider;
    public Provider<ImageListener> hiddenFolderManagerProvider;
    public Provider<ImageListener> hiddenSyncTypeProvider;
    public Provider<NetworkProbe> networkProbeProvider;
    public Provider<NetworkProbe> prefsProvider;
    public Provider<DeviceSetting> deviceModule;
    public Provider<ModuleObserver> mediaProvider;
    public Provider<ClinkBackupApi> clinkBackupApiProvider;
    public Provider<ModuleEvents> analyticsProvider;
    public Provider<ModuleEvents> backupManagerProvider;
    public Provider<ModuleEvents> backupModelProvider;
    public Provider<PhoneDataManager> phoneDataManagerProvider;
    public Provider<MediaSyncController> dbProvider;
    public Provider<StoryListener> downloaderProvider;
    public Provider<StoryListener> storyManagerProvider;
    public Provider<CloudStoryManager> cloudStoryManagerProvider;
    public Provider<core.business.alarm.StoryAlarmManager> alarmManagerProvider;
    public Provider<ServerScanTrigger> syncManagerProvider;
    public Provider<LocationResolver> logProvider;
    public Provider<OverQuotaPolicyViewModel> overQuotaPolicyProvider;
    public Provider<OverQuotaPolicyViewModel> overQuotaViewModelProvider;
    public Provider<CloudNotificationManager> notificationManagerProvider;
    public Provider<CloudNotificationManager> notificationHelperProvider;
    public Provider<CloudNotificationManager> notificationProvider;
    public Provider<CloudNotificationManager> prefsProviderAlt;
    public Provider<CloudNotificationManager> providePrefsProviderAlt;
    public Provider<SearchRepository> searchRepositoryProvider;

    // ---- Getters, grouped by the object they return.

    /** The preference manager (CloudPreferenceManager). */
    public FolderEvents getHttpClient() {
        return httpClientProvider.get();
    }

    public FolderEvents getPreferenceManager() {
        return httpClientProvider.get();
    }

    public FolderEvents getNetworkService() {
        return httpClientProvider.get();
    }

    public FolderEvents accountManager() {
        return httpClientProvider.get();
    }

    /** The session manager (CloudAuthManager). */
    public AuthManager preferences() {
        return authManagerProvider.get();
    }

    public AuthManager authManager() {
        return authManagerProvider.get();
    }

    public AuthManager getAuthManager() {
        return authManagerProvider.get();
    }

    public AuthManager getAuthModule() {
        return authManagerProvider.get();
    }

    public AuthManager getStateMachine() {
        return authManagerProvider.get();
    }

    public AuthManager stateMachine() {
        return authManagerProvider.get();
    }

    /** The API client. */
    public ApiClient httpClient() {
        return apiClientProvider.get();
    }

    public ApiClient getAccountManager() {
        return apiClientProvider.get();
    }

    /** The notification manager. */
    public ServiceComponent getPreferences() {
        return notificationManagerProvider.get();
    }

    public ServiceComponent deviceSettings() {
        return notificationManagerProvider.get();
    }

    public ServiceComponent getNotifier() {
        return notificationManagerProvider.get();
    }

    /** The club service (ClubServiceImpl). */
    public ClubService getSystemBridge() {
        return clubServiceProvider.get();
    }

    public ClubService getClubService() {
        return clubServiceProvider.get();
    }

    /** The folder API client. */
    public CloudFileApiClient getAppConfig() {
        return (CloudFileApiClient) trashResultsProvider.get();
    }

    /** The file API (FileApiImpl). */
    public FileApi getTokenStore() {
        return fileApiProvider.get();
    }

    public FileApi getHiddenFileApi() {
        return fileApiProvider.get();
    }

    /** The share folder API. */
    public ShareFolderApi getDeviceInfo() {
        return shareFolderApiProvider.get();
    }

    public ShareFolderApi getShareFolderApi() {
        return shareFolderApiProvider.get();
    }

    /** The media DAO. */
    public MediaDao getMediaDao() {
        return mediaDaoProvider.get();
    }

    public MediaDao getJsonFactory() {
        return mediaDaoProvider.get();
    }

    /** The hidden folder manager (CloudHiddenFolderManager). */
    public ImageListener getNetworkHelper() {
        return hiddenFolderManagerProvider.get();
    }

    public ImageListener getHiddenFolderManager() {
        return hiddenFolderManagerProvider.get();
    }

    /** The folder manager (CloudFolderManagerImpl). */
    public CloudFolderManager getRepository() {
        return repositoryProvider.get();
    }

    /** The share folder helper (ShareFolderManager). */
    public ShareFolder getStorage() {
        return storageProvider.get();
    }

    /** The server scan scheduler. */
    public ServerScanTrigger getStore() {
        return storeProvider.get();
    }

    public ServerScanScheduler getServerScanScheduler() {
        return (ServerScanScheduler) storeProvider.get();
    }

    public ServerScanTrigger serverScanScheduler() {
        return storeProvider.get();
    }

    /** The phone data manager (PhoneDataManager). */
    public ModuleEvents getPhoneDataManager() {
        return analyticsProvider.get();
    }

    /** The phone data change state (backup stored, item deleted). */
    public app.backup.module.PhoneDataState getPhoneDataState() {
        return app.backup.module.PhoneDataState.instance;
    }

    public ModuleEvents getAnalytics() {
        return analyticsProvider.get();
    }

    /** The over-quota policy view model. */
    public OverQuotaPolicyViewModel getSettings() {
        return overQuotaPolicyProvider.get();
    }

    /** EditPhotoActivity: its DAOs, the folder API, the preferences and the hidden folder manager. */
    public class SecondSubcomponentBuilder extends EditPhotoComponent.EditPhotoSubcomponent {
        public EditPhotoActivity instance;

        @Override
        public void seedInstance(EditPhotoActivity activity) {
            if (activity == null) {
                throw new NullPointerException();
            }
            this.instance = activity;
        }

        @Override
        public EditPhotoComponent build() {
            if (instance == null) {
                throw new IllegalStateException(EditPhotoActivity.class.getCanonicalName() + " must be set");
            }
            return new EditPhotoComponent() {
                @Override
                public void inject(EditPhotoActivity activity) {
                    activity.mediaDao = mediaDaoProvider.get();
                    activity.fileDao = fileDaoProvider.get();
                    activity.folderApi = trashResultsProvider.get();
                    activity.preferenceManager = httpClientProvider.get();
                    activity.hiddenFolderManager = hiddenFolderManagerProvider.get();
                }
            };
        }
    }

    /** AllImageSearchKeywordActivity gets its keyword list presenter from its injector. */
    public class FourthSubcomponentBuilder extends AllImageSearchKeywordComponent.AllImageSearchKeywordSubcomponent {
        public AllImageSearchKeywordActivity instance;

        @Override
        public void seedInstance(AllImageSearchKeywordActivity activity) {
            if (activity == null) {
                throw new NullPointerException();
            }
            this.instance = activity;
        }

        @Override
        public AllImageSearchKeywordComponent build() {
            if (instance == null) {
                throw new IllegalStateException(AllImageSearchKeywordActivity.class.getCanonicalName() + " must be set");
            }
            return new AllImageSearchKeywordComponent() {
                @Override
                public void inject(AllImageSearchKeywordActivity activity) {
                    activity.presenter = new list.presenter.ListPresenter();
                }
            };
        }
    }

    /**
     * SearchActivity: its three fragments, each built on get() with its presenter over the one
     * SearchRepository, which the activity gets too.
     */
    public class FirstSubcomponentBuilder extends SearchComponent.SearchSubcomponent {
        public SearchActivity instance;

        @Override
        public void seedInstance(SearchActivity activity) {
            if (activity == null) {
                throw new NullPointerException();
            }
            this.instance = activity;
        }

        @Override
        public SearchComponent build() {
            if (instance == null) {
                throw new IllegalStateException(SearchActivity.class.getCanonicalName() + " must be set");
            }
            return new SearchComponent() {
                @Override
                public void inject(SearchActivity activity) {
                    activity.searchInitFragmentProvider = new ListFragmentFactory(new ServiceProvider(searchRepositoryProvider));
                    activity.searchAutoCompleteFragmentProvider = new ControllerFactory(new ModelProvider(searchRepositoryProvider));
                    activity.searchResultFragmentProvider = new ModelFactory(new ControllerProvider(searchRepositoryProvider));
                    activity.searchRepository = searchRepositoryProvider.get();
                }
            };
        }
    }

    /** SearchImageListActivity: the file DAO and a new model whose search API reads the results. */
    public class ThirdSubcomponentBuilder extends SearchImageListComponent.SearchImageListSubcomponent {
        public SearchImageListActivity instance;

        @Override
        public void seedInstance(SearchImageListActivity activity) {
            if (activity == null) {
                throw new NullPointerException();
            }
            this.instance = activity;
        }

        @Override
        public SearchImageListComponent build() {
            if (instance == null) {
                throw new IllegalStateException(SearchImageListActivity.class.getCanonicalName() + " must be set");
            }
            return new SearchImageListComponent() {
                @Override
                public void inject(SearchImageListActivity activity) {
                    activity.fileDao = fileDaoProvider.get();
                    SearchImageListModel model = new SearchImageListModel();
                    model.searchApi = apiModule.createCloudSearchApi();
                    model.fileDao = fileDaoProvider.get();
                    model.fileApi = fileApiProvider.get();
                    model.shareApi = shareFolderApiProvider.get();
                    activity.searchImageListModel = model;
                }
            };
        }
    }

    /** FileSearchFragment: the folder manager, the preferences, the file DAO and the folder API. */
    public class FifthSubcomponentBuilder extends HeaderSubcomponent.HeaderBuilder {
        public FileSearchFragment instance;

        @Override
        public void seedInstance(FileSearchFragment fragment) {
            if (fragment == null) {
                throw new NullPointerException();
            }
            this.instance = fragment;
        }

        @Override
        public HeaderSubcomponent build() {
            if (instance == null) {
                throw new IllegalStateException(FileSearchFragment.class.getCanonicalName() + " must be set");
            }
            return new HeaderSubcomponent() {
                @Override
                public void inject(FileSearchFragment fragment) {
                    fragment.folderRepository = repositoryProvider.get();
                    fragment.preferenceManager = httpClientProvider.get();
                    fragment.databaseHelper = fileDaoProvider.get();
                    fragment.fileRepository = trashResultsProvider.get();
                }
            };
        }
    }

    /** OverQuotaFragment: its APIs, DAO, folder manager, preferences and the over-quota policy. */
    public class SixthSubcomponentBuilder extends ItemSubcomponent.ItemBuilder {
        public OverQuotaFragment instance;

        @Override
        public void seedInstance(OverQuotaFragment fragment) {
            if (fragment == null) {
                throw new NullPointerException();
            }
            this.instance = fragment;
        }

        @Override
        public ItemSubcomponent build() {
            if (instance == null) {
                throw new IllegalStateException(OverQuotaFragment.class.getCanonicalName() + " must be set");
            }
            return new ItemSubcomponent() {
                @Override
                public void inject(OverQuotaFragment fragment) {
                    fragment.folderApi = trashResultsProvider.get();
                    fragment.preferenceManager = httpClientProvider.get();
                    fragment.mediaDAO = mediaDaoProvider.get();
                    fragment.uploadManager = apiModule.createMessageApi();
                    fragment.itemRepository = repositoryProvider.get();
                    fragment.storageApi = apiClientProvider.get();
                    fragment.overQuotaPolicy = overQuotaPolicyProvider.get();
                }
            };
        }
    }

    /** OverQuotaNoticeFragment: the API client and the preferences. */
    public class SeventhSubcomponentBuilder extends ActionSubcomponent.ActionBuilder {
        public OverQuotaNoticeFragment instance;

        @Override
        public void seedInstance(OverQuotaNoticeFragment fragment) {
            if (fragment == null) {
                throw new NullPointerException();
            }
            this.instance = fragment;
        }

        @Override
        public ActionSubcomponent build() {
            if (instance == null) {
                throw new IllegalStateException(OverQuotaNoticeFragment.class.getCanonicalName() + " must be set");
            }
            return new ActionSubcomponent() {
                @Override
                public void inject(OverQuotaNoticeFragment fragment) {
                    fragment.storageApi = apiClientProvider.get();
                    fragment.preferenceManager = httpClientProvider.get();
                }
            };
        }
    }

    /**
     * PhoneDataBackupFragment: a view model factory whose one entry builds the PhoneDataViewModel
     * from the backup API, the gallery API, the preferences and the phone data manager.
     */
    public class EighthSubcomponentBuilder extends PhoneDataBackupSubcomponent.PhoneDataBackupBuilder {
        public PhoneDataBackupFragment instance;

        @Override
        public void seedInstance(PhoneDataBackupFragment fragment) {
            if (fragment == null) {
                throw new NullPointerException();
            }
            this.instance = fragment;
        }

        @Override
        public PhoneDataBackupSubcomponent build() {
            if (instance == null) {
                throw new IllegalStateException(PhoneDataBackupFragment.class.getCanonicalName() + " must be set");
            }
            return new PhoneDataBackupSubcomponent() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public void inject(PhoneDataBackupFragment fragment) {
                    Provider<ViewModel> viewModel = (Provider) new PhoneDataViewModelProvider(apiModule::createBackupApi,
                            apiModule::createMessageApi, () -> httpClientProvider.get(), analyticsProvider);
                    Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModels =
                            Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(PhoneDataViewModel.class, viewModel);
                    fragment.viewModelFactory = (ViewModelProvider.Factory) new PhoneDataViewModelFactoryProvider(() -> viewModels).get();
                }
            };
        }
    }
}
