/*
 * SMS backup and restore component that picks one of six message providers for the device and
 * gives the work to that provider's exporter or importer. findProvider first looks the device
 * model up in a fixed table. Failing that, it probes each provider's content URI in key order and
 * takes the first one whose query returns a cursor. getBackupItems, setRestoreItems and
 * getBackupItemCount each store the chosen provider in currentProvider, and canceled uses that
 * field and its progressType to stop the matching exporter or importer. Stream reading and writing
 * go through the base JSON helpers with an SMSItem list type.
 */
package com.cysanix.clink.libraries.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.sms.SMSConstants.SMSUri;
import com.cysanix.clink.libraries.sms.impl.ISMSExporter;
import com.cysanix.clink.libraries.sms.impl.ISMSImporter;
import com.cysanix.clink.libraries.sms.impl.SMSExporter;
import com.cysanix.clink.libraries.sms.impl.SMSImporter;
import com.cysanix.clink.libraries.sms.impl.SMSLgUmsExporter;
import com.cysanix.clink.libraries.sms.impl.SMSLgUmsImporter;
import com.cysanix.clink.libraries.sms.impl.SMSLgeMessageExporter;
import com.cysanix.clink.libraries.sms.impl.SMSLgeMessageImporter;
import com.cysanix.clink.libraries.sms.impl.SMSSamsungMmsExporter;
import com.cysanix.clink.libraries.sms.impl.SMSSamsungMmsImporter;
import com.cysanix.clink.libraries.sms.impl.SMSSamsungSmsExporter;
import com.cysanix.clink.libraries.sms.impl.SMSSamsungSmsImporter;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import common.support.app.sms.util.DefaultSmsAppUtil;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SMSImpl extends BaseImpl implements ISMS {

	/**
	 * Pairs a content URI with the exporter and importer that work on it. progressType starts as
	 * NONE and is set to BACKUP or RESTORE just before a run, which is how canceled knows which
	 * side to stop.
	 */
	public static class SMSProviderInfo {
		public String uri;
		public ISMSExporter exporter;
		public ISMSImporter importer;
		public UDM.PROGRESS_TYPE progressType = UDM.PROGRESS_TYPE.NONE;

		public SMSProviderInfo(String uri, ISMSExporter exporter, ISMSImporter importer) {
			this.uri = uri;
			this.exporter = exporter;
			this.importer = importer;
		}
	}

	public Type smsItemListType = new TypeToken<List<SMSItem>>() {
	}.getType();
	/**
	 * Maps upper-case model names to keys in providers. Every value must be one of the keys 0 to 5
	 * that the constructor puts in.
	 */
	public HashMap<String, Integer> modelProviderIndex = new HashMap<String, Integer>();
	public SparseArray<SMSProviderInfo> providers;
	public SMSProviderInfo currentProvider;

	public SMSImpl(Context context, ComponentOptions options) {
		super(context, options);
		
		// Models with a fixed provider index
		modelProviderIndex.put("SHV-E110S", 0);
		modelProviderIndex.put("SHV-E120S", 0);
		modelProviderIndex.put("SHV-E160S", 0);
		modelProviderIndex.put("SHW-M240S", 2);
		modelProviderIndex.put("SHW-M250S", 2);
		modelProviderIndex.put("LG-SU660", 3);
		modelProviderIndex.put("IM-A760S", 5);
		modelProviderIndex.put("IM-A800S", 5);
		modelProviderIndex.put("IM-A840S", 5);
		modelProviderIndex.put("IM-A850S", 5);
		modelProviderIndex.put("IM-A860S", 5);
		modelProviderIndex.put("LG-F180S", 5);
		modelProviderIndex.put("LG-F200S", 5);
		modelProviderIndex.put("LG-F240S", 5);
		modelProviderIndex.put("SHV-E210S", 5);
		modelProviderIndex.put("SHV-E220S", 5);
		modelProviderIndex.put("SHV-E250S", 5);
		modelProviderIndex.put("SHV-E270S", 5);
		modelProviderIndex.put("SHW-M440S", 5);
		modelProviderIndex.put("SHV-E300S", 5); 
		modelProviderIndex.put("IM-A870S", 5); 
		modelProviderIndex.put("LG-F260S", 5);
		modelProviderIndex.put("IM-A840SP", 5);
		modelProviderIndex.put("SHV-E330S", 5);
		// Keys 0 to 5 are also the probe order in findProvider, so a lower key wins when several
		// URIs answer and the default store at 5 is tried last. No model maps to 1 or 4, so those
		// two are reached only by probing.
		providers = new SparseArray<SMSImpl.SMSProviderInfo>();
		//1. Samsung SMS
		providers.put(0, new SMSProviderInfo(SMSUri.SAMSUNG_SMS,
				new SMSSamsungSmsExporter(this.context),
				new SMSSamsungSmsImporter(this.context, this.options)));
		//2. Samsung BTB MMS
		providers.put(1, new SMSProviderInfo(SMSUri.SAMSUNG_BTB,
				new SMSSamsungMmsExporter(this.context, Uri.parse(SMSUri.SAMSUNG_BTB)),
				new SMSSamsungMmsImporter(this.context, Uri.parse(SMSUri.SAMSUNG_BTB), this.options)));
		//3. Samsung SAMSUNG MMS
		providers.put(2, new SMSProviderInfo(SMSUri.SAMSUNG_MMS,
				new SMSSamsungMmsExporter(this.context),
				new SMSSamsungMmsImporter(this.context, this.options)));
		//4. LG UMS
		providers.put(3, new SMSProviderInfo(SMSUri.LG_BTB_UMS,
				new SMSLgUmsExporter(this.context),
				new SMSLgUmsImporter(this.context, this.options)));
		//5. LGE Message
		providers.put(4, new SMSProviderInfo(SMSUri.LG_MESSAGE,
				new SMSLgeMessageExporter(this.context),
				new SMSLgeMessageImporter(this.context, this.options)));
		//6. Default sms application
		providers.put(5, new SMSProviderInfo(SMSUri.DEFAULT_SMS,
				new SMSExporter(this.context),
				new SMSImporter(this.context, this.options)));
	}

	/**
	 * 현재 디바이스의 Provider 정보를 나타낸다.
	 * - 지원 되지 않을 경우 null 반환
	 */
	public final SMSProviderInfo findProvider() {
		//1. Find model provider. 
		Integer index = modelProviderIndex.get(deviceInfo.getModel().toUpperCase());
		// A listed model returns its provider without checking that the URI answers. For example,
		// a model string in lower case upper-cases to its table key and, if mapped to 5, gets the
		// default store with no query at all.
		if(index != null) {
			return providers.get(index.intValue());
		}
		
		//2. Iterate to find others.
		for(int i=0;i<6;i++) {
			// The bound 6 matches the number of keys put in the constructor. Each provider is
			// queried at most once, and the loop stops at the first that answers.
			SMSProviderInfo info = providers.get(i);
			String uri = info.uri;
			boolean exist = false;
			try {
				Uri deviceSmsUri = Uri.parse(uri);
				// The bare query only tests whether the provider exists. A null cursor or any
				// exception counts as absent, and a returned cursor is closed at once.
				Cursor c = context.getContentResolver().query(deviceSmsUri, null, null, null, null);
				if(c != null) {
					if(c.isClosed() == false) {
						c.close();
					}
					exist = true;
				}

			} catch (Exception e) {
				MLog.w("SMS Not supported content uri:"+uri);
			}

			if(exist) {
				return info;
			}
		}
		// Null means no model entry matched and no URI answered. Callers treat it as not
		// supported.
		return null;
	}

	@Override
	public boolean isSupportedDevice() {
		// The full lookup runs again on every call and may query providers each time.
		SMSProviderInfo info = findProvider();
		boolean supported = false;
		if(info != null) {
			supported = false;
			try {
				// A provider that was found still counts as unsupported unless its importer
				// reports the URI usable. An exception from that check also counts as unsupported.
				supported = info.importer.isAvailableUri();
			} catch (Exception e) {
			}
		}
		return supported;
	}

	@Override
	public ComponentItems getBackupItems(IProgressListener listener) {
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.SMS, UDM.PROGRESS_TYPE.BACKUP, listener);
		ComponentItems items = null;
		// Stored so that canceled can reach this run's exporter.
		currentProvider = findProvider();
		if(currentProvider != null) {
			MLog.i("SMS Found provider uri:"+currentProvider.uri);
			currentProvider.progressType = UDM.PROGRESS_TYPE.BACKUP;
			items = currentProvider.exporter.exports(notifier);
		} else {
			// With no provider, null is returned after the error and complete(null) have been
			// sent. Otherwise the exporter drives the notifier and its result is returned.
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			notifier.complete(null);
		}

		return items;
	}

	@Override
	public void setRestoreItems(ComponentItems items, IProgressListener listener) throws InterruptedException {
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.SMS, UDM.PROGRESS_TYPE.RESTORE, listener);
		currentProvider = findProvider();
		if(currentProvider != null) {
			// Restore writes only when DefaultSmsAppUtil reports the default SMS app. Otherwise
			// the log names the current default package and the run ends with
			// ERROR_NOT_DEFAULT_SMS_APP.
			if(DefaultSmsAppUtil.isDefaultSmsApp()) {
				MLog.i("SMS Found provider uri:"+currentProvider.uri);
				currentProvider.progressType = UDM.PROGRESS_TYPE.RESTORE;
				currentProvider.importer.imports(items, notifier);
			} else {
				MLog.e("SMS SMS default app("+getDefaultSmsApp()+") is not Clink invoke (Post Kitkat version eror).");
				notifier.error(UDM.RESULT_CODE.ERROR_NOT_DEFAULT_SMS_APP);
				notifier.complete(null);
			}
		} else {
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			notifier.complete(null);
		}
	}

	@Override
	public void canceled() {
		// Exceptions from either cancel are logged and swallowed, so canceled never throws to its
		// caller.
		try {
			if(currentProvider != null) {
				// progressType is set only when a run starts, so a provider that has never run
				// stays NONE and nothing is cancelled.
				if(currentProvider.progressType == UDM.PROGRESS_TYPE.BACKUP) {
					currentProvider.exporter.cancel();
				} else if(currentProvider.progressType == UDM.PROGRESS_TYPE.RESTORE) {
					currentProvider.importer.cancel();
				} else {
					MLog.w("SMS Can't cancel because run type is none");
				}
			}
		} catch (Exception e) {
			MLog.e(e);
		}
	}

	@Override
	public long getBackupSize() {
		return 0L;
	}

	@Override
	public int getBackupItemCount() {
		// This also replaces currentProvider, so a later canceled goes to the provider found here.
		currentProvider = findProvider();
		if(currentProvider != null) {
			return currentProvider.exporter.getCount();
		}
		return 0;
	}

	@Override
	public ComponentItems readStreamItems(String path) {
		SMSItems items = null;
		List<SMSItem> list = null;
		list = (List<SMSItem>) jsonReader("SMS", smsItemListType, path);

		if(list != null && list.isEmpty() == false) {
			// The list is reversed in place after reading, but writeStreamItems does not reverse.
			// A file holding A, B, C therefore yields C, B, A.
			Collections.reverse(list);
			items = new SMSItems();
			items.setSMSItems(list);
		}
		return items;
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String path, ComponentItems items) {
		List<SMSItem> list = null;
		if(items != null) {
			// Items must be an SMSItems, because this cast is unchecked. Null items write a null
			// list.
			list = ((SMSItems)items).getSMSItems();
		}
		return jsonWriter("SMS", list, smsItemListType, path);
	}

	public String getDefaultSmsApp() {
		// Below KitKat the platform has no default SMS package lookup, so an empty string is
		// returned.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return StringUtil.replaceNull(Telephony.Sms.getDefaultSmsPackage(context));
		} else {
			return "";
		}
	}

	@Override
	public Integer getBackupSupportCode() {
		// A non-zero code from the manufacturer and device check is returned first. Otherwise 3000
		// is returned when isSupportedDevice fails, and 0 when both checks pass.
		int code = getSupportCodeForManufacturerAndDevice();
		if(code != 0) {
			return code;
		}

		if(isSupportedDevice() == false) {
			return 3000;
		}

		return 0;
	}

	@Override
	public Integer getRestoreSupportCode() {
		// These are the same checks in the same order as the backup code, so backup and restore
		// always report the same code.
		int code = getSupportCodeForManufacturerAndDevice();
		if(code != 0) {
			return code;
		}

		if(isSupportedDevice() == false) {
			return 3000;
		}

		return 0;
	}

}
