/*
 * Reads note rows from a content provider through the cursor that BaseExporter's setupExporter
 * opens, and turns each row into a MemoItem. Each row's data column holds XML. exports walks that
 * XML with a pull parser, joins the text elements, and collects image, audio and location file
 * names; parseAudioFilename and parseLocationFilename advance the same parser to pull out the
 * filename nested in their element. Progress is reported once per row, and cancel stops the loop
 * before the next row. The cursor is closed before the result is returned.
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
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LGMemoExporter extends BaseExporter implements IMemoExporter {
	private static final String TAG = "LGMemoExporter";
	/**
	 * getCount counts rows at this URI and exports reads rows from it, so a caller can get
	 * totalCount for progress from getCount.
	 */
	private static final String CONTENT_URI = "content://com.lge.app.richnote/notes";
	
	public static LGMemoExporter instance;
	
	/**
	 * exports matches these names against the cursor's field names. A field not listed here is
	 * read past, with nothing stored or logged.
	 */
	public enum LGMemoColumns {
		TITLE("title"), DATA("data"), TIME("time");
		public String fieldName;
		private LGMemoColumns(String fieldName) {
			this.fieldName = fieldName;
		}
	}
	
	public LGMemoExporter(Context context) {
		super(context);
	}
	
	/**
	 * Creates one shared instance under a class lock. The context from the first call is kept, and
	 * contexts passed later are ignored.
	 */
	public static LGMemoExporter getInstance(Context context) {
		synchronized (LGMemoExporter.class) {
			if(instance == null) {
				instance = new LGMemoExporter(context);
				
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
		// If the cursor cannot be set up, the failure goes to the notifier and null is returned,
		// the same value a cancelled run returns.
		if(!setupExporter(Uri.parse(CONTENT_URI))) {
			MLog.e(TAG, "setupExporter fail : "+resultMsg);
			notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, "setupExporter fail : "+resultMsg);
			return null;
		}
		
		// Reset on each call so progress continues from previousCount. For example, with
		// previousCount 10, the third row reports 13 of totalCount.
		currentCount = 0;
		List<MemoItem> memoItemList = new ArrayList<MemoItem>();
		while(!isCancel && cursor.moveToNext()) { 
			boolean isError = false;
			String textContents = "";
			String title = "";
			String richContents = "";
			String date = "";
			// positions[i] is the cursor column for fields[i]. Fields are matched by name, so
			// column order does not matter.
			for(int i = 0; i < fields.length; i++) {
				try {
					String value = null;
					String field = fields[i];
					if(LGMemoColumns.TITLE.fieldName.equals(field)) {
						value = StringUtil.replaceNull(cursor.getString(positions[i]));
						title = value;
					} else
					if(LGMemoColumns.DATA.fieldName.equals(field)) {
						value = StringUtil.replaceNull(cursor.getString(positions[i]));
						richContents = value;
					} else 
					if(LGMemoColumns.TIME.fieldName.equals(field)) {
						value = StringUtil.replaceNull(cursor.getString(positions[i]));
						date = value;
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
				MemoItem memoItem = new MemoItem();
				memoItem.title = title;
				
				// Location file names also go into imageUrls, so they become IMAGE resources.
				ArrayList<String> imageUrls = new ArrayList<String>();
				ArrayList<String> audioUrls = new ArrayList<String>();
				
				// Parse errors are logged and swallowed. Text and file names gathered before the
				// error are still used for the memo.
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(new StringReader(richContents));
					
					int eventType = parser.next();
					String tag = parser.getName();
					
					while(eventType != XmlPullParser.END_DOCUMENT) {
		                if(eventType == XmlPullParser.START_TAG) {
		                	if(tag.equals("text")) {
		                		// nextText leaves the parser on the element's end tag, so the
		                		// next() below moves past it. Text elements are joined with no
		                		// separator: "ab" then "cd" gives "abcd".
		                		String text = parser.nextText();
		                		if(text != null) {
		                			textContents += text;
		                		}
		                	} else 
		                	if(tag.equals("image")) {
		                		String imagefilename = parser.nextText();
		                		if(imagefilename != null) {
		                			imageUrls.add(imagefilename);
		                		}
		                	} else 
		                	if(tag.equals("audio")) {
		                		// The helper advances the shared parser inside the audio element,
		                		// and this loop resumes from wherever the helper stopped.
		                		String audiofilename = parseAudioFilename(parser);
		                		if(audiofilename != null) {
		                			audioUrls.add(audiofilename);
		                		}
		                	} else 
		                	if(tag.equals("location")) {
		                		String locationfilename = parseLocationFilename(parser);
		                		if(locationfilename != null) {
		                			imageUrls.add(locationfilename);
		                		}
		                	}
		                } 
		                // eventType is tested first because tag is null on text events. Parsing
		                // stops at the first note end tag.
		                if(eventType == XmlPullParser.END_TAG && tag.equals("note")) {
		                	break;
		                }
		                
		                eventType = parser.next();
		                tag = parser.getName();
		            }	// while
				} catch (XmlPullParserException e) {
					MLog.e(TAG, e);
				} catch (IOException e) {
					MLog.e(TAG, e);
				}
				
				memoItem.textContents = textContents;
				
				// imageUrls => resourceItemList
				for(String imageUrl : imageUrls) {
					// makeResourceItem can return null, and such entries are left out.
					ResourceItem resourceItem = ResourceItem.makeResourceItem(imageUrl, ResourceItem.ResourceType.IMAGE);
					if(resourceItem != null) {
						memoItem.resourceItemList.add(resourceItem);
					}
				}
				
				// audioUrls => resourceItemList
				for(String audioUrl : audioUrls) {
					ResourceItem resourceItem = ResourceItem.makeResourceItem(audioUrl, ResourceItem.ResourceType.AUDIO);
					if(resourceItem != null) {
						memoItem.resourceItemList.add(resourceItem);
					}
				}
				
				memoItem.date = date;
				
				// Rows that isEmptyMemo rejects are dropped but are still counted for progress.
				if(!memoItem.isEmptyMemo()) {
					memoItemList.add(memoItem);
				}
			}
			
			currentCount++;
			notifier.progress(previousCount+currentCount, totalCount);
		}
		closeCursor(cursor);
		
		if(!isCancel) {
			MemoItems memoItems = new MemoItems();
			memoItems.setMemoItems(memoItemList);
			
			return memoItems;
		} else {
			// Rows already read are discarded when the run was cancelled.
			return null;
		}
	}
	
	/**
	 * Expects the parser to sit on an audio start tag. Returns the text of the first filename
	 * element before the audio end tag, or null if there is none or parsing fails.
	 */
	public final String parseAudioFilename(XmlPullParser parser) {
		try {
			int eventType = parser.next(); 
			String tag = parser.getName();

			while(eventType != XmlPullParser.END_DOCUMENT) { 
				if(eventType == XmlPullParser.START_TAG) {
	                if(tag.equals("filename")) { 
	                    return parser.nextText();	                	
	                }
	            } 
	            if(eventType == XmlPullParser.END_TAG && tag.equals("audio")) {
	            	break;
	            }
	            
	            eventType = parser.next();
	            tag = parser.getName();
			}	// while
		} catch (XmlPullParserException e) {
			MLog.e(TAG, e);
		} catch (IOException e) {
			MLog.e(TAG, e);
		}
		
		return null;
	}
	
	/**
	 * Same walk as parseAudioFilename, but bounded by the location end tag.
	 */
	public final String parseLocationFilename(XmlPullParser parser) {
		try {
			int eventType = parser.next();
			String tag = parser.getName();

			while(eventType != XmlPullParser.END_DOCUMENT) { 
				if(eventType == XmlPullParser.START_TAG) {
	                if(tag.equals("filename")) { 
	                    return parser.nextText();	                	
	                }
	            } 
	            if(eventType == XmlPullParser.END_TAG && tag.equals("location")) {
	            	break;
	            }
	            
	            eventType = parser.next();
	            tag = parser.getName();
			}	// while
		} catch (XmlPullParserException e) {
			MLog.e(TAG, e);
		} catch (IOException e) {
			MLog.e(TAG, e);
		}
		
		return null;
	}
	
	@Override
	public void deleteTempFile() {
	}
	
	@Override
	public void cancel() {
		// Only sets the flag. The export loop checks it before each row, so the current row
		// finishes first.
		isCancel = true;
	}
}
