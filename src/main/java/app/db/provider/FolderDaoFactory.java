/*
 * Dagger factory whose get delegates to provideFolderDao. That method asks DaoProvider for a new
 * FileDao on the document helper and passes it through CloudUtils.checkNotNull.
 */
package app.db.provider;

import app.cloud.dao.FileDao;
import app.util.CloudUtils;

public final class FolderDaoFactory implements dagger.internal.Factory {
  public final DaoProvider daoProvider;

  public FolderDaoFactory(DaoProvider daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public Object get() {
    return provideFolderDao(daoProvider);
  }

  public static FileDao provideFolderDao(DaoProvider daoProvider) {
    return CloudUtils.<FileDao>checkNotNull(daoProvider.createFolderDao(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
