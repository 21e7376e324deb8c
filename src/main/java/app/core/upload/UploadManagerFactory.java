package app.core.upload;

import app.core.session.SessionManager;
import app.story.download.UploadManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the UploadManager. The session provider is handed on unread, so it may still be the
 * component's placeholder when this factory is made.
 */
public final class UploadManagerFactory implements Factory<UploadManager> {
    private final UploadModule module;
    private final Provider<SessionManager> sessionManagerProvider;

    public UploadManagerFactory(UploadModule module, Provider<SessionManager> sessionManagerProvider) {
        this.module = module;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    @Override
    public UploadManager get() {
        return Preconditions.checkNotNull(module.provideUploadManager(sessionManagerProvider),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
