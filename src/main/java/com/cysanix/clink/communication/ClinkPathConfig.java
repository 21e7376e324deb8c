/*
 * Builds absolute paths for the app's data files, all inside a Clink folder under a base chosen on
 * each call. getBaseDirectory uses the app's private files folder once initAsInnerAppDir has
 * stored it in the shared static innerAppPath, and external storage otherwise, so paths taken
 * before that call point elsewhere than paths taken after it. Each getter appends a fixed name, or
 * a UDM prefix for a component id, to that base.
 */
package com.cysanix.clink.communication;

import android.content.Context;
import android.os.Environment;

import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.io.IOException;

public final class ClinkPathConfig {
	
	/**
	 * Null until initAsInnerAppDir runs; once set, every getAbsolute path moves from external
	 * storage to internal storage.
	 */
	public static String innerAppPath;
	
	
	public static String getCryptoFileName(UDM.COMPONENT_ID id) {
		// Returns a bare file name without the base directory, unlike the getAbsolute methods.
		return UDM.FILE_NAMING.getPrefixFileNameById(id.getId()) + ".crypto";
	}
	public static String getMmsPartListFileName() {
		return "ClinkMMSPart.bin";
	}
	public static String getAbsoluteMemoAttachedDownloadPath(String fileName) {
		return getBaseDirectory() + fileName;
	}
	public static String getAbsoluteTstoreMaPath() {
		 return getBaseDirectory() + "Clink_ma.ini";	
	}
	public static String getAbsoluteClkDataFilePath(UDM.COMPONENT_ID id) {
		return getBaseDirectory() + UDM.FILE_NAMING.getPrefixFileNameById(id.getId()) + ".clk";
	}
	public static String getAbsoluteAppListPath() {
		return getBaseDirectory() +  "ClinkAppList.clk";
	}
	public static String getAbsoluteShortcutListPath() {
		return getBaseDirectory() + "ClinkShortcut.clk";
	}
	public static String getAbsoluteMemoFilePath() {
		return getBaseDirectory() + "ClinkMemo.clk";
	}
	public static String getAbsolutePhonedataRecommendAppListPath() {
		return getBaseDirectory() + "ClinkPhonedataApp.clk";
	}
	public static String getAbsoluteRecommendAppListPath() {
		return getBaseDirectory() + "ClinkRecommendAppList.clk";
	}
	public static String getAbsolutePopularAppListPath() {
		return getBaseDirectory() + "ClinkPopularAppList.clk";
	}
	
	public static String getAbsoluteScanProgressPath() {
		return getBaseDirectory() + "MediaScan.ini";
	}

	public static String getAbsoluteScanResultPath() {
		return getBaseDirectory() + "MediaScan.clk";
	}

	public static String getAbsoluteScanListPath() {
		return getBaseDirectory() + "MediaScan.pc";
	}
	
	public static String getAbsoluteDcimCameraPath() {
		return getBaseDirectory() + "DCIM/Camera";
	}
	
	public static String getAbsoluteMemoRestorePathWithLastSlash() {
		// The trailing separator lets callers append a file name directly.
		return getBaseDirectory() + "Memo" + File.separator;
	}
	
	public static String getAbsoluteIpagePath() {
		return getBaseDirectory() + "ClinkInternetPage.clk";
	}
	
	public static String getAbsolutePhonedataBannerPath() {
		return getBaseDirectory() + "ClinkPhonedataBanner.clk";
	}
	
	public static String getAbsoluteAgreementInfoPath() {
		return getBaseDirectory() + "ClinkAgreement.clk";
	}
	
	// used for change LOCATION to INNER (external -> ${PACKAGE_NAME})
	public static void initAsInnerAppDir(Context context) {
		innerAppPath = context.getFilesDir().getPath();
		File dir = new File(innerAppPath + File.separator + "Clink");
		// mkdirs also returns false when the folder already exists, so on later runs this logs an
		// error and skips the chmod, while innerAppPath stays set.
		boolean success = dir.mkdirs();
		if(!success) {
			MLog.e("Error on make inner dir : " + dir.getAbsolutePath());
		} else {
			// chmod 700 directory
			try {
				// Runs the shell chmod so only the owner can read, write and enter the folder.
				Runtime.getRuntime().exec("chmod 700 " + innerAppPath + File.separator + "Clink");
			} catch (IOException e) {
				MLog.e(e);
			}
		}
	}
	
	public static String getBaseDirectory() {
		if(!StringUtil.isNull(innerAppPath)) {
			// For example, a files folder of /data/x/files gives /data/x/files/Clink/.
			return innerAppPath + File.separator + "Clink" + File.separator;
		} else {
			return Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "Clink"
					+ File.separator;
		}
	}
}
