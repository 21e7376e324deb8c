package app.player;

/**
 * Asked by a pager before it takes over a touch: true when the page under the finger needs the
 * whole gesture for itself (for example while it zooms or plays).
 */
public interface ContentMarker {
    boolean isTouchNeeded();
}
