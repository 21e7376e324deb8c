/*
 * Exports sketch notes where each provider row gives a folder path and a date, and the note's
 * content lives in files inside that folder. exports walks the rows like the other provider
 * exporters. getMemoItem turns a folder into a MemoItem: it reads text from MemoDataNormal_v1.dat,
 * lists the files under image and rec, pulls video names from the same data file and points the
 * thumbnail at MemoView.jpg. listFilePaths supplies the folder listings.
 */
package com.cysanix.clink.libraries.memo.impl;

import android.content.Context;
import android.net.Uri;

import com.cysanix.clink.libraries.BaseExporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.memo.MemoItem;
import com.cysanix.clink.libraries.memo.MemoItems;
import com.cysanix.clink.libraries.memo.ResourceItem;
import com.cysanix.clink.libraries.memo.ResourceItem.ResourceType;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PantechNotebookExporter extends BaseExporter implements IMemoExporter {
	public static PantechNotebookExporter sharedInstance = null;
	
	public enum PantechVnoteColumns { 
		DIR("dir"), DATE("date");
	     
	    public String fieldName;

	    PantechVnoteColumns(String fieldName) {
	        this.fieldName = fieldName;
	    }
	}
	
	public PantechNotebookExporter(Context context) {
		super(context);
	}
	
	/**
	 * One instance is created lazily under the class lock, keeping the first caller's context.
	 */
	public static PantechNotebookExporter getInstance(Context context) {
		synchronized (PantechNotebookExporter.class) {
			if (sharedInstance == null) {
				sharedInstance = new PantechNotebookExporter(context);
			}
		}		
		
		return sharedInstance;
	}
	
	@Override
	public void cancel() {
		isCancel = true;
	}
	
	@Override
	public ComponentItems exports(ProgressNotifier notifier, int totalCount, int componentTotalCount) {
		final Uri uri = Uri.parse("content://com.pantech.app.skypen/sketch");
		// cursor, fields and positions are only filled once this succeeds; on failure the error is
		// reported and null returned.
		if (setupExporter(uri) == false) {
			MLog.e("PantechNotebookExporter", "setupExporter fail : " + resultMsg);
			notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, "setupExporter fail : " + resultMsg);
			return null;
		}

		currentCount = 0;
		
		List<MemoItem> memoList = new ArrayList<MemoItem>();
		
		while (isCancel == false && cursor.moveToNext()) {
			// If no dir column is read, the empty path becomes root-based file paths in
			// getMemoItem, e.g. /MemoDataNormal_v1.dat.
			String sketchDir = "";
			String date = "";
			
			boolean exceptionCatch = false;
			for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
				try {
					String temp = null;
					final String field = fields[fieldIndex];						
					if (PantechVnoteColumns.DIR.fieldName.equals(field)) {	
						temp = StringUtil.replaceNull(cursor.getString(positions[fieldIndex]));
						sketchDir = temp;
					}
					
					if (PantechVnoteColumns.DATE.fieldName.equals(field)) {
						temp = StringUtil.replaceNull(cursor.getString(positions[fieldIndex]));
						date = temp;
					}
					
					if (temp != null) {
						MLog.d("PantechNotebookExporter", "field: " + field + ", value: " + temp);
					}			
				} catch(SecurityException e) {
					// A permission error closes the cursor before rethrowing, because the close
					// below is then skipped.
					MLog.e(e);
					closeCursor(cursor);
					throw e;
				} catch(Exception e) {
					// Other errors drop only this row, which still advances progress.
					MLog.e("PantechNotebookExporter", e);
					exceptionCatch = true;
					break;
				}
			}
			
			if (exceptionCatch == false) {
				MemoItem memoItem = getMemoItem(sketchDir, date);
				if (memoItem != null && memoItem.isEmptyMemo() == false) {
					memoList.add(memoItem);
				}
			}			
			
			currentCount++;
			// totalCount shifts progress past earlier components' rows, e.g. 20 plus the first row
			// reports 21.
			notifier.progress(currentCount + totalCount, componentTotalCount);
		}
		
		closeCursor(cursor);
		
		if (isCancel == false) {
			MemoItems memoItems = new MemoItems();
			memoItems.setMemoItems(memoList);
			
			// A finished run returns the items without calling notifier.complete.
			return memoItems;
		}
		
		return null;
	}
	
	@Override
	public void deleteTempFile() {
		return;
	}
	
	@Override
	public int getCount() {
		final Uri uri = Uri.parse("content://com.pantech.app.skypen/sketch");
		return getCursorCount(uri);
	}
	
	/**
	 * Returns the absolute paths of the folder's direct entries, subfolders included, in the
	 * unspecified order listFiles gives; a missing path or a plain file is logged and yields an
	 * empty list.
	 */
	public final ArrayList<String> listFilePaths (String path) {
		ArrayList<String> list = new ArrayList<String>();
		File dir = new File(path);
		if (dir.exists() && dir.isDirectory()) {
			File files[] = dir.listFiles();
			
			// listFiles returns null on an I/O error, which is treated as an empty folder.
			if (files != null) {
				for (File file : files) {
					list.add(file.getAbsolutePath());
				}
			}
		} else {
			MLog.e("PantechNotebookExporter", "Folder not exisits : " + path);
		}
		
		return list;
	}
	
	/**
	 * Builds a common memo item from a sketch folder: text, image, audio and video resources and thumbnail.<br>
	 * 
	 * @param sketchDir : sketch folder path
	 * @param date : memo date.
	 * @return created memo item.
	 */
	public MemoItem getMemoItem(String sketchDir, String date) {
				
		MemoItem memoItem = new MemoItem();
		
		/* 1. text */
		{
			String dataFilePath = sketchDir;
			// Adding the slash only when it is absent makes "notes/a" and "notes/a/" lead to the
			// same notes/a/MemoDataNormal_v1.dat.
			if (!dataFilePath.endsWith("/")) {
				dataFilePath += "/";
			}
			
			dataFilePath += "MemoDataNormal_v1.dat";
			
			StringBuilder builder = new StringBuilder();
			
			File file = new File(dataFilePath);
			if (file.exists() == false) {
				MLog.e("PantechNotebookExporter", "File not exists(fail read pantech notebook contents : " + dataFilePath);
			} else {
				FileInputStream fIS = null;
				BufferedReader bR = null;
				{
					try {
						fIS = new FileInputStream(file);
						String strLine;
						
						bR = new BufferedReader (new InputStreamReader(fIS));			
				        boolean isTextSection = false;
				        // Each "mTextString" line opens or closes a text section, and lines inside
				        // it other than the literal "null" are appended with no separator because
				        // readLine drops line ends, e.g. mTextString, Hello, null, World,
				        // mTextString gives "HelloWorld".
				        while ((strLine = bR.readLine()) != null) {
				        	if (strLine.equals("mTextString")) {
				        		isTextSection = !isTextSection;
				        		continue;
				        	}
				        	if (isTextSection == false) {
				        		continue;
				        	}
				        	
				        	if (strLine.equals("null")) {
				        		continue;
				        	}
				        	
				        	builder.append(strLine);
				        }
					} catch (IOException e) {
						MLog.e("PantechNotebookExporter", e);
					} finally {
						if (bR != null) {
							try {
								// Closing the reader also closes the InputStreamReader and
								// FileInputStream it wraps.
								bR.close();
								bR = null;
							} catch(IOException e) {
								MLog.e("PantechNotebookExporter", e);
							}
						}
					}
				}
			}
			
			// A missing data file or an early I/O error leaves only the text read so far, possibly
			// none.
			memoItem.textContents = builder.toString();
		}
		
		/* 2. image */
		{
			String strArrResourceList[] = new String[] {"image"};
			for (String string : strArrResourceList) {
				String imageFolder = sketchDir;
				if (!imageFolder.endsWith("/")) {
					imageFolder += "/";
				}
				
				// Each entry under image becomes an IMAGE resource; entries for which
				// makeResourceItem returns null are skipped.
				ArrayList<String> list = listFilePaths(imageFolder + string);
				for (String filePath : list) {
					ResourceItem resourceItem = ResourceItem.makeResourceItem(filePath, ResourceType.IMAGE);
					if (resourceItem != null) {
						memoItem.resourceItemList.add(resourceItem);
					}
				}
			}
		}
		
		/* 3. audio */
		{
			String strArrResourceList[] = new String[] {"rec"};
			for (String string : strArrResourceList) {
				String audioFolder = sketchDir;
				if (!audioFolder.endsWith("/")) {
					audioFolder += "/";
				}
								
				// Entries under rec become AUDIO resources the same way.
				ArrayList<String> list = listFilePaths(audioFolder + string);
				for (String filePath : list) {
					ResourceItem resourceItem = ResourceItem.makeResourceItem(filePath, ResourceType.AUDIO);
					if (resourceItem != null) {
						memoItem.resourceItemList.add(resourceItem);
					}
				}
			}
		}
		
		/* 4. video */
		{
			String dataFilePath = sketchDir;
			if (!dataFilePath.endsWith("/")) {
				dataFilePath += "/";
			}
			
			dataFilePath += "MemoDataNormal_v1.dat";
			
			ArrayList<String> list = new ArrayList<String>();
			
			File file = new File(dataFilePath);
			if (file.exists() == false) {
				MLog.e("PantechNotebookExporter", "File not exists(fail read pantech notebook video list : " + dataFilePath);
			} else {
				FileInputStream fIS = null;
				BufferedReader bR = null;
				{
					try {
						fIS = new FileInputStream(file);
						String strLine;
						
						bR = new BufferedReader (new InputStreamReader(fIS));			
				        boolean isVideoSection = false;
				        boolean isAdded = false;
				        // Video names come from the same data file: after a V line, the first line
				        // made of a non-blank name, any one character and then 3gp, mp4 or avi in
				        // any case is kept, and the next V closes the section, e.g. V, clip.mp4,
				        // other.mp4, V collects only clip.mp4.
				        while ((strLine = bR.readLine()) != null) {
				        	if (isVideoSection && isAdded == false) {
				        		Pattern pattern = Pattern.compile("^\\S+.(?i)(3gp|mp4|avi)$");
				        		Matcher matcher = pattern.matcher(strLine);
				        		if (matcher.matches()) {
				        			list.add(strLine);
				        			// After one match, isAdded blocks further matches until the
				        			// next "V" line clears it.
				        			isAdded = true;
				        		}
				        		
				        		if (strLine.equals("V")) {
				        			isVideoSection = !isVideoSection;
				        			if (isVideoSection == false) {
				        				isAdded = false;
				        			}
				        		}
				        	}
				        	
				        	// "V" lines toggle the video section
				        	if (strLine.equals("V")) {
				        		isVideoSection = !isVideoSection;
				        		isAdded = false;
					        }
				        }
					} catch (IOException e) {
						MLog.e("PantechNotebookExporter", e);
					} finally {
						if (bR != null) {
							try {
								bR.close();
								bR = null;
							} catch(IOException e) {
								MLog.e("PantechNotebookExporter", e);
							}
						}
					}
				}
			}
			
			// Names are passed to makeResourceItem exactly as written in the file, without joining
			// them to sketchDir.
			for (String string : list) {
				ResourceItem resourceItem = ResourceItem.makeResourceItem(string, ResourceType.VIDEO);
				if (resourceItem != null) {
					memoItem.resourceItemList.add(resourceItem);
				}
			}
		}
		
		/* 5. thumbnail */
		{
			String mThumbnail = null;
			
			mThumbnail = sketchDir;
			if (!mThumbnail.endsWith("/")) {
				mThumbnail += "/";
			}
			
			mThumbnail += "MemoView.jpg";
			
			// The thumbnail path is built without checking that the file exists, and whatever
			// makeResourceItem returns, null included, is stored.
			memoItem.thumbnail = ResourceItem.makeResourceItem(mThumbnail, ResourceType.IMAGE);
		}
						
		memoItem.date = date;
		
		return memoItem;
	}
}
