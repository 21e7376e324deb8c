/*
 * Dagger factory that yields a new PhoneDataDAO on the document database helper for every get
 * call. Unlike the folder and media factories, it builds the DAO itself instead of calling a
 * DaoProvider create method. It then checks the result with CloudUtils.checkNotNull.
 */
package app.db.provider;

import app.cloud.dao.PhoneDataDAO;
import app.util.CloudUtils;

public final class ThumbnailDaoFactory implements dagger.internal.Factory {
    public final DaoProvider daoProvider;

    public ThumbnailDaoFactory(DaoProvider daoProvider) {
        this.daoProvider = daoProvider;
    }

    @Override
    public Object get() {
        return provideThumbnailDao(daoProvider);
    }

    public static PhoneDataDAO provideThumbnailDao(DaoProvider daoProvider) {
        return CloudUtils.checkNotNull(
                new PhoneDataDAO(daoProvider.documentDbHelper), "Cannot return null from a non-@Nullable @Provides method");
    }
}
