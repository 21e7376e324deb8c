package app.content.model;

/**
 * What a gallery change-log entry did to a file (the ACTION code of the entry). The declaration
 * order matters: ServerMediaDbBuilder.applyChange dispatches on the ordinal (0 create, 1 delete,
 * 2 insert, 3 and 4 update).
 */
public enum ChangeAction {
    ADDED(1),
    DELETED(2),
    RESTORED(3),
    UPDATED(4),
    MOVED(5);

    public final int code;

    ChangeAction(int code) {
        this.code = code;
    }

    /** The action with this ACTION code, or null for a code it does not know. */
    public static ChangeAction fromCode(int code) {
        for (ChangeAction action : values()) {
            if (action.code == code) {
                return action;
            }
        }
        return null;
    }
}
