/*
 * Describes one club media load: it keeps an id and a MediaScope, reports its selected flag
 * through isAsync, and builds a DatabaseMediaSource from the id and scope.
 */
package app.media.cache;

import app.content.model.MediaScope;

public class ClubContentSource implements LoadRequest {
    public final long id;
    public final MediaScope content;
    public boolean selected;

    public ClubContentSource(long id, MediaScope scope, boolean selected) {
        this.id = id;
        this.content = scope;
        this.selected = selected;
    }

    public boolean isAsync() { return selected; }

    public MediaSource createLoader() {
        return new DatabaseMediaSource(this.id, this.content);
    }

    public int getDelay() { return 100; }

}
