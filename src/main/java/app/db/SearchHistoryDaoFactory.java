package app.db;

import app.cloud.dao.RecentSearchDAO;
import app.db.provider.DaoProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the RecentSearchDAO: each get() returns what provide() builds from the current
 * values of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class SearchHistoryDaoFactory implements Factory<RecentSearchDAO> {
    private final DaoProvider module;

    public SearchHistoryDaoFactory(DaoProvider module) {
        this.module = module;
    }

    @Override
    public RecentSearchDAO get() {
        return provide(module);
    }

    public static RecentSearchDAO provide(DaoProvider module) {
        return Preconditions.checkNotNull(new RecentSearchDAO(module.documentDbHelper), "Cannot return null from a non-@Nullable @Provides method");
    }
}
