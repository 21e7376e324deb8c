/*
 * Supplies the PhoneApi built by ApiModule.createBackupApi, null-checked before return. The static
 * provideSyncApi and get() carry identical copies of that logic, so both need the same edits.
 */
package app.api;

import dagger.internal.Factory;
import app.cloud.phone.PhoneApi;
import app.util.CloudUtils;

public final class SyncApiProvider implements Factory {
    public final ApiModule module;

    public SyncApiProvider(ApiModule module) {
        this.module = module;
    }

    public static PhoneApi provideSyncApi(ApiModule module) {
        PhoneApi result = module.createBackupApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }

    @Override
    public Object get() {
        PhoneApi result = module.createBackupApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
