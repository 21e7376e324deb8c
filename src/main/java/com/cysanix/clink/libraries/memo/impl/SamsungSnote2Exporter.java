/*
 * Reads handwritten-note pages from two content providers and turns them into memo items for
 * backup. exports first scans the tag provider into a list of TagInfo records keyed by file path
 * and page index. It then scans the page provider, builds one MemoItem per page row and attaches
 * the matching tags. Both scans reuse the inherited cursor, fields and positions that
 * setupExporter fills, so each cursor is closed before the next setup. The shared isCancel flag
 * stops either scan, and getCount reads the same page provider so progress totals line up.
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
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SamsungSnote2Exporter extends BaseExporter implements IMemoExporter {
    /**
     * Shared lazily created instance; because it is public and static, any caller can read or
     * replace it.
     */
    public static SamsungSnote2Exporter instance = null;

    /**
     * Creation happens under the class lock, so concurrent first calls build one object, and only
     * the first call's context reaches the constructor.
     */
    public static SamsungSnote2Exporter getInstance(Context context) {
        synchronized (SamsungSnote2Exporter.class) {
            if (instance == null) {
                instance = new SamsungSnote2Exporter(context);
            }
        }
        return instance;
    }

    public SamsungSnote2Exporter(Context context) {
        super(context);
    }

    /**
     * Column names from the tag provider, matched by string equality against each entry of the
     * inherited fields array.
     */
    public enum SamsungSnote2TagColumns {
        TAG("tag"),
        FILE_PATH("filepath"),
        PAGE_INDEX("page_index"),
        ;

        public String fieldName;

        SamsungSnote2TagColumns(String value) {
            fieldName = value;
        }
    }

    /**
     * Column names from the page provider; FILE_PATH and PAGE_INDEX use the same strings as the
     * tag columns, which is what lets tags be joined to pages.
     */
    public enum SamsungSnote2ContentsColumns {
        FILE_PATH("filepath"),
        PAGE_INDEX("page_index"),
        TEXT("text"),
        MODIFIED_TIME("modified_time"),
        ;

        public String fieldName;

        SamsungSnote2ContentsColumns(String value) {
            fieldName = value;
        }
    }

    @Override
    public void cancel() {
        // Only sets the flag; both cursor loops in exports check it before each row, so a running
        // export stops at the next row and then returns null.
        isCancel = true;
    }

    /**
     * The tag scan is optional: if it fails, pages are still exported with empty tag lists. The
     * page scan is required, and failing to set it up reports ERROR_BACKUP_ETC and returns null.
     */
    @Override
    public ComponentItems exports(ProgressNotifier notifier, int offset, int count) {
        ArrayList<TagInfo> tagInfos = new ArrayList<TagInfo>();
        Uri tagUri = Uri.parse("content://com.samsung.android.snoteprovider/tagInfo");
        if (!setupExporter(tagUri)) {
            MLog.d("SamsungSnote2Exporter", "setupExporter fail (tag is not exsist): " + resultMsg);
        } else {
            while (!isCancel && cursor.moveToNext()) {
                boolean isAddTagInfo = true;
                String tagValue = "";
                String filePathValue = "";
                // Stays -1 when the row has no page_index column or its text does not parse; that
                // exception is only logged, so the tag is still stored with index -1.
                int pageIdxValue = -1;

                // fields and positions are parallel arrays: fields[i] is a column name and
                // positions[i] is its cursor index.
                for (int i = 0; i < fields.length; i++) {
                    String fieldName = null;
                    String fieldValue = null;
                    try {
                        fieldName = fields[i];
                        if (SamsungSnote2TagColumns.TAG.fieldName.equals(fieldName)) {
                            tagValue = StringUtil.replaceNull(cursor.getString(positions[i]));
                            fieldValue = tagValue;
                        }
                        else if (SamsungSnote2TagColumns.FILE_PATH.fieldName.equals(fieldName)) {
                            fieldValue = StringUtil.replaceNull(cursor.getString(positions[i]));
                            filePathValue = fieldValue;
                        }
                        else if (SamsungSnote2TagColumns.PAGE_INDEX.fieldName.equals(fieldName)) {
                            fieldValue = StringUtil.replaceNull(cursor.getString(positions[i]));
                            pageIdxValue = Integer.parseInt(fieldValue);
                        }
                        if (fieldValue != null) {
                            MLog.d("SamsungSnote2Exporter", "field: " + fieldName + ", value: " + fieldValue);

                        }
                    } catch (SecurityException e) {
                        // A SecurityException closes the cursor before propagating and ends the
                        // whole export; any other exception only skips the current field.
                        MLog.e(e);
                        closeCursor(cursor);
                        throw e;
                    } catch (Exception e) {
                        MLog.e("SamsungSnote2Exporter", e);
                    }
                }

                // skip tags already collected for the same file and page
                if (tagInfos.size() != 0) {
                    // Linear duplicate check, so N tag rows cost up to N²/2 comparisons; a second
                    // row ("work", "/a/b.spd", 2) after an identical one is dropped.
                    for (TagInfo tagInfo : tagInfos) {
                        if (tagInfo.tag.compareTo(tagValue) == 0 && tagInfo.filePath.compareTo(filePathValue) == 0 && tagInfo.pageIndex == pageIdxValue) {
                            isAddTagInfo = false;
                            break;
                        }
                    }
                }

                if (isAddTagInfo) {
                    tagInfos.add(new TagInfo(tagValue, filePathValue, pageIdxValue));
                }


            }
            // Must close here because setupExporter below replaces the cursor that this loop read.
            closeCursor(cursor);
        }

        Uri pageUri = Uri.parse("content://com.samsung.android.snoteprovider/pageInfo");
        if (!setupExporter(pageUri)) {
            MLog.d("SamsungSnote2Exporter", "setupExporter fail : " + resultMsg);
            notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, "setupExporter fail : " + resultMsg);
            return null;
        }

        // Restarted so progress counts only page rows.
        currentCount = 0;

        List<MemoItem> datas = new ArrayList<MemoItem>();
        while (!isCancel && cursor.moveToNext()) {
            String fieldValue = null;
            String title = "";
            String textContents = "";
            String date = "";
            int pageIndex = -1;
            boolean isError = false;
            for (int i = 0; i < fields.length; i++) {
                String fieldName = null;
                try {
                    fieldValue = null;
                    fieldName = fields[i];
                    if (SamsungSnote2ContentsColumns.FILE_PATH.fieldName.equals(fieldName)) {
                        fieldValue = StringUtil.replaceNull(cursor.getString(positions[i]));
                        title = fieldValue;
                    }
                    else if (SamsungSnote2ContentsColumns.PAGE_INDEX.fieldName.equals(fieldName)) {
                        fieldValue = StringUtil.replaceNull(cursor.getString(positions[i]));
                        pageIndex = Integer.parseInt(fieldValue);
                    }
                    else if (SamsungSnote2ContentsColumns.TEXT.fieldName.equals(fieldName)) {
                        fieldValue = StringUtil.replaceNull(cursor.getString(positions[i]));
                        // Appended rather than assigned, so a TEXT column that appears twice in
                        // fields is concatenated.
                        textContents += fieldValue;
                    }
                    else if (SamsungSnote2ContentsColumns.MODIFIED_TIME.fieldName.equals(fieldName)) {
                        fieldValue = StringUtil.replaceNull(cursor.getString(positions[i]));
                        date = fieldValue;
                    }

                    if (fieldValue != null) {
                        MLog.d("SamsungSnote2Exporter", "field: " + fieldName + ", value: " + fieldValue);

                    }
                } catch (SecurityException e) {
                    MLog.e(e);
                    closeCursor(cursor);
                    throw e;
                } catch (Exception e) {
                    // A failed field, such as a page_index that does not parse, drops the whole
                    // page, but the row still counts toward progress below.
                    isError = true;
                    MLog.e("SamsungSnote2Exporter", e);
                }
            }

            if (!isError) {
                MemoItem memoItem = new MemoItem();
                if (!TextUtils.isEmpty(title)) {
                    try {
                        // Strips the directory and the ".spd" suffix, so "/notes/Trip.spd" gives
                        // "Trip". Without ".spd", lastIndexOf returns -1, substring throws, and
                        // the title is left unassigned.
                        memoItem.title = title.substring(title.lastIndexOf("/") + 1, title.lastIndexOf(".spd"));
                    } catch (IndexOutOfBoundsException e) {
                        MLog.e("SamsungSnote2Exporter", e.toString());
                    }

                }
                memoItem.textContents = textContents;
                memoItem.date = date;

                // Matches on the full path held in title, not the trimmed name, plus the page
                // index; a page with index -1 can only pick up tags whose index also failed to
                // parse.
                for (TagInfo tagInfo : tagInfos) {
                    if (tagInfo.filePath != null && tagInfo.filePath.equals(title) && tagInfo.pageIndex == pageIndex) {
                        memoItem.tagList.add(tagInfo.tag);
                    }
                }

                // Pages whose memo counts as empty are skipped but were already counted in
                // progress.
                if (!memoItem.isEmptyMemo()) {
                    datas.add(memoItem);
                }
            }

            currentCount++;
            // Reported against the caller's window; with offset 10 the third page reports
            // progress(13, count).
            notifier.progress(offset + currentCount, count);
        }
        closeCursor(cursor);
        ComponentItems item = null;
        // A cancelled export returns null even if some pages were collected.
        if (!isCancel) {
            item = (ComponentItems) new MemoItems();
            ((MemoItems) item).setMemoItems(datas);
        }

        return item;
    }

    /**
     * One tag link: a tag name attached to a single page of one note file.
     */
    public class TagInfo {
        public String tag;
        public String filePath;
        public int pageIndex;

        public TagInfo(String tag, String filePath, int index) {
            this.tag = tag;
            this.filePath = filePath;
            this.pageIndex = index;
        }
    }

    @Override
    public void deleteTempFile() {

    }

    @Override
    public int getCount() {
        // Counts rows from the same URI that the second pass of exports iterates, so the total
        // matches that pass's progress steps.
        Uri pageUri = Uri.parse("content://com.samsung.android.snoteprovider/pageInfo");
        return getCursorCount(pageUri);
    }
}
