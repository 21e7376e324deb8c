/*
 * Writes a text report of installed apps into the log directory and packs files in that directory
 * into zip archives. dumpInstalledApps builds a header plus one block per selected app and hands
 * each block to writeAppList, which appends it to a per-permission file under
 * StoragePaths.rlcLogDir. zipMatchingLogs and zipFileList compress files into that same directory,
 * and findZipFiles lists the archives found there. That directory is the only state these methods
 * share.
 */
package app.logcollect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.util2.CharSequenceUtil;
import app.util2.FileUtils;
import app.util2.Logger;
import app.util2.TelephonyUtil;
import app.util2.ZipUtils;
import e.a.a.b.a.support.StoragePaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class AppListLogger {
	
	/**
	 * Entry i names bit 1 << i of an app's flags word as printed by dumpInstalledApps; the array
	 * has 32 entries, one per bit of an int, so its loop stays in range.
	 */
	public static final String[] FLAG_NAMES = new String[] { "FLAG_SYSTEM", "FLAG_DEBUGGABLE",
			"FLAG_HAS_CODE", "FLAG_PERSISTENT", "FLAG_FACTORY_TEST",
			"FLAG_ALLOW_TASK_REPARENTING", "FLAG_ALLOW_CLEAR_USER_DATA",
			"FLAG_UPDATED_SYSTEM_APP", "FLAG_TEST_ONLY",
			"FLAG_SUPPORTS_SMALL_SCREENS", "FLAG_SUPPORTS_NORMAL_SCREENS",
			"FLAG_SUPPORTS_LARGE_SCREENS", "FLAG_RESIZEABLE_FOR_SCREENS",
			"FLAG_SUPPORTS_SCREEN_DENSITIES", "FLAG_VM_SAFE_MODE",
			"FLAG_ALLOW_BACKUP", "FLAG_KILL_AFTER_RESTORE",
			"FLAG_RESTORE_ANY_VERSION", "FLAG_EXTERNAL_STORAGE",
			"FLAG_SUPPORTS_XLARGE_SCREENS", "FLAG_LARGE_HEAP",
			"FLAG_STOPPED", "FLAG_SUPPORTS_RTL", "FLAG_INSTALLED",
			"FLAG_IS_DATA_ONLY", "FLAG_IS_GAME", "FLAG_FULL_BACKUP_ONLY",
			"FLAG_USES_CLEARTEXT_TRAFFIC", "FLAG_EXTRACT_NATIVE_LIBS",
			"FLAG_HARDWARE_ACCELERATED", "FLAG_SUSPENDED", "FLAG_MULTIARCH" };
	
	/**
	 * Returns at once for an empty permission. "ALL", in any letter case, selects every installed
	 * app; any other value keeps only apps granted that permission. The same string also names the
	 * output file.
	 */
	public static void dumpInstalledApps(Context context, String permission) {
		if (CharSequenceUtil.isEmpty(permission)) {
			return;
		}
		
		String message = "";
		message += "====================\n";
		// The header is written only once, so it ends up in front of the first app's block, or
		// alone when no app is selected.
		message += "| 단말 정보 : " + TelephonyUtil.getPhoneNumber() + "\n";
		message += "====================\n";
		
		PackageManager pm = context.getPackageManager();
		
		List<ApplicationInfo> list = pm.getInstalledApplications(0);
		// order by application name
		Collections.sort(list, new ApplicationInfo.DisplayNameComparator(pm));
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		for (ApplicationInfo ai : list) {
			boolean containsPermission = true;
			if (!"ALL".equalsIgnoreCase(permission)) {
			    int packagePermissionCheck = pm.checkPermission(permission, ai.packageName);
			    containsPermission = (packagePermissionCheck == PackageManager.PERMISSION_GRANTED);
			}
			
			if (!containsPermission) {
				continue;
			}
			
			String version = "unknown", install = "unknown", update = "unknown";
			int flag = 0;
			
			String[] permissionsRequested = null;
			int[] flagsRequested = null;
			
			String packageName = ai.packageName;
			// If the package lookup throws, version and dates stay "unknown" and flags stay 0, and
			// the app's block is still written.
			try {
				PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
				permissionsRequested = pi.requestedPermissions;
				flagsRequested = pi.requestedPermissionsFlags;
				version = pi.versionName;
				install = format.format(new Date(pi.firstInstallTime));
				update = format.format(new Date(pi.lastUpdateTime));
				if (null != pi.applicationInfo) {
					flag = pi.applicationInfo.flags;
				}
			} catch (Exception e) {
			}
			
			message += ai.loadLabel(pm) + " : " + packageName + "\n";
			message += "\t- version : " + version + "\n";
			message += "\t- install : " + install + "\n";
			message += "\t- update : " + update + "\n";
			message += "\t- flags : " + Integer.toHexString(flag) + "\n";
			
			String desc = "flag : ";
			// Example: flags 0x81 has bits 0 and 7 set, so the line reads "flag : FLAG_SYSTEM
			// FLAG_UPDATED_SYSTEM_APP ".
			for (int i = 0; i < 32; i++) {
				int calc = 1 << i;
				if ((calc & flag) != 0) {
					desc += FLAG_NAMES[i] + " ";
				}
			}
			desc += "\n";
			message += desc;
			
			// Permission lines are written only when both arrays exist and have the same length;
			// each flag value is printed as a raw int.
			if (null != permissionsRequested && null != flagsRequested && permissionsRequested.length == flagsRequested.length) {
				message += "=== Permissions ===\n";
				for (int i = 0; i < permissionsRequested.length; i++) {
					message += permissionsRequested[i] + " : " + flagsRequested[i] + "\n";
				}
			}
			
			// Each app's block is appended right away and the buffer cleared, so only one app's
			// text is held at a time.
			writeAppList(permission, message);
			message = "";
		}
		
		// The message is non-empty here only when the loop wrote nothing, so the header alone
		// still creates the file.
		if (!CharSequenceUtil.isEmpty(message)) {
			writeAppList(permission, message);
		}
	}

	/**
	 * Returns bare file names, not full paths, or null when the path is not a directory.
	 */
	public static String[] listFiles(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
			return null;
		}
		String[] listFile = file.list();

		return listFile;
	}

	/**
	 * Appends to rlcLogDir + permission + "_appList.txt", creating the directory and file first.
	 * Any IOException is dropped. Closing the BufferedWriter also closes the FileWriter it wraps.
	 */
	public static void writeAppList(String permission, String message) {
		String filePath = StoragePaths.rlcLogDir + permission + "_appList.txt";

		FileWriter fw = null;
		BufferedWriter bw = null;

		try {
			File dir = new File(StoragePaths.rlcLogDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			fw = new FileWriter(file.getAbsolutePath(), true);

			bw = new BufferedWriter(fw);

			bw.write(message);
			bw.flush();

		} catch (IOException e) {

		} finally {
			try {
				if (null != bw) {
					bw.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Matches ".zip" anywhere in the name; returns an empty list when the log directory does not
	 * exist.
	 */
	public static ArrayList<File> findZipFiles() {
		ArrayList<File> fileList = new ArrayList<File>();
		File file = new File(StoragePaths.rlcLogDir);
		if (file.isDirectory()) {
			File[] filesInDir = file.listFiles();
			for (File f : filesInDir) {
				if (f.getName().contains(".zip")) {
					fileList.add(f);
				}
			}
		}
		return fileList;
	}
	
	/**
	 * Example: with TAG "ALL", "ALL_appList.txt" contains "app" and becomes "ALL_appList.txt.zip".
	 * A matching name without "app" gets Logger.getTag() plus the current milliseconds plus
	 * ".zip".
	 */
	public static void zipMatchingLogs(final String TAG) {
		try {
			String[] listFile = listFiles(StoragePaths.rlcLogDir);
			if (null == listFile) {
				return;
			}
			
			for (String fileName : listFile) {
				if (fileName.contains(TAG)) {
					try {
					String zipTarget = StoragePaths.rlcLogDir + fileName;
					if (fileName.contains("app")) {
						ZipUtils.compress(zipTarget, StoragePaths.rlcLogDir + fileName
								+ ".zip");
					} else {
						ZipUtils.compress(zipTarget, StoragePaths.rlcLogDir
								+ Logger.getTag() + System.currentTimeMillis() + ".zip");
					}
					// The source is deleted only after compress returns; if compress throws, the
					// delete is skipped and the source is kept.
					FileUtils.deleteFile(zipTarget);
					} catch (Exception e) {
					}
				}
			}

		} catch (Exception e) {
		}
	}

	public static void zipFileList(List<String> uploadLogList) {
		if (uploadLogList == null || uploadLogList.size() == 0 ) {
			return;
		}
		
		try {
			File targetDir = new File(StoragePaths.rlcLogDir);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			
			for (String source : uploadLogList) {
				// Example: "/sdcard/logs/a.txt" gives "a.txt" and the archive rlcLogDir +
				// "a.txt.zip". A slash only at index 0 leaves the name whole. A failing file does
				// not stop the rest.
				int lastPathIndex = source.lastIndexOf("/");
				String target = source;
				if (0 < lastPathIndex) {
					target = source.substring(lastPathIndex + 1);
				}
				try {
					ZipUtils.compress(source, StoragePaths.rlcLogDir + target + ".zip");
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
		}
		
	}
	
}
