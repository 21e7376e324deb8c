/*
 * Lists the popup kinds, each with a label string; NONE is the only one whose label is empty.
 */
package app.ui.popup

enum class PopupType(val label: String) {
    NONE(""),
    SUBSCRIBE("rpopup.1"),
    STORAGE_ADDED("rpopup.2"),
    PHONE_DATA_RESTORE("rpopup.3"),
    FILE_UPLOAD("rpopup.4"),
    FILE_DOWNLOAD("rpopup.5"),
    HIDDEN_FOLDER_EXIT("rpopup.6"),
    AUTO_BACKUP_SETTING("rpopup.7"),
    DEVICE_DATA_CLEAR("rpopup.8"),
    STORY_CREATE("rpopup.9")
}
