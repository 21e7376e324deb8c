/*
 * Reads memos from an older memo content provider and maps the title, content and create_t columns
 * of each row to MemoItem objects returned in a MemoItems result. Two provider URIs are tried in
 * turn. exports uses the second only when setupExporter fails for the first, while getCount uses
 * it when the first gives a count of 0. After setup, exports walks the cursor row by row, reports
 * progress and closes the cursor. cancel sets a flag that ends the walk and makes exports return
 * null. One shared instance is held in a static field.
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
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SamsungMemoOldExporter extends BaseExporter implements IMemoExporter {
    public static SamsungMemoOldExporter instance;

    public enum SamsungMemoOldColumns {
        TITLE("title"),
        CONTENT("content"),
        CREATE_T("create_t");

        public String fieldName;

        SamsungMemoOldColumns(String fieldName) {
            this.fieldName = fieldName;
        }
    }

    public SamsungMemoOldExporter(Context context) {
        super(context);
    }

    /**
     * Creation is synchronized on the class, so the first concurrent callers get the same
     * exporter. Later calls ignore the context they pass.
     */
    public static SamsungMemoOldExporter getInstance(Context context) {
        synchronized (SamsungMemoOldExporter.class) {
            if (instance == null) {
                instance = new SamsungMemoOldExporter(context);
            }
        }
        return instance;
    }

    /**
     * Stores the strings exactly as given. Here the date is the raw create_t column text, which is
     * not converted.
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
        // Only sets the flag. exports checks it before each cursor move and returns null once it
        // is set.
        isCancel = true;
    }

    @Override
    public ComponentItems exports(ProgressNotifier progressNotifier, int currentCount, int total) {
        // The second URI is tried only if setup against the first fails. A first provider that
        // sets up but holds no rows gives an empty result without trying the second.
        if (!setupExporter(Uri.parse("content://com.samsung.sec.android/memo/all"))) {
            MLog.e("SamsungMemoOldExporter", "setupExporter fail ("+"content://com.samsung.sec.android/memo/all"+") : " + resultMsg);

            if (!setupExporter(Uri.parse("content://com.sec.android.app/memo/all"))) {
                MLog.e("SamsungMemoOldExporter", "setupExporter fail ("+"content://com.sec.android.app/memo/all"+") : " + resultMsg);
                // Progress is told about the error only when both URIs fail. A failure on the
                // first alone is just logged.
                progressNotifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, "setupExporter fail : " + resultMsg);
                return null;
            }
        }

        // The per-run counter restarts at zero. The currentCount parameter is added only when
        // reporting: an offset of 10 after 2 rows reports 12 of total.
        this.currentCount = 0;
        List<MemoItem> itemList = new ArrayList<>();

        while (!isCancel && cursor.moveToNext()) {
            String title = "";
            String textContents = "";
            String date = "";
            String value = "";

            int i = 0;
            boolean isOccurException = false;
            // Walks fields and positions as parallel arrays, reading the column at positions[i]
            // when fields[i] exactly matches one of the three enum names. Other columns are
            // skipped.
            for (i = 0; i < fields.length; i++) {
                try {
                    String field = fields[i];
                    String keyString = null;

                    if (SamsungMemoOldColumns.TITLE.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        title = value;
                        keyString = value;
                    } else if (SamsungMemoOldColumns.CONTENT.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        textContents = value;
                        keyString = value;
                    } else if (SamsungMemoOldColumns.CREATE_T.fieldName.equals(field)) {
                        value = StringUtil.replaceNull(cursor.getString(positions[i]));
                        date = value;
                        keyString = value;
                    }

                    if (keyString != null) {
                        MLog.d("SamsungMemoOldExporter", "field: " + field + ", value: " + keyString);
                    }
                } catch (SecurityException se) {
                    MLog.e(se);
                    closeCursor(cursor);
                    throw se;
                } catch (Exception e) {
                    isOccurException = true;
                    MLog.e("SamsungMemoOldExporter", e);
                    break;
                }
            }

            if (!isOccurException) {
                MemoItem itm = getMemoItem(title, textContents, date);
                // Memos that isEmptyMemo reports as empty are left out of the result.
                if (itm != null && !itm.isEmptyMemo()) {
                    itemList.add(itm);
                }
            }

            // Counted for every row, kept or not, so progress follows rows read.
            this.currentCount++;
            progressNotifier.progress(this.currentCount + currentCount, total);
        }

        closeCursor(cursor);

        // On cancel, the rows gathered so far are dropped and null is returned.
        if (!isCancel) {
            MemoItems items = new MemoItems();
            items.setMemoItems(itemList);
            return items;
        } else
            return null;
    }

    @Override
    public int getCount() {
        // Falls back to the second URI only when the first gives 0. So a count of 0 from the
        // first, for any reason, leads to counting the second.
        int count = getCursorCount(Uri.parse("content://com.samsung.sec.android/memo/all"));

        if (0 == count) {
            count = getCursorCount(Uri.parse("content://com.sec.android.app/memo/all"));
        }

        return count;
    }
}
