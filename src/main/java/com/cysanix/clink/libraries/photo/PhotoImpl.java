/*
 * Finds image files in the DCIM folder and in a Cymera folder at the root of external storage, and
 * turns them into a list of photo items for backup. Each item holds the path relative to the
 * external storage root and the file size, and progress and the result go out through a
 * ProgressNotifier. The item list is written to and read from JSON through the BaseImpl helpers,
 * using the list type set in the constructor. Setting the cancelled flag through canceled() stops
 * a backup scan that is running. Restore only reports progress and hands the items back.
 */
package com.cysanix.clink.libraries.photo;

import android.content.Context;
import android.os.Environment;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.FileList;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StorageUtil;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoImpl extends BaseImpl implements IPhoto {

	/**
	 * File extensions passed to FileList.listFiles for both scanned folders.
	 */
	public final String[] imageExtensions = new String[] {"jpeg","jpg","gif","png","bmp"};
	
	/**
	 * Set by canceled() and checked before and during the item loop in getBackupItems(listener).
	 */
	public boolean cancelled = false;
	/**
	 * Filled in the constructor from StorageUtil.getDCIMDirectory(), with StringUtil.replaceNull
	 * applied to the result.
	 */
	public String dcimDirectory;
	/**
	 * Scanned after the DCIM folder, so its files come later in the combined list.
	 */
	public String cymeraDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() +
			File.separator + "Cymera";

	public PhotoImpl(Context context, ComponentOptions options) {
		super(context, options);
		// Lets jsonReader and jsonWriter convert a List<PhotoItem> to and from JSON.
		listType = new TypeToken<List<PhotoItem>>() {}.getType();
		dcimDirectory = StringUtil.replaceNull(StorageUtil.getDCIMDirectory());
	}
	
	/**
	 * 백업동작중 cancel request시 
	 */
	@Override
	public void canceled() {
		cancelled = true;
	}


    /**
     * 백업 Item Count 조회
     */
    @Override
    public int getBackupItemCount() {
        // Each call rescans both folders rather than using a cached result.
        List<String> backupItems = getBackupItems();

        return backupItems.size();
    }

	
	/**
	 * 영상백업 Items
	 */
	@Override
	public ComponentItems getBackupItems(IProgressListener listener) {
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.PHOTO, UDM.PROGRESS_TYPE.BACKUP, listener);
		
		//파일갯수 생성.
		List<String> backupItems = getBackupItems();
		// The total is the number of listed paths, so files skipped below still count toward it.
		long totalCount = backupItems.size();
		long processedCount = 0;

		//백업 Items가 없습니다.
        if(totalCount == 0){
            MLog.e("Photo - total count is 0");
            notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
            notifier.complete(null);
            return null;
        }
		
		// A cancel that arrives before this check returns null without calling notifier.complete.
		if( cancelled == false){
			if ( backupItems.size() > 0) {
				
				//3. 백업파일목록 조회
				List<PhotoItem> itemList = new ArrayList<PhotoItem>();
        	   for( String path : backupItems ){
        		   // After a break here, the check after the loop returns null without calling
        		   // notifier.complete.
        		   if ( cancelled == true)
        			   break;
				   PhotoItem pictureItem = new PhotoItem();
				   
				   // A file that is gone since listing is skipped and not counted, so progress can
				   // end short of the total, for example at 9 of 10.
				   if (!FileUtil.checkFile(path)) {
						MLog.e( "PhotoFile is not exist path:" +path);
						continue;
				   }
				   
				   String fullPath = path;
				   // Strips the storage root, so with a root of /storage/emulated/0 the path
				   // /storage/emulated/0/DCIM/a.jpg is stored as /DCIM/a.jpg.
				   pictureItem.path = fullPath.replaceFirst(Environment.getExternalStorageDirectory().getAbsolutePath(), ""); //중복 prefix 제거.
				   pictureItem.size = FileUtil.getFileSize(fullPath);
				   
				   processedCount++;
				   notifier.progress(processedCount, totalCount);
				   itemList.add(pictureItem);
        	   }
        	   
        	   if (cancelled == true){
        		   MLog.w("Photo Cancelled ");
        		   return null;
        	   }
				if (itemList.size() > 0) {
					PhotoItems photoItems = new PhotoItems();
					photoItems.setPhotoItems(itemList);
					notifier.complete(photoItems);
					return photoItems;
				} else {
					MLog.e("Photo item list size is 0 ");
					notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
					notifier.complete(null);
					return null;
				}
			} else {
				MLog.e("Photo FileEncoder encodingFiles result null or empty ");
				notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
				notifier.complete(null);
			}
		} else {
			MLog.w("Photo Cancelled ");
		}
		return null;
	}

	@Override
	public List<String> getBackupItems() {
		List<String> allItems = new ArrayList<String>();
		
		FileList flist = new FileList();
		//1. DICM Directory검색
		if( FileUtil.checkFolder(dcimDirectory) ) {
			List<String> items = flist.listFiles(dcimDirectory,imageExtensions);
               // A null or empty listing adds nothing, so a missing folder or an empty folder just
               // leaves the other folder's results.
               if(items != null && items.isEmpty() == false)
            	   allItems.addAll(items);
		} else {
		    MLog.w( "Photo Not found dcim directory : " +dcimDirectory);
		}
		
		//2. CYMERA Directory검색.
		if( FileUtil.checkFolder(cymeraDirectory)) {
               List<String> items = flist.listFiles(cymeraDirectory,imageExtensions);
               if(items != null && items.isEmpty() == false)
            	   allItems.addAll(items);
		} else {
		    MLog.w( "Photo Not found cymera directory : " +cymeraDirectory);
		}
		return allItems;
	}


	@Override
	public ComponentItems readStreamItems(String path) {
		
		// Returns null for a missing or empty list, so callers must handle null rather than an
		// empty PhotoItems.
		List<PhotoItem> list = (List<PhotoItem>)jsonReader("Photo", listType, path);
		
    	   if ( list == null || list.isEmpty() )
    		   return null;
		PhotoItems photoItems = new PhotoItems();
		photoItems.setPhotoItems(list);
    	
		return photoItems;
	}

	/**
	 * 원복동작진행
	 */
	@Override
	public void setRestoreItems(ComponentItems components, IProgressListener listener) {
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.PHOTO, UDM.PROGRESS_TYPE.RESTORE, listener);
		
		PhotoItems photoItems = (PhotoItems)components;
		
		List<PhotoItem> list = photoItems.getPhotoItems();
		// Reports full progress in one step, because no files are copied here.
		notifier.progress(list.size(), list.size());
		
		notifier.complete(photoItems);
		
	}

	/**
	 * Stream 생성
	 */
	@Override
	public UDM.RESULT_CODE writeStreamItems(String backupFile, ComponentItems items) {
		//1. json생성.
		List<PhotoItem> itemList = ( items == null ? null: ((PhotoItems)items).getPhotoItems());
		// Null items reach jsonWriter as a null list.
		return jsonWriter("Photo", itemList, listType,backupFile);
	}

	/**
	 * 영상백업 사용용량 
	 */
	@Override
	public long getBackupSize() {
		// Always reports zero, whatever is found on disk.
		return 0;
	}
	

	@Override
	public boolean isSupportedDevice() {
		return true;
	}


}
