/*
 * Lists the launcher-visible apps for backup and can also copy each app's APK to external storage,
 * reporting progress in bytes. getAppItems queries launcher activities and keeps either system or
 * non-system packages. It drops duplicates, a fixed exclude set and prefix matches from
 * ApplicationConstants, and records label, versions, APK path and size, plus a Base64 PNG icon
 * when asked. getBackupItems, getBackupItemCount, getBackupSize and getPreloadAppList all build on
 * getAppItems, and the item list moves to and from JSON through the BaseImpl helpers. Restore only
 * reports not-supported. canceled() sets cancelRequested, which stops both the scan and the copy
 * loop, and nothing in this class resets it.
 */
package com.cysanix.clink.libraries.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.Base64;
import com.cysanix.clink.libraries.utils.ImageUtil;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationImpl extends BaseImpl implements IApplication
{
	public PackageManager packageManager;
	/**
	 * Copies are written here as <packageName>.apk; the trailing slash matters because paths are
	 * built by plain concatenation.
	 */
	public final String apkBackupDir = Environment.getExternalStorageDirectory() + "/Clink/AppList/";
	/**
	 * totalApkSize and copiedBytes are reset at the start of each APK-copying backup, and byte
	 * progress is derived from them.
	 */
	public long totalApkSize;
	public long copiedBytes;
	/**
	 * Volatile so that a cancel issued on another thread is seen by the running scan and copy
	 * loops.
	 */
	public volatile boolean cancelRequested = false;
	/**
	 * Matched exactly on package name in every scan, unlike the prefix list from
	 * ApplicationConstants.
	 */
	public final Set<String> excludedPackageNames = new HashSet<>(Arrays.asList(
			"com.skt.skaf.A000VODBOX",
			"com.skt.skaf.Z0000MPLAY",
			"com.skt.skaf.OA00050017",
			"com.cysanix.clink.invoke",
			"com.cysanix.clink.restoreapp",
			"clink.sktx.com.clinkphonedataapp"
	)); // 백업시 exclude app
	
	public ApplicationImpl(final Context context, final ComponentOptions options)
	{
		super(context, options);
		packageManager = context.getPackageManager();
		// Tells the JSON reader and writer to handle the data as List<ApplicationItem>.
		listType = new TypeToken<List<ApplicationItem>>() {}.getType();
	}
	
	@Override
	public void canceled()
	{
		cancelRequested = true;
	}

	@Override
	public ComponentItems getBackupItems(final IProgressListener listener)
	{
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.APP_LIST, UDM.PROGRESS_TYPE.BACKUP, listener);
		
		ApplicationItems backupItems = new ApplicationItems();
		// Non-system apps only, with icons, because the icons travel inside the backup items.
		List<ApplicationItem> appItems = getAppItems(false, true);
		int total = appItems.size();
		
		if(ApplicationConstants.isBackupApkFile())
		{
			// The total is computed before copying so that every progress call already knows the
			// denominator.
			totalApkSize = computeTotalSize(appItems);
			copiedBytes = 0;
			
			File appListDir = new File(apkBackupDir);
			if (!appListDir.exists())
				//noinspection ResultOfMethodCallIgnored
				appListDir.mkdirs();
		}
		
		int count = 0;
		notifier.progress(0, total, 0);
		for (ApplicationItem item : appItems)
		{
			// Cancelling breaks out but still falls through to the completion below with the items
			// gathered so far.
			if (cancelRequested)
				break;
			
			// The item is added before its APK copy, so a missing APK or a failed copy still
			// leaves the app in the list.
			backupItems.getApplicationItems().add(item);
			if(ApplicationConstants.isBackupApkFile())
			{
				String fromPath = item.apkPath;
				MLog.d("APP_LIST - start copyFile : " + fromPath);
				File fromFile = new File(fromPath);
				if(fromFile.exists())
				{
					byte[] buffer = new byte[1024];
					int length = 0;
					FileInputStream fileInput = null;
					FileOutputStream fileOutput = null;
					try
					{
						fileInput = new FileInputStream(fromFile);
						// An existing copy with the same package name is overwritten.
						fileOutput = new FileOutputStream(apkBackupDir + item.packageName + ".apk");
						while((length = fileInput.read(buffer, 0, buffer.length)) != -1)
						{
							copiedBytes += length;
							fileOutput.write(buffer, 0, length);
							
							// Both divisions are long integer divisions, so progress is whole MiB,
							// truncated: 3,500,000 of 10,000,000 bytes reports 3 of 9, and a total
							// under 1 MiB reports 0 of 0.
							double progress = copiedBytes / 1048576; // 1024x1024
							double totalProgress = totalApkSize / 1048576;
							
							// Called once for each chunk of up to 1024 bytes.
							notifier.progress((long) progress, (long) totalProgress);
						}
						
						// Closed explicitly on success; the finally block covers the exception
						// path.
						fileOutput.close();
						fileInput.close();
					}
					catch(Exception e)
					{
						// A failed copy is only logged, and the loop goes on to the next app.
						MLog.e("APP_LIST - " + e.getMessage());
					}
					finally
					{
						FileUtil.closeQuietly(fileOutput);
						FileUtil.closeQuietly(fileInput);
					}
				}
				MLog.d("APP_LIST - end copyFile : " + item.appName + ".apk");
				MLog.d("APP_LIST - copy progress : " + String.valueOf(copiedBytes) + " / " + String.valueOf(totalApkSize));
			}
			else
			{
				// Without APK copying, progress counts apps rather than bytes.
				count++;
				notifier.progress(count, total);
			}
		}
		// An empty result, including a cancel before the first item, reports ERROR_NO_DATA and
		// then completes with null.
		if(backupItems.getApplicationItems().size() > 0)
		{
			notifier.complete(backupItems);
		}
		else
		{
			notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			notifier.complete(null);
		}
		return backupItems;
	}
	
	@Override
	public int getBackupItemCount()
	{
		// Same filter as the backup, but without icons, which keeps the scan lighter.
		return getAppItems(false, false).size();
	}
	
	@Override
	public long getBackupSize()
	{
		return computeTotalSize(getAppItems(false, false));
	}
	
	@Override
	public boolean isSupportedDevice()
	{
		return true;
	}
	
	@Override
	public UDM.RESULT_CODE writeStreamItems(final String filePath, final ComponentItems items)
	{
		// A null items argument passes a null list on to jsonWriter.
		return jsonWriter("APP_LIST", items != null ? ((ApplicationItems)items).getApplicationItems() : null, listType, filePath);
	}

	@Override
	public ComponentItems readStreamItems(final String filePath)
	{
		//noinspection unchecked
		final List<ApplicationItem> applicationItems = (List<ApplicationItem>) jsonReader("APP_LIST", listType, filePath);
		// An empty or unreadable file yields null, not an empty container.
		if (applicationItems != null && !applicationItems.isEmpty()) {
			ApplicationItems items = new ApplicationItems();
			items.setApplicationItems(applicationItems);
			return items;
		}

		return null;
	}

	@Override
	public void setRestoreItems(ComponentItems backupItems, IProgressListener listener)
	{
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.APP_LIST, UDM.PROGRESS_TYPE.RESTORE, listener);
		
		// Restore is not supported, so the listener gets an error and then completion with null.
		notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
		notifier.complete(null);
	}

	/**
	 * isPreloadApp true collects system apps and false collects the others; isIconNeed adds Base64
	 * icons. The map deduplicates packages that have several launcher activities, so the result
	 * order follows HashMap, not the query.
	 */
	public final List<ApplicationItem> getAppItems(boolean isPreloadApp, boolean isIconNeed)
	{
		Map<String, ApplicationItem> appItemsMap = new HashMap<>();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		
		for (ResolveInfo info : list)
		{
			if (cancelRequested)
				break;
			
			ApplicationInfo app = info.activityInfo.applicationInfo;
			boolean isSystemApp = false;
			try
			{
				// A package that can no longer be found is logged and skipped.
				isSystemApp = deviceInfo.isSystemApplication(app.packageName);				
			}
			catch(PackageManager.NameNotFoundException e)
			{
				// packageName 찾을 수 없는 경우
				MLog.e(e);
				continue;
			}
			
			// Keeps an app only if its system flag matches the requested kind, it is not yet
			// collected, and it is not in the fixed exclude set.
			if ((isSystemApp == isPreloadApp) && !appItemsMap.containsKey(app.packageName) && !excludedPackageNames.contains(app.packageName))
			{
				ApplicationItem item = new ApplicationItem();
				item.appName = app.loadLabel(packageManager).toString();
				item.packageName = app.packageName;
				item.versionCode = deviceInfo.getVersionCode(app.packageName);
				item.versionName = deviceInfo.getVersionName(app.packageName);

				String apkPath = app.sourceDir;
				item.apkPath = apkPath;
				File apkFile = new File(apkPath);
				// Size stays 0 when the APK path does not exist, so such apps add nothing to
				// computeTotalSize.
				long apkSize = 0;
				
				if(apkFile.exists())
				{
					apkSize = apkFile.length();
				}
				
				
				MLog.d("APP_LIST + size : " +  apkSize + "path : " + apkPath);
				item.apkSize = apkSize;
				
				if (isIconNeed)
				{
					byte[] icon = null;
					Drawable drawable = app.loadIcon(packageManager);
					try
					{
						icon = ImageUtil.drawableCompress(drawable, Bitmap.CompressFormat.PNG, 100);
					}
					catch (IOException e)
					{
						MLog.e(e);
					}
					
					// When compression fails or yields no bytes, StringUtil.replaceNull receives
					// null instead of a Base64 string.
					item.icon = StringUtil.replaceNull((icon != null && icon.length != 0) ? Base64.encode(icon) : null);
				}
				
				MLog.d("APP_LIST + App. isPreload:" + isPreloadApp + ", n:" + item.appName + ", p:" + item.packageName + ", s:" + item.apkSize);
				
				boolean isBackupable = true;
				String packageName = app.packageName;
				List<String> backupExcludeList = ApplicationConstants.getExcludedBackupAppList();
				// A null or empty exclude list means no prefix filtering.
				if(backupExcludeList != null && backupExcludeList.size() >= 1)
				{
					for(String excludePackage : backupExcludeList)
					{
						// Prefix match: the entry "com.foo" drops "com.foo.app" and also
						// "com.foobar".
						if(packageName.startsWith(excludePackage))
						{
							isBackupable = false;
							MLog.d("APP_LIST can't backup : " + packageName);
							break;
						}
					}
				}
				else
				{
					MLog.d("APP_LIST excludedBackupList is empty");
				}
				
				// Excluded apps are still fully built, icon included, but are then discarded.
				if(isBackupable)
				{
					appItemsMap.put(app.packageName, item);
				}
				
			} // end of if
			else
			{
				MLog.d("APP_LIST - App. isPreload:" + isPreloadApp + ", n:" + app.loadLabel(packageManager).toString() + ", p:" + app.packageName);
			}
		}
		MLog.d("APP_LIST + size : " + appItemsMap.size());
		return new ArrayList<>(appItemsMap.values());
	}
	
	@Override
	public ComponentItems getPreloadAppList()
	{
		List<ApplicationItem> appItems = getAppItems(true, false);
		ApplicationItems backupAppItems = null;
		// Returns null when no system apps are found or a cancel was requested.
		if(appItems.size() > 0 && !cancelRequested)
		{
			backupAppItems = new ApplicationItems();
			backupAppItems.setApplicationItems(appItems);
		}
		return backupAppItems;
	}
	
	/**
	 * Skips null entries; an empty list gives 0.
	 */
	public final long computeTotalSize(List<ApplicationItem> appList)
	{
		long totalSize = 0;
		for(ApplicationItem item : appList)
		{
			if(item != null)
			{
				totalSize += item.apkSize;
			}
		}
		MLog.d("APP_LIST + total size : " + totalSize);
		return totalSize;
	}
}
