/*
 * Adds the club_media_only_mine name, which is getTableName's result for ordinal 2.
 */
package app.db.columns;


public interface ClubMediaOnlyMineTable extends ClubMediaColumns {
    String onlyMineTableName = "club_media_only_mine";
}
