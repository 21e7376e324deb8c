/*
 * Turns small integer menu option codes into display data and analytics events for file menus. The
 * static arrays fix which codes a menu holds and in what order. A caller takes one array and
 * resolves each code to a string resource through getOptionTitle and to a drawable through one of
 * the three icon lookups. On a tap it passes the code to logOptionStat or logSelectModeStat.
 * Nothing is kept between calls; each method is a switch over the code, sometimes reading a
 * FileData's favorite or encrypted flag, and a code with no case yields -1 or no event.
 */
package app.fileoption;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;

/**
 * Maps menu option codes to their titles, icons and stat events.
 */
public class FileOptionHelper {
    /**
     * Each code used in these arrays, checked one by one, has both a title in getOptionTitle and
     * an icon in getOptionIcon, so any array built from them renders without a -1 lookup; a new
     * code must be added to both switches. final fixes only the array reference, so elements stay
     * writable, and a change would reach every user of that array.
     */
    public static final int[] basicOptions = {1, 2, 5, 4, 3, 7, 9};
    /**
     * Same codes as sharedOptions with 10 and 22 placed in front; basicOptions likewise is
     * sharedOptions with 1 placed in front.
     */
    public static final int[] folderOptions = {10, 22, 2, 5, 4, 3, 7, 9};
    public static final int[] sharedOptions = {2, 5, 4, 3, 7, 9};
    /**
     * The trailing 0 maps to the common_cancel title and the cancel icon; the other short arrays
     * below that end in 0 use it the same way.
     */
    public static final int[] linkOptions = {19, 15, 0};
    /**
     * Codes 11 and 14 read the file's flags: 11 picks the favorite add or release title and icon,
     * 14 picks encrypt or decrypt, so lookups for these menus need the FileData passed in, and
     * with null the add and encrypt variants appear.
     */
    public static final int[] encryptOptions = {1, 11, 5, 4, 3, 13, 7, 9, 14};
    /**
     * encryptOptions with 37 prepended; the same prefix gives encryptAlbumOptionsWithDownload,
     * albumNoDownloadOptions, moveFolderAlbumOptions and albumSendFileOptions from their base
     * arrays.
     */
    public static final int[] encryptAlbumOptions = {37, 1, 11, 5, 4, 3, 13, 7, 9, 14};
    /**
     * Swaps 13 for 52 at the same position: 52 resolves to the overquota_delete_with_download
     * title and list_option_icon_download_selector, where 13 gives common_download and the plain
     * list_option_icon_download.
     */
    public static final int[] encryptOptionsWithDownload = {1, 11, 5, 4, 3, 52, 7, 9, 14};
    public static final int[] encryptAlbumOptionsWithDownload = {37, 1, 11, 5, 4, 3, 52, 7, 9, 14};
    /**
     * encryptOptions with 13 removed, leaving eight codes and no download entry.
     */
    public static final int[] noDownloadOptions = {1, 11, 5, 4, 3, 7, 9, 14};
    public static final int[] albumNoDownloadOptions = {37, 1, 11, 5, 4, 3, 7, 9, 14};
    /**
     * Single code 10, which resolves to the share_setting_folder title and the setting icon.
     */
    public static final int[] folderSettingOption = {10};
    /**
     * folderOptions with code 2 removed: {10, 22, 2, 5, ...} becomes {10, 22, 5, ...}.
     */
    public static final int[] folderSharedOptions = {10, 22, 5, 4, 3, 7, 9};

    /**
     * basicOptions with code 2 removed.
     */
    public static final int[] selectShareOptions = {1, 5, 4, 3, 7, 9};
    /**
     * Codes 15, 16 and 17 each log with the extra labels share.link, share.club and share.file in
     * logOptionStat.
     */
    public static final int[] linkClubOptions = {15, 16, 17, 0};
    /**
     * Uses 6, titled common_delete, where deleteFullOptions uses 20, titled delete_full; both log
     * the same listoption.delete event.
     */
    public static final int[] deleteOnlyOptions = {6, 0};
    /**
     * Code 53 shares the delete_full title and delete icon with 20 but logs its own
     * listoption.downloaddel event.
     */
    public static final int[] downloadDeleteOptions = {53, 0};
    public static final int[] deleteFullOptions = {20, 0};
    /**
     * Puts 8, titled common_hidden_release, where other menus have 7; hideStoryOptions appends 14,
     * and hideAlbumStoryOptions adds 37 in second place rather than first.
     */
    public static final int[] hideOptions = {5, 4, 3, 8, 9};
    public static final int[] hideStoryOptions = {5, 4, 3, 8, 9, 14};
    public static final int[] hideAlbumStoryOptions = {5, 37, 4, 3, 8, 9, 14};
    /**
     * Same contents as deleteFullOptions but a separate array, so writing to one leaves the other
     * unchanged.
     */
    public static final int[] deleteFullAltOptions = {20, 0};
    /**
     * noDownloadOptions with 21 prepended, giving nine codes.
     */
    public static final int[] moveFolderOptions = {21, 1, 11, 5, 4, 3, 7, 9, 14};
    public static final int[] moveFolderAlbumOptions = {37, 21, 1, 11, 5, 4, 3, 7, 9, 14};
    /**
     * hideOptions with 8 removed.
     */
    public static final int[] copyShareOptions = {5, 4, 3, 9};
    public static final int[] copyOnlyOptions = {3};
    /**
     * copyShareOptions with 18 prepended.
     */
    public static final int[] sendFileOptions = {18, 5, 4, 3, 9};
    public static final int[] albumSendFileOptions = {37, 18, 5, 4, 3, 9};
    /**
     * sendCopyOptions and sendCopyAltOptions hold the same two codes in separate arrays.
     */
    public static final int[] sendCopyOptions = {18, 3};
    public static final int[] sendCopyAltOptions = {18, 3};

    /**
     * Passes a null file, so codes 2 and 11 always get the add-favorite icon and 14 the encrypt
     * icon, whatever the file's state.
     */
    public static int getOptionIcon(int option) {
        return getOptionIcon(option, null);
    }

    /**
     * Returns a string resource id for a code. Codes 2, 11 and 14 depend on the file, and a null
     * file counts as neither favorite nor encrypted. Several codes share one resource, for example
     * 1 and 40, 38 and 41, 20 and 53, 24 and 28. Codes 34, 35 and any value outside the cases give
     * -1, which is not a resource id, so callers must check for it before resolving a string.
     */
    public static int getOptionTitle(int option, FileData file) {
        switch (option) {
            case 0 :
                return R.string.common_cancel;
            case 1 :
                return R.string.common_share;
            case 2 :
            case 11 :
                // Example: a file with favoriteYn true yields favorite_release; favoriteYn false
                // or a null file yields favorite_add.
                return (file != null && file.favoriteYn) ?  R.string.favorite_release :  R.string.favorite_add;
            case 3 :
                return R.string.common_copy;
            case 4 :
                return R.string.common_move;
            case 5 :
            case 6 :
                return R.string.common_delete;
            case 7 :
                return R.string.common_hidden;
            case 8 :
                return R.string.common_hidden_release;
            case 9 :
                return R.string.common_rename;
            case 10 :
                return R.string.share_setting_folder;
            case 12 :
                return R.string.common_release;
            case 13 :
                return R.string.common_download;
            case 14 :
                // Same pattern on encryptedYn: true gives file_decrypt, while false or a null file
                // gives file_encrypt.
                return (file != null && file.encryptedYn) ? R.string.file_decrypt : R.string.file_encrypt;
            case 15 :
            case 22 :
                return R.string.share_link;
            case 16 :
                return R.string.club_add_file;
            case 17 :
            case 18 :
                return R.string.common_send_file;
            case 19 :
                return R.string.share_folder;
            case 20 :
            case 53 :
                return R.string.delete_full;
            case 21 :
                return R.string.file_move_folder;
            case 23 :
                return R.string.common_restore;
            case 24 :
            case 28 :
                return R.string.common_save;
            case 25 :
                return R.string.common_install_and;
            case 26 :
                return R.string.gallery_select;
            case 27 :
                return R.string.common_camera_pick_and;
            case 29 :
            case 36 :
                return R.string.share_release;
            case 30 :
                return R.string.viewer_rotate;
            case 31 :
                return R.string.viewer_rotate_ccw;
            case 32 :
                return R.string.viewer_rotate_cw;
            case 33 :
                return R.string.common_more;
            case 37 :
                return R.string.file_unachive;
            case 38 :
                return R.string.common_edit;
            case 39 :
                return R.string.common_exclude_album;
            case 40 :
                return R.string.common_share;
            case 41 :
                return R.string.common_edit;
            case 42 :
                return R.string.edit_ratio_free;
            case 43 :
                return R.string.edit_ratio_original;
            case 44 :
                return R.string.edit_ratio_1x1_and;
            case 45 :
                return R.string.edit_ratio_3x4_and;
            case 46 :
                return R.string.edit_ratio_4x3_and;
            case 47 :
                return R.string.except_from_class;
            case 48 :
                return R.string.story_create;
            case 49 :
                return R.string.story_album;
            case 50 :
                return R.string.story_collage;
            case 51 :
                return R.string.story_movie;
            case 52 :
                return R.string.overquota_delete_with_download;
        }
        // Reached only when no case returned, as no case falls through to here.
        return -1;
    }

    /**
     * Null file, so the flag-dependent codes resolve to their add and encrypt variants.
     */
    public static int getOptionTitle(int option) {
        return getOptionTitle(option, null);
    }

    /**
     * Records a tap on a list option. Each branch fetches the network service from
     * CloudApplication and casts it to StatManager, so a service of another type throws
     * ClassCastException. Events use either the three-argument form (id, name, "tap") or the
     * five-argument form, which adds a label and a trailing null. Codes without a case, such as 0,
     * 5, 12 and 52, log nothing. file is read without a null check for codes 2, 11 and 14, so it
     * must be non-null for those.
     */
    public static void logOptionStat(String trackingId,int option,  FileData file) {
        switch (option) {
            case 1 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,"listoption.share.main","tap");
                break;
            case 2 :
                // With favoriteYn true, code 2 logs listoption.unfavorite labelled unhome; with
                // false, listoption.favorite labelled home. Code 11 below uses the same event
                // names with favorite and unfavorite labels, so only the label tells the two codes
                // apart.
                String favoriteAction = file.favoriteYn ? "listoption.unfavorite" :  "listoption.favorite";
                String favoriteEvent = file.favoriteYn ? "unhome" :  "home";
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId, favoriteAction,"tap", favoriteEvent, null);
                break;
            case 3 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,"listoption.copy","tap");
                break;
            case 4 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId, "listoption.move","tap");
                break;
            case 37 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,"listoption.unzip","tap");
                break;
            case 53 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId, "listoption.downloaddel","tap");
                break;
            // 6 and 20 log the same delete event, while 53 has its own downloaddel event above.
            case 6 :
            case 20 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId, "listoption.delete","tap");
                break;
            case 7 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId, "listoption.hide","tap", "hide", null);
                break;
            case 8 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId, "listoption.unhide","tap", "unhide", null);
                break;
            case 9 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,"listoption.rename","tap");
                break;
            case 10 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,"listoption.shareset","tap");
                break;
            case 11 :
                String favoriteAction2 = file.favoriteYn ? "listoption.unfavorite" :  "listoption.favorite";
                String favoriteEvent2 = file.favoriteYn ? "unfavorite" :  "favorite";
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId, favoriteAction2,"tap", favoriteEvent2, null);
                break;
            case 13 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,"listoption.download","tap");
                break;
            case 14 :
                // Example: encryptedYn true logs listoption.decrypt labelled decrypt; false logs
                // listoption.encrypt labelled encrypt.
                String encryptAction = file.encryptedYn ? "listoption.decrypt" :  "listoption.encrypt";
                String encryptEvent = file.encryptedYn ? "decrypt" :  "encrypt";
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,encryptAction,"tap", encryptEvent, null);
                break;
            case 15 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,"listoption.share.link","tap", "share.link", null);
                break;
            case 16 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,"listoption.share.club","tap", "share.club", null);
                break;
            case 17 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId, "listoption.share.file","tap", "share.file",null);
                break;
            // Code 18 has its own event name, listoption.sendfile, but shares the share.file label
            // with 17.
            case 18 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId, "listoption.sendfile","tap", "share.file",null);
                break;
            case 19 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId, "listoption.share.folder", "tap", "share.folder", null);
                break;
            case 21 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,"listoption.gotofolder","tap");
                break;
            // Named listoption.sharelink, unlike 15's listoption.share.link, though both carry the
            // share.link label.
            case 22 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(trackingId,"listoption.sharelink","tap", "share.link",null);
                break;
        }
    }

    /**
     * Logs taps in select mode with selectmode-prefixed names. There is no FileData parameter, so
     * nothing branches on file state: 12 logs selectmode.unfavorite every time. Codes such as 3,
     * 5, 8 and 14 have no case and log nothing. It uses the same StatManager cast as
     * logOptionStat, with the same ClassCastException risk.
     */
    public static void logSelectModeStat(String traceId, int option) {
        switch (option) {
            case 1 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId,"selectmode.share.main","tap");
                break;
            case 4 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId,"selectmode.move","tap");
                break;
            case 18 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.share.file","tap", "share.file", null);
                break;
            // 6 and 20 share selectmode.delete; 53 logs selectmode.downloaddel separately.
            case 6 :
            case 20 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId,"selectmode.delete","tap");
                break;
            case 24 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId,"selectmode.upload", "tap");
                break;
            case 29 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.unshare","tap");
                break;
            case 53 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId,"selectmode.downloaddel","tap");
                break;
            case 7 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.hide","tap", "hide", null);
                break;
            case 12 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.unfavorite","tap");
                break;
            case 13 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.download","tap");
                break;
            case 15 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.share.link","tap", "share.link", null);
                break;
            case 16 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.share.club","tap", "share.club", null);
                break;
            case 47 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.except","tap");
                break;
            case 48 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.story.main","tap");
                break;
            case 49 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.story.album","tap");
                break;
            case 50 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.story.collage","tap");
                break;
            case 51 :
                ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent(traceId, "selectmode.story.movie","tap");
                break;
        }
    }

    /**
     * Resolves a list-option drawable. For 2 and 11 the file's favorite flag selects the
     * cancel-favorite or favorite icon, and for 14 the encrypted flag selects file_unlock or
     * encrypt; a null file gets the favorite and encrypt icons. Codes 5, 6, 20 and 53 share the
     * delete selector, and an encrypted file's 14 shares file_unlock with 8. Code 13 uses the
     * non-selector list_option_icon_download while 52 uses the selector variant.
     */
    public static int getOptionIcon(int option, FileData file) {
        // Stays -1 for codes with no case, for example 12, 23 or 48.
        int iconId = -1;
        switch (option) {
            case 29 :
                iconId = R.drawable.list_option_icon_sharecancel_selector;
                break;
            case 47 :
                iconId = R.drawable.list_option_icon_class_except_selector;
                break;
            case 37 :
                iconId = R.drawable.list_option_icon_unzip_selector;
                break;
            case 38 :
                iconId = R.drawable.story_select_option_icon_edit_selector;
                break;
            case 0 :
                iconId = R.drawable.list_option_icon_cancel_selector;
                break;
            case 1 :
                iconId = R.drawable.list_option_icon_share_selector;
                break;
            case 2 :
            case 11 :
                iconId = (file != null && file.favoriteYn) ? R.drawable.list_option_icon_cancel_favorite_selector: R.drawable.list_option_icon_favorite_selector;
                break;
            case 3 :
                iconId = R.drawable.list_option_icon_copy_selector;
                break;
            case 4 :
                iconId = R.drawable.list_option_icon_move_selector;
                break;
            case 5 :
            case 6 :
                iconId = R.drawable.list_option_icon_delete_selector;
                break;
            case 7 :
                iconId = R.drawable.list_option_icon_lock_selector;
                break;
            case 8 :
                iconId = R.drawable.list_option_icon_file_unlock_selector;
                break;
            case 9 :
                iconId = R.drawable.list_option_icon_name_selector;
                break;
            case 10 :
                iconId = R.drawable.list_option_icon_setting_selector;
                break;
            case 13 :
                iconId = R.drawable.list_option_icon_download;
                break;
            case 14 :
                iconId = (file != null && file.encryptedYn) ? R.drawable.list_option_icon_file_unlock_selector : R.drawable.list_option_icon_encrypt_selector;
                break;
            case 15 :
            case 22 :
                iconId = R.drawable.list_option_icon_link_selector;
                break;
            case 16 :
                iconId = R.drawable.list_option_icon_add_club_selector;
                break;
            case 17 :
            case 18 :
                iconId = R.drawable.list_option_icon_send_selector;
                break;
            case 19 :
                iconId = R.drawable.list_option_icon_folder_share_selector;
                break;
            case 20 :
                iconId = R.drawable.list_option_icon_delete_selector;
                break;
            case 21 :
                iconId = R.drawable.list_option_icon_gofolder_selector;
                break;
            case 49 :
                iconId = R.drawable.list_option_icon_album_selector;
                break;
            case 50 :
                iconId = R.drawable.list_option_icon_collage_selector;
                break;
            case 51 :
                iconId = R.drawable.list_option_icon_movie_selector;
                break;
            case 52 :
                iconId = R.drawable.list_option_icon_download_selector;
                break;
            case 53 :
                iconId = R.drawable.list_option_icon_delete_selector;
                break;
        }
        return iconId;
    }

    /**
     * Looks up drawables from the select_option set, with no FileData, so 2, 11 and 14 have no
     * case and return -1. Several codes share a drawable: 5, 6, 20 and 53 use delete; 13, 25 and
     * 52 use download; 8, 26 and 27 use unlock; 1 and 40 use share. Codes 30 to 32 use
     * image_viewer drawables, and 38 and 41 use the photo_option edit drawable.
     */
    public static int getSelectIcon(int option) {
        // Returned unchanged for any code without a case below.
        int iconId = -1;
        switch (option) {
            case 0 :
                iconId = R.drawable.select_option_icon_close_selector;
                break;
            case 1 :
                iconId = R.drawable.select_option_icon_share_selector;
                break;
            case 12 :
                iconId = R.drawable.select_option_icon_favorite_release_selector;
                break;
            case 13 :
                iconId = R.drawable.select_option_icon_download_selector;
                break;
            case 15 :
                iconId = R.drawable.select_option_icon_linkshare_selector;
                break;
            case 16 :
                iconId = R.drawable.select_option_icon_addclub_selector;
                break;
            case 18 :
                iconId = R.drawable.select_option_icon_sendfile_selector;
                break;
            case 20 :
                iconId = R.drawable.select_option_icon_delete_selector;
                break;
            case 48 :
                iconId = R.drawable.select_option_icon_story_selector;
                break;
            case 52 :
                iconId = R.drawable.select_option_icon_download_selector;
                break;
            case 53 :
                iconId = R.drawable.select_option_icon_delete_selector;
                break;
            case 3 :
                iconId = R.drawable.select_option_icon_copy_selector;
                break;
            case 4 :
                iconId = R.drawable.select_option_icon_move_selector;
                break;
            case 5 :
            case 6 :
                iconId = R.drawable.select_option_icon_delete_selector;
                break;
            case 7 :
                iconId = R.drawable.select_option_icon_lock_selector;
                break;
            case 8 :
                iconId = R.drawable.select_option_icon_unlock_selector;
                break;
            case 23 :
                iconId = R.drawable.select_option_icon_repair_selector;
                break;
            case 24 :
                iconId = R.drawable.select_option_icon_save_selector;
                break;
            case 25 :
                iconId = R.drawable.select_option_icon_download_selector;
                break;
            case 26 :
            case 27 :
                iconId = R.drawable.select_option_icon_unlock_selector;
                break;
            case 28 :
                iconId = R.drawable.select_option_icon_cloudsave_selector;
                break;
            case 29 :
                iconId = R.drawable.select_option_icon_sharecancel_selector;
                break;
            case 30 :
                iconId = R.drawable.image_viewer_icon_rotate;
                break;
            case 31 :
                iconId = R.drawable.image_viewer_icon_rotate_ccw_selector;
                break;
            case 32 :
                iconId = R.drawable.image_viewer_icon_rotate_cw_selector;
                break;
            case 33 :
                iconId = R.drawable.select_option_icon_more_selector;
                break;
            case 38 :
                iconId = R.drawable.photo_option_icon_edit_selector;
                break;
            case 39 :
                iconId = R.drawable.photo_option_icon_except_selector;
                break;
            case 40 :
                iconId = R.drawable.select_option_icon_share_selector;
                break;
            case 41 :
                iconId = R.drawable.photo_option_icon_edit_selector;
                break;
        }

        return iconId;
    }

    /**
     * Looks up image viewer drawables. Most cases use image_viewer_ resources, but 33 and 48 use
     * select_option drawables and 39 and 41 use photo_option ones. Pairs map to one drawable: 13
     * and 52 to download, 29 and 36 to share_cancel, 1 and 40 to share. Code 6 maps to trash,
     * while 3, 4, 5 and 20 have no case and return -1.
     */
    public static int getImageViewerIcon(int option) {
        int iconId = -1;
        switch (option) {
            case 0 :
                iconId = R.drawable.image_viewer_icon_cancel;
                break;
            case 1 :
                iconId = R.drawable.image_viewer_icon_share;
                break;
            case 6 :
                iconId = R.drawable.image_viewer_icon_trash;
                break;
            case 7 :
                iconId = R.drawable.image_viewer_icon_lock;
                break;
            case 8 :
                iconId = R.drawable.image_viewer_icon_unlock;
                break;
            case 13 :
                iconId = R.drawable.image_viewer_icon_download;
                break;
            case 18 :
                iconId = R.drawable.image_viewer_icon_share_sendfile;
                break;
            case 24 :
                iconId = R.drawable.image_viewer_icon_share_cloudsave;
                break;
            case 29 :
            case 36 :
                iconId = R.drawable.image_viewer_icon_share_cancel;
                break;
            case 48 :
                iconId = R.drawable.select_option_icon_story_selector;
                break;
            case 52 :
                iconId = R.drawable.image_viewer_icon_download;
                break;
            case 15 :
                iconId = R.drawable.image_viewer_icon_share_link;
                break;
            case 16 :
                iconId = R.drawable.image_viewer_icon_share_addclub;
                break;
            case 28 :
                iconId = R.drawable.image_viewer_icon_cloudsave;
                break;
            case 30 :
                iconId = R.drawable.image_viewer_icon_rotate;
                break;
            case 31 :
                iconId = R.drawable.image_viewer_icon_rotate_ccw_selector;
                break;
            case 32 :
                iconId = R.drawable.image_viewer_icon_rotate_cw_selector;
                break;
            case 33 :
                iconId = R.drawable.select_option_icon_more_selector;
                break;
            case 39 :
                iconId = R.drawable.photo_option_icon_except_selector;
                break;
            case 40 :
                iconId = R.drawable.image_viewer_icon_share;
                break;
            case 41 :
                iconId = R.drawable.photo_option_icon_edit_selector;
                break;
        }

        // -1 when no case matched, same convention as the other icon lookups.
        return iconId;
    }

}
