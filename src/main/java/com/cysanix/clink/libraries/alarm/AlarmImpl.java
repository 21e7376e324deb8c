/*
 * Connects the alarm component to the backup and restore framework: support checks, backup,
 * restore and JSON conversion. Each operation gets a provider-specific AlarmManipulator from
 * AlarmManipulatorFactory and reports through a ProgressNotifier, calling complete() after each
 * error it reports. Backup reads all alarms into AlarmItems, and restore writes them back with at
 * most one retry. The only shared state is activeManipulator, which a restore sets so that
 * canceled() can reach it.
 */
package com.cysanix.clink.libraries.alarm;

import android.content.Context;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ClinkSupportConst;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IBaseComponent;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.alarm.impl.AlarmManipulator;
import com.cysanix.clink.libraries.alarm.impl.AlarmManipulatorFactory;

import java.util.List;

public class AlarmImpl extends BaseImpl implements IBaseComponent {

	/**
	 * Only setRestoreItems assigns this, so canceled() reaches a running restore but never a
	 * backup, which uses a local manipulator.
	 */
	public AlarmManipulator activeManipulator;
	
	public AlarmImpl(Context context, ComponentOptions option) {
		super(context, option);
		// The anonymous TypeToken subclass keeps the generic List<AlarmItem> type for jsonReader
		// and jsonWriter.
		super.listType = new TypeToken<List<AlarmItem>>() {}.getType();
	}

	@Override
	public void canceled() {
		if (activeManipulator != null)
			activeManipulator.setCancel(true);
	}

	@Override
	public Integer getBackupSupportCode() {
		// android P 이상의 lg 디바이스는 백업 지원 제외.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
				(Build.MANUFACTURER.toLowerCase().equalsIgnoreCase("lg") ||
						Build.MANUFACTURER.toLowerCase().equalsIgnoreCase("lge"))) {
			// This check runs first, so a device on Android P or newer with either manufacturer
			// literal gets 3000 whatever the later checks would say.
			return 3000;
		}

		// A nonzero shared manufacturer/device code wins. Only zero falls through to the alarm
		// exclusion maps, which are keyed by lowercased manufacturer and model.
		Integer ret = getSupportCodeForManufacturerAndDevice();

		if (ret != 0) {
			return ret;
		} else if (ClinkSupportConst.NOT_SUPPORTED_BACKUP_ITEM.MANUFACTURER.ALARM.containsKey(Build.MANUFACTURER.toLowerCase())
				|| ClinkSupportConst.NOT_SUPPORTED_BACKUP_ITEM.MODEL.ALARM.containsKey(Build.MODEL.toLowerCase())) {
			return 3000;
		} else {
			return 0;
		}
	}

	@Override
	public Integer getRestoreSupportCode() {
		// android P 이상의 lg 디바이스는 복원 지원 제외.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
				(Build.MANUFACTURER.toLowerCase().equalsIgnoreCase("lg") ||
						Build.MANUFACTURER.toLowerCase().equalsIgnoreCase("lge"))) {
			return 3000;
		}

		Integer ret = getSupportCodeForManufacturerAndDevice();

		if (ret != 0) {
			return ret;
		} else if (ClinkSupportConst.NOT_SUPPORTED_RESTORE_ITEM.MANUFACTURER.ALARM.containsKey(Build.MANUFACTURER.toLowerCase())
				|| ClinkSupportConst.NOT_SUPPORTED_RESTORE_ITEM.MODEL.ALARM.containsKey(Build.MODEL.toLowerCase())) {
			return 3000;
		} else {
			return 0;
		}
	}

	@Override
	public boolean isSupportedDevice() {
		// Support means that some known clock provider answered a query; the manipulator is then
		// discarded.
		AlarmManipulator manipulator = AlarmManipulatorFactory.createInstance(context, options);
		return manipulator != null;		
	}

	@Override
	public int getBackupItemCount() {
		int result = 0;
		
		AlarmManipulator alarmManipulator = AlarmManipulatorFactory.createInstance(context, options);
		if (alarmManipulator != null) {
			result = alarmManipulator.getItemCount();
		}
		
		return result;
	}

	@Override
	public ComponentItems getBackupItems(IProgressListener listener) {
		ProgressNotifier pn = new ProgressNotifier(UDM.COMPONENT_ID.ALARM, UDM.PROGRESS_TYPE.BACKUP, listener);
		AlarmItems result = null;
		
		// 기본 알람이 있는 기종 확인
		AlarmManipulator alarmManipulator = AlarmManipulatorFactory.createInstance(context, options);
		// Each early exit reports the error and then calls complete(null), so listeners still see
		// the backup finish.
		if (alarmManipulator == null) {
			pn.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			pn.complete(result);
			return result;
		}

		// 갯수 검사
		int count = getBackupItemCount();
		// getBackupItemCount probes the providers again with a fresh manipulator. A count of zero
		// ends the backup as ERROR_NO_DATA before any read.
		if (count == 0) {
			pn.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			pn.complete(result);
			return result;
		}

		try {
			result = alarmManipulator.readFromProvider(pn);
			pn.complete(result);
		} catch (SecurityException e) {
			// If provider access is denied, the backup ends with a null result instead of
			// propagating the exception.
			pn.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
			pn.complete(result);
		}
		return result;
	}

	@Override
	public void setRestoreItems(ComponentItems items, IProgressListener listener) throws InterruptedException {
		ProgressNotifier pn = new ProgressNotifier(UDM.COMPONENT_ID.ALARM, UDM.PROGRESS_TYPE.RESTORE, listener);

		activeManipulator = AlarmManipulatorFactory.createInstance(context, options);
		if (activeManipulator == null) {
			pn.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			pn.complete(null);
			return;
		}

		AlarmItems recoveryItems = (AlarmItems)items;
		boolean isSuccess = false;
		// This allows at most two attempts. The index is passed as occurredErrorCount (0, then 1
		// after a NeedRetryException), and any normal return breaks out whatever its result.
		for (int i = 0 ; i < 2 ; i++) {
			try {
				// A cancel stops the restore before the next attempt and returns without calling
				// complete().
				if (activeManipulator.isCancel())
					return;

				isSuccess = activeManipulator.writeToProvider(recoveryItems, i, pn);
				break;
			} catch (AlarmManipulator.NeedRetryException e) {
				// ignore it.
			} catch (SecurityException e) {
				pn.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
				pn.complete(null);
				return;
			} catch (android.database.sqlite.SQLiteException e) {
				pn.error(UDM.RESULT_CODE.ERROR_DB_INSERT);
				pn.complete(null);
				return;
			}
		}

		// False means either writeToProvider reported failure or both attempts asked to retry;
		// either case is reported as ERROR_NO_DATA.
		if (!isSuccess) {
			pn.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			pn.complete(null);
			return;
		}
		pn.complete(items);
	}

	@Override
	public long getBackupSize() {
		return 0;
	}

	@Override
	public ComponentItems readStreamItems(String data) {
		List<AlarmItem> streamItems = (List<AlarmItem>) super.<AlarmItem>jsonReader("AlarmImpl", listType, data);
		// Null or empty JSON content yields null, not an empty AlarmItems.
		if (streamItems == null || streamItems.isEmpty()) return null;
		
		AlarmItems items = new AlarmItems();
		items.setAlarmItems(streamItems);
		return items;
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String data, ComponentItems items) {
		// A null items argument passes a null list to jsonWriter.
		List<AlarmItem> alarmItems = ((items != null ? ((AlarmItems)items).getAlarmItems() : null));
		return super.<AlarmItem>jsonWriter("AlarmImpl", alarmItems, listType, data);
	}
}
