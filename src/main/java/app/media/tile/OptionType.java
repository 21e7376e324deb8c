/*
 * Lists the option menus OptionMenu can show; showType maps each constant to one OptionView
 * subclass.
 */
package app.media.tile;

/**
 * Options available for each Gallery Fragment.
 */
public enum OptionType {
    EMPTY,
    GALLERY_DEFAULT,
    FOLDER,
    SHARE_OPTION,
    CANCEL_SHARE,
    CLUB,
    TRANSFER_CONTENT,
    DUPLICATION,
    HIDDEN_FOLDER,
    SHARED_WRITABLE_FOLDER,
    SHARED_READABLE_FOLDER,
    STORY,
    STORY_EDITABLE,
    STORY_ALBUM_IMAGE_VIEWER,
    STORY_ALBUM_SHARE_OPTION,
}
