/*
 * Hands out the FileRepository from ApiModule.createMessageApi, null-checked before return. get()
 * and the static provideMessageApi do the same work in separate copies, so a change to one must be
 * made in the other as well.
 */
package app.api;

import dagger.internal.Factory;
import api.gallery.FileRepository;
import app.util.CloudUtils;

public final class MessageApiProvider implements Factory {
    public final ApiModule module;

    public MessageApiProvider(ApiModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        FileRepository result = module.createMessageApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }

    public static FileRepository provideMessageApi(ApiModule module) {
        FileRepository result = module.createMessageApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
