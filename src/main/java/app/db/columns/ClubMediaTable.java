package app.db.columns;

import support.db.CollectionUtil;

public interface ClubMediaTable extends ClubMediaColumns {
    /**
     * Table for MediaScope ordinal 0; uses the ClubMediaColumns projection.
     */
    String tableName = CollectionUtil.asClubTableName("club_media");
}
