package app.core.upload;

import app.core.session.SessionManager;
import app.story.download.UploadManager;
import javax.inject.Provider;

/**
 * Provides the upload manager, one per process (UploadManager is an object); the session provider
 * is not read.
 */
public class UploadModule {
    public UploadManager provideUploadManager(Provider<SessionManager> sessionManager) {
        return UploadManager.INSTANCE;
    }
}
