/*
 * Sends the disk id and file id of one file to the folder API's CheckDecryptFile action. There is
 * no finish override, so the response is handled only by ContentResponseTask.
 */
package app.cloud.api.file;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

public class CheckDecryptFileApi extends ContentResponseTask {
  public final long diskId;
  public final long fileId;

  public CheckDecryptFileApi(long diskId, long fileId) {
    super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "CheckDecryptFile");

    this.diskId = diskId;
    this.fileId = fileId;
  }

  @Override
  public JSONObject buildParams() {
    final JSONObject object = new JSONObject();
    try {
      object.put("DISK_ID", diskId);
      object.put("FILE_ID", fileId);

      return object;
    } catch (JSONException e) {
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("CheckDecryptFileApi", "failed to make body", e);
      }
    }
    return null;
  }
}
