/*
 * Builds the folder-related managers, with each method handing its arguments straight to a
 * constructor. createFolderManager returns a CloudFolderManagerImpl, and createFolderHelper
 * returns a ShareFolderManager. createHiddenFolderManager returns a CloudHiddenFolderManager typed
 * as ImageListener. The three factories in this package call these methods on every get.
 */
package app.cloud.folder.inject;

import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import app.auth.AuthManager;
import app.cloud.dao.FileDao;
import app.cloud.files.api.TrashResults;
import app.cloud.serverscan.ServerScanTrigger;
import app.files.results.ApiResults;
import image.listener.ImageListener;
import app.overquota.OverQuotaViewModel;
import app.share.api.ShareResults;
import app.sharefolder.ShareFolder;
import app.sharefolder.ShareFolderManager;
import app.widget.FolderEvents;

import dagger.Lazy;

public class CloudFolderModule {

  public CloudFolderManager createFolderManager(Lazy<AuthManager> auth, TrashResults api,
      FileDao dao, FolderEvents prefs, ServerScanTrigger logger, OverQuotaViewModel notifier) {
    return new CloudFolderManagerImpl(auth, api, dao, prefs, logger, notifier);
  }

  public ShareFolder createFolderHelper(ShareResults operator, FileDao fileDao, ServerScanTrigger logger) {
    // The cast means the ShareResults passed in must also be a ShareFolderApi; any other
    // implementation throws ClassCastException here.
    return new ShareFolderManager((app.share.api.ShareFolderApi) operator, fileDao, logger);
  }

  public ImageListener createHiddenFolderManager(ApiResults api, FileDao dao,
      FolderEvents prefs, ServerScanTrigger logger, OverQuotaViewModel notifier) {
    return new CloudHiddenFolderManager(api, dao, prefs, logger, notifier);
  }
}
