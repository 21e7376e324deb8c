/*
 * Builds transfer items either from a stored task row or from file, media and club models, picking
 * the item class from the task kind and the folder category. fromCursor returns null for
 * combinations it does not map and for rows whose JSON fails to parse.
 */
package app.story.download;

import android.database.Cursor;
import android.util.Log;

import com.skt.prod.cloud.model.ClubMediaData;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.transfer.task.ClubDownloadItem;
import app.transfer.task.FileDownloadItem;
import app.transfer.task.HiddenFolderDownloadItem;
import app.transfer.task.SecureUploadRequest;
import app.transfer.task.ShareFolderDownloadItem;
import app.transfer.task.ShareFolderUploadItem;
import app.transfer.task.TaskListener;
import app.transfer.task.TransferTask;
import app.transfer.task.TransferTask.ItemType;
import app.transfer.task.TransferTask.Kind;
import app.transfer.task.UploadItem;
import app.util2.Logger;

import java.io.File;

import org.json.JSONException;

public class TransferFactory {
  public static TransferTask fromCursor(Cursor cursor) {
    // The type column selects the Kind. content_type values 0 to 3 map to folder, hidden folder,
    // share folder and club; any other value maps to INVALID.
    Kind kind = Kind.fromCode(cursor.getInt(cursor.getColumnIndex("type")));
    int contentType = cursor.getInt(cursor.getColumnIndex("content_type"));
    ItemType type;
    switch (contentType) {
      case 0:
        type = ItemType.FOLDER;
        break;
      case 1:
        type = ItemType.HIDDEN_FOLDER;
        break;
      case 2:
        type = ItemType.SHARE_FOLDER;
        break;
      case 3:
        type = ItemType.CLUB;
        break;
      default:
        type = ItemType.INVALID;
    }

    try {
      // Downloads map all four item types, but uploads and auto uploads map only plain and share
      // folders; any other pair leaves the switch and returns null.
      switch (kind) {
        case DOWNLOAD:
          if (type == ItemType.FOLDER) {
            return new FileDownloadItem(cursor);
          } else if (type == ItemType.SHARE_FOLDER) {
            return new ShareFolderDownloadItem(cursor);
          } else if (type == ItemType.HIDDEN_FOLDER) {
            return new HiddenFolderDownloadItem(cursor);
          } else if (type == ItemType.CLUB) {
            return new ClubDownloadItem(cursor);
          }

          break;
        case UPLOAD:
        case AUTO_UPLOAD:
          if (type == ItemType.FOLDER) {
            return new UploadItem(kind, cursor);
          } else if (type == ItemType.SHARE_FOLDER) {
            return new ShareFolderUploadItem(kind, cursor);
          }
      }
    } catch (JSONException e) {
      // The parse error is logged when error logging is enabled, and the method then falls through
      // to the null return.
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("s", "transfer request json parse error", e);
      }
    }

    return null;
  }

  public static FileDownloadItem forMedia(MediaData media, File destDir) {
    // Delegates to fromFileData with the media's file data.
    return fromFileData(media.getFileData(), destDir);
  }

  public static UploadItem createDownload(File filePath, long parentFolderId, String parentFolderPath) {
    // Builds an UploadItem bound to the given parent folder id and path, passing false as its
    // final flag.
    return new UploadItem(filePath, parentFolderId, parentFolderPath, false);
  }

  public static UploadItem createUpload(File filePath, boolean deleteSource) {
    return new UploadItem(filePath, deleteSource);
  }

  public static ShareFolderUploadItem createShare(File filePath, long parentFolderId, String parentFolderPath, long shareFolderId) {
    return new ShareFolderUploadItem(filePath, parentFolderId, parentFolderPath, shareFolderId);
  }

  public static SecureUploadRequest createFileRequest(File filePath, long parentFolderId, String parentFolderPath, boolean deleteSource, String hiddenSecretToken, long shareFolderId) {
    return new SecureUploadRequest(filePath, parentFolderId, parentFolderPath, deleteSource, hiddenSecretToken, shareFolderId);
  }

  public static UploadItem createFromRequest(TaskListener listener, boolean deleteSource) {
    return new UploadItem(listener, deleteSource);
  }

  public static ClubDownloadItem fromClubMedia(ClubMediaData media, String clubPath) {
    // Copies the club media's object and thumbnail URIs, modified time, name, size and club ids
    // into the item.
    return new ClubDownloadItem(clubPath, media.objectUri, media.thumbnailUri, media.modifiedTime, media.fileName, media.fileSize, media.clubId, media.clubContentId);
  }

  public static FileDownloadItem fromFileData(FileData fileData, File destDir) {
    // 2: hidden folder, 8: share folder
    switch (fileData.category) {
      case 2:
        return new HiddenFolderDownloadItem(fileData, destDir);
      case 8:
        if (!fileData.sharedYn) {
          return new FileDownloadItem(fileData, destDir);
        }
        return new ShareFolderDownloadItem(fileData, destDir);
      default:
        return new FileDownloadItem(fileData, destDir);
    }
  }
}
