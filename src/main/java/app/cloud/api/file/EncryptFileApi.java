/*
 * Sends one file's disk id, file id and password to the folder API's EncryptFile action. There is
 * no finish override, so the response is handled only by ContentResponseTask.
 */
package app.cloud.api.file;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

public class EncryptFileApi extends ContentResponseTask {
  public final long diskId;
  public final long fileId;
  public final String password;

  public EncryptFileApi(long diskId, long fileId, String password) {
    super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "EncryptFile");

    this.diskId = diskId;
    this.fileId = fileId;
    this.password = password;
  }

  @Override
  public JSONObject buildParams() {
    final JSONObject object = new JSONObject();
    try {
      object.put("DISK_ID", diskId);
      object.put("FILE_ID", fileId);
      object.put("PASSWORD", password);

      return object;
    } catch (JSONException e) {
      // A JSON failure is logged and null is returned in place of the request body.
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("EncryptFileApi", "failed to make body", e);
      }
    }
    return null;
  }
}
