package app.db;

import app.cloud.dao.FileDao;
import app.db.provider.DaoProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the FileDao: each get() returns what provide() builds from the current values of its
 * providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class FileDaoFactory implements Factory<FileDao> {
    private final DaoProvider module;

    public FileDaoFactory(DaoProvider module) {
        this.module = module;
    }

    @Override
    public FileDao get() {
        return provide(module);
    }

    public static FileDao provide(DaoProvider module) {
        return Preconditions.checkNotNull(module.createFolderDao(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
