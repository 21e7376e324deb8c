/*
 * Progress callback that refreshes the fragment held by the given PhoneDataResultTask on every
 * report, ignoring the progress value.
 */
package app.phonedata.restore;

import app.util3.ProgressCallback;

public class ReloadListener implements ProgressCallback {
  public final PhoneDataResultTask backupTask;

  public ReloadListener(PhoneDataResultTask backupTask) {
    this.backupTask = backupTask;
  }

  @Override
  public void onProgress(int progress) {
    PhoneDataMultimediaFragment.reloadList(backupTask.fragment);
  }
}
