/*
 * Finds storage mount points and the external SD card path on Android devices, and reports the
 * space on a given path. Mount points come from parsing the output of the mount command,
 * /proc/mounts or /system/etc/vold.fstab, depending on the method and the API level.
 * getStorageInfo marks a mount point as internal when it equals the primary external storage path.
 * checkExternalSDCard stores its result in the two static fields, so it must run before those
 * fields are read.
 */
package com.cysanix.clink.libraries.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class StorageUtil {
	/**
	 * Stays null until checkExternalSDCard finds a card, and even then it can be empty or null
	 * when no path could be parsed.
	 */
	public static String EXTERNAL_SDCARD_PATH;
	/**
	 * Only checkExternalSDCard sets this flag to true or false.
	 */
	public static boolean isExternalSDCardExist = false;

	
	/**
	 * mount 정보에서 외장 스토리지 마운트 경로 목록을 얻어온다.
	 * 
	 * @return 외장 스토리지 마운트 경로를 담고 있는 HashSet
	 */
	public static HashSet<String> getSecondaryMountPoints() {

		HashSet<String> secondaryMountPointSet = new HashSet<String>(); 
		StringBuilder sb = new StringBuilder();

		try {
			ProcessBuilder s = new ProcessBuilder();
			s.command("mount").redirectErrorStream(true);
			Process p = s.start();

			// The command's output is read only after the process exits, and any failure leaves
			// the builder empty, so the method returns an empty set.
			p.waitFor();
			InputStream is = p.getInputStream();
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = is.read(buf)) != -1) {
				sb.append(new String(buf, 0, i));
			}

			is.close();
		} catch (Exception e) {
			MLog.e(e);
		}

		String[] lines = sb.toString().split("\n");

		for (String l : lines) {
            // Lines that mention asec are skipped, and a line counts only if it names vold, one of
            // the listed file systems and rw, in that order and case-insensitively.
            if (!l.toLowerCase(Locale.US).contains("asec") 
                    && l.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                String mlist[] = l.split(" ");
                for (String s : mlist) {
                    // From each matching line only absolute paths are kept, minus vold device
                    // nodes and the primary /mnt/sdcard. For example, "/dev/block/vold/179:1
                    // /mnt/extSdCard vfat rw" yields only /mnt/extSdCard.
                    if (s.startsWith("/")
                            && !s.toLowerCase(Locale.US).contains("vold")
                            && !s.equalsIgnoreCase("/mnt/sdcard"))
                        secondaryMountPointSet.add(s);
                }
            }
		}

		return secondaryMountPointSet;
	}

	/**
	 * Verifies if the external SDcard exists.
	 * @param context the context of the activity.
	 */
	public static void checkExternalSDCard(Context context) {
		boolean isExist = false;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Index 0 is primary storage, so a non-null index 1 means a secondary volume is
				// mounted. A one-element array throws here, and the catch leaves the result false.
				File[] files = context.getExternalFilesDirs(null);
				if(files[1] != null) 
					isExist = true;
			} else {
				// Releases before KitKat fall back to parsing the mount command output.
				HashSet<String> secodaryMountPoints = getSecondaryMountPoints();
				if (secodaryMountPoints.size() > 0) {
					// SD 카드 설치 가능한 단말, 설치 가능한 기기에서는 이 조건에서 걸립니다.
					isExist = true;
				}
			}
		} catch (Exception e) {
			MLog.e(e);
		}
		
		if (isExist) {
			isExternalSDCardExist = true;
			String sSdDir = "";
			Scanner s = null;
			try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
		        // The first /proc/mounts line that starts with /mnt/media_rw supplies its second
		        // space-separated field as the mount point. Without such a line, the
		        // SECONDARY_STORAGE variable is used, and it can be null.
		        s = new Scanner(new File("/proc/mounts"));
		        
		        // /mnt/media_rw 마운트가 없으면 SECONDARY_STORAGE 값을 사용한다.
		        while (true) {
		            if (!s.hasNext()) {
		            	sSdDir = secondaryStorage;
		                break;
		            }
		            String line = s.nextLine();
		            if (line.startsWith("/mnt/media_rw")) {
		            	sSdDir = line.split(" ")[1]; 
		                break;
		            }
		        }
  		  } else {
  		  	// Before KitKat the vold configuration is read instead. The first dev_mount line whose
  		  	// label contains sdcard and whose path is not /mnt/sdcard supplies its third field.
  		  	s = new Scanner(new File("/system/etc/vold.fstab"));
  				while (s.hasNext()) {
  					String line = s.nextLine();
  					if (line.startsWith("dev_mount")) {
  						String[] lineElements = line.split("\\s+");
  						String sdDir = lineElements[1].toLowerCase();
  						if (sdDir != null && sdDir.matches(".*sdcard.*")) {
  							String sdStr = lineElements[2];
  							if(!"/mnt/sdcard".equalsIgnoreCase(sdStr)) {
  								sSdDir = lineElements[2];
  								break;
  							}
  						}
  					}
  				}
  			}
			} catch (Exception e) {
				MLog.e(e);
			}
			
			// The Scanner is closed after the catch, so it is released whether parsing succeeded
			// or threw.
			if(s != null) {
				s.close();
			}
			
			// If no line matched on the older branch, the path stays an empty string while the
			// card flag is still true.
			EXTERNAL_SDCARD_PATH = sSdDir;
		} else {
			isExternalSDCardExist = false;
		}
	}
	
	
	/**
	 * 
	 * 해당 경로(path)의 남은 free space를 알려준다.
	 * 
	 * @param path 남은 free space를 알고 싶은 파일 경로
	 * @return 해당 경로에 몇 byte 가 남았는지 알려준다
	 */
	public static long getFreeSpace(String path) {
		int sdkVersion = Build.VERSION.SDK_INT;
		long freeSpace = 0;
		File f = new File(path);
		// File.getFreeSpace returns 0 for a path that does not name a partition, so a wrong path
		// reads as having no space.
		freeSpace = f.getFreeSpace();
		
		return freeSpace;
	}

	/**
	 * 
	 * 해당 경로의 전체 용량 파악하기
	 * 
	 * @param path 전체 용량을 알고 싶은 파일 경로
	 * @return 해당 경로의 총 byte를 알려준다
	 */
	public static long getTotalSpace(String path) {
		int sdkVersion = Build.VERSION.SDK_INT;
		long totalSpace = 0;
		File f = new File(path);
		// The same rule as getFreeSpace applies: the result is 0 when the path names no partition.
		totalSpace = f.getTotalSpace();
		
		return totalSpace;
	}


	/**
	 * 
	 * 외부 스토리지가 쓰기가 가능한지 확인
	 * 
	 * @return 외부 스토리지가 쓰기가 불가능한 상태이면 false, 쓰기가 가능한 상태이면 true를 반환한다.
	 */
	public static boolean isStorageWriteable() {
		String state = Environment.getExternalStorageState();
		// Only the mounted state counts as writable, so read-only mounts and every other state
		// return false.
		return  (Environment.MEDIA_MOUNTED).equals( StringUtil.replaceNull(state) );
	}

	
   	/**
   	 * mount 정보에서 스토리지 마운트 경로 목록을 얻어온다.
   	 */
   	public static HashSet<String> getStorageMountDirectory() {
   		
   		HashSet<String> storageMountDirectorySet = new HashSet<String>();
		StringBuilder sb = new StringBuilder();

		try {
			ProcessBuilder s = new ProcessBuilder();
			s.command("mount").redirectErrorStream(true);
			Process p = s.start();

			p.waitFor();
			InputStream is = p.getInputStream();
			byte[] buf = new byte[1024];
			int i = 0;
			while((i=is.read(buf)) != -1) {
				sb.append(new String(buf, 0, i));
			}
			is.close();
		} catch (Exception e) {
			MLog.e(e);
		}
		

	    String[] lines = sb.toString().split("\n");

	    for (String l : lines) {
	        // Unlike getSecondaryMountPoints, fuse mounts also qualify here and /mnt/sdcard is not
	        // excluded, so primary storage can appear. Tokens containing vold or fuse, such as
	        // device names, are dropped.
	        if (!l.toLowerCase().contains("asec") && l.matches("(?i).*(vold|fuse).*(vfat|ntfs|exfat|fat32|ext3|ext4|fuse).*rw.*")) {
	            String mlist[] = l.split(" ");
	            for( String s : mlist ){
	                if ( s.startsWith("/") 
	                        && !s.toLowerCase().contains("vold") 
	                        && !s.toLowerCase().contains("fuse") ) {
	                    storageMountDirectorySet.add(s);
	                }
	            }
	        }
	    }
        // The set removes duplicate paths but keeps no defined order.
        return storageMountDirectorySet;
   	}
   	
   	public static List<StorageInfo> getStorageInfo() {
   				
   		List<StorageInfo> storageBundle = null;
   		try {
            storageBundle = new ArrayList<StorageInfo>();
            
			// The primary external storage path is the reference used to mark a mount point as
			// internal.
			String internal = StringUtil.replaceNull(Environment.getExternalStorageDirectory().getAbsolutePath());

			HashSet<String> mountPoint = getStorageMountDirectory();

			if (mountPoint.size() != 0) {
				Iterator<String> iterSet = mountPoint.iterator();
				while (iterSet.hasNext()) {
				    StorageInfo si = new StorageInfo();
				    String mPath = iterSet.next();
				    
					// Only an exact string match marks a mount point as internal, so a differently
					// written path to the same storage counts as external.
					if (internal.equals(mPath)) {
					    si.isInternal = true;
					} else {
					    si.isInternal = false;
					}
					    si.directory = mPath;
					    storageBundle.add(si);
				}
			} else {
				// getStorageMountDirectory() 메서드가 실패할 경우 기본 외부 스토리지 경로를
				// 내부 스토리지로 사용한다
				MLog.w("Not found device mount path info.");
				
				// With no mount points found, the list holds only the primary path marked as
				// internal, so this branch never returns an empty list.
				StorageInfo si = new StorageInfo();
				si.isInternal = true;
				si.directory = internal;
				
				storageBundle.add(si);
			}
			
		} catch (NullPointerException e) {
			MLog.e(e);
		}
	
		// A NullPointerException during the scan is logged, and whatever list was built up to that
		// point is returned.
		return storageBundle;
   	}


    @TargetApi(8)
    @SuppressWarnings("deprecation")
    public static String getDCIMDirectory() {
        String DCIMpath = "";
        // Build.VERSION.SDK holds the API level as a string. From level 8 the standard public DCIM
        // directory is used, otherwise DCIM under the storage root.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        if (sdkVersion >= 8) {
            DCIMpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        } else {
            DCIMpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM";
        }

        return DCIMpath;
    }


	@TargetApi(8)
	@SuppressWarnings("deprecation")
	public static File getPublicDirectory() {
		File publicDir = null;
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion >= 8) {
			// The parent of the public Pictures folder is the shared external storage root; before
			// level 8 that root is fetched directly.
			publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
		} else {
			publicDir = Environment.getExternalStorageDirectory();
		}

		return publicDir;
	}
}
