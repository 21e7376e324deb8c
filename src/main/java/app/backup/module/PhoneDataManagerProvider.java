/*
 * Supplies a PhoneDataManager for injection. Each get pulls the backup API, data source, restore
 * API and settings from their providers, passes them to the factory module's createManager, and
 * fails through checkNotNull if the result is null.
 */
package app.backup.module;

import app.cloud.dao.PhoneDataDAO;
import app.cloud.phone.PhoneApi;
import app.util.CloudUtils;
import app.di.activities.MarketBannerSource;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PhoneDataManagerProvider implements Factory<ModuleEvents> {
    public final PhoneDataManagerFactory module;
    public final Provider<ModuleObserver> clinkApiProvider;
    public final Provider<PhoneDataDAO> dataSourceProvider;
    public final Provider<PhoneApi> restoreApiProvider;
    public final Provider<MarketBannerSource> settingsProvider;

    public PhoneDataManagerProvider(
            PhoneDataManagerFactory module,
            Provider<ModuleObserver> clinkApiProvider,
            Provider<PhoneDataDAO> dataSourceProvider,
            Provider<PhoneApi> restoreApiProvider,
            Provider<MarketBannerSource> settingsProvider) {
        this.module = module;
        this.clinkApiProvider = clinkApiProvider;
        this.dataSourceProvider = dataSourceProvider;
        this.restoreApiProvider = restoreApiProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Dependencies are fetched at call time and createManager is asked again on every call;
     * nothing is cached here.
     */
    @Override public ModuleEvents get() {
        ModuleEvents manager = module.createManager(
        clinkApiProvider.get(),
        dataSourceProvider.get(),
        restoreApiProvider.get(),
        settingsProvider.get());
        CloudUtils.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
        return manager;
    }
}
