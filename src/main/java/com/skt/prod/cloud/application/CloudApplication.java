/*
 * Application entry point that builds the dependency component, then starts crash handling, stats,
 * push, messaging libraries, single sign-on and debug logging. onCreate also schedules media and
 * document sync, adjusts which components are enabled depending on the OS level, and starts
 * several singletons. Values shared with WebHelper are set here and later read through getDatabase
 * and getNetworkService. Most setup methods cast appComponent2 to AppComponent, so they require
 * the component to be built first in onCreate.
 */
package com.skt.prod.cloud.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.media.session.MediaButtonReceiver;
import androidx.multidex.MultiDex;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.receiver.NewPhotoReceiver;
import com.skt.prod.cloud.receiver.WakeupReceiver;
import com.skt.prod.cloud.service.MediaObserverService;
import com.skt.prod.cloud.workers.DocumentSyncWorker;
import com.skt.prod.cloud.workers.MediaSyncWorker;
import com.skt.prod.lib.stat.StatManager;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.api.ApiModule;
import app.auth2.CloudAppConfig;
import app.db.provider.DaoProvider;
import app.cloud.db.CloudDatabaseHelper;
import app.cloud.db.MediaDatabaseHelper;
import app.di.activities.AppComponent;
import app.di.activities.MarketBannerSource;
import app.widget.PreferenceManagerFactory;
import core.shared.platform.app.feature.auth.AuthModule;
import app.auth.ClientProvider;
import app.autodelete.PhoneAutoDeleteManager;
import app.backup.module.AutoUploadAlarm;
import app.backup.module.PhoneDataManager;
import app.backup.module.PhoneDataManagerFactory;
import app.crash.CrashReporter;
import app.devicesetting.DeviceSettingModule;
import app.cloud.folder.inject.CloudFolderModule;
import app.image.loader.cache.ImageCacheManager;
import app.cloud.launch.CloudLaunchManager;
import app.cloud.location.AddressResolverFactory;
import app.netinfo.NetworkTypeLogger;
import app.network.NetworkProbeFactory;
import app.network.NetworkStatusManager;
import app.cache.di.CloudNotificationManager;
import app.permission2.PermissionManager;
import app.push.client.PushClient;
import app.stats.CloudStatsLogger;
import app.cloud.story.ProducerModule;
import app.provider.SyncControllerFactory;
import app.story.download.CloudTransferManager;
import app.overquota.OverQuotaPolicyFactory;
import app.receiver.StartScanReceiver;
import app.startup.AppInitializer;
import app.startup.BaseCloudApplication;
import app.util.CloudEncryption;
import app.util.RemoteLogHelper;
import app.util.Utilities;
import app.base.AppContext;
import app.util2.Logger;
import app.talnotro.request.TalnoTroRequestManager;
import e.a.a.b.a.support.ExecutableTask;
import app.push.token.PushConstants;
import app.push.token.PushTokenManager;
import app.stat.api.StatApi;
import app.cache.listener.CacheMarker;
import app.cache.listener.marker.CrashLogHandler;
import app.cache.listener.marker.ResultMarker;
import app.web.cookie.WebHelper;

import tid.sktelecom.ssolib.SSOInterface;

import com.cysanix.clink.api.defaultsms.kitkat.message.google.android.mms.util.DownloadManager;
import com.cysanix.clink.api.defaultsms.kitkat.message.packages.message.mms.Contact;
import com.cysanix.clink.api.defaultsms.kitkat.message.packages.message.mms.MmsConfig;

public class CloudApplication extends BaseCloudApplication {

    /**
     * Runs the base crash handling first, then passes the throwable to RemoteLogHelper.
     */
    public class CrashHandler extends CrashLogHandler {

        public CrashHandler(ResultMarker listener) {
            super(listener);
        }

        @Override
        public void uncaughtException(Thread t, Throwable ex) {
            super.uncaughtException(t, ex);
            RemoteLogHelper.getInstance().handleUncaughtError(ex);
        }
    }

    /**
     * Null until onCreate builds the component; every setup method reads preferences and other
     * objects from it.
     */
    public MarketBannerSource appComponent2;
    public CrashLogHandler crashHandler;
    public CloudEncryption encryption = null;

    /**
     * Casts the shared AppContext.instance, so it is only meaningful once that has been assigned.
     */
    public static BaseCloudApplication getInstance() {
        return (BaseCloudApplication) AppContext.instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex is installed during attachBaseContext so secondary dex classes can load before
        // onCreate runs.
        super.attachBaseContext(base);

        /** MultiDex */
        MultiDex.install(this);
    }

    @Override
    public CacheMarker getListener() {
        // Created lazily. If native loading fails with UnsatisfiedLinkError, or construction
        // throws, the error is logged and null is returned, so the next call tries again.
        if (encryption == null) {
            try {
                encryption = new CloudEncryption();
            } catch (UnsatisfiedLinkError e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("CloudApplication", "getEncryption error", e);
                }

                encryption = null;
            } catch (Exception e2) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("CloudApplication", "getEncryption error", e2);
                }

                encryption = null;
            }
        }

        return encryption;
    }

    @Override
    public int getVersion() {
        try {
            // Returns the installed versionCode, or 0 if the package lookup fails.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public MarketBannerSource getPreferences() {
        return appComponent2;
    }

    @Override
    public PushConstants getDatabase() {
        // Returns the PushTokenManager that initPushService stores through WebHelper.setCache.
        return WebHelper.getCache();
    }

    @Override
    public StatApi getNetworkService() {
        // Returns the StatManager that initStats stores through WebHelper.setStorage.
        return WebHelper.getStorage();
    }

    /** OnCreate */
    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before the init calls below, since each of them casts appComponent2 and reads
        // preferences, the account manager or the HTTP client from it.
        AppComponent.AppComponentBuilder builder = (AppComponent.AppComponentBuilder) AppComponent.builder();
        builder.application(this);
        builder.authModule(new AuthModule());
        builder.apiModule(new ApiModule());
        builder.preferenceManagerFactory(new PreferenceManagerFactory());
        builder.clientProvider(new ClientProvider());
        builder.cloudFolderModule(new CloudFolderModule());
        builder.daoProvider(new DaoProvider(MediaDatabaseHelper.getInstance(), CloudDatabaseHelper.getInstance()));
        builder.networkProbeFactory(new NetworkProbeFactory());
        builder.deviceSettingModule(new DeviceSettingModule());
        builder.phoneDataManagerFactory(new PhoneDataManagerFactory());
        builder.syncControllerFactory(new SyncControllerFactory());
        builder.producerModule(new ProducerModule());
        builder.addressResolverFactory(new AddressResolverFactory());
        builder.overQuotaPolicyFactory(new OverQuotaPolicyFactory());
        appComponent2 = builder.build();
        appComponent2.inject(this);
        TalnoTroRequestManager.INSTANCE.init(new CloudAppConfig());

        // The default level is changed before recomputeMinLevel so the recomputation uses the new
        // value.
        Logger.defaultLevel = 7;
        Logger.recomputeMinLevel();

        // The crash handler is installed first so later start-up failures reach it.
        // initPushService must come before registerPush, because registerPush reads
        // WebHelper.cache.
        setupCrashHandler();
        initStats();
        initPushService();
        initLibraries();
        initSsoSdk();
        setupDebugLog();

        setTheme(R.style.AppTheme);

        CloudNotificationManager notif = (CloudNotificationManager) CloudNotificationManager.getInstance();
        // Cancels the notification with id 12 on every application start.
        notif.cancel(12);

        // On API 24 and higher, each sync trigger and its worker are enqueued only when the
        // trigger is not already active, which avoids duplicates across restarts. The observer
        // service is enabled, and the two receivers are disabled only if they are not disabled
        // already. Below API 24 the observer service is started directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!MediaSyncWorker.isTriggerActive()) {
                MediaSyncWorker.enqueueTrigger();
                MediaSyncWorker.enqueue();
            }
            if (!DocumentSyncWorker.isTriggerActive()) {
                DocumentSyncWorker.enqueueTrigger();
                DocumentSyncWorker.enqueue();
            }
            PackageManager pm = getApplicationContext().getPackageManager();
            Utilities.enableComponentIfDisabled(pm, new ComponentName("com.skt.prod.cloud", MediaObserverService.class.getName()));
            ComponentName newPhontoReceiverComponentName = new ComponentName("com.skt.prod.cloud", NewPhotoReceiver.class.getName());
            if (pm.getComponentEnabledSetting(newPhontoReceiverComponentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pm.setComponentEnabledSetting(newPhontoReceiverComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
            ComponentName wakeupReceiverComponentName = new ComponentName("com.skt.prod.cloud", WakeupReceiver.class.getName());
            if (pm.getComponentEnabledSetting(wakeupReceiverComponentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pm.setComponentEnabledSetting(wakeupReceiverComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        } else {
            MediaObserverService.start((BaseCloudApplication) AppContext.instance);
        }
        StartScanReceiver.register();

        // Calling getInstance creates these singletons now rather than on first use.
        PhoneDataManager.getInstance();
        CloudLaunchManager.getInstance();
        PhoneAutoDeleteManager.getInstance();
        CloudTransferManager.getInstance();

        // Both this call and AppInitializer take the preferences from the component built above.
        AutoUploadAlarm.register(((AppComponent) appComponent2).preferences());

        new AppInitializer(NetworkStatusManager.getInstance(), ((AppComponent) appComponent2).accountManager(), ((AppComponent) appComponent2).preferences(), ((AppComponent) appComponent2).deviceSettings(), PermissionManager.getInstance()).start();
        RemoteLogHelper.getInstance().initialize();

        // PUSH registration
        registerPush();

        WebHelper.initCookies();
        disableMediaButtonReceiver();

        // Installs an error consumer that ignores everything it receives
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(error -> {});
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        boolean isLowMemory = false;
        // Only the listed levels fall through to set the flag. For example, TRIM_MEMORY_UI_HIDDEN
        // or TRIM_MEMORY_BACKGROUND leave the image memory cache in place.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_CRITICAL:
            case TRIM_MEMORY_MODERATE:
            case TRIM_MEMORY_COMPLETE:
                isLowMemory = true;
        }
        if (isLowMemory) {
            ImageCacheManager.getInstance().clearMemoryCache();
        }
    }

    public final void registerPush() {
        // Runs off the main thread. A failed token refresh is logged, and the crash-log check
        // still runs after it.
        new ExecutableTask() {
            @Override
            public Object doInBackground(Object... params) {
                NetworkStatusManager networkStatusManager = NetworkStatusManager.Holder.INSTANCE;
                PushTokenManager cache = (PushTokenManager) WebHelper.cache;
                try {
                    cache.refreshRegistration();
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.error("CloudApplication", "PUSH regist fail", e);
                }
                crashHandler.checkSendingCrashLog();
                return null;
            }
        }.executeDefault();
    }

    public final void setupCrashHandler() {
        // Registered as the default handler, so uncaught exceptions on any thread go to
        // CrashHandler.
        final CrashReporter listener = new CrashReporter(((AppComponent) appComponent2).preferences());
        crashHandler = new CrashHandler(listener);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public final void setupDebugLog() {
        WebHelper.setListener(new TDebugLogManager(this, new NetworkTypeLogger(((AppComponent) appComponent2).preferences())));
    }

    /** libs */
    public final void initLibraries() {
        // The messaging helpers are initialized only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MmsConfig.init(this);
            Contact.init(this);
            DownloadManager.init(this);
        }
    }

    /** push */
    public final void initPushService() {
        // One PushClient fills all three PushTokenManager collaborators after the manager
        // argument.
        PushClient pushClient = new PushClient(((AppComponent) this.appComponent2).preferences(), ((AppComponent) this.appComponent2).httpClient(), ((AppComponent) this.appComponent2).accountManager());
        PushTokenManager manager = new PushTokenManager(this, pushClient, pushClient, pushClient);
        WebHelper.setCache(manager);
    }

    /** sso */
    public final void initSsoSdk() {
        // Initializes the single sign-on SDK with a client id, a service code and two false flags.
        SSOInterface.initializeSDK(getApplicationContext(), "YOUR_SSO_CLIENT_ID", "YOUR_SSO_SERVICE_CODE", false, false);
    }

    public final void initStats() {
        StatManager statManager = new StatManager(this, new CloudStatsLogger(((AppComponent) appComponent2).preferences()));
        WebHelper.setStorage(statManager);
    }

    /**
     * Despite its name, this sets MediaButtonReceiver to COMPONENT_ENABLED_STATE_DEFAULT, which
     * restores its manifest-declared state without killing the app.
     */
    public static void disableMediaButtonReceiver() {
        Context context = (BaseCloudApplication) AppContext.instance;
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    /**
     * Captured when the class is initialized, as milliseconds since boot.
     */
    public static final long startTime = SystemClock.elapsedRealtime();
}
