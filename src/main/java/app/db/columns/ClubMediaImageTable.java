package app.db.columns;

import support.db.CollectionUtil;

public interface ClubMediaImageTable extends ClubMediaColumns {
    /**
     * Table for MediaScope ordinal 1; uses the ClubMediaColumns projection.
     */
    String imageTableName = CollectionUtil.asClubTableName("club_media_image");
}
