package app.core.story;

import app.core.AppPreferences;
import app.core.session.SessionManager;
import app.media.payloads.StoryResults;
import app.story.download.UploadManager;

/**
 * Provides the story manager.
 */
public class StoryModule {
    public StoryManager provideStoryManager(SessionManager sessionManager, StoryResults storyApi, AppPreferences appPreferences, UploadManager uploadManager) {
        return new StoryManager(sessionManager, storyApi, appPreferences, uploadManager);
    }
}
