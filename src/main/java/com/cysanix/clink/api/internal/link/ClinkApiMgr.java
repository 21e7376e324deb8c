/*
 * Serves as the entry point for backup and restore work. getInstance lazily creates one shared
 * object. initialize stores an application-level Context and creates the ApiExecutor, and the
 * start methods hand a BackupExecutor or RestoreExecutor to that executor together with the shared
 * EventNotifier. Until initialize succeeds the executor is null, so start calls return false;
 * deInitialize stops the executor, clears listeners and queued events, and lets initialize run
 * again. The query methods either read a CLK file header through HeaderIO or build components
 * through ComponentFactory on every call, without caching.
 */
package com.cysanix.clink.api.internal.link;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Looper;

import com.cysanix.clink.api.ClinkAPIConst;
import com.cysanix.clink.api.ClinkUtils;
import com.cysanix.clink.api.IClinkAPI;
import com.cysanix.clink.api.IClinkApiEvent;
import com.cysanix.clink.api.IClinkApiEventListener;
import com.cysanix.clink.api.IClinkPermissionCheckListener;
import com.cysanix.clink.api.defaultsms.kitkat.message.google.android.mms.util.DownloadManager;
import com.cysanix.clink.api.info.BackupValues;
import com.cysanix.clink.api.info.BaseValues;
import com.cysanix.clink.api.info.ClkHeader;
import com.cysanix.clink.api.info.RestoreAppInfo;
import com.cysanix.clink.api.info.RestoreValues;
import com.cysanix.clink.api.internal.common.ClinkPreferences;
import com.cysanix.clink.libraries.ComponentFactory;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.HeaderIO;
import com.cysanix.clink.libraries.HeaderInfo;
import com.cysanix.clink.libraries.IBaseComponent;
import com.cysanix.clink.libraries.UDM.COMPONENT_ID;
import com.cysanix.clink.libraries.application.ApplicationItem;
import com.cysanix.clink.libraries.application.ApplicationItems;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClinkApiMgr implements IClinkAPI {
	/**
	 * Filled by getInstance; the constructor is public, so other instances with their own notifier
	 * can still exist.
	 */
	public static ClinkApiMgr instance;

	public boolean initialized = false;
	
	/**
	 * Null until initialize; used by ComponentFactory, ClinkPreferences and the permission
	 * helpers.
	 */
	public Context context;
	public ApiExecutor executor;
	public EventNotifier notifier;

	/**
	 * No-op listener added by initialize and removed, along with every other listener, by
	 * deInitialize.
	 */
	public IClinkApiEventListener emptyListener = new IClinkApiEventListener() {
		
		@Override
		public void onStopped(BaseValues values) {}
		
		@Override
		public void onStarted(BaseValues values) {}
		
		@Override
		public void onProgress(IClinkApiEvent event) {}
		
		@Override
		public void onError(IClinkApiEvent event) {}
		
		@Override
		public void onComplete(IClinkApiEvent event) {}
	};
	
	public static ClinkApiMgr getInstance() {
		// Creation happens under the class lock so concurrent first calls share one object; the
		// return is outside the lock.
		synchronized (ClinkApiMgr.class) {
			if(instance == null) {
				instance = new ClinkApiMgr();
			}
		}
		return instance;
	}

	public ClinkApiMgr() {
		MLog.setDefaultTag("CLINK");
		// Bound to the main looper, so events sent from executor threads reach listeners on the
		// main thread.
		notifier = new EventNotifier(Looper.getMainLooper());
	}

	/**
	 * Looks up a two-element array for the id: index 0 is the backup time and index 1 the restore
	 * time. An entry {a, b} yields a when isBackUp is true and b otherwise; a missing id or any
	 * other array length yields 0.
	 */
	public final long getUnitMs(boolean isBackUp, int humanId) {
		Long[] times = ClinkAPIConst.API_ID.UNIT_BACKUP_RESTORE.get(humanId);
		if(times!=null && times.length == 2) {
			return times[isBackUp==true ? 0 : 1];
		}
		return 0;
	}
	
	@Override
	public boolean initialize(Context context) {
		if(context != null) {
			// An Activity or Service is swapped for its application context so that the long-lived
			// manager does not hold the component itself. The context is replaced even on a
			// repeated call, although that call returns false.
			if(context instanceof Activity || context instanceof Service) {
				this.context = context.getApplicationContext();
			} else {
				this.context = context;
			}
			if(!initialized) {
				notifier.addListener(emptyListener);
				executor = new ApiExecutor();
				initialized = true;
				return true;
			} else {
				MLog.w("ClinkApiMgr Already initialize");
			}
		} else {
			MLog.e("ClinkApiMgr Initialize failed - context is null");
		}
		return false;
	}

	@Override
	public boolean isInitialize() {
		return initialized;
	}
	
	@Override
	public void deInitialize() {
		// Each teardown step has its own try, so a failure while clearing listeners still lets the
		// executor stop.
		if(initialized) {
			try {
				notifier.removeAllListener();
			} catch(Exception e) {
				MLog.e(e);
			}
			try {
				if(executor != null && executor.isAlive()) {
					executor.stop();
				}
				// With the executor null, the start methods return false until initialize is
				// called again.
				executor = null;
			} catch(Exception e) {
				MLog.e(e);
			}
			if(DownloadManager.isInit) {
				DownloadManager.getInstance().deInit();
			}
			initialized = false;

		} else {
			MLog.w("ClinkApiMgr Already deInitialize");
		}
	}
	
	@Override
	public void addListener(IClinkApiEventListener listener) {
		notifier.addListener(listener);
	}

	@Override
	public void removeListener(IClinkApiEventListener listener) {
		notifier.removeListener(listener);
	}
	
	@Override
	public boolean startBackupAsync(BackupValues backupValues) {
		// A null or empty selection is rejected before any thread starts.
		if(backupValues == null || backupValues.getBackupList().size()==0) {
			MLog.e("ClinkApiMgr Invalid param 'BackupValues' null or size (0)");
			return false;
		}
		// A null executor means the manager is not initialized, and an alive executor means a task
		// is already running, so only one backup or restore runs at a time. True only means the
		// task was started; its outcome arrives through the listeners.
		if(executor == null || executor.isAlive()) {
			MLog.e("ClinkApiMgr Running Backup & Restore running .... start backup failed ");
			return false;
		}
		executor.start(new BackupExecutor(context, notifier, backupValues));
		return true;
	}

	@Override
	public boolean startRestoreAsync(RestoreValues restoreValues, ComponentOptions options) {
		if(restoreValues == null || restoreValues.getRestoreList().size()==0) {
			MLog.e("ClinkApiMgr Invalid param 'RestoreValues' null or size (0)");
			return false;
		}
		if(executor == null || executor.isAlive()) {
			MLog.e("ClinkApiMgr Running Backup & Restore running .... start backup failed ");
			return false;
		}
		// options are passed through to RestoreExecutor unchanged.
		executor.start(new RestoreExecutor(context, notifier, restoreValues, options));
		return true;
	}

	@Override
	public List<RestoreAppInfo> getRestoreAppInfoList(String filePath) {
		// The result is never null: it is empty when the file is missing or the app-list component
		// reads no items. The cast assumes the APP_LIST component returns ApplicationItems.
		List<RestoreAppInfo> resultList = new ArrayList<RestoreAppInfo>();
		if(FileUtil.checkFile(filePath)) {
			ApplicationItems appItems = (ApplicationItems) ComponentFactory.newInstant(context, COMPONENT_ID.APP_LIST).readStreamItems(filePath);
			
			if(appItems !=null) {
				List<ApplicationItem> items = appItems.getApplicationItems();
				for(ApplicationItem item : items) {
					RestoreAppInfo info = new RestoreAppInfo();
					info.setPackageName(item.packageName);
					info.setAppName(item.appName);
					info.setEncodedIcon(item.icon);
					resultList.add(info);
				}
			}
		} else {
			MLog.e("ClinkApiMgr Not found file:" + filePath);
		}
		return resultList;
	}

	@Override
	public ClkHeader getClkHeaderInfo(String filePath) {
		// Returns null when the header or its data cannot be read. Unlike getRestoreCount, the
		// file's existence is not checked first. The stored component type is mapped to its public
		// id through getEnumByType.
		ClkHeader clkHeader = new ClkHeader();
		
		HeaderInfo headerInfo = HeaderIO.readHeader(filePath);
		
		if(headerInfo != null && headerInfo.data !=null) {
			clkHeader.setApiId(COMPONENT_ID.getEnumByType(headerInfo.data.id).getId());
			clkHeader.setBackupCount(headerInfo.data.count);
			clkHeader.setBackupDate(headerInfo.data.date);
			clkHeader.setPasswdHash(headerInfo.data.passwd);
		} else {
			MLog.e("ClinkApiMgr Not found CLK header format file:" + filePath);
			clkHeader = null;
		}
		return clkHeader;
	}

	@Override
	public Map<Integer, Boolean> getSupportList() {
		// Ids for which the factory builds no component are left out of the map rather than mapped
		// to false.
		Map<Integer, Boolean> supports = new HashMap<Integer, Boolean>();
		for(COMPONENT_ID componentId : COMPONENT_ID.values()) {
			IBaseComponent component = ComponentFactory.newInstant(context, componentId);
			if(component != null) {
				boolean support = component.isSupportedDevice();
				supports.put(componentId.getId(), support);
			}
		}
		
		return supports;
	}

	@Override
	public void setUseRuntimePermission(boolean enableRuntimePermission) {
		// Sets a static flag in ClinkUtils, so the setting is shared and not tied to this
		// instance.
		ClinkUtils.runtimePermissionFlag.set(enableRuntimePermission);
	}

	@Override
	public boolean requestRuntimePermission(ArrayList<String> permissionList) {
		return ClinkUtils.requestPermissions(context, permissionList);
	}
	
	@Override
	public void requestRuntimePermissionAsync(ArrayList<String> permissionList, IClinkPermissionCheckListener checkListener) {
		ClinkUtils.requestPermissionsAsync(context, permissionList, checkListener);
	}

	@Override
	public boolean isSupport(int backupId) {
		// An id that yields no component reports false.
		COMPONENT_ID componentId = COMPONENT_ID.getEnumById(backupId);
		IBaseComponent component = ComponentFactory.newInstant(context, componentId);
		if(component == null) {
			return false;
		}
		return component.isSupportedDevice();
	}

	@Override
	public void cancelCurrentTask() {
		// Only forwards the request and does nothing before initialize.
		if(executor != null) {
			executor.cancel();
		}
	}

	@Override
	public int getRestoreCount(String filePath) {
		// A missing file and a missing header both give 0, the same value as a backup with no
		// items.
		int count = 0;
		if(FileUtil.checkFile(filePath)) {
			HeaderInfo headerInfo = HeaderIO.readHeader(filePath);
			if(headerInfo != null && headerInfo.data != null) {
				count = headerInfo.data.count;
			} else {
				MLog.e("ClinkApiMgr Not found CLK Header info. in flie:" + filePath);
			}
		} else {
			MLog.e("ClinkApiMgr Not found file:" + filePath);
		}
		return count;
	}

	@Override
	public long getBackupUnitMs(int backupId) {
		return getUnitMs(true, backupId); 
	}

	@Override
	public long getRestoreUnitMs(int backupId) {
		return getUnitMs(false, backupId);
	}

	@Override
	public boolean isRunningTask() {
		return executor!=null && executor.isAlive();
	}

	@Override
	public Map<Integer, Integer> getBackupSupportList() {

		// Same pattern as getSupportList, but it stores each component's backup support code.
		Map<Integer, Integer> backupSupportList = new HashMap<Integer, Integer>();
		for(COMPONENT_ID componentId : COMPONENT_ID.values()) {
			IBaseComponent component = ComponentFactory.newInstant(context, componentId);
			if(component != null) {
				int backupSupportCode = component.getBackupSupportCode();
				backupSupportList.put(componentId.getId(), backupSupportCode);
			}
		}
		return backupSupportList;
	}

	@Override
	public Map<Integer, Integer> getRestoreSupportList() {

		// Same pattern, but with each component's restore support code.
		Map<Integer, Integer> restoreSupportList = new HashMap<Integer, Integer>();
		for(COMPONENT_ID componentId : COMPONENT_ID.values()) {
			IBaseComponent component = ComponentFactory.newInstant(context, componentId);
			if(component != null) {
				int restoreSupportCode = component.getRestoreSupportCode();
				restoreSupportList.put(componentId.getId(), restoreSupportCode);
			}
		}
		return restoreSupportList;
	}

	@Override
	public void setBackupDirectory(String filePath) {
		
		// The folder is created only when the check fails, and the path is saved whether or not
		// mkFolders succeeds.
		if(!FileUtil.checkFolder(filePath)) 
			FileUtil.mkFolders(filePath);
		
		ClinkPreferences.getInstance(context).setBackupDirectory(filePath);
	}

	@Override
	public String getBackupDirectory() {
		
		return ClinkPreferences.getInstance(context).getBackupDirectory();
	}

	@Override
	public int getBackupCount(int backupId) {

		// An id without a component reports a count of 0.
		IBaseComponent component = ComponentFactory.newInstant(context, COMPONENT_ID.getEnumById(backupId));
		if(component != null) {
			return component.getBackupItemCount();
		}
		return 0;
	}
}
