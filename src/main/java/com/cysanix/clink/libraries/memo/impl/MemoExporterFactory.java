/*
 * Picks memo exporters for the memo apps installed on the device and caches the result for the
 * rest of the process. getMemoExporterList walks MEMO_APP in declaration order and asks DeviceInfo
 * whether each package is installed. Each installed app maps to one or more exporter singletons.
 */
package com.cysanix.clink.libraries.memo.impl;

import android.content.Context;

import com.cysanix.clink.libraries.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;

public class MemoExporterFactory {	
	
	/**
	 * The first getMemoExporterList call fills this and later calls return it as it is, so they
	 * ignore their context and never rescan installed apps.
	 */
	public static ArrayList<IMemoExporter> cachedExporters = null;
	
	public enum MEMO_APP {
		LG_MEMO("com.lge.app.richnote"),
		LG_NOTEBOOK("com.lge.Notebook"),
		LG_QMEMO_PLUS("com.lge.qmemoplus"),
		SAMSUNG_SNOTE1("com.sec.android.app.snotebook"),
		SAMSUNG_SNOTE2("com.samsung.android.snote"),
		SAMSUNG_SMEMO("com.sec.android.widgetapp.diotek.smemo"),
		SAMSUNG_MEMO_OLD("com.sec.android.app.memo"),
		SAMSUNG_MEMO("com.samsung.android.app.memo"),
		PANTECH_VNOTE("com.pantech.app.skypen"),
		PANTECH_MEMO("com.pantech.app.notepad");
	     
	    public String packageName;

	    MEMO_APP(String packageName) {
	        this.packageName = packageName;
	    }
	}
	
	public static ArrayList<IMemoExporter> getMemoExporterList(Context context) {
		if (cachedExporters != null) return cachedExporters;
		
		// A set keeps an exporter added for more than one installed app only once, e.g. the Snote1
		// exporter when both SAMSUNG_SNOTE1 and SAMSUNG_SMEMO are present.
		HashSet<IMemoExporter> exports = new HashSet<IMemoExporter>();
		
		DeviceInfo deviceInfo = new DeviceInfo(context);
		
		for (MEMO_APP app : MEMO_APP.values()) {
			if (deviceInfo.isInstalledApplication(app.packageName)) {
				switch(app) {
					case LG_MEMO: exports.add(LGMemoExporter.getInstance(context)); break;
					case LG_NOTEBOOK: exports.add(LGNotebookExporter.getInstance(context)); break;
					case LG_QMEMO_PLUS: exports.add(LGQmemoPlusExporter.getInstance(context)); break;
					case SAMSUNG_SNOTE1: exports.add(SamsungSnote1Exporter.getInstance(context)); break;
					case SAMSUNG_SNOTE2: exports.add(SamsungSnote2Exporter.getInstance(context)); break;
					case SAMSUNG_SMEMO: 
						exports.add(SamsungSmemoExporter.getInstance(context)); 
						exports.add(SamsungSnote1Exporter.getInstance(context));
						break;
					case SAMSUNG_MEMO_OLD: 
						exports.add(SamsungMemoOldExporter.getInstance(context)); 
						exports.add(SamsungSnote1Exporter.getInstance(context));
						break;
					case SAMSUNG_MEMO: exports.add(SamsungMemoExporter.getInstance(context)); break;
					case PANTECH_VNOTE: exports.add(PantechNotebookExporter.getInstance(context)); break;
					case PANTECH_MEMO: 
						exports.add(PantechMemoExporter.getInstance(context));
						exports.add(PantechMemoOldExporter.getInstance(context));
						break;
					default: break;
				}
			}
		}
				
		// The list takes the set's iteration order, not MEMO_APP order; an empty list is cached
		// too when no package is installed.
		cachedExporters = new ArrayList<IMemoExporter>(exports);
		
		return cachedExporters;
	}
}
