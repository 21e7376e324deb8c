/*
 * Lists ten kinds of media list; MediaAdapter gives GALLERY special handling when an item has
 * siblings.
 */
package app.imageviewer;

public enum ListType {
    GALLERY,
    FOLDER,
    CLUB_CONTENT,
    SHARED_FOLDER,
    HIDDEN_FOLDER,
    TRANSFER_RESULT_FOLDER,
    TRANSFER_RESULT_SHARED,
    SEARCH,
    FAVORITE,
    STORY_ALBUM_IMAGE_VIEWER,
}
