package app.backup.module;

import android.util.Pair;

import com.cysanix.clink.api.IClinkApiEventListener;
import com.cysanix.clink.api.info.BackupValues;
import com.cysanix.clink.api.info.RestoreAppInfo;
import com.cysanix.clink.api.info.RestoreValues;
import com.cysanix.clink.api.internal.link.ClinkApiMgr;
import com.cysanix.clink.api.tstoreapi.AppInfoForTstoreDownload;
import com.cysanix.clink.api.tstoreapi.ClinkTstoreApiMgr;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.HeaderIO;
import com.cysanix.clink.libraries.HeaderInfo;
import com.cysanix.clink.libraries.utils.MLog;
import com.skt.prod.cloud.application.CloudApplication;

import app.permission2.PermissionManager;
import app.util2.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Thin wrapper over the shared ClinkApiMgr instance. The constructor turns debug logging off,
 * initializes the manager with the application, sets the backup directory and turns off runtime
 * permission use. Backup and restore only start asynchronous work and return the manager's boolean
 * answer. Progress and results reach whatever listeners were added through addListener. Header
 * reads and store app lookups are passed straight to the library.
 */
public class ClinkBackupApi implements ModuleObserver {

	/**
	 * Logging is configured first, so no debug output comes from initialize, and initialize runs
	 * before the directory and permission settings are applied.
	 */
	public ClinkBackupApi() {
		configureLogging(false);
		ClinkApiMgr.getInstance().initialize(CloudApplication.getInstance());
		ClinkApiMgr.getInstance().setBackupDirectory(PhoneDataManager.backupDir);
		ClinkApiMgr.getInstance().setUseRuntimePermission(false);
	}

	public void addListener(IClinkApiEventListener listener) {
		ClinkApiMgr.getInstance().addListener(listener);
	}

	public void removeListener(IClinkApiEventListener listener) {
		ClinkApiMgr.getInstance().removeListener(listener);
	}

	/**
	 * Each key is unboxed and added as a backup value type. The backup directory is created if
	 * needed before the backup starts, because the asynchronous task writes into it.
	 */
	public boolean startBackup(Integer[] keys, Object tag) {
		BackupValues values = new BackupValues();
		for (Integer type : keys) {
			values.addValue(type.intValue());
		}
		values.setTag(tag);

		FileUtils.ensureDirectory(PhoneDataManager.backupDir);
		return ClinkApiMgr.getInstance().startBackupAsync(values);
	}

	public List<RestoreAppInfo> getRestoreAppInfoList(String backupPath) {
		return ClinkApiMgr.getInstance().getRestoreAppInfoList(backupPath);
	}

	/**
	 * In each pair, first is the item type and second is its path. Duplicate items are skipped,
	 * the default SMS popup is suppressed, and item files are read from the CLINK folder inside
	 * the backup directory.
	 */
	public boolean startRestore(List<Pair<Integer, String>> restoreItems, Object tag) {
		RestoreValues restoreValues = new RestoreValues();
		for (Pair<Integer, String> item : restoreItems) {
			restoreValues.addValue(item.first, item.second);
		}
		restoreValues.setTag(tag);

		ComponentOptions options = new ComponentOptions();
		options.setSkipDubplicateItems(true);
		options.setUseDefaultSMSPopup(false);
		options.setCustomBackupItemPath(PhoneDataManager.backupDir + File.separator + "CLINK");

		return ClinkApiMgr.getInstance().startRestoreAsync(restoreValues, options);
	}

	public void cancelCurrentTask() {
		ClinkApiMgr.getInstance().cancelCurrentTask();
	}

	public AppInfoForTstoreDownload getTstoreAppInfo(String backupPath, String packageName, String productId) {
		return ClinkTstoreApiMgr.getInstance().getTstoreAppInfoForDownload(backupPath, packageName, productId);
	}

	/**
	 * Returns 0 when readHeader returns null.
	 */
	public int getHeaderSize(String path) {
		int result = 0;

		HeaderInfo info = HeaderIO.readHeader(path);
		if (info != null)
			result = info.getHeaderSize();

		return result;
	}

	/**
	 * With enable true and storage granted, only file appending is switched on and the method
	 * returns before enableDebug runs. Without the grant, debug output is enabled instead. With
	 * enable false, debug output is disabled. The permission check also refreshes the STORAGE
	 * granted flag.
	 */
	public void configureLogging(boolean enable) {
		if (enable) {
			// Logs go to a file only when storage access is granted
			if ((PermissionManager.refreshGrantedState(PermissionManager.storagePermissions))) {
				MLog.enableAppendToFile();
				return;
			}
			MLog.enableDebug(true);
			return;
		}
		MLog.enableDebug(false);
	}

}
