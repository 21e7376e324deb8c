/*
 * Exports pen memos by reading one content provider in three ordered passes that share the
 * inherited selection, selectionArgs and cursor state. The first pass reads ExtData rows into
 * ResourceRecord entries. The second reads PenMemo folder rows (IsFolder 2) into a map from folder
 * id to title. The third reads memo rows (IsFolder 0) and builds MemoItem objects through
 * getMemoItem. Each memo takes its folder's title when its own is empty, and its images (type 10)
 * and audio (type 11) come from the records whose memo id matches. Only a failure to set up the
 * third pass is reported as an error; failures in the first two are logged and their data left
 * empty.
 */
package com.cysanix.clink.libraries.memo.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cysanix.clink.libraries.BaseExporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.memo.MemoItem;
import com.cysanix.clink.libraries.memo.MemoItems;
import com.cysanix.clink.libraries.memo.ResourceItem;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SamsungSmemoExporter extends BaseExporter implements IMemoExporter {
    public static SamsungSmemoExporter instance;

    /**
     * Column names of PenMemo rows, matched case-sensitively in the folder and memo passes.
     */
    public enum SamsungSmemoContentsColumns {
        ID("_id"),
        TITLE("Title"),
        CREATE_DATE("CreateDate"),
        TAG("Tag"),
        CONTENT("Content"),
        SWITCHER_IMAGE("SwitcherImage"),
        PARENT_ID("ParentID");

        public String fieldName;

        SamsungSmemoContentsColumns(String fieldName) {
            this.fieldName = fieldName;
        }
    }

    /**
     * Column names of ExtData rows, matched with equalsIgnoreCase, so a column spelled "TYPE" or
     * "data" is also accepted.
     */
    public enum SamsungSmemoResourceColumns {
        TYPE("Type"),
        DATA("Data"),
        MEMO_ID("MemoId");

        public String fieldName;

        SamsungSmemoResourceColumns(String fieldName) {
            this.fieldName = fieldName;
        }
    }

    /**
     * One ExtData row. memoId keeps the text form of the memo id so it can be compared by equals
     * with the _id string read in the memo pass.
     */
    public static class ResourceRecord {
        public int type;
        public String data;
        public String memoId;

        public ResourceRecord(int type, String data, String memoId) {
            this.type = type;
            this.data = data;
            this.memoId = memoId;
        }
    }

    public SamsungSmemoExporter(Context context) {
        super(context);
    }

    public static SamsungSmemoExporter getInstance(Context context) {
        synchronized (SamsungSmemoExporter.class) {
            if (instance == null) {
                instance = new SamsungSmemoExporter(context);
            }
        }
        return instance;
    }

    /**
     * Builds one memo. A null title or content leaves the MemoItem's own value in place, which is
     * what happens when a parent folder title was not found in the map.
     */
    public MemoItem getMemoItem(String memoId, String title, String date, String tags,
                                String textContents, String thumbnail, ArrayList<ResourceRecord> resourceRecords) {
        MemoItem item = new MemoItem();

        if (title != null)
            item.title = title;

        if (textContents != null)
            item.textContents = textContents;

        // Collects the data paths of image records (type 10) for this memo. The full record list
        // is scanned for each memo, so the work grows with records times memos.
        ArrayList<String> resourcePathList = new ArrayList<>();
        if (resourceRecords != null) {
            for (ResourceRecord record : resourceRecords) {
                if (record.type == 10 && record.memoId.equals(memoId))
                    resourcePathList.add(record.data);
            }
        }

        for (String resourcePath : resourcePathList) {
            // Paths for which makeResourceItem returns null are skipped without error.
            ResourceItem resourceItm = ResourceItem.makeResourceItem(resourcePath, ResourceItem.ResourceType.IMAGE);
            if (resourceItm != null)
                item.resourceItemList.add(resourceItm);
        }

        // Audio paths (type 11) are gathered in a second scan, so all images come before all audio
        // in resourceItemList. For example, with records (10,"a","3"), (11,"b","3") and
        // (10,"c","4"), memo "3" gets image a and then audio b.
        resourcePathList = new ArrayList<>();
        if (resourceRecords != null) {
            for (ResourceRecord record : resourceRecords) {
                if (record.type == 11 && record.memoId.equals(memoId))
                    resourcePathList.add(record.data);
            }
        }

        for (String resourcePath : resourcePathList) {
            ResourceItem resourceItm = ResourceItem.makeResourceItem(resourcePath, ResourceItem.ResourceType.AUDIO);
            if (resourceItm != null)
                item.resourceItemList.add(resourceItm);
        }

        if (tags != null) {
            // Splits on bare commas without trimming: "work, home" gives "work" and " home".
            String[] tagList = tags.split(",");
            item.tagList.addAll(Arrays.asList(tagList));
        }

        if (thumbnail != null)
            item.thumbnail = ResourceItem.makeResourceItem(thumbnail, ResourceItem.ResourceType.IMAGE);

        // A null date becomes an empty string. Other values pass through as the raw CreateDate
        // text.
        item.date = date == null ? "" : date;

        return item;
    }

    @Override
    public void deleteTempFile() {

    }

    @Override
    public void cancel() {
        isCancel = true;
    }

    @Override
    public ComponentItems exports(ProgressNotifier progressNotifier, int currentCount, int total) {
        String contentTitle = "";
        String value = "";

        // Filled first so that the memo pass can attach resources to each memo by id.
        ArrayList<ResourceRecord> resourceRecords = new ArrayList<>();
        /*** from ExtData ***/
        selection = null;
        // Resets the shared filter fields before the ExtData setup, because getCount and the later
        // passes set them to IsFolder filters.
        selectionArgs = null;

        // If resources cannot be read, memos are still exported, just with no images or audio
        // attached.
        if (!setupExporter(Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/ExtData"))) {
            MLog.e("SamsungSmemoExporter", "setupExporter fail (resource is not exsist): " + resultMsg);
        } else {
            while (!isCancel && cursor.moveToNext()) {
                int type = -1;
                String data = "";
                String memoId = "";

                int i = 0;
                boolean isOccurException = false;
                for (i = 0; i < fields.length; i++) {
                    try {
                        String field = fields[i];
                        String keyString = null;

                        if (SamsungSmemoResourceColumns.TYPE.fieldName.equalsIgnoreCase(field)) {
                            value = StringUtil.replaceNull(cursor.getString(positions[i]));
                            // A non-numeric Type throws NumberFormatException, which the generic
                            // catch handles by dropping the record. A missing Type column leaves
                            // -1, which matches neither 10 nor 11.
                            type = Integer.parseInt(value);
                            keyString = value;
                        } else if (SamsungSmemoResourceColumns.DATA.fieldName.equalsIgnoreCase(field)) {
                            // The Data blob is decoded into text with the platform default
                            // charset.
                            value = new String(cursor.getBlob(positions[i]));
                            data = value;
                            keyString = value;
                        } else if (SamsungSmemoResourceColumns.MEMO_ID.fieldName.equalsIgnoreCase(field)) {
                            value = StringUtil.replaceNull(cursor.getString(positions[i]));
                            memoId = value;
                            keyString = value;
                        }

                        if (keyString != null) {
                            MLog.d("SamsungSmemoExporter", "field: " + field + ", value: " + keyString);
                        }
                    } catch (SecurityException se) {
                        MLog.e(se);
                        closeCursor(cursor);
                        throw se;
                    } catch (Exception e) {
                        // Any other failure drops only this record. Later records are still read.
                        isOccurException = true;
                        MLog.e("SamsungSmemoExporter", e);
                        break;
                    }
                }

                if (!isOccurException) {
                    ResourceRecord resource = new ResourceRecord(type, data, memoId);
                    resourceRecords.add(resource);
                }
            }

            closeCursor(cursor);
        }
        /*** from ExtData ***/

        /*** from PenMemo folder ***/
        HashMap<Integer, String> titleMap = new HashMap<>();

        // Selects folder rows, whose titles serve as fallbacks for untitled memos.
        selection = "IsFolder == ?";
        selectionArgs = new String[]{"2"};

        // If this setup fails, titleMap stays empty, and the fallback at the title check below is
        // never taken.
        if (!setupExporter(Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/PenMemo"))) {
            MLog.e("SamsungSmemoExporter", "setupExporter fail (title is not exsist): " + resultMsg);
        } else {
            while (!isCancel && cursor.moveToNext()) {
                int i = 0;
                int _id = 0;
                String title = "";

                for (i = 0; i < fields.length; i++) {
                    try {
                        String field = fields[i];
                        String keyString = null;

                        if (SamsungSmemoContentsColumns.ID.fieldName.equals(field)) {
                            // _id is read as an int here to key titleMap, matching the int
                            // ParentID read in the memo pass.
                            _id = cursor.getInt(positions[i]);
                        } else if (SamsungSmemoContentsColumns.TITLE.fieldName.equals(field)) {
                            value = StringUtil.replaceNull(cursor.getString(positions[i]));
                            title = value;
                            keyString = value;
                        }

                        if (keyString != null) {
                            MLog.d("SamsungSmemoExporter", "field: " + field + ", value: " + keyString);
                        }
                    } catch (SecurityException se) {
                        MLog.e(se);
                        closeCursor(cursor);
                        throw se;
                    } catch (Exception e) {
                        // Unlike the other passes, no flag is set here. The row is still stored
                        // with whatever id and title had been read before the failure.
                        MLog.e("SamsungSmemoExporter", e);
                        break;
                    }
                }

                // the folder is stored even when reading one of its fields failed
                titleMap.put(_id, title);
            }

            closeCursor(cursor);
        }
        /*** from PenMemo folder ***/

        selection = "IsFolder == ?";
        // Selects the memo rows themselves. getCount uses the same filter.
        selectionArgs = new String[]{"0"};

        // This is the only setup whose failure is reported to progressNotifier and makes exports
        // return null.
        if (!setupExporter(Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/PenMemo"))) {
            MLog.e("SamsungSmemoExporter", "setupExporter fail : " + resultMsg);
            progressNotifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, "setupExporter fail : " + resultMsg);
            MLog.e("SamsungSmemoExporter", "setupExporter fail : " + resultMsg);
            return null;
        }

        List<MemoItem> itemList = new ArrayList<>();

        while (!isCancel && cursor.moveToNext()) {
            String memoId = "";
            String title = "";
            String contents = "";
            String tag = "";
            String createDate = "";
            String thumnailPath = "";
            int parentId = 0;
            int i = 0;
            boolean isOccurException = false;
            for (i = 0; i < fields.length; i++) {
                try {
                    String field = fields[i];
                    String keyString = null;

                    // The memo id is kept as a string because getMemoItem compares it by equals
                    // with ResourceRecord.memoId.
                    if (SamsungSmemoContentsColumns.ID.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        memoId = value;
                        keyString = value;
                    } else if (SamsungSmemoContentsColumns.TITLE.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        title = value;
                        keyString = value;
                    } else if (SamsungSmemoContentsColumns.CREATE_DATE.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        createDate = value;
                        keyString = value;
                    } else if (SamsungSmemoContentsColumns.TAG.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        tag = value;
                        keyString = value;
                    } else if (SamsungSmemoContentsColumns.CONTENT.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        contents = value;
                        keyString = value;
                    } else if (SamsungSmemoContentsColumns.SWITCHER_IMAGE.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        thumnailPath = value;
                        keyString = value;
                    } else if (SamsungSmemoContentsColumns.PARENT_ID.fieldName.equals(field)) {
                        parentId = cursor.getInt(positions[i]);
                    }

                    if (keyString != null) {
                        MLog.d("SamsungSmemoExporter", "field: " + field + ", value: " + keyString);
                    }
                } catch (SecurityException se) {
                    MLog.e(se);
                    closeCursor(cursor);
                    throw se;
                } catch (Exception e) {
                    isOccurException = true;
                    MLog.e("SamsungSmemoExporter", e);
                    break;
                }
            }

            if (!isOccurException) {
                // Uses the parent folder's title only when the memo's own title is empty, it has a
                // nonzero parent, and folders were loaded. For example, title "", parentId 7 and
                // map {7:"Trip"} give "Trip". An absent parentId gives null, which getMemoItem
                // does not copy.
                if (TextUtils.isEmpty(title) && parentId != 0 && titleMap.size() > 0) {
                    contentTitle = titleMap.get(parentId);
                } else {
                    contentTitle = title;
                }

                MemoItem itm = getMemoItem(memoId, contentTitle, createDate, tag, contents, thumnailPath, resourceRecords);
                // Memos that isEmptyMemo reports as empty are skipped, even when their fields were
                // all read.
                if (itm != null && !itm.isEmptyMemo()) {
                    itemList.add(itm);
                }
            }

            // Each row read is counted, including dropped and empty ones.
            this.currentCount++;
            progressNotifier.progress(currentCount + this.currentCount, totalCount);
        }

        closeCursor(cursor);

        ComponentItems items = null;
        // The counter is cleared after the run, and items stays null when the run was cancelled,
        // so a cancel returns null.
        this.currentCount = 0;

        if (!isCancel) {
            items = new MemoItems();
            ((MemoItems) items).setMemoItems(itemList);
        }

        return items;
    }

    @Override
    public int getCount() {
        // Sets the memo-row filter before counting, the same arguments the third pass of exports
        // uses, so folder rows are left out of the count.
        selection = "IsFolder == ?";
        selectionArgs = new String[]{"0"};

        return getCursorCount(Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/PenMemo"));
    }
}
