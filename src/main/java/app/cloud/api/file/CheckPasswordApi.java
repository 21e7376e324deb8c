/*
 * Sends one file's disk id, file id, download URI and password to the folder API's CheckPassword
 * action. There is no finish override, so the response is handled only by ContentResponseTask.
 */
package app.cloud.api.file;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;

public class CheckPasswordApi extends ContentResponseTask {
  public final long diskId;
  public final String downloadUri;
  public final long fileId;
  public final String password;

  /**
   * The constructor takes fileId before downloadUri, and all four values are sent unchanged.
   */
  public CheckPasswordApi(long diskId, long fileId, String downloadUri, String password) {
    super(AppConfig.getFolderApiUrl(), "Fennedex", "resource", "CheckPassword");

    this.diskId = diskId;
    this.fileId = fileId;
    this.downloadUri = downloadUri;
    this.password = password;
  }

  @Override
  public JSONObject buildParams() {
    final JSONObject object = new JSONObject();
    try {
      object.put("DISK_ID", diskId);
      object.put("FILE_ID", fileId);
      object.put("DOWNLOAD_URI", downloadUri);
      object.put("PASSWORD", password);

      return object;
    } catch (JSONException e) {
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("CheckPassword", "failed to make body", e);
      }
    }
    return null;
  }
}
