/*
 * Runs call-log backup and restore through a vendor-specific exporter and importer pair chosen
 * from the device's manufacturer, SDK level and Nexus status. Each run reselects the pair, stores
 * it in activeProvider and marks its runType, so canceled can later stop the matching side.
 * Progress and errors reach the listener through a ProgressNotifier. Item lists are written to and
 * read from JSON through the BaseImpl helpers, using a Gson TypeToken to keep the element type.
 */
package com.cysanix.clink.libraries.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.calllog.impl.CallLogExporter;
import com.cysanix.clink.libraries.calllog.impl.CallLogImporter;
import com.cysanix.clink.libraries.calllog.impl.CallLogLGExporter;
import com.cysanix.clink.libraries.calllog.impl.CallLogLGImporter;
import com.cysanix.clink.libraries.calllog.impl.CallLogPantechExporter;
import com.cysanix.clink.libraries.calllog.impl.CallLogPantechImporter;
import com.cysanix.clink.libraries.calllog.impl.CallLogSamsungExporter;
import com.cysanix.clink.libraries.calllog.impl.CallLogSamsungImporter;
import com.cysanix.clink.libraries.calllog.impl.ICallLogExporter;
import com.cysanix.clink.libraries.calllog.impl.ICallLogImporter;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.Manufacturer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CallLogImpl extends BaseImpl implements ICallLog {

	/**
	 * One pair per vendor key, built once in the constructor. selectProvider hands out these
	 * shared instances, so a runType set on a pair persists across later calls.
	 */
	public Map<Manufacturer, ProviderPair> providers = new HashMap<Manufacturer, ProviderPair>();
	/**
	 * Set by getBackupItems and setRestoreItems. canceled reads it to decide which side to stop,
	 * so a cancel before either method has run does nothing.
	 */
	public ProviderPair activeProvider = null;
	/**
	 * The anonymous TypeToken subclass keeps the generic List<CallLogItem> type that Gson needs to
	 * rebuild the items; List.class alone would lose the element type.
	 */
	public Type itemListType = new TypeToken<List<CallLogItem>>() {
	}.getType();

	public CallLogImpl(Context context, ComponentOptions options) {
		super(context, options);

		providers.put(Manufacturer.SAMSUNG, new ProviderPair(new CallLogSamsungExporter(this.context), new CallLogSamsungImporter(this.context, this.options)));
		providers.put(Manufacturer.LG, new ProviderPair(new CallLogLGExporter(this.context), new CallLogLGImporter(this.context, this.options)));
		providers.put(Manufacturer.PANTECH, new ProviderPair(new CallLogPantechExporter(this.context), new CallLogPantechImporter(this.context, this.options)));
		providers.put(Manufacturer.ETC, new ProviderPair(new CallLogExporter(this.context), new CallLogImporter(this.context, this.options)));
	}


    /**
     * Returns true when the query's cursor contains a column with the given name. The query passes
     * a null projection, so every column is present. getColumnIndex gives -1 for a missing name,
     * and a failed query or a null cursor also leaves -1, so each of these cases returns false.
     */
    public static boolean hasFieldFromContentProvider(Context context, Uri uri, String fieldName) {

        int index = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                index = cursor.getColumnIndex(fieldName);
            }
        }
        catch (Exception e) {
            MLog.e(e);
        }
        finally {
            // Closing in finally releases the cursor even when the query or the column lookup
            // throws.
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }

        return index > -1;
    }

	/**
	 * Starts from the ETC pair and replaces it only in the vendor branches. Nexus devices always
	 * get ETC whatever their manufacturer. Samsung gets its own pair only at SDK 8 or above, so a
	 * Samsung device reporting SDK 7 also uses ETC.
	 */
	public final ProviderPair selectProvider() {
		ProviderPair pair = providers.get(Manufacturer.ETC);

		if (deviceInfo.isNexusDevice()) {
			return pair;
		}
		
		Manufacturer manufacturer = deviceInfo.getManufacturer();
		switch (manufacturer) {
		case SAMSUNG:
			if (deviceInfo.getSDKVersionInt() >= 8) {
				MLog.d("Selected SAMSUNG call log provider");
				pair = providers.get(Manufacturer.SAMSUNG);
			}
			break;
		case LG:
			MLog.d("Selected LG call log provider");
			pair = providers.get(Manufacturer.LG);
			break;
		case PANTECH:
			MLog.d("Selected PANTECH call log provider");
			pair = providers.get(Manufacturer.PANTECH);
			break;
		default:
			break;
		}
		
		return pair;
	}

	@Override
	public ComponentItems getBackupItems(IProgressListener progressListener) {
		ComponentItems items = null;
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.CALLLOG, UDM.PROGRESS_TYPE.BACKUP, progressListener);
		activeProvider = selectProvider();

		if (activeProvider != null) {
			// The pair is marked before exporting so that a cancel arriving during the export
			// targets the exporter.
			activeProvider.runType = UDM.PROGRESS_TYPE.BACKUP;
            try {
                items = activeProvider.exporter.exports(notifier);
            }
            catch(SecurityException se) {
                MLog.e(se);
                notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
                notifier.complete(null);
            }
		} else {
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			notifier.complete(null);
		}

		return items;
	}

	@Override
	public void setRestoreItems(ComponentItems items, IProgressListener progressListener) throws InterruptedException {
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.CALLLOG, UDM.PROGRESS_TYPE.RESTORE, progressListener);
		activeProvider = selectProvider();

		if (activeProvider != null) {
			// The pair is marked before importing so that a cancel arriving during the restore
			// targets the importer.
			activeProvider.runType = UDM.PROGRESS_TYPE.RESTORE;
			activeProvider.importer.imports(items, notifier);
		} else {
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			notifier.complete(null);
		}
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String componentName, ComponentItems items) {
		// A null items argument passes null on to jsonWriter. Any non-null argument must be a
		// CallLogItems, or the cast throws ClassCastException.
		List<CallLogItem> targets = items != null ? ((CallLogItems) items).getCallLogItems() : null;
		// "CallLog" is also the key readStreamItems reads with, so both must stay the same.
		return super.jsonWriter("CallLog", targets, itemListType, componentName);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ComponentItems readStreamItems(String componentName) {
		List<CallLogItem> targets = (List<CallLogItem>) super.jsonReader("CallLog", itemListType, componentName);
		// An empty stored list is reported as null, the same as having no data.
		if (targets == null || targets.isEmpty()) return null;
		CallLogItems items = new CallLogItems();
		items.setCallLogItems(targets);		
		return items;
	}

	@Override
	public long getBackupSize() {
		return 0;
	}

	@Override
	public int getBackupItemCount() {
		// Calls selectProvider directly and leaves activeProvider unchanged.
		return selectProvider().exporter.getCount();
	}

	@Override
	public Integer getBackupSupportCode() {
		// A nonzero code from the manufacturer and device check is returned as is. Otherwise the
		// result is 3000 when isSupportedDevice is false and 0 when it is true.
		// getRestoreSupportCode follows the same steps.
		int code = super.getSupportCodeForManufacturerAndDevice();
		if (code != 0) {
			return code;
		} else {
			if (!isSupportedDevice()) {
				code = 3000;
			} else {
				code = 0;
			}
		}
		return code;
	}

	@Override
	public Integer getRestoreSupportCode() {
		int code = super.getSupportCodeForManufacturerAndDevice();
		if (code != 0) {
			return code;
		} else {
			if (!isSupportedDevice()) {
				code = 3000;
			} else {
				code = 0;
			}
		}
		return code;
	}

	@Override
	public boolean isSupportedDevice() {
		boolean result = true;
		ProviderPair pair = selectProvider();
		if (pair != null) {
			try {
				// Support depends on the selected importer's isAvailableUri, and any exception
				// from that call counts as unsupported.
				result = pair.importer.isAvailableUri();
			} catch (Exception e) {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public void canceled() {
		// Errors raised while cancelling are logged and not rethrown. A pair whose runType is
		// still NONE only produces a warning.
		try {
			if (activeProvider != null) {
				if (activeProvider.runType == UDM.PROGRESS_TYPE.BACKUP) {
					activeProvider.exporter.cancel();
				} else if (activeProvider.runType == UDM.PROGRESS_TYPE.RESTORE) {
					activeProvider.importer.cancel();
				} else {
					MLog.w("CallLog Can't cancel because run type is none");
				}
			}
		} catch (Exception e) {
			MLog.e(e);
		}
	}

	public static class ProviderPair {
		public ICallLogExporter exporter;
		public ICallLogImporter importer;
		/**
		 * Starts as NONE and is not reset when a run ends, so it reflects the last run started on
		 * this pair.
		 */
		public UDM.PROGRESS_TYPE runType = UDM.PROGRESS_TYPE.NONE;

		public ProviderPair(ICallLogExporter exporter, ICallLogImporter importer) {
			this.exporter = exporter;
			this.importer = importer;
		}
	}

}
