/*
 * Supplies a ServerScanTrigger to dependency injection. get asks the held ServerScanFactory to
 * build the scanner, passing the AuthManager provider wrapped by Dagger's DoubleCheck.lazy, so the
 * AuthManager is fetched only on first use and then reused. A null scanner is rejected.
 */
package app.cloud.serverscan;

import app.auth.AuthManager;
import app.util.CloudUtils;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ImageProvider implements Factory {
   public final ServerScanFactory factory;
   public final Provider<AuthManager> authProvider;

   public ImageProvider(ServerScanFactory factory, Provider<AuthManager> authProvider) {
      this.factory = factory;
      this.authProvider = authProvider;
   }

   @Override
   public Object get() {
      ServerScanTrigger trigger = this.factory.createScanner(DoubleCheck.lazy(this.authProvider));
      CloudUtils.checkNotNull(trigger, "Cannot return null from a non-@Nullable @Provides method");
      return trigger;
   }
}
