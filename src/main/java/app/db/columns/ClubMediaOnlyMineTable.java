package app.db.columns;

import support.db.CollectionUtil;

public interface ClubMediaOnlyMineTable extends ClubMediaColumns {
    /**
     * Table for MediaScope ordinal 2; uses the ClubMediaColumns projection.
     */
    String onlyMineTableName = CollectionUtil.asClubTableName("club_media_only_mine");
}
