/*
 * Supplies each StoryListener as a new CloudStoryManager, passing the lazy AuthManager and the
 * three other collaborators straight to its constructor.
 */
package app.cloud.story;

import app.auth.AuthManager;
import app.cloud.serverscan.ServerScanTrigger;
import app.media.payloads.StoryResults;
import app.widget.FolderEvents;
import dagger.Lazy;

public class ProducerModule {
    public StoryListener create(Lazy<AuthManager> client, StoryResults layout, FolderEvents player, ServerScanTrigger settings) {
        return new CloudStoryManager(client, layout, player, settings);
    }
}
