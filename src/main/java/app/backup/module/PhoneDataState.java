package app.backup.module;

import app.events.UpdateNotifier;

/**
 * Marks the stored phone data as changed (a backup stored, an item deleted). Marking it tells the
 * UpdateNotifier observers: PhoneDataManager prunes its cache files, the auto upload alarm and the
 * phone auto-delete schedule are set again.
 */
public class PhoneDataState {

    public static final PhoneDataState instance = new PhoneDataState();

    public boolean changed;

    public void setChanged(boolean changed) {
        this.changed = changed;
        if (changed) {
            UpdateNotifier.instance.notifyChanged();
        }
    }

    /** The same as setChanged. */
    public void setDirty(boolean dirty) {
        setChanged(dirty);
    }
}
