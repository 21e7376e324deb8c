/*
 * Background task that downloads a phone backup file, reads the apps listed in it, and builds
 * AppInfo entries for AppRestoreActivity. onPreExecute shows the activity's blocking dialog and
 * onPostExecute dismisses it; onSuccess passes restoredApps to showApps, and onErrorCode shows the
 * failure view. Packages are resolved in three groups: those already in PhoneDataManager's cache,
 * those the T store lookup returns with a product id, and the rest. New lookups are written to the
 * cache. At the end it may start PhoneDataManager's restore thread with the packages that were
 * already cached.
 */
package com.skt.prod.cloud.activities.phone;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cysanix.clink.api.info.RestoreAppInfo;
import com.cysanix.clink.api.tstoreapi.AppInfoForTstoreDownload;
import com.skt.prod.cloud.application.CloudApplication;

import app.net.task.ApiResult;
import app.util2.FileUtils;
import app.util2.ValidatorUtil;
import app.cloud.phone.PhoneApiImpl;
import app.api.request.OperationResult;
import app.backup.module.AppCacheManager;
import app.backup.module.ClinkBackupApi;
import app.backup.module.PhoneDataManager;
import app.content.model.AppInfo;
import app.util.ResultTask;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRestoreTask extends ResultTask<OperationResult> {
    public final AppRestoreActivity activity;
    public ArrayList<AppInfo> restoredApps;

    public AppRestoreTask(AppRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // CancelListener finishes the activity if the user cancels this blocking dialog.
        activity.showBlockingDialogInternal(true, true, new CancelListener(this), activity);
    }

    @Override
    public OperationResult doInBackground(Void... params) {
        String downloadUri = activity.downloadUri;
        // Without a URI, it returns a failed result with code 11003 and makes no network call.
        if (downloadUri == null) {
            return new OperationResult(new ApiResult(11003, null), null);
        }

        OperationResult result = ((PhoneApiImpl) activity.phoneApi).downloadFile(
                downloadUri, activity.fileId, PhoneDataManager.restoreTempFile, null);
        // Only code 0 goes on to parsing; any other result is returned as is, leaving restoredApps
        // null.
        if (result.result.code == 0) {
            PhoneDataManager phoneDataMgr = (PhoneDataManager) PhoneDataManager.getInstance();
            ClinkBackupApi clinkApi = (ClinkBackupApi) phoneDataMgr.clinkApi;
            // The backup's app list is parsed from the temp file that downloadFile just wrote.
            List<RestoreAppInfo> restoreAppInfoList = clinkApi.getRestoreAppInfoList(PhoneDataManager.restoreTempFile);
            ArrayList<AppInfo> appList;
            if (restoreAppInfoList.isEmpty()) {
                appList = new ArrayList<>();
            } else {
                ArrayList<String> pkgList = new ArrayList<>();
                HashMap<String, RestoreAppInfo> restoreAppInfoMap = new HashMap<>();
                for (RestoreAppInfo appInfo : restoreAppInfoList) {
                    // Null entries are skipped. A duplicate package name is added to pkgList
                    // twice, while the map keeps the last entry.
                    if (appInfo != null) {
                        String pkgName = appInfo.getPackageName();
                        pkgList.add(pkgName);
                        restoreAppInfoMap.put(pkgName, appInfo);
                    }
                }

                // Collects installed non-system apps that appear in the backup. Only this map
                // decides each entry's installed flag.
                List<ApplicationInfo> appInfoList = CloudApplication.getInstance().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                Map<String, ApplicationInfo> installedAppInfoMap = new HashMap<>();
                if (!CollectionUtils.isEmpty(appInfoList)) {
                    for (ApplicationInfo appInfo : appInfoList) {
                        // For example, a backed-up package that is installed as a system app is
                        // left out of the map and shown as not installed.
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && pkgList.contains(appInfo.packageName)) {
                            installedAppInfoMap.put(appInfo.packageName, appInfo);
                        }
                    }
                }

                appList = new ArrayList<>();
                // Packages already in the cache need no store lookup
                ArrayList<String> removePkgList = new ArrayList<>();
                for (String pkg : pkgList) {
                    // A cache miss leaves the package in pkgList for the store lookup below.
                    AppCacheManager.PackageItem pkgItem = phoneDataMgr.taskQueue.getItem(pkg);
                    if (pkgItem == null) {
                        continue;
                    }
                    RestoreAppInfo restoreAppInfo = restoreAppInfoMap.get(pkg);
                    if (restoreAppInfo != null) {
                        // T store cache items carry the product id, so those entries are built
                        // with it.
                        if (pkgItem.isTStoreApp()) {
                            appList.add(new AppInfo(
                                    restoreAppInfo.getPackageName(),
                                    restoreAppInfo.getAppName(),
                                    restoreAppInfo.getEncodedIcon(),
                                    installedAppInfoMap.containsKey(restoreAppInfo.getPackageName()),
                                    ((AppCacheManager.TStoreItem) pkgItem).getProductId()));
                        } else {
                            appList.add(new AppInfo(
                                    restoreAppInfo.getPackageName(),
                                    restoreAppInfo.getAppName(),
                                    restoreAppInfo.getEncodedIcon(),
                                    installedAppInfoMap.containsKey(restoreAppInfo.getPackageName())));
                        }
                        // The icon is cleared once it is copied into the AppInfo, so the map given
                        // to RestoreThread holds no icon data.
                        restoreAppInfo.setEncodedIcon(null);
                        // Cached packages collected here become the restore thread's list.
                        removePkgList.add(pkg);
                    }
                }
                // After this, pkgList holds only packages that were not in the cache.
                pkgList.removeAll(removePkgList);

                ArrayList<AppInfoForTstoreDownload> tstoreAppList = new ArrayList<>();
                ArrayList<String> noProductPkg = new ArrayList<>();
                ArrayList<String> unknownPkg = new ArrayList<>();

                // Each uncached package is looked up with the device model and OS release, and
                // ends in one of three lists: with a product id, without one, or not found.
                for (String tstoreAppInfo : pkgList) {
                    AppInfoForTstoreDownload appInfo = ((ClinkBackupApi) phoneDataMgr.clinkApi).getTstoreAppInfo(
                            tstoreAppInfo, Build.MODEL, Build.VERSION.RELEASE);
                    if (appInfo != null) {
                        if (ValidatorUtil.isEmpty(appInfo.getProdId())) {
                            noProductPkg.add(tstoreAppInfo);
                        } else {
                            tstoreAppList.add(appInfo);
                        }
                    } else {
                        unknownPkg.add(tstoreAppInfo);
                    }
                }

                if (!CollectionUtils.isEmpty(tstoreAppList)) {
                    for (AppInfoForTstoreDownload appInfo : tstoreAppList) {
                        RestoreAppInfo restoreAppInfo = restoreAppInfoMap.get(appInfo.getPkgName());
                        if (restoreAppInfo != null) {
                            AppInfo appNameInfo = new AppInfo(
                                    restoreAppInfo.getPackageName(),
                                    restoreAppInfo.getAppName(),
                                    restoreAppInfo.getEncodedIcon(),
                                    installedAppInfoMap.containsKey(restoreAppInfo.getPackageName()),
                                    appInfo.getProdId());
                            restoreAppInfo.setEncodedIcon(null);
                            appList.add(appNameInfo);
                            // Cached as a TStoreItem so the next run finds the product id without
                            // a lookup.
                            phoneDataMgr.taskQueue.putItem(new AppCacheManager.TStoreItem(appNameInfo.packageName, appNameInfo.productId));
                        }
                    }
                }

                if (!CollectionUtils.isEmpty(noProductPkg)) {
                    for (String tstoreApp : noProductPkg) {
                        RestoreAppInfo restoreAppInfo = restoreAppInfoMap.get(tstoreApp);
                        if (restoreAppInfo != null) {
                            AppInfo appNameInfo = new AppInfo(
                                    restoreAppInfo.getPackageName(),
                                    restoreAppInfo.getAppName(),
                                    restoreAppInfo.getEncodedIcon(),
                                    installedAppInfoMap.containsKey(restoreAppInfo.getPackageName()));
                            restoreAppInfo.setEncodedIcon(null);
                            appList.add(appNameInfo);
                            // Cached as a plain PackageItem, so the next run takes the non-T-store
                            // branch above.
                            phoneDataMgr.taskQueue.putItem(new AppCacheManager.PackageItem(appNameInfo.packageName));
                        }
                    }
                }

                // Packages that the lookup did not find are not cached and are looked up again on
                // the next run.
                if (!CollectionUtils.isEmpty(unknownPkg)) {
                    for (String packageName : unknownPkg) {
                        RestoreAppInfo restoreAppInfo = restoreAppInfoMap.get(packageName);
                        if (restoreAppInfo != null) {
                            AppInfo appNameInfo = new AppInfo(
                                    restoreAppInfo.getPackageName(),
                                    restoreAppInfo.getAppName(),
                                    restoreAppInfo.getEncodedIcon(),
                                    installedAppInfoMap.containsKey(restoreAppInfo.getPackageName()));
                            restoreAppInfo.setEncodedIcon(null);
                            appList.add(appNameInfo);
                        }
                    }
                }

                // Start a new restore thread only if none is running
                Thread restoreThread = phoneDataMgr.restoreThread;
                // A new thread is created only when none exists or the last one has terminated; a
                // running thread keeps the lists it was started with.
                if (restoreThread == null || restoreThread.getState() == Thread.State.TERMINATED) {
                    // The thread receives only the packages that were cached before this run, not
                    // the ones resolved by lookup here.
                    phoneDataMgr.restoreThread = phoneDataMgr.new RestoreThread(removePkgList, restoreAppInfoMap);
                    phoneDataMgr.restoreThread.start();
                }
            }
            // An empty backup list still counts as success and shows an empty list.
            restoredApps = appList;
            // The temp file is deleted only on the success path.
            FileUtils.deleteFile(PhoneDataManager.restoreTempFile);
        }
        return result;
    }

    @Override
    public void onErrorCode(int errorCode) {
        // The blocking dialog is dismissed separately, in onPostExecute.
        AppRestoreActivity.showLoadFailureFor(activity);
    }

    @Override
    public void onSuccess(final OperationResult result) {
        // Removes a failure view left over from an earlier failed run before showing the list.
        if (activity.emptyView != null) {
            activity.getContentLayout().removeView(activity.emptyView);
            activity.emptyView = null;
        }
        activity.showApps(restoredApps);
    }

    @Override
    public void onPostExecute(OperationResult result) {
        activity.dismissBlocking(activity);
        super.onPostExecute(result);
    }
}
