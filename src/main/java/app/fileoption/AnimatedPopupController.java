package app.fileoption;

import app.base.activity.ToolbarBaseActivity;

/**
 * Tracks the current popup menu and steps back to its parent.
 */
public abstract class AnimatedPopupController<T> {

    public ToolbarBaseActivity host;
    public PopupMenuView current;

    public AnimatedPopupController(ToolbarBaseActivity host) {
        this.host = host;
    }

    public abstract void reset();

    public abstract void animateTo(int position);

    /**
     * Steps back one level. Returns false and changes nothing when there is no current popup or it
     * has no parent.
     */
    public final boolean dismissCurrent() {
        PopupMenuView current = this.current;
        PopupMenuView parent = current != null ? current.parent : null;
        if (parent == null) return false;

        // make the parent the current popup
        this.current = parent;

        host.attachPopupMenu(parent);

        // make the parent the current popup
        this.current = parent;
        return true;
    }

    /**
     * Requires a current popup.
     */
    public int getContentOffset() {
        return current.animation.contentOffset;
    }
}
