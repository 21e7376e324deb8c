/*
 * Lists the projection that ClubMediaDao.queryMedia uses for every media scope. Two entries,
 * unique_id and club_user_image_uri, are not among the values insertClubMedia writes.
 */
package app.db.columns;

public interface ClubMediaColumns {
    String[] columns = {
            "unique_id",
            "club_content_id",
            "club_id",
            "club_user_id",
            "file_name",
            "file_id",
            "file_size",
            "file_type",
            "object_uri",
            "thumbnail_uri",
            "shooting_ymdt",
            "created_ymdt",
            "modified_ymdt",
            "playtime",
            "encrypted",
            "server_is_live_photo",
            "server_motion_photo_start",
            "server_motion_photo_length",
            "club_user_image_uri",
    };
}
