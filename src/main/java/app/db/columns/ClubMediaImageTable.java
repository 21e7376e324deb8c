/*
 * Adds the club_media_image name, which is getTableName's result for ordinal 1.
 */
package app.db.columns;


public interface ClubMediaImageTable extends ClubMediaColumns {
    String imageTableName = "club_media_image";
}
