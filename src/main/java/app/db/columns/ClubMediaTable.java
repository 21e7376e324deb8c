/*
 * Adds the club_media name, which is getTableName's result for ordinal 0.
 */
package app.db.columns;


public interface ClubMediaTable extends ClubMediaColumns {
    String tableName = "club_media";
}
