package com.cysanix.clink.libraries;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.cysanix.clink.libraries.bookmark.BookmarkItem;
import com.cysanix.clink.libraries.sms.SMSItem;
import com.cysanix.clink.libraries.sms.impl.SMSImporter;
import com.cysanix.clink.libraries.sms.impl.SMSLgUmsImporter;
import com.cysanix.clink.libraries.sms.impl.SMSLgeMessageImporter;
import com.cysanix.clink.libraries.sms.impl.SMSSamsungMmsImporter;
import com.cysanix.clink.libraries.sms.impl.SMSSamsungSmsImporter;
import com.cysanix.clink.libraries.utils.DeviceInfo;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared base for importers: insert, bulk delete, duplicate checks and batch apply against
 * contentUri. isCancel is polled once per item in the duplicate checks.
 */
public class BaseImporter {
    /**
     * Upper bound on operations sent in one applyBatch call from deleteAll.
     */
    public static final int MAX_BATCH_COUNT = 30;
    public String logTag = getClass().getName();
    public AtomicBoolean isCancel = new AtomicBoolean(false);
    public Context context;
    public DeviceInfo deviceInfo;
    public Uri contentUri;
    public String selection;
    public boolean isPossibleApplyBatch = false;

    public BaseImporter(Context context) {
        this.context = context;
        deviceInfo = new DeviceInfo(this.context);
    }

    public Uri insert(ContentValues values) {
        return context.getContentResolver().insert(contentUri, values);
    }

    public int deleteAll(String ASSOCIATED_COLUMN) {

        return deleteAll(ASSOCIATED_COLUMN, null);
    }

    /**
     * Tries one bulk delete first and returns its row count if nonzero. On zero rows or
     * IllegalArgumentException it falls back to queuing a delete per row of ASSOCIATED_COLUMN and
     * applying them in batches.
     */
    public int deleteAll(String ASSOCIATED_COLUMN, String selections) {
        Cursor cursor = null;
        int count = 0;

        try {

            count = context.getContentResolver().delete(contentUri, selections, null);

            if (count != 0) {
                return count;
            }
        } catch (IllegalArgumentException ex) {
            MLog.e(ex);
        }

        cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{ASSOCIATED_COLUMN}, selections, null, null);

            if (cursor == null) {
                MLog.e(" - Delete cursor is null");
                return 0;
            }

            int totalCount = cursor.getCount();
            if (totalCount == 0) {
                MLog.i(" - Delete cursor count is 0");
                cursor.close();
                return 0;
            }

            ArrayList<ContentProviderOperation> batchOperations = null;
            cursor.moveToFirst();

            String _id;
            // Rows still to be queued; reaching 0 forces the last, partial batch to be applied.
            int cursorCount = totalCount;
            batchOperations = new ArrayList<ContentProviderOperation>();
            do {
                _id = cursor.getString(cursor.getColumnIndex(ASSOCIATED_COLUMN));
                batchOperations.add(ContentProviderOperation.newDelete(contentUri).withSelection(ASSOCIATED_COLUMN + "=?", new String[]{_id}).build());
                cursorCount--;

                // a failed batch is not counted
                try {
                    // Flushes at 30 queued operations or at the last row. For 65 rows that is
                    // batches of 30, 30 and 5.
                    if (MAX_BATCH_COUNT <= batchOperations.size()
                            || cursorCount <= 0) {
                        applyBatch(batchOperations);
                        count += batchOperations.size();
                        batchOperations.clear();
                    }
                } catch (Exception e) {
                    MLog.e(e);
                    // Queued operations are dropped so the next batch starts empty.
                    batchOperations.clear();
                }

                MLog.d("deleteAll contentUri:" + contentUri.toString() + ", count:(" + count + "/" + totalCount + ") _id:" + _id);
            } while (cursor.moveToNext());


        } catch (Exception ex) {
            MLog.e(ex);
        } finally {
            closeCursor(cursor);
        }

        // The fallback path returns rows processed rather than the providers' reported delete
        // count.
        return count;
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /*
     * - duplication column이 살아있는지 체크
     */
    public boolean availableOptionField(String field) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null && !cursor.isClosed()) {
                int index = cursor.getColumnIndex(field);
                if (index != -1) {
                    return true;
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Applies against the authority of contentUri. Returns the number of results, and 0 is logged
     * as a failure. Provider errors propagate to the caller.
     */
    public int applyBatch(ArrayList<ContentProviderOperation> operations) throws RemoteException, OperationApplicationException {
        ContentProviderResult[] results = context.getContentResolver().applyBatch(contentUri.getAuthority(),
                operations);
        int result = 0;

        if (results != null) {
            result = results.length;
        }

        if (result == 0) {

            MLog.e(" ApplyBatch failed, content uri:" + contentUri.toString());
        }

        return result;
    }

    /*
     * - 해당 근거리 Content URI가 live한지 체크
     */
    public boolean checkContentUri() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            return cursor != null;
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Returns the items with no matching bookmark row, in input order. Returns null on null input
     * or on cancel, unlike an empty list. pProgressNotifier must be non-null.
     */
    public List<BookmarkItem> checkBookmarkDuplication(List<BookmarkItem> pListItems, ProgressNotifier pProgressNotifier) {
        MLog.d(logTag, "++ checkBookmarkDuplication");

        if (pListItems == null) {
            MLog.d(logTag, "NULL ERROR");
            return null;
        }

        ArrayList<BookmarkItem> Result = new ArrayList<BookmarkItem>();

        Cursor DuplicationCursor = null;
        int size = pListItems.size();
        int count = 0;
        for (BookmarkItem item : pListItems) {
            if (isCancel.get()) {
                return null;
            }
            String[] localField = null;
            if (contentUri.toString().equals("content://com.sec.android.app.sbrowser.browser/bookmarks")) {
                localField = DuplicationConstants.Bookmark.SAMSUNG_SBROWSER.fieldNames;
            } else {
                localField = DuplicationConstants.Bookmark.DEFAULT.fieldNames;
            }

            // Bound in order to the "= ?" placeholders, so fieldNames must list the title column
            // before the url column.
            String[] localValue = {item.title, item.url};

            // DB 조회(no result: no duplicate)
            StringBuilder selection = new StringBuilder();
            for(int i =0; i< localField.length; i++) {
                selection.append(localField[i] + " = ?");
                if(i != localField.length -1) {
                    selection.append(" AND ");
                }
            }

            // Writes the default into the shared field, so later getWhereClauseFromSelections
            // calls also append "bookmark = 1".
            if (StringUtil.isNull(this.selection)) {
                this.selection = "bookmark = 1";
            }

            selection.append(" AND ").append(this.selection);

            boolean duplication = false;

            try {
                DuplicationCursor = context.getContentResolver().query(contentUri, null, selection.toString(), localValue, null);
                if (DuplicationCursor != null && DuplicationCursor.getCount() > 0) {
                    duplication = true;
                }
            } catch (Exception e) {
                // A failed query leaves duplication false, so the item is kept.
                MLog.e(e);
            } finally {
                closeCursor(DuplicationCursor);
            }

            MLog.d(logTag, "duplicated : " + duplication);
            if (!duplication) {
                Result.add(item);
            }

            count++;
            pProgressNotifier.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, count, size);
        }

        return Result;
    }

    /**
     * localValue holds column names, not values. Each name gets one "= ?" bound positionally to
     * date, type and address. The method returns null on null input or cancel.
     */
    public List<SMSItem> checkSmsDuplication(Class smsImporterClass, List<SMSItem> listItems, ArrayList<String> localValue, ProgressNotifier pProgressNotifier) {
        MLog.d("BaseImporter", "++ checkSmsDuplication");

        if (listItems == null || localValue == null) {
            MLog.d("BaseImporter", "NULL ERROR");
            return null;
        }

        ArrayList<SMSItem> result = new ArrayList<SMSItem>();
        Cursor cursor;

        int size = listItems.size();
        int count = 0;

        String selections = null;

        // For SMSLgeMessageImporter the clause is rebuilt per item, because the address column
        // depends on the message type.
        if (smsImporterClass != SMSLgeMessageImporter.class) {
            selections = getWhereClauseFromSelections(localValue);
        }

        MLog.d("BaseImporter", "whereClause : " + selections);

        for (SMSItem item : listItems) {
            if (isCancel.get()) {
                return null;
            }

            boolean duplication = false;
            cursor = null;

            try {
                if (smsImporterClass == SMSLgeMessageImporter.class) {
                    ArrayList<String> itemColumns = new ArrayList<String>(localValue);
                    if (item.Type.equals("R")) {
                        itemColumns.remove("sender");
                    } else {
                        itemColumns.remove("recipient_1");
                    }

                    selections = getWhereClauseFromSelections(itemColumns);
                }

                // Order must match the column order in localValue. Index 1 is the type slot that
                // assignTypeCode overwrites.
                String[] mArgs = {String.valueOf(item.Date), item.Type, item.Address};

                assignTypeCode(smsImporterClass, item.Type, mArgs);

                cursor = context.getContentResolver().query(contentUri, null, selections, mArgs, null);

                if (cursor != null && cursor.getCount() > 0) {
                    duplication = true;
                }

                MLog.d("BaseImporter", "duplicated : " + duplication);
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                closeCursor(cursor);
            }

            if (!duplication) {
                result.add(item);
            }

            count++;
            pProgressNotifier.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, count, size);
        }

        return result;
    }

    /**
     * Replaces the "R"/"S" type letter at index 1 with the provider's numeric code. For example,
     * SMSImporter maps "R" to "1" and "S" to "2". Other letters, or other importer classes, leave
     * the letter unchanged.
     */
    public final void assignTypeCode(Class smsImporterClass, String itemType, String[] localValue) {
        if (smsImporterClass == SMSImporter.class) {
            if (itemType.equals("R")) {
                localValue[1] = "1";
            } else if (itemType.equals("S")) {
                localValue[1] = "2";
            }
        } else if (smsImporterClass == SMSLgUmsImporter.class) {
            if (itemType.equals("R")) {
                localValue[1] = "2";
            } else if (itemType.equals("S")) {
                localValue[1] = "3";
            }
        }

        else if (smsImporterClass == SMSLgeMessageImporter.class) {
            if (itemType.equals("R")) {
                localValue[1] = "0";
            } else if (itemType.equals("S")) {
                localValue[1] = "1";
            }
        }

        else if (smsImporterClass == SMSSamsungMmsImporter.class) {
            if (itemType.equals("R")) {
                localValue[1] = "0";
            } else if (itemType.equals("S")) {
                localValue[1] = "1";
            }
        }
        else if (smsImporterClass == SMSSamsungSmsImporter.class) {
            if (itemType.equals("R")) {
                localValue[1] = "2";
            } else if (itemType.equals("S")) {
                localValue[1] = "3";
            }
        }
    }


    /*
     * Selections
     * SMS에서 timestamp, sms type값의 where절 구성을 위한 함수
     */

    public String getWhereClauseFromSelections(ArrayList<String> localValue) {


        StringBuilder selection = new StringBuilder();

        for (int i = 0; i < localValue.size(); i++) {
            selection.append(localValue.get(i) + " = ?");
            if (i != localValue.size() - 1) {
                selection.append(" AND ");
            }
        }

        if (this.selection != null) {
            selection.append(" AND ").append(this.selection);
        }

        return selection.toString();
    }
}
