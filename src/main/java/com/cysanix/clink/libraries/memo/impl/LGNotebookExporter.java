/*
 * Exports notebook pages. Each provider row names a page XML file and a thumbnail inside a
 * per-note folder under notesDir, and exports reads that file from disk to build a MemoItem. The
 * page file is pull-parsed into a PageContent that holds text lines and image, voice and video
 * paths, and these become resource items alongside the thumbnail. A row whose page file is
 * page0.xml or is missing produces no memo but still advances progress. cancel stops the loop
 * before the next row and makes exports return null.
 */
package com.cysanix.clink.libraries.memo.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.cysanix.clink.libraries.BaseExporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.memo.MemoItem;
import com.cysanix.clink.libraries.memo.MemoItems;
import com.cysanix.clink.libraries.memo.ResourceItem;
import com.cysanix.clink.libraries.utils.DateUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LGNotebookExporter extends BaseExporter implements IMemoExporter {
	private static final String TAG = "LGNotebookExporter";
	/**
	 * getCount counts rows at this URI and exports reads rows from it.
	 */
	private static final String CONTENT_URI = "content://com.lge.Notebook.provider.CRNotePageInfo/crnotepageinfo";
	
	public static LGNotebookExporter instance;
	
	/**
	 * Matched by name against the cursor's fields. Fields not listed here are ignored.
	 */
	public enum LGNotebookColumns {
		MASTER_ID("masterid"), DRAW_INFO_FILE("drawinfofile"), IMAGE_CONTENT("imagecontent"), 
		PAGE_WISE_DATE("pagewisedate");
		public String fieldName;
		private LGNotebookColumns(String fieldName) {
			this.fieldName = fieldName;
		}
	}
	
	/**
	 * Evaluated once, when the class loads. Each note's files sit in a Note_<masterid> subfolder
	 * under this path.
	 */
	public static final String notesDir = Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.lge.Notebook/files/";
	
	public LGNotebookExporter(Context context) {
		super(context);
	}
	
	/**
	 * Creates one shared instance under a class lock. Only the first context passed is kept.
	 */
	public static LGNotebookExporter getInstance(Context context) {
		synchronized (LGNotebookExporter.class) {
			if(instance == null) {
				instance = new LGNotebookExporter(context);
			}
		}
		
		return instance;
	}

	@Override
	public int getCount() {
		return getCursorCount(Uri.parse(CONTENT_URI));
	}
	
	@Override
	public ComponentItems exports(ProgressNotifier notifier, int previousCount, int totalCount) {
		// On setup failure the notifier gets the error and null is returned.
		if(!setupExporter(Uri.parse(CONTENT_URI))) {
			MLog.e(TAG, "setupExporter fail : "+resultMsg);
			notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, "setupExporter fail : "+resultMsg);
			return null;
		}
		
		// Reset on each call so progress continues from previousCount. For example, previousCount
		// 5 and the second row report 7 of totalCount.
		currentCount = 0;
		List<MemoItem> memoItemList = new ArrayList<MemoItem>();
		while(!isCancel && cursor.moveToNext()) { 
			boolean isError = false;
			String masterid = "";
			String drawInfoFile = "";
			String imageContent = "";
			String date = "";
			// positions[i] is the cursor column for fields[i].
			for(int i = 0; i < fields.length; i++) {
				try {
					String value = null;
					String field = fields[i];
					if(LGNotebookColumns.MASTER_ID.fieldName.equals(field)) {
						value = StringUtil.replaceNull(cursor.getString(positions[i]));
						masterid = value;
					} else
					if(LGNotebookColumns.DRAW_INFO_FILE.fieldName.equals(field)) {
						value = StringUtil.replaceNull(cursor.getString(positions[i]));
						drawInfoFile = value;
					} else 
					if(LGNotebookColumns.IMAGE_CONTENT.fieldName.equals(field)) {
						value = StringUtil.replaceNull(cursor.getString(positions[i]));
						imageContent = value;
					} else 
					if(LGNotebookColumns.PAGE_WISE_DATE.fieldName.equals(field)) {
						value = StringUtil.replaceNull(cursor.getString(positions[i]));
						// A date in yyyy-MM-dd HH:mm:ss form is stored as the number getUnixTime
						// returns. When that number is 0 or less the raw text is kept instead, so
						// date may hold either form.
						long _date = DateUtil.getUnixTime(value, "yyyy-MM-dd HH:mm:ss");
						if(_date > 0) {
							date = String.valueOf(_date);
						} else {
							date = value;
						}
					}
					
					if(value != null) {
						MLog.d(TAG, "field: "+field+", value: "+value);
					}
				} catch(SecurityException e) { 
					MLog.e(e);
					closeCursor(cursor);
					throw e;
				} catch(Exception e) {
					MLog.e(TAG, e);
					isError = true;
					break;
				}
			}
			
			if(!isError) {
				MemoItem memoItem = null;
				
				// Starts non-null so a page that fails partway through parsing still yields a memo
				// from what was read. It is set to null only for skipped or missing pages.
				PageContent pageContent = new PageContent();
				
				// page0.xml은 백업 대상에서 제외한다.
				if(!drawInfoFile.equals("page0.xml")) {
					// For example, masterid 7 and drawinfofile page3.xml give notesDir followed by
					// Note_7/page3.xml.
					String xmlFilePath = notesDir+"Note_"+masterid+"/"+drawInfoFile;
					File drawInfoFileObj = new File(xmlFilePath);
					if(drawInfoFileObj.exists()) {
						// try-with-resources closes the stream whether parsing ends normally or
						// throws.
						try (FileInputStream inputStream = new FileInputStream(drawInfoFileObj)) {
							XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
							XmlPullParser parser = factory.newPullParser();
							parser.setInput(inputStream, "UTF-8");
							
							int eventType = parser.next();
							String tag = parser.getName();
							
							while(eventType != XmlPullParser.END_DOCUMENT) {
				                if(eventType == XmlPullParser.START_TAG) {
				                	if(tag.equals("text")) {
				                		// Lines are stored as attributes text0 up to
				                		// text(tcount-1), each appended with a newline. For
				                		// example, tcount 2 with text0 "a" and text1 "b" adds "a",
				                		// newline, "b", newline. A missing or non-numeric tcount
				                		// throws NumberFormatException, which ends parsing of this
				                		// page.
				                		int tcount = Integer.parseInt(parser.getAttributeValue("", "tcount"));
				                		for(int i = 0; i < tcount; i++) {
				                			String text = parser.getAttributeValue("", "text"+i)+"\n";
				                			pageContent.text += text;
				                		}
				                	} else 
				                	if(tag.equals("img")) {
				                		String src = parser.getAttributeValue("", "src");
				                		// Absent or blank values are ignored. The same rule
				                		// applies to voice path and video src.
				                		if(src != null && src.trim().length() > 0) {
				                			pageContent.images.add(src);
				                		}
				                	} else 
				                	if(tag.equals("voice")) {
				                		String path = parser.getAttributeValue("", "path");

				                		if(path != null && path.trim().length() > 0) {
				                			pageContent.audios.add(path);
				                		}
				                	} else 
				                	if(tag.equals("video")) {
				                		String src = parser.getAttributeValue("", "src");
				                		if(src != null && src.trim().length() > 0) {
				                			pageContent.videos.add(src);				                			
				                		}
				                	}
				                } 
				                // eventType is checked first because getName is null on text
				                // events. Parsing stops at the first page end tag.
				                if(eventType == XmlPullParser.END_TAG && tag.equals("page")) {
				                	break;
				                }
				                
				                eventType = parser.next();
				                tag = parser.getName();
				            }	// while
						} catch (XmlPullParserException e) {
							MLog.e(TAG, e);
						} catch (NumberFormatException e) {
							MLog.e(TAG, e);
						} catch (IOException e) {
							MLog.e(TAG, e);
						}
					} else {
						MLog.e(TAG, "File not exists : "+xmlFilePath);
						pageContent = null;
					}
				} else {
					pageContent = null;
				}
				
				// Resources are added images first, then audios, then videos.
				if(pageContent != null) {
					memoItem = new MemoItem();
					memoItem.textContents = pageContent.text;
					
					for(String image : pageContent.images) {
						ResourceItem resourceItem = ResourceItem.makeResourceItem(image, ResourceItem.ResourceType.IMAGE);
						if(resourceItem != null) {
							memoItem.resourceItemList.add(resourceItem);
						}
					}
					
					for(String audio : pageContent.audios) {
						ResourceItem resourceItem = ResourceItem.makeResourceItem(audio, ResourceItem.ResourceType.AUDIO);
						if(resourceItem != null) {
							memoItem.resourceItemList.add(resourceItem);
						}
					}
					
					for(String video : pageContent.videos) {
						ResourceItem resourceItem = ResourceItem.makeResourceItem(video, ResourceItem.ResourceType.VIDEO);
						if(resourceItem != null) {
							memoItem.resourceItemList.add(resourceItem);
						}
					}
					
					// Built from the imagecontent file in the same note folder, and stored apart
					// from resourceItemList.
					String thumbnailPath = notesDir+"Note_"+masterid+"/"+imageContent;
					ResourceItem thumbnail = ResourceItem.makeResourceItem(thumbnailPath, ResourceItem.ResourceType.IMAGE);
					memoItem.thumbnail = thumbnail;
					
					memoItem.date = date;
				}
				
				// memoItem is still null for skipped pages. Null items and empty memos are both
				// left out.
				if(memoItem != null && !memoItem.isEmptyMemo()) {
					memoItemList.add(memoItem);
				}
			}
			
			currentCount++;
			notifier.progress(previousCount+currentCount, totalCount);
		}
		closeCursor(cursor);
		
		// A cancelled run returns null and discards the rows already read.
		if(!isCancel) {
			MemoItems memoItems = new MemoItems();
			memoItems.setMemoItems(memoItemList);
			
			return memoItems;
		} else {
			return null;
		}
	}
	/**
	 * Accumulates the content of one page file. text starts empty so lines can be appended with
	 * +=.
	 */
	public static class PageContent {
		public String text = "";
		public ArrayList<String> images = new ArrayList<String>();
		public ArrayList<String> audios = new ArrayList<String>();
		public ArrayList<String> videos = new ArrayList<String>();
	}
	
	@Override
	public void deleteTempFile() {
	}
	
	@Override
	public void cancel() {
		// Only sets the flag, which the export loop checks before each row.
		isCancel = true;
	}
}
