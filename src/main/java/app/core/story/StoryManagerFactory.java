package app.core.story;

import app.core.AppPreferences;
import app.core.session.SessionManager;
import app.media.payloads.StoryResults;
import app.story.download.UploadManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the StoryManager: each get() returns what provide() builds from the current values
 * of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class StoryManagerFactory implements Factory<StoryManager> {
    private final StoryModule module;
    private final Provider<SessionManager> sessionManagerProvider;
    private final Provider<StoryResults> storyApiProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<UploadManager> uploadManagerProvider;

    public StoryManagerFactory(StoryModule module, Provider<SessionManager> sessionManagerProvider, Provider<StoryResults> storyApiProvider, Provider<AppPreferences> appPreferencesProvider, Provider<UploadManager> uploadManagerProvider) {
        this.module = module;
        this.sessionManagerProvider = sessionManagerProvider;
        this.storyApiProvider = storyApiProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.uploadManagerProvider = uploadManagerProvider;
    }

    @Override
    public StoryManager get() {
        return provide(module, sessionManagerProvider.get(), storyApiProvider.get(), appPreferencesProvider.get(), uploadManagerProvider.get());
    }

    public static StoryManager provide(StoryModule module, SessionManager sessionManager, StoryResults storyApi, AppPreferences appPreferences, UploadManager uploadManager) {
        return Preconditions.checkNotNull(module.provideStoryManager(sessionManager, storyApi, appPreferences, uploadManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
