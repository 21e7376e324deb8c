package app.core.story;

import app.core.AppPreferences;
import app.core.session.SessionManager;
import app.media.payloads.StoryResults;
import app.story.download.UploadManager;

/**
 * The stories of the account: the session, the story API, the preferences and the upload manager.
 */
public class StoryManager {
    public final SessionManager sessionManager;
    public final StoryResults storyApi;
    public final AppPreferences appPreferences;
    public final UploadManager uploadManager;

    public StoryManager(SessionManager sessionManager, StoryResults storyApi, AppPreferences appPreferences, UploadManager uploadManager) {
        this.sessionManager = sessionManager;
        this.storyApi = storyApi;
        this.appPreferences = appPreferences;
        this.uploadManager = uploadManager;
    }
}
