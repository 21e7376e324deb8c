/*
 * Process-wide static settings for app backup, read by ApplicationImpl: whether APK files are
 * copied and which package-name prefixes are left out. Until setAppBackupInfo runs, APK copying is
 * off and the exclude list is null.
 */
package com.cysanix.clink.libraries.application;

import java.util.List;

public class ApplicationConstants
{
	public static boolean backupApkFile;
	public static List<String> excludedBackupAppList;
	
	public static void setAppBackupInfo(boolean isBackupApkFile, List<String> backupExcludeList)
	{
		backupApkFile = isBackupApkFile;
		excludedBackupAppList = backupExcludeList;
	}
	
	public static boolean isBackupApkFile()
	{
		return backupApkFile;
	}
	
	public static List<String> getExcludedBackupAppList()
	{
		return excludedBackupAppList;
	}
}
