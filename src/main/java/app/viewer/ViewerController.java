package app.viewer;

import app.imageviewer.ViewerView;
import app.media.cursor.MediaCursor;

/**
 * Holds the viewer's view. Its CursorHost is the host a MediaCursor is given: when the cursor's
 * item count changes, the cursor refreshes the view of the controller the host belongs to.
 */
public class ViewerController {
    public ViewerView view;

    public static class CursorHost implements MediaCursor.Host {
        /** The controller this host belongs to. */
        public final ViewerController controller;

        public CursorHost(ViewerController controller) {
            this.controller = controller;
        }
    }
}
