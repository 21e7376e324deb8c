/*
 * Dagger factory whose get returns provideMediaFileDao's result: a new MediaDao built by
 * DaoProvider on the media database helper and checked by CloudUtils.checkNotNull. The static
 * method works without a factory instance.
 */
package app.db.provider;

import app.cloud.dao.MediaDao;
import app.util.CloudUtils;

public final class MediaFileDaoFactory implements dagger.internal.Factory {
    public final DaoProvider daoProvider;

    public MediaFileDaoFactory(DaoProvider daoProvider) {
        this.daoProvider = daoProvider;
    }

    @Override
    public Object get() {
        return provideMediaFileDao(daoProvider);
    }

    public static MediaDao provideMediaFileDao(DaoProvider daoProvider) {
        return CloudUtils.checkNotNull(daoProvider.createMediaFileDao(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
