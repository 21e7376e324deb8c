/*
 * Supplies the backup API object for injection: get asks the factory module's createClinkApi for
 * it and fails through checkNotNull if the result is null.
 */
package app.backup.module;

import app.util.CloudUtils;
import dagger.internal.Factory;

public final class ClinkApiProvider implements Factory<ModuleObserver> {
    public final PhoneDataManagerFactory module;

    public ClinkApiProvider(PhoneDataManagerFactory module) {
        this.module = module;
    }

    @Override public ModuleObserver get() {
        ModuleObserver clinkApi = module.createClinkApi();
        CloudUtils.checkNotNull(clinkApi, "Cannot return null from a non-@Nullable @Provides method");
        return clinkApi;
    }
}
