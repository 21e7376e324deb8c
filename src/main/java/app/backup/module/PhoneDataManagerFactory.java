/*
 * Creates the backup API as a new ClinkBackupApi and builds a PhoneDataManager from the given API,
 * data source, restore API and settings.
 */
package app.backup.module;

import app.cloud.dao.PhoneDataDAO;
import app.cloud.phone.PhoneApi;
import app.di.activities.MarketBannerSource;

public class PhoneDataManagerFactory {

    public ModuleObserver createClinkApi() {
        return new ClinkBackupApi();
    }

    public ModuleEvents createManager(ModuleObserver clinkApi, PhoneDataDAO dataSource, PhoneApi restoreApi, MarketBannerSource settings) {
        return new PhoneDataManager(clinkApi, dataSource, restoreApi, settings);
    }
}
