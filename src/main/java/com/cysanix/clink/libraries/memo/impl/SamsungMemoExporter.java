/*
 * Reads memos from a memo content provider and turns each row's title, stripped content and
 * last-modified columns into MemoItem objects collected in a MemoItems result. The provider URI
 * depends on the OS level, and exports and getCount choose it in the same way. exports prepares a
 * cursor through setupExporter, walks it row by row while reporting progress, and then closes it.
 * cancel sets a flag that ends the walk before the next row and makes exports return null. A
 * single shared instance is kept in a static field.
 */
package com.cysanix.clink.libraries.memo.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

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

public class SamsungMemoExporter extends BaseExporter implements IMemoExporter {
    public static SamsungMemoExporter instance;

    public enum SamsungMemoColumns {
        TITLE("title"),
        STRIPPED_CONTENT("strippedContent"),
        LAST_MODIFIED_AT("lastModifiedAt");

        public String fieldName;

        SamsungMemoColumns(String fieldName) {
            this.fieldName = fieldName;
        }
    }

    public SamsungMemoExporter(Context context) {
        super(context);
    }

    /**
     * Creation is synchronized on the class, so two first calls made at the same time still build
     * only one exporter. Later calls return that exporter whatever context they pass.
     */
    public static SamsungMemoExporter getInstance(Context context) {
        synchronized (SamsungMemoExporter.class) {
            if (instance == null) {
                instance = new SamsungMemoExporter(context);
            }
        }
        return instance;
    }

    /**
     * Copies the three strings exactly as given. exports passes empty strings, not null, for
     * columns it did not find.
     */
    public MemoItem getMemoItem(String title, String textContents, String date) {
        MemoItem item = new MemoItem();
        item.title = title;
        item.textContents = textContents;
        item.date = date;

        return item;
    }

    @Override
    public void deleteTempFile() {

    }

    @Override
    public void cancel() {
        // Only sets the flag. exports checks it before moving to each next row.
        isCancel = true;
    }

    @Override
    public ComponentItems exports(ProgressNotifier progressNotifier, int currentCount, int total) {
        // API 23 (M) and above read the extra authority, and older releases read the base one.
        // getCount repeats this choice.
        Uri contentUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Uri.parse("content://com.samsung.android.memo.extra/memo") : Uri.parse("content://com.samsung.android.memo/memo");
        if (!setupExporter(contentUri)) {
            progressNotifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, "setupExporter fail : " + resultMsg);
            return null;
        }

        // The per-run counter starts at zero. The currentCount parameter only offsets what is
        // reported: with an offset of 5, after 3 rows progress reports 8 of total.
        this.currentCount = 0;
        List<MemoItem> itemList = new ArrayList<>();

        while (!isCancel && cursor.moveToNext()) {
            String title = "";
            String textContents = "";
            String date = "";
            String value = "";

            int i = 0;
            boolean isOccurException = false;
            // fields and positions are read as parallel arrays. fields[i] names a column, and
            // positions[i] is the cursor index read for it. Names are matched case-sensitively,
            // and columns not listed in the enum are ignored.
            for (i = 0; i < fields.length; i++) {
                try {
                    String field = fields[i];
                    String keyString = null;

                    if (SamsungMemoColumns.TITLE.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        title = value;
                        keyString = value;
                    } else if (SamsungMemoColumns.STRIPPED_CONTENT.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        textContents = value;
                        keyString = value;
                    } else if (SamsungMemoColumns.LAST_MODIFIED_AT.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        date = value;
                        keyString = value;
                    }

                    if (keyString != null) {
                        MLog.d("SamsungMemoExporter", "field: " + field + ", value: " + keyString);
                    }
                } catch (SecurityException se) {
                    // A permission failure closes the cursor and rethrows, which ends the whole
                    // export rather than skipping a row.
                    MLog.e(se);
                    closeCursor(cursor);
                    throw se;
                } catch (Exception e) {
                    // Any other failure stops reading this row and drops it, while the walk goes
                    // on with the next row.
                    isOccurException = true;
                    MLog.e("SamsungMemoExporter", e);
                    break;
                }
            }

            if (!isOccurException) {
                MemoItem itm = getMemoItem(title, textContents, date);
                // A row whose fields were all read is still skipped when isEmptyMemo reports the
                // built item as empty.
                if (itm != null && !itm.isEmptyMemo()) {
                    itemList.add(itm);
                }
            }

            // Every row read is counted, including dropped or empty ones, so progress follows the
            // cursor position rather than the number of memos kept.
            this.currentCount++;
            progressNotifier.progress(this.currentCount + currentCount, total);
        }

        closeCursor(cursor);

        // A cancelled run discards the rows gathered so far.
        if (!isCancel) {
            MemoItems items = new MemoItems();
            items.setMemoItems(itemList);
            return items;
        } else
            return null;
    }

    @Override
    public int getCount() {
        Uri contentUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Uri.parse("content://com.samsung.android.memo.extra/memo") : Uri.parse("content://com.samsung.android.memo/memo");
        return getCursorCount(contentUri);
    }
}
