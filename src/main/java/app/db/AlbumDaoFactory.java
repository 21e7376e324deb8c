package app.db;

import app.cloud.dao.MediaDao;
import app.db.provider.DaoProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the MediaDao: each get() returns what provide() builds from the current values of
 * its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class AlbumDaoFactory implements Factory<MediaDao> {
    private final DaoProvider module;

    public AlbumDaoFactory(DaoProvider module) {
        this.module = module;
    }

    @Override
    public MediaDao get() {
        return provide(module);
    }

    public static MediaDao provide(DaoProvider module) {
        return Preconditions.checkNotNull(module.createMediaFileDao(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
