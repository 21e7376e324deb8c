/*
 * Dagger factory that, on each get call, builds a new RecentSearchDAO on the provider's document
 * database helper. The result passes through CloudUtils.checkNotNull with the non-null @Provides
 * message.
 */
package app.db.provider;

import app.cloud.dao.RecentSearchDAO;
import app.util.CloudUtils;

public final class ClubUserDaoFactory implements dagger.internal.Factory {
    public final DaoProvider daoProvider;

    public ClubUserDaoFactory(DaoProvider daoProvider) {
        this.daoProvider = daoProvider;
    }

    @Override
    public Object get() {
        return CloudUtils.checkNotNull(
                new RecentSearchDAO(daoProvider.documentDbHelper), "Cannot return null from a non-@Nullable @Provides method");
    }
}
