/*
 * Builds and holds the app's dependency graph: the constructor turns the modules collected by
 * Builder into providers, and most are wrapped in DoubleCheck so that each yields one shared
 * instance for the life of the component. Factories that are not wrapped are called again on every
 * get(), with no caching by this class. The accessor methods return values from those providers.
 * inject(BaseCloudApplication) hands the application two dispatching injectors keyed by activity
 * and fragment class, and each entry creates a fresh per-screen builder. That builder must be
 * seeded with its screen before build(), and the resulting subcomponent's inject copies values
 * from the enclosing graph into the screen's fields.
 */
package app.di.activities;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.skt.prod.cloud.activities.crop.EditPhotoActivity;
import com.skt.prod.cloud.activities.objectrecognition.AllImageSearchKeywordActivity;
import com.skt.prod.cloud.activities.search.SearchActivity;
import com.skt.prod.cloud.activities.search.SearchImageListActivity;

import app.account.AccountManager;
import app.account.AccountManagerFactory;
import app.account.AccountModule;
import app.account.AccountRepository;
import app.account.AccountRepositoryFactory;
import app.api.AlbumApiFactory;
import app.api.ApiModule;
import app.api.FileApiFactory;
import app.api.LinkApiFactory;
import app.api.MediaApiFactory;
import app.api.MessageApiFactory;
import app.api.SearchApiFactory;
import app.api.ShareApiFactory;
import app.api.StorageApiFactory;
import app.api.StoryApiFactory;
import app.api.UserApiFactory;
import app.api.service.device.DeviceApi;
import app.cloud.link.FileApi;
import app.api.service.media.MediaApi;
import app.api.service.storage.StorageApi;
import app.api.service.user.UserApi;
import app.core.AppPreferences;
import app.core.AppPreferencesFactory;
import app.core.PreferencesModule;
import app.core.album.AlbumModule;
import app.core.album.AlbumRepository;
import app.core.album.AlbumRepositoryFactory;
import app.core.album.AlbumStore;
import app.core.album.AlbumStoreFactory;
import app.core.cache.CacheManager;
import app.core.cache.CacheManagerFactory;
import app.core.cache.CacheModule;
import app.core.device.DeviceInfo;
import app.core.device.DeviceInfoFactory;
import app.core.device.DeviceModule;
import app.core.folder.FolderRepository;
import app.cloud.location.AddressResolver;
import app.core.location.LocationModule;
import app.core.media.MediaRepository;
import app.core.network.NetworkModule;
import app.util.NetworkMonitor;
import app.core.network.NetworkMonitorFactory;
import app.core.session.SessionManager;
import app.core.session.SessionManagerFactory;
import app.core.session.SessionModule;
import app.core.session.SessionStoreFactory;
import app.core.session.SessionStoreModule;
import app.core.share.ShareManager;
import app.core.share.ShareManagerFactory;
import app.core.share.ShareModule;
import app.core.story.StoryManager;
import app.core.story.StoryManagerFactory;
import app.core.story.StoryModule;
import app.core.sync.FolderRepositoryFactory;
import app.core.sync.MediaRepositoryFactory;
import app.core.sync.SyncManager;
import app.core.sync.SyncManagerFactory;
import app.core.sync.SyncModule;
import app.story.download.UploadManager;
import app.core.upload.UploadManagerFactory;
import app.core.upload.UploadModule;
import app.db.AlbumDaoFactory;
import app.db.DatabaseModule;
import app.db.FileDaoFactory;
import app.db.provider.FolderDaoFactory;
import app.db.SearchHistoryDaoFactory;
import app.cloud.dao.FileDao;
import app.startup.BaseCloudApplication;
import app.ui.main.inject.AlbumViewModel;
import app.ui.main.inject.AlbumViewModelFactory;
import app.ui.main.inject.MainListFragmentSubcomponent;
import app.ui.main.inject.PhotoDetailFragmentSubcomponent;
import app.ui.main.inject.PhotoListFragmentSubcomponent;
import app.ui.main.inject.PhotoViewerFragmentSubcomponent;
import app.backup.phone.ViewModelFactory;
import app.ui.main.inject.ViewModelFactoryProvider;
import app.ui.main.list.MainListFragment;
import app.ui.photo.fragment.PhotoDetailFragment;
import app.ui.photo.fragment.PhotoListFragment;
import app.ui.photo.fragment.PhotoViewerFragment;
import app.ui.photo.viewmodel.PhotoViewModel;
import app.ui.photo.viewmodel.PhotoViewModelFactory;
import app.ui.search.AutoCompleteModel;
import app.search.AutoCompletePresenter;
import app.search.ControllerFactory;
import app.search.ListFragmentFactory;
import app.search.ModelFactory;
import app.search.presenter.ModelProvider;
import app.search.presenter.ServiceProvider;
import app.ui.search.AutoCompletePresenterFactory;
import app.ui.search.RecentKeywordModel;
import app.ui.search.RecentKeywordPresenter;
import app.ui.search.RecentKeywordPresenterFactory;
import app.search.SearchRepository;
import app.ui.search.SearchRepositoryFactory;
import app.ui.search.StoryModel;
import app.search.StoryPresenter;
import app.ui.search.StoryPresenterFactory;
import app.ui.search.model.AutoCompleteModelFactory;
import app.ui.search.model.RecentKeywordModelFactory;
import app.ui.search.model.SearchImageListModel;
import app.ui.search.model.StoryModelFactory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import app.api.DeviceApiFactory;

/**
 * Its state is set once in the constructor, from a Builder whose build() has already filled in
 * default modules. The inner subcomponent classes are non-static, so they read these fields
 * through DaggerAppComponent.this.
 */
public final class DaggerAppComponent extends AppComponent {
    /**
     * Each get() returns a new SearchActivitySubcomponentBuilder, so every injection seeds its own
     * builder and no seeded activity is shared. inject(BaseCloudApplication) stores this provider
     * under SearchActivity.class.
     */
    public Provider<SearchComponent.SearchSubcomponent> searchActivitySubcomponentBuilderProvider =
            new Provider<SearchComponent.SearchSubcomponent>() {
                @Override
                public SearchComponent.SearchSubcomponent get() {
                    return new SearchActivitySubcomponentBuilder();
                }
            };
    /**
     * Same pattern for EditPhotoActivity: a new builder on every get(), registered in the activity
     * map.
     */
    public Provider<EditPhotoComponent.EditPhotoSubcomponent> editPhotoActivitySubcomponentBuilderProvider =
            new Provider<EditPhotoComponent.EditPhotoSubcomponent>() {
                @Override
                public EditPhotoComponent.EditPhotoSubcomponent get() {
                    return new EditPhotoActivitySubcomponentBuilder();
                }
            };
    /**
     * New SearchImageListActivity builder per get(), registered in the activity map.
     */
    public Provider<SearchImageListComponent.SearchImageListSubcomponent> searchImageListActivitySubcomponentBuilderProvider =
            new Provider<SearchImageListComponent.SearchImageListSubcomponent>() {
                @Override
                public SearchImageListComponent.SearchImageListSubcomponent get() {
                    return new SearchImageListActivitySubcomponentBuilder();
                }
            };
    /**
     * New AllImageSearchKeywordActivity builder per get(), and the fourth entry of the activity
     * map.
     */
    public Provider<AllImageSearchKeywordComponent.AllImageSearchKeywordSubcomponent> allImageSearchKeywordActivitySubcomponentBuilderProvider =
            new Provider<AllImageSearchKeywordComponent.AllImageSearchKeywordSubcomponent>() {
                @Override
                public AllImageSearchKeywordComponent.AllImageSearchKeywordSubcomponent get() {
                    return new AllImageSearchKeywordActivitySubcomponentBuilder();
                }
            };
    /**
     * The four fragment providers below feed the second map in inject(BaseCloudApplication). Each
     * get() returns a new Builder, so seeding one fragment cannot leak into another's injection.
     */
    public Provider<MainListFragmentSubcomponent.Builder> mainListFragmentSubcomponentBuilderProvider =
            new Provider<MainListFragmentSubcomponent.Builder>() {
                @Override
                public MainListFragmentSubcomponent.Builder get() {
                    return new MainListFragmentSubcomponentBuilder();
                }
            };
    /**
     * New PhotoListFragment builder per get().
     */
    public Provider<PhotoListFragmentSubcomponent.Builder> photoListFragmentSubcomponentBuilderProvider =
            new Provider<PhotoListFragmentSubcomponent.Builder>() {
                @Override
                public PhotoListFragmentSubcomponent.Builder get() {
                    return new PhotoListFragmentSubcomponentBuilder();
                }
            };
    /**
     * New PhotoDetailFragment builder per get().
     */
    public Provider<PhotoDetailFragmentSubcomponent.Builder> photoDetailFragmentSubcomponentBuilderProvider =
            new Provider<PhotoDetailFragmentSubcomponent.Builder>() {
                @Override
                public PhotoDetailFragmentSubcomponent.Builder get() {
                    return new PhotoDetailFragmentSubcomponentBuilder();
                }
            };
    /**
     * New PhotoViewerFragment builder per get().
     */
    public Provider<PhotoViewerFragmentSubcomponent.Builder> photoViewerFragmentSubcomponentBuilderProvider =
            new Provider<PhotoViewerFragmentSubcomponent.Builder>() {
                @Override
                public PhotoViewerFragmentSubcomponent.Builder get() {
                    return new PhotoViewerFragmentSubcomponentBuilder();
                }
            };
    /**
     * Memoized, so every consumer (account repository, sync, share, album, story, view models)
     * receives the same AppPreferences object.
     */
    public Provider<AppPreferences> appPreferencesProvider;
    /**
     * Held unwrapped and passed as a Provider into other factories, so each dependent that calls
     * get() runs UserApiFactory again; this class adds no caching.
     */
    public UserApiFactory userApiFactory;
    public Provider<AccountRepository> accountRepositoryProvider;
    public Provider<AccountManager> accountManagerProvider;
    public Provider<CacheManager> cacheManagerProvider;
    /**
     * Kept so that accessor methods and subcomponents can call the static provide methods directly
     * with this module.
     */
    public ApiModule apiModule;
    /**
     * Kept for the static DAO provide calls in accessors and subcomponents, and for
     * createMediaFileDao in the EditPhoto subcomponent.
     */
    public DatabaseModule databaseModule;
    public SessionStoreFactory sessionStoreFactory;
    public FileDaoFactory fileDaoFactory;
    /**
     * Holds a DelegateFactory at first and is then overwritten in the constructor with the
     * memoized SessionManager provider. Objects built in between keep a reference to the delegate.
     */
    public Provider<SessionManager> sessionManagerProvider;
    public StorageApiFactory storageApiFactory;
    public FolderDaoFactory folderDaoFactory;
    public Provider<UploadManager> uploadManagerProvider;
    public Provider<SyncManager> syncManagerProvider;
    public MediaApiFactory mediaApiFactory;
    public Provider<MediaRepository> mediaRepositoryProvider;
    public FileApiFactory fileApiFactory;
    public Provider<FolderRepository> folderRepositoryProvider;
    public LinkApiFactory linkApiFactory;
    public Provider<ShareManager> shareManagerProvider;
    public Provider<AlbumStore> albumStoreProvider;
    public AlbumDaoFactory albumDaoFactory;
    public AlbumApiFactory albumApiFactory;
    public Provider<AlbumRepository> albumRepositoryProvider;
    public Provider<DeviceInfo> deviceInfoProvider;
    public Provider<Application> applicationProvider;
    public Provider<NetworkMonitor> networkMonitorProvider;
    public StoryApiFactory storyApiFactory;
    public Provider<StoryManager> storyManagerProvider;
    public Provider<AddressResolver> addressResolverProvider;
    /**
     * Copied from the builder after the session providers have been built from the same module.
     */
    public SessionStoreModule sessionStoreModule;
    public SearchApiFactory searchApiFactory;
    public SearchHistoryDaoFactory searchHistoryDaoFactory;
    public MessageApiFactory messageApiFactory;
    public Provider<SearchRepository> searchRepositoryProvider;
    public ShareModule shareModule;
    public ShareApiFactory shareApiFactory;
    public AlbumViewModelFactory albumViewModelFactory;
    public PhotoViewModelFactory photoViewModelFactory;
    /**
     * Maps each ViewModel class to the provider that creates it; there are two entries,
     * AlbumViewModel and PhotoViewModel.
     */
    public Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelMapProvider;
    /**
     * Memoized, so MainListFragment and PhotoListFragment receive the same ViewModelFactory
     * instance.
     */
    public Provider<ViewModelFactory> viewModelFactoryProvider;

    /**
     * Order matters here: each provider is created before any factory that takes it as an
     * argument. The one dependency cycle, between SessionManager and SyncManager, is broken with a
     * DelegateFactory that is filled in once the real provider exists.
     */
    public DaggerAppComponent(Builder builder) {
        // DoubleCheck caches the first created AppPreferences, so later get() calls from any
        // dependent return that same object.
        this.appPreferencesProvider = DoubleCheck.provider(new AppPreferencesFactory(builder.preferencesModule));
        this.userApiFactory = new UserApiFactory(builder.apiModule);
        // AccountRepository is memoized and built from the shared preferences plus the unwrapped
        // user API factory. accountManagerProvider below depends on it.
        this.accountRepositoryProvider = DoubleCheck.provider(
                new AccountRepositoryFactory(builder.accountModule, this.appPreferencesProvider, this.userApiFactory));
        this.accountManagerProvider = DoubleCheck.provider(
                new AccountManagerFactory(builder.accountModule, this.accountRepositoryProvider));
        this.cacheManagerProvider = DoubleCheck.provider(new CacheManagerFactory(builder.cacheModule));
        this.apiModule = builder.apiModule;
        this.databaseModule = builder.databaseModule;
        this.sessionStoreFactory = new SessionStoreFactory(builder.sessionStoreModule);
        // Unwrapped, so SessionManagerFactory receives a provider that builds a FileDao on each
        // get().
        this.fileDaoFactory = new FileDaoFactory(builder.databaseModule);
        // SessionManager and SyncManager depend on each other, so SessionManager starts as a delegate.
        this.sessionManagerProvider = new DelegateFactory<>();
        // Created before syncManagerProvider, which takes it as an argument.
        this.storageApiFactory = new StorageApiFactory(builder.apiModule);
        this.folderDaoFactory = new FolderDaoFactory(builder.databaseModule);
        // Receives the delegate, not the final SessionManager provider. A get() on that delegate
        // before setDelegatedProvider runs below has nothing to forward to.
        this.uploadManagerProvider = DoubleCheck.provider(
                new UploadManagerFactory(builder.uploadModule, this.sessionManagerProvider));
        // SyncManagerFactory also gets the delegate for SessionManager. It gets the already
        // memoized upload manager and account repository, so SyncManager shares those instances
        // with every other consumer.
        this.syncManagerProvider = DoubleCheck.provider(new SyncManagerFactory(builder.syncModule,
                this.sessionManagerProvider, this.storageApiFactory, this.folderDaoFactory,
                this.appPreferencesProvider, this.uploadManagerProvider, this.accountRepositoryProvider));
        // Keeps a typed handle on the delegate before the field is overwritten on the next
        // statement. Without it, there would be no way to point the delegate at the real provider.
        DelegateFactory<SessionManager> sessionManagerDelegate =
                (DelegateFactory<SessionManager>) this.sessionManagerProvider;
        // SessionManagerFactory takes syncManagerProvider, which closes the cycle. SyncManager in
        // turn reaches SessionManager through the delegate.
        this.sessionManagerProvider = DoubleCheck.provider(new SessionManagerFactory(builder.sessionModule,
                this.sessionStoreFactory, this.appPreferencesProvider, this.userApiFactory,
                this.fileDaoFactory, this.syncManagerProvider));
        // From here on, a get() on the delegate forwards to this memoized provider. UploadManager,
        // SyncManager and direct callers therefore all end up with one SessionManager.
        sessionManagerDelegate.setDelegatedProvider(this.sessionManagerProvider);
        this.mediaApiFactory = new MediaApiFactory(builder.apiModule);
        // The sync module also provides MediaRepository; it shares the folder DAO factory and the
        // memoized UploadManager.
        this.mediaRepositoryProvider = DoubleCheck.provider(new MediaRepositoryFactory(builder.syncModule,
                this.mediaApiFactory, this.folderDaoFactory, this.uploadManagerProvider));
        this.fileApiFactory = new FileApiFactory(builder.apiModule);
        // The folder repository is built from the sync module as well, with the file API, folder
        // DAO, preferences, upload manager and account repository.
        this.folderRepositoryProvider = DoubleCheck.provider(new FolderRepositoryFactory(builder.syncModule,
                this.fileApiFactory, this.folderDaoFactory, this.appPreferencesProvider,
                this.uploadManagerProvider, this.accountRepositoryProvider));
        this.linkApiFactory = new LinkApiFactory(builder.apiModule);
        // Created after the delegate swap, so ShareManagerFactory receives the memoized
        // SessionManager provider directly rather than the delegate.
        this.shareManagerProvider = DoubleCheck.provider(new ShareManagerFactory(builder.shareModule,
                this.sessionManagerProvider, this.appPreferencesProvider, this.linkApiFactory));
        this.albumStoreProvider = DoubleCheck.provider(new AlbumStoreFactory(builder.albumModule));
        this.albumDaoFactory = new AlbumDaoFactory(builder.databaseModule);
        this.albumApiFactory = new AlbumApiFactory(builder.apiModule);
        // AlbumRepository combines the memoized AlbumStore with unwrapped album DAO and album API
        // factories and the shared preferences.
        this.albumRepositoryProvider = DoubleCheck.provider(new AlbumRepositoryFactory(builder.albumModule,
                this.albumStoreProvider, this.albumDaoFactory, this.albumApiFactory, this.appPreferencesProvider));
        this.deviceInfoProvider = DoubleCheck.provider(new DeviceInfoFactory(builder.deviceModule, this.userApiFactory));
        // Wraps the Application passed to the Builder; get() returns that same object every time.
        this.applicationProvider = InstanceFactory.create(builder.application);
        // NetworkMonitor is the first provider that needs the Application, so applicationProvider
        // has to be set just above it.
        this.networkMonitorProvider = DoubleCheck.provider(
                new NetworkMonitorFactory(builder.networkModule, this.applicationProvider));
        this.storyApiFactory = new StoryApiFactory(builder.apiModule);
        // Also takes the memoized SessionManager provider, because it is created after the
        // delegate swap.
        this.storyManagerProvider = DoubleCheck.provider(new StoryManagerFactory(builder.storyModule,
                this.sessionManagerProvider, this.storyApiFactory, this.appPreferencesProvider,
                this.uploadManagerProvider));
        // A local final copy so the lambda below can capture it.
        final Provider<Application> application = this.applicationProvider;
        // The lambda captures builder and reads builder.locationModule only at the first get().
        // DoubleCheck then caches that AddressResolver for later calls.
        this.addressResolverProvider = DoubleCheck.provider(
                (Provider<AddressResolver>) () -> builder.locationModule.provideAddressResolver(application.get()));
        this.sessionStoreModule = builder.sessionStoreModule;
        this.searchApiFactory = new SearchApiFactory(builder.apiModule);
        this.searchHistoryDaoFactory = new SearchHistoryDaoFactory(builder.databaseModule);
        this.messageApiFactory = new MessageApiFactory(builder.apiModule);
        // Unlike the other memoized providers, SearchRepositoryFactory takes no module. It
        // combines the search API, search history DAO and message API factories.
        this.searchRepositoryProvider = DoubleCheck.provider(new SearchRepositoryFactory(
                this.searchApiFactory, this.searchHistoryDaoFactory, this.messageApiFactory));
        this.shareModule = builder.shareModule;
        this.shareApiFactory = new ShareApiFactory(builder.apiModule);
        // AlbumViewModelFactory is not memoized, so each lookup through the view model map can
        // build a new AlbumViewModel.
        this.albumViewModelFactory = new AlbumViewModelFactory(this.albumApiFactory, this.shareApiFactory,
                this.appPreferencesProvider, this.albumRepositoryProvider);
        this.photoViewModelFactory = new PhotoViewModelFactory(this.userApiFactory, this.appPreferencesProvider);
        // builder(2) is sized for the two puts that follow. The Provider casts let each typed
        // factory sit under the map's Provider<ViewModel> value type.
        this.viewModelMapProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2)
                .put(AlbumViewModel.class, (Provider) this.albumViewModelFactory)
                .put(PhotoViewModel.class, (Provider) this.photoViewModelFactory)
                .build();
        // Receives the map provider rather than the map itself, and is memoized so all fragments
        // share one ViewModelFactory.
        this.viewModelFactoryProvider = DoubleCheck.provider(new ViewModelFactoryProvider(this.viewModelMapProvider));
    }

    /**
     * Static entry point. Callers set the Application and DatabaseModule on the returned Builder
     * before build(), or build() throws.
     */
    public static AppComponent.Builder builder() {
        return new Builder();
    }

    /**
     * Calls StorageApiFactory.provide on the stored module each time instead of going through
     * storageApiFactory; this method does not cache the result.
     */
    public StorageApi storageApi() {
        return StorageApiFactory.provide(apiModule);
    }

    /**
     * The first call creates SyncManager along with its memoized dependencies, and through the
     * delegate also SessionManager; later calls return the cached instance.
     */
    public SyncManager syncManager() {
        return syncManagerProvider.get();
    }

    /**
     * Returns the memoized UploadManager that SyncManager, MediaRepository and the other managers
     * also hold.
     */
    public UploadManager uploadManager() {
        return uploadManagerProvider.get();
    }

    public FolderRepository folderRepository() {
        return folderRepositoryProvider.get();
    }

    /**
     * Memoized; the first call also creates AccountRepository if nothing has requested it yet.
     */
    public AccountManager accountManager() {
        return accountManagerProvider.get();
    }

    /**
     * Direct static provide with the stored DatabaseModule on each call.
     */
    public FileDao fileDao() {
        return FileDaoFactory.provide(databaseModule);
    }

    /**
     * Calls the same provide as userApiClient(); whether both return one object depends on
     * ApiModule.
     */
    public UserApi userApi() {
        return UserApiFactory.provide(apiModule);
    }

    /**
     * The first call creates NetworkMonitor from the Application given to the Builder.
     */
    public NetworkMonitor networkMonitor() {
        return networkMonitorProvider.get();
    }

    public AccountRepository accountRepository() {
        return accountRepositoryProvider.get();
    }

    public AlbumRepository albumRepository() {
        return albumRepositoryProvider.get();
    }

    /**
     * The same AppPreferences instance that every dependent in the graph receives.
     */
    public AppPreferences appPreferences() {
        return appPreferencesProvider.get();
    }

    /**
     * Static provide per call; no caching here.
     */
    public FileApi fileApi() {
        return FileApiFactory.provide(apiModule);
    }

    public MediaApi mediaApi() {
        return MediaApiFactory.provide(apiModule);
    }

    /**
     * Memoized MediaRepository, shared with PhotoViewerFragment injection.
     */
    public MediaRepository mediaRepository() {
        return mediaRepositoryProvider.get();
    }

    /**
     * Memoized; its SessionManager is the memoized one, not the delegate, because StoryManager was
     * created after the swap.
     */
    public StoryManager storyManager() {
        return storyManagerProvider.get();
    }

    /**
     * A second accessor for the same user API binding as userApi().
     */
    public UserApi userApiClient() {
        return UserApiFactory.provide(apiModule);
    }

    @Override
    public void inject(BaseCloudApplication application) {
        // newMapBuilder(4) is sized for exactly the four activity entries put into it.
        application.dispatchingActivityInjector = DispatchingAndroidInjector_Factory.newInstance(
                MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(4)
                        .put(SearchActivity.class, (Provider) this.searchActivitySubcomponentBuilderProvider)
                        .put(EditPhotoActivity.class, (Provider) this.editPhotoActivitySubcomponentBuilderProvider)
                        .put(SearchImageListActivity.class, (Provider) this.searchImageListActivitySubcomponentBuilderProvider)
                        .put(AllImageSearchKeywordActivity.class, (Provider) this.allImageSearchKeywordActivitySubcomponentBuilderProvider)
                        .build(),
                Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
        // Fragment dispatching: MainList, PhotoList, PhotoDetail and PhotoViewer fragments, each
        // mapped to its builder provider.
        application.dispatchingAndroidInjector = DispatchingAndroidInjector_Factory.newInstance(
                MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(4)
                        .put(MainListFragment.class, (Provider) this.mainListFragmentSubcomponentBuilderProvider)
                        .put(PhotoListFragment.class, (Provider) this.photoListFragmentSubcomponentBuilderProvider)
                        .put(PhotoDetailFragment.class, (Provider) this.photoDetailFragmentSubcomponentBuilderProvider)
                        .put(PhotoViewerFragment.class, (Provider) this.photoViewerFragmentSubcomponentBuilderProvider)
                        .build(),
                Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
        // The application reads its component back through getComponent().
        application.setAppComponent(this);
    }

    /**
     * Static provide with the stored ApiModule on each call.
     */
    public DeviceApi deviceApi() {
        return DeviceApiFactory.provide(apiModule);
    }

    /**
     * Returns the memoized provider installed after the delegate swap, the same instance the
     * delegate forwards to.
     */
    public SessionManager sessionManager() {
        return sessionManagerProvider.get();
    }

    /**
     * Holds no state of its own; the builder argument is not read. Every value comes from the
     * enclosing component.
     */
    public final class PhotoViewerFragmentSubcomponentImpl implements PhotoViewerFragmentSubcomponent {
        public PhotoViewerFragmentSubcomponentImpl(PhotoViewerFragmentSubcomponentBuilder builder) {}

        @Override
        public void inject(PhotoViewerFragment fragment) {
            fragment.storageApi = StorageApiFactory.provide(DaggerAppComponent.this.apiModule);
            fragment.appPreferences = DaggerAppComponent.this.appPreferencesProvider.get();
            fragment.syncManager = DaggerAppComponent.this.syncManagerProvider.get();
            fragment.folderRepository = DaggerAppComponent.this.folderRepositoryProvider.get();
            fragment.mediaRepository = DaggerAppComponent.this.mediaRepositoryProvider.get();
            // Calls the static provider directly with the stored module rather than through
            // folderDaoFactory; the result is the same binding.
            fragment.folderDao = FolderDaoFactory.provideFolderDao(DaggerAppComponent.this.databaseModule);
            fragment.fileApi = FileApiFactory.provide(DaggerAppComponent.this.apiModule);
            fragment.mediaApi = MediaApiFactory.provide(DaggerAppComponent.this.apiModule);
            fragment.deviceApi = DeviceApiFactory.provide(DaggerAppComponent.this.apiModule);
            fragment.uploadManager = DaggerAppComponent.this.uploadManagerProvider.get();
            fragment.searchRepository = DaggerAppComponent.this.searchRepositoryProvider.get();
            fragment.accountManager = DaggerAppComponent.this.accountManagerProvider.get();
            fragment.userApi = UserApiFactory.provide(DaggerAppComponent.this.apiModule);
        }
    }

    /**
     * Keeps the fragment passed to seedInstance so build() can check that it was set.
     */
    public final class PhotoViewerFragmentSubcomponentBuilder extends PhotoViewerFragmentSubcomponent.Builder {
        public PhotoViewerFragment instance;

        public PhotoViewerFragmentSubcomponentBuilder() {}

        @Override
        public void seedInstance(PhotoViewerFragment fragment) {
            if (fragment == null) {
                throw new NullPointerException();
            }
            instance = fragment;
        }

        @Override
        public AndroidInjector<PhotoViewerFragment> build() {
            if (instance == null) {
                throw new IllegalStateException(PhotoViewerFragment.class.getCanonicalName() + " must be set");
            }
            return new PhotoViewerFragmentSubcomponentImpl(this);
        }
    }

    /**
     * Stateless; everything it injects comes from the enclosing component.
     */
    public final class PhotoDetailFragmentSubcomponentImpl implements PhotoDetailFragmentSubcomponent {
        public PhotoDetailFragmentSubcomponentImpl(PhotoDetailFragmentSubcomponentBuilder builder) {}

        @Override
        public void inject(PhotoDetailFragment fragment) {
            fragment.appPreferences = DaggerAppComponent.this.appPreferencesProvider.get();
            fragment.storageApi = StorageApiFactory.provide(DaggerAppComponent.this.apiModule);
            fragment.syncManager = DaggerAppComponent.this.syncManagerProvider.get();
            fragment.shareApi = ShareApiFactory.provide(DaggerAppComponent.this.apiModule);
            fragment.fileDao = FileDaoFactory.provide(DaggerAppComponent.this.databaseModule);
            fragment.userApi = UserApiFactory.provide(DaggerAppComponent.this.apiModule);
            fragment.accountManager = DaggerAppComponent.this.accountManagerProvider.get();
        }
    }

    /**
     * Same seed-then-build contract as the other fragment builders.
     */
    public final class PhotoDetailFragmentSubcomponentBuilder extends PhotoDetailFragmentSubcomponent.Builder {
        public PhotoDetailFragment instance;

        public PhotoDetailFragmentSubcomponentBuilder() {}

        @Override
        public void seedInstance(PhotoDetailFragment fragment) {
            if (fragment == null) {
                throw new NullPointerException();
            }
            instance = fragment;
        }

        @Override
        public AndroidInjector<PhotoDetailFragment> build() {
            if (instance == null) {
                throw new IllegalStateException(PhotoDetailFragment.class.getCanonicalName() + " must be set");
            }
            return new PhotoDetailFragmentSubcomponentImpl(this);
        }
    }

    /**
     * Stateless; shares the ViewModelFactory with MainListFragment.
     */
    public final class PhotoListFragmentSubcomponentImpl implements PhotoListFragmentSubcomponent {
        public PhotoListFragmentSubcomponentImpl(PhotoListFragmentSubcomponentBuilder builder) {}

        @Override
        public void inject(PhotoListFragment fragment) {
            fragment.viewModelFactory = DaggerAppComponent.this.viewModelFactoryProvider.get();
            fragment.syncManager = DaggerAppComponent.this.syncManagerProvider.get();
            fragment.fileDao = FileDaoFactory.provide(DaggerAppComponent.this.databaseModule);
            fragment.appPreferences = DaggerAppComponent.this.appPreferencesProvider.get();
        }
    }

    /**
     * Same seed-then-build contract.
     */
    public final class PhotoListFragmentSubcomponentBuilder extends PhotoListFragmentSubcomponent.Builder {
        public PhotoListFragment instance;

        public PhotoListFragmentSubcomponentBuilder() {}

        @Override
        public void seedInstance(PhotoListFragment fragment) {
            if (fragment == null) {
                throw new NullPointerException();
            }
            instance = fragment;
        }

        @Override
        public AndroidInjector<PhotoListFragment> build() {
            if (instance == null) {
                throw new IllegalStateException(PhotoListFragment.class.getCanonicalName() + " must be set");
            }
            return new PhotoListFragmentSubcomponentImpl(this);
        }
    }

    /**
     * Stateless; its one injected field is the shared ViewModelFactory.
     */
    public final class MainListFragmentSubcomponentImpl implements MainListFragmentSubcomponent {
        public MainListFragmentSubcomponentImpl(MainListFragmentSubcomponentBuilder builder) {}

        @Override
        public void inject(MainListFragment fragment) {
            fragment.viewModelFactory = DaggerAppComponent.this.viewModelFactoryProvider.get();
        }
    }

    /**
     * Same seed-then-build contract.
     */
    public final class MainListFragmentSubcomponentBuilder extends MainListFragmentSubcomponent.Builder {
        public MainListFragment instance;

        public MainListFragmentSubcomponentBuilder() {}

        @Override
        public void seedInstance(MainListFragment fragment) {
            if (fragment == null) {
                throw new NullPointerException();
            }
            instance = fragment;
        }

        @Override
        public AndroidInjector<MainListFragment> build() {
            if (instance == null) {
                throw new IllegalStateException(MainListFragment.class.getCanonicalName() + " must be set");
            }
            return new MainListFragmentSubcomponentImpl(this);
        }
    }

    /**
     * Implements the component interface directly, and its inject sets nothing.
     */
    public final class AllImageSearchKeywordActivitySubcomponentImpl implements AllImageSearchKeywordComponent {
        public AllImageSearchKeywordActivitySubcomponentImpl(AllImageSearchKeywordActivitySubcomponentBuilder builder) {}

        @Override
        public void inject(AllImageSearchKeywordActivity activity) {
            // The activity builds its keyword adapter itself in onCreate; it has no injected
            // members.
        }
    }

    /**
     * Extends the subcomponent type that the provider field returns, so the object handed out by
     * get() is this builder.
     */
    public final class AllImageSearchKeywordActivitySubcomponentBuilder extends AllImageSearchKeywordComponent.AllImageSearchKeywordSubcomponent {
        public AllImageSearchKeywordActivity instance;

        public AllImageSearchKeywordActivitySubcomponentBuilder() {}

        @Override
        public void seedInstance(AllImageSearchKeywordActivity activity) {
            if (activity == null) {
                throw new NullPointerException();
            }
            instance = activity;
        }

        @Override
        public AndroidInjector<AllImageSearchKeywordActivity> build() {
            if (instance == null) {
                throw new IllegalStateException(AllImageSearchKeywordActivity.class.getCanonicalName() + " must be set");
            }
            return new AllImageSearchKeywordActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless; each inject builds a new model instead of reading a cached one.
     */
    public final class SearchImageListActivitySubcomponentImpl implements SearchImageListComponent {
        public SearchImageListActivitySubcomponentImpl(SearchImageListActivitySubcomponentBuilder builder) {}

        @Override
        public void inject(SearchImageListActivity activity) {
            activity.fileDao = FileDaoFactory.provide(DaggerAppComponent.this.databaseModule);
            // Created with its no-arg constructor, not from a provider, so each injection gets its
            // own model.
            SearchImageListModel model = new SearchImageListModel();
            model.searchApi = SearchApiFactory.provide(DaggerAppComponent.this.apiModule);
            model.deviceApi = DeviceApiFactory.provide(DaggerAppComponent.this.apiModule);
            model.fileDao = FileDaoFactory.provide(DaggerAppComponent.this.databaseModule);
            model.folderRepository = DaggerAppComponent.this.folderRepositoryProvider.get();
            // The model shares the memoized SyncManager, FolderRepository and StoryManager with
            // the rest of the app.
            model.syncManager = DaggerAppComponent.this.syncManagerProvider.get();
            model.fileApi = FileApiFactory.provide(DaggerAppComponent.this.apiModule);
            model.storyManager = DaggerAppComponent.this.storyManagerProvider.get();
            model.shareApi = ShareApiFactory.provide(DaggerAppComponent.this.apiModule);
            // Assigned last, after every field is filled, so the activity never holds a partly
            // filled model.
            activity.searchImageListModel = model;
        }
    }

    /**
     * Same seed-then-build contract.
     */
    public final class SearchImageListActivitySubcomponentBuilder extends SearchImageListComponent.SearchImageListSubcomponent {
        public SearchImageListActivity instance;

        public SearchImageListActivitySubcomponentBuilder() {}

        @Override
        public void seedInstance(SearchImageListActivity activity) {
            if (activity == null) {
                throw new NullPointerException();
            }
            instance = activity;
        }

        @Override
        public AndroidInjector<SearchImageListActivity> build() {
            if (instance == null) {
                throw new IllegalStateException(SearchImageListActivity.class.getCanonicalName() + " must be set");
            }
            return new SearchImageListActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless; inject pulls everything from the enclosing component.
     */
    public final class EditPhotoActivitySubcomponentImpl implements EditPhotoComponent {
        public EditPhotoActivitySubcomponentImpl(EditPhotoActivitySubcomponentBuilder builder) {}

        @Override
        public void inject(EditPhotoActivity activity) {
            // The activity's injected fields, from this graph. Its hidden folder manager has no
            // provider here.
            activity.fileDao = FileDaoFactory.provide(DaggerAppComponent.this.databaseModule);
            // Calls a DatabaseModule method directly; there is no factory field for this DAO.
            activity.mediaDao = DaggerAppComponent.this.databaseModule.createMediaFileDao();
            // folderApi receives the album API binding.
            activity.folderApi = AlbumApiFactory.provide(DaggerAppComponent.this.apiModule);
            // Hands the activity the preferenceManager field of the shared AppPreferences, not the
            // AppPreferences object itself, so the first call here may create AppPreferences.
            activity.preferenceManager = DaggerAppComponent.this.appPreferencesProvider.get().preferenceManager;
        }
    }

    /**
     * Same seed-then-build contract.
     */
    public final class EditPhotoActivitySubcomponentBuilder extends EditPhotoComponent.EditPhotoSubcomponent {
        public EditPhotoActivity instance;

        public EditPhotoActivitySubcomponentBuilder() {}

        @Override
        public void seedInstance(EditPhotoActivity activity) {
            if (activity == null) {
                throw new NullPointerException();
            }
            instance = activity;
        }

        @Override
        public AndroidInjector<EditPhotoActivity> build() {
            if (instance == null) {
                throw new IllegalStateException(EditPhotoActivity.class.getCanonicalName() + " must be set");
            }
            return new EditPhotoActivitySubcomponentImpl(this);
        }
    }

    /**
     * Unlike the other subcomponents, it keeps state: three model-to-presenter chains, each
     * memoized inside this instance. A new instance comes from every build(), so presenters are
     * shared within one activity injection but not across activities.
     */
    public final class SearchActivitySubcomponentImpl implements SearchComponent {
        public RecentKeywordModelFactory recentKeywordModelFactory;
        public Provider<RecentKeywordModel> recentKeywordModelProvider;
        public Provider<RecentKeywordPresenter> recentKeywordPresenterProvider;
        public AutoCompleteModelFactory autoCompleteModelFactory;
        public Provider<AutoCompleteModel> autoCompleteModelProvider;
        public Provider<AutoCompletePresenter> autoCompletePresenterProvider;
        public StoryModelFactory storyModelFactory;
        public Provider<StoryModel> storyModelProvider;
        public Provider<StoryPresenter> storyPresenterProvider;

        /**
         * Every model factory takes the app-level searchRepositoryProvider, so all models share
         * one SearchRepository. Each model provider is made before the presenter factory that
         * wraps it.
         */
        public SearchActivitySubcomponentImpl(SearchActivitySubcomponentBuilder builder) {
            recentKeywordModelFactory = new RecentKeywordModelFactory(DaggerAppComponent.this.searchRepositoryProvider);
            recentKeywordModelProvider = DoubleCheck.provider(recentKeywordModelFactory);
            // For example, two get() calls on this presenter provider return one
            // RecentKeywordPresenter, and it holds the single RecentKeywordModel from the line
            // above.
            recentKeywordPresenterProvider = DoubleCheck.provider(new RecentKeywordPresenterFactory(recentKeywordModelProvider));
            autoCompleteModelFactory = new AutoCompleteModelFactory(DaggerAppComponent.this.searchRepositoryProvider);
            autoCompleteModelProvider = DoubleCheck.provider(autoCompleteModelFactory);
            // The same model-then-presenter pairing, for autocomplete.
            autoCompletePresenterProvider = DoubleCheck.provider(new AutoCompletePresenterFactory(autoCompleteModelProvider));
            storyModelFactory = new StoryModelFactory(DaggerAppComponent.this.searchRepositoryProvider);
            storyModelProvider = DoubleCheck.provider(storyModelFactory);
            // The same pairing for stories; inject passes this presenter provider to the result
            // fragment provider.
            storyPresenterProvider = DoubleCheck.provider(new StoryPresenterFactory(storyModelProvider));
        }

        @Override
        public void inject(SearchActivity activity) {
            // The activity takes its three fragments through providers; each get() builds a new
            // fragment with its presenter over the shared SearchRepository.
            activity.searchInitFragmentProvider = new ListFragmentFactory(
                    new ServiceProvider(DaggerAppComponent.this.searchRepositoryProvider));
            // Built on the app-level repository provider, like the init fragment provider above.
            activity.searchAutoCompleteFragmentProvider = new ControllerFactory(
                    new ModelProvider(DaggerAppComponent.this.searchRepositoryProvider));
            // Takes this subcomponent's memoized storyPresenterProvider rather than the repository
            // provider, so result fragments made for one activity reach the same StoryPresenter
            // provider.
            activity.searchResultFragmentProvider = new ModelFactory(storyPresenterProvider);
            // Resolved now rather than lazily; it is the same memoized instance the fragment
            // providers use.
            activity.searchRepository = DaggerAppComponent.this.searchRepositoryProvider.get();
        }
    }

    /**
     * Same seed-then-build contract.
     */
    public final class SearchActivitySubcomponentBuilder extends SearchComponent.SearchSubcomponent {
        public SearchActivity instance;

        public SearchActivitySubcomponentBuilder() {}

        @Override
        public void seedInstance(SearchActivity activity) {
            if (activity == null) {
                throw new NullPointerException();
            }
            instance = activity;
        }

        @Override
        public AndroidInjector<SearchActivity> build() {
            if (instance == null) {
                throw new IllegalStateException(SearchActivity.class.getCanonicalName() + " must be set");
            }
            return new SearchActivitySubcomponentImpl(this);
        }
    }

    /**
     * Collects modules and the Application. Setters reject null and return this for chaining, and
     * build() fills in every unset module except two.
     */
    public static final class Builder implements AppComponent.Builder {
        public AccountModule accountModule;
        public PreferencesModule preferencesModule;
        public ApiModule apiModule;
        public CacheModule cacheModule;
        public DatabaseModule databaseModule;
        public SessionModule sessionModule;
        public SessionStoreModule sessionStoreModule;
        public SyncModule syncModule;
        public UploadModule uploadModule;
        public ShareModule shareModule;
        public AlbumModule albumModule;
        public DeviceModule deviceModule;
        public NetworkModule networkModule;
        public StoryModule storyModule;
        public LocationModule locationModule;
        public Application application;

        public Builder() {}

        /**
         * Creates a default for each missing module except DatabaseModule and Application, which
         * throw IllegalStateException. Because the DatabaseModule check comes first,
         * builder().build() with neither set reports DatabaseModule. Defaults are written into
         * this builder's fields before the constructor reads them.
         */
        public AppComponent build() {
            if (accountModule == null) {
                accountModule = new AccountModule();
            }
            if (preferencesModule == null) {
                preferencesModule = new PreferencesModule();
            }
            if (apiModule == null) {
                apiModule = new ApiModule();
            }
            if (cacheModule == null) {
                cacheModule = new CacheModule();
            }
            // No default exists for DatabaseModule, so it has to be passed through
            // databaseModule(...).
            if (databaseModule == null) {
                throw new IllegalStateException(DatabaseModule.class.getCanonicalName() + " must be set");
            }
            if (sessionModule == null) {
                sessionModule = new SessionModule();
            }
            if (sessionStoreModule == null) {
                sessionStoreModule = new SessionStoreModule();
            }
            if (syncModule == null) {
                syncModule = new SyncModule();
            }
            if (uploadModule == null) {
                uploadModule = new UploadModule();
            }
            if (shareModule == null) {
                shareModule = new ShareModule();
            }
            if (albumModule == null) {
                albumModule = new AlbumModule();
            }
            if (deviceModule == null) {
                deviceModule = new DeviceModule();
            }
            if (networkModule == null) {
                networkModule = new NetworkModule();
            }
            if (storyModule == null) {
                storyModule = new StoryModule();
            }
            if (locationModule == null) {
                locationModule = new LocationModule();
            }
            // The Application is required as well; it backs applicationProvider and
            // NetworkMonitor.
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        /**
         * Null fails here with a NullPointerException, not later in build().
         */
        public AppComponent.Builder application(Application application) {
            if (application == null) {
                throw new NullPointerException();
            }
            this.application = application;
            return this;
        }

        /**
         * Replaces the default SessionModule used by SessionManagerFactory.
         */
        public AppComponent.Builder sessionModule(SessionModule sessionModule) {
            if (sessionModule == null) {
                throw new NullPointerException();
            }
            this.sessionModule = sessionModule;
            return this;
        }

        /**
         * The one ApiModule is shared by every API factory and by the accessor methods that call
         * provide directly.
         */
        public AppComponent.Builder apiModule(ApiModule apiModule) {
            if (apiModule == null) {
                throw new NullPointerException();
            }
            this.apiModule = apiModule;
            return this;
        }

        public AppComponent.Builder preferencesModule(PreferencesModule preferencesModule) {
            if (preferencesModule == null) {
                throw new NullPointerException();
            }
            this.preferencesModule = preferencesModule;
            return this;
        }

        /**
         * SessionStoreFactory is built from this module, and the component also keeps a copy of
         * it.
         */
        public AppComponent.Builder sessionStoreModule(SessionStoreModule sessionStoreModule) {
            if (sessionStoreModule == null) {
                throw new NullPointerException();
            }
            this.sessionStoreModule = sessionStoreModule;
            return this;
        }

        /**
         * SyncModule provides SyncManager, MediaRepository and FolderRepository.
         */
        public AppComponent.Builder syncModule(SyncModule syncModule) {
            if (syncModule == null) {
                throw new NullPointerException();
            }
            this.syncModule = syncModule;
            return this;
        }

        /**
         * One of the two required inputs; build() throws if this was never called.
         */
        public AppComponent.Builder databaseModule(DatabaseModule databaseModule) {
            if (databaseModule == null) {
                throw new NullPointerException();
            }
            this.databaseModule = databaseModule;
            return this;
        }

        public AppComponent.Builder cacheModule(CacheModule cacheModule) {
            if (cacheModule == null) {
                throw new NullPointerException();
            }
            this.cacheModule = cacheModule;
            return this;
        }

        public AppComponent.Builder shareModule(ShareModule shareModule) {
            if (shareModule == null) {
                throw new NullPointerException();
            }
            this.shareModule = shareModule;
            return this;
        }

        /**
         * AlbumModule feeds both AlbumStoreFactory and AlbumRepositoryFactory.
         */
        public AppComponent.Builder albumModule(AlbumModule albumModule) {
            if (albumModule == null) {
                throw new NullPointerException();
            }
            this.albumModule = albumModule;
            return this;
        }

        public AppComponent.Builder deviceModule(DeviceModule deviceModule) {
            if (deviceModule == null) {
                throw new NullPointerException();
            }
            this.deviceModule = deviceModule;
            return this;
        }

        public AppComponent.Builder storyModule(StoryModule storyModule) {
            if (storyModule == null) {
                throw new NullPointerException();
            }
            this.storyModule = storyModule;
            return this;
        }

        /**
         * The address resolver lambda reads builder.locationModule at its first get(), so the
         * module held in this field at that moment is the one used.
         */
        public AppComponent.Builder locationModule(LocationModule locationModule) {
            if (locationModule == null) {
                throw new NullPointerException();
            }
            this.locationModule = locationModule;
            return this;
        }

        /**
         * If this is never called, build() creates a default AccountModule, which backs both
         * AccountRepository and AccountManager.
         */
        public AppComponent.Builder accountModule(AccountModule accountModule) {
            if (accountModule == null) {
                throw new NullPointerException();
            }
            this.accountModule = accountModule;
            return this;
        }
    }
}
