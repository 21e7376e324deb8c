/*
 * Imports call log items into the device call log, translating each exported type code into an LG
 * call type through typeMap. The constructor builds typeMap, and toContentValues depends on it.
 * imports either filters out items that already exist (matched by date, mapped type and number) or
 * first deletes existing rows matching deleteSelection. It then converts each item into an insert
 * operation and queues it in an ApplyBatchHolder, which is started before the loop and joined
 * after it. cancel sets the shared isCancel flag and passes the cancel on to the holder.
 */
package com.cysanix.clink.libraries.calllog.impl;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.SparseIntArray;

import com.cysanix.clink.libraries.BaseImporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.DuplicationConstants;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.calllog.CallLogImpl;
import com.cysanix.clink.libraries.calllog.CallLogItem;
import com.cysanix.clink.libraries.calllog.CallLogItems;
import com.cysanix.clink.libraries.utils.ApplyBatchHolder;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallLogLGImporter extends BaseImporter implements ICallLogImporter {

    /**
     * Exported type code to LG type; SparseIntArray.get returns 0 for a missing key, which
     * toContentValues treats as an unsupported type.
     */
    public SparseIntArray typeMap;
    /**
     * Created anew on each imports call; cancel checks it for null because it may run before any
     * import has started.
     */
    public ApplyBatchHolder batchHolder;
    public String deleteSelection;
    public ComponentOptions options;

    public CallLogLGImporter(Context context, ComponentOptions options) {
        super(context);

        contentUri = CallLog.Calls.CONTENT_URI;

        // Numbers that look like e-mail addresses are excluded
        selection =
                "type in (1,2,3,10,5,6,7,8,16,6501,6502,6503,6504,4004) and number not like '%_@__%.__%'";
        // Wider than selection by 813, 814, 819 and 820, the message types typeMap produces from
        // 21, 22, 31 and 32, so a full replace also removes those rows.
        deleteSelection =
                "type in (1,2,3,10,5,6,7,8,16,813,814,819,820,6501,6502,6503,6504,4004) and number not like '%_@__%.__%'";

        this.options = options;

        setupTypePreDefined();
    }

    /**
     * Returns null for an unmapped type or for any failure other than SecurityException, such as a
     * non-numeric Type. SecurityException is rethrown so imports can report it. For example, Type
     * "12" maps to 6 and takes the video branch.
     */
    public final ContentValues toContentValues(final CallLogItem item) {
        ContentValues values = new ContentValues();

        try {
            Integer cvtValue = typeMap.get(Integer.parseInt(item.Type));
            if (cvtValue == null || cvtValue == 0) {
                MLog.e("CallLog Not supported CallLog type:" + item.Type);
                return null;
            }

            values.put("type", Integer.toString(cvtValue));

            if (StringUtil.isNotNull(item.Number)) {
                values.put("number", item.Number);
            } else {
                // A missing number is stored as "-4", the same value the duplicate check looks
                // for.
                values.put("number", "-4");
            }

            // The column check runs once for every converted item.
            boolean videoColumnExist = CallLogImpl.hasFieldFromContentProvider(context, contentUri, "duration_video");

            // Video call types keep their duration in the video column when it exists
            if (cvtValue == 5
                    || cvtValue == 6
                    || cvtValue == 7
                    || cvtValue == 8) {
                if (videoColumnExist) {
                    values.put("duration_video", item.Duration);
                    values.put("duration", 0);
                } else {
                    values.put("duration", item.Duration);
                }
            } else {
                values.put("duration", item.Duration);

                if (videoColumnExist) {
                    // Non-video rows zero the video column so it never stays unset.
                    values.put("duration_video", 0);
                }
            }

            values.put("date", item.Date);
        } catch (SecurityException e) {
            MLog.e(e);
            throw e;
        } catch (Exception e) {
            MLog.w("CallLog Invalid CallLog Data: " + e.getMessage());
            values = null;
        }

        return values;
    }

    @Override
    public void cancel() {
        isCancel.set(true);

        if (batchHolder != null) {
            batchHolder.setCancel(true);
        }
    }

    /**
     * items must be a CallLogItems. Skip-duplicate mode keeps existing rows, while the other mode
     * deletes matching rows first; the two are never combined.
     */
    @Override
    public void imports(ComponentItems items, ProgressNotifier notifier) throws InterruptedException {
        boolean isContentUri = checkContentUri();

        if (!isContentUri) {
            MLog.e("CallLog Not supported - contentUri : " + contentUri.toString());
            notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
            notifier.complete(null);
            return;
        }

        List<CallLogItem> datum = ((CallLogItems) items).getCallLogItems();

        int totalCount = datum.size();
        int errorCount = 0;
        // An empty list reports ERROR_NO_DATA and completes with null before anything is deleted.
        if (totalCount < 1) {
            notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
            notifier.complete(null);
            return;
        }

        boolean isSkipDuplicationItems = options != null && options.isSkipDubplicateItems();
        if (isSkipDuplicationItems) {
            MLog.d("BaseImporter", "++ checkCalllogDuplication");
            List<CallLogItem> callLogItemsToImport = new ArrayList<>();
            int checkTotalCount = datum.size();
            int checkedCount = 0;

            for (CallLogItem item : datum) {
                if (isCancel.get()) {
                    callLogItemsToImport = null;
                    break;
                }

                // The where clause is rebuilt from the field names for every item.
                ArrayList<String> selections = new ArrayList<>(Arrays.asList(DuplicationConstants.CallLog.fieldNames));
                String whereClause = getWhereClauseFromSelections(selections);

                boolean duplicated;
                Cursor duplicationCursor = null;
                try {
                    // The argument order must match DuplicationConstants.CallLog.fieldNames. The type
                    // is compared as its mapped LG value because stored rows hold LG types, and a
                    // missing number as the "-4" it is stored as.
                    String[] selectionArgs = {String.valueOf(item.Date),
                            String.valueOf(typeMap.get(Integer.parseInt(item.Type))), StringUtil.isNotNull(item.Number) ? item.Number : "-4"};
                    duplicationCursor = context.getContentResolver()
                            .query(contentUri, null, whereClause, selectionArgs, null);
                    // Any query failure counts as not duplicated, so the item is still imported.
                    duplicated = duplicationCursor != null && duplicationCursor.getCount() > 0;
                } catch (Exception e) {
                    MLog.e(e);
                    duplicated = false;
                } finally {
                    closeCursor(duplicationCursor);
                }

                MLog.d("BaseImporter", "duplicated : " + duplicated);
                if (!duplicated) {
                    callLogItemsToImport.add(item);
                }
                checkedCount++;
                notifier.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, checkedCount, checkTotalCount);
            }

            // A cancel during the duplicate check clears the flag and returns without calling
            // complete.
            if (isCancel.get()) {
                isCancel.set(false);
                return;
            }

            if (callLogItemsToImport == null) {
                notifier.complete(items);
                return;
            }

            datum = callLogItemsToImport;
            totalCount = datum.size();
        } else {
            try {
                // Failures other than SecurityException are only logged, and the import goes on
                // over any rows that remain.
                deleteAll("_id", deleteSelection);
            } catch (SecurityException e) {
                MLog.e(e);
                notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCount);
                throw e;
            } catch (Exception e) {
                MLog.e(e);
            }

            notifier.progress(0, totalCount, 0);
        }

        // A chunk is applied once its size exceeds batchSize or when the last item has been
        // handled.
        int batchSize = 30;
        batchHolder = new ApplyBatchHolder(context, contentUri, notifier, totalCount, batchSize);
        batchHolder.start();

        for (CallLogItem item : datum) {
            if (isCancel.get()) {
                break;
            }

            try {
                ContentValues v = toContentValues(item);
                if (v != null) {
                    ContentProviderOperation.Builder b = android.content.ContentProviderOperation
                            .newInsert(contentUri);
                    batchHolder.addToChunk(b.withValues(v).build());
                    batchHolder.endOfChunk();
                    // errorCount counts every handled item, valid or not, so errorCount ==
                    // totalCount marks the last one and forces the final apply. For example, with
                    // 3 items the third increment gives 3 and triggers applyBatch.
                    errorCount++;

                    if (batchHolder.getChunkSize() > batchSize || errorCount == totalCount) {
                        batchHolder.applyBatch();
                    }
                } else {
                    MLog.e("CallLog - failed. ContentValues is null");
                    errorCount++;
                    // A rejected item still advances the holder's position so its counts match the
                    // items handled.
                    batchHolder.increaseCurPos();

                    if (errorCount == totalCount) {
                        batchHolder.applyBatch();
                    }
                }

                // When the holder reports a finishing exception, the method returns without
                // calling complete.
                if (batchHolder.isFinishException()) {
                    return;
                }

                notifier.progress(ProgressNotifier.ProgressType.INSERT, errorCount, totalCount);
            } catch (SecurityException e) {
                MLog.e(e);
                notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(),
                        totalCount - batchHolder.getCurrentCount());
                notifier.complete(null);
                return;
            } catch (Exception e) {
                MLog.e(e);
                notifier.error(UDM.RESULT_CODE.ERROR_INVALID_DATA, e.getMessage(),
                        totalCount - batchHolder.getCurrentCount());
                notifier.complete(null);
                return;
            }
        }

        if (!isCancel.get()) {
            // Waits for the holder to finish before completing; a cancel only logs a warning and
            // leaves isCancel set.
            batchHolder.join();

            if (!batchHolder.isFinishException()) {
                notifier.complete(items);
            }
        } else {
            MLog.w("CallLog isCancel:" + isCancel);
        }
    }

    @Override
    public boolean isAvailableUri() {
        return checkContentUri();
    }

    // Maps exported type codes to the LG call log types
    public void setupTypePreDefined() {
        this.typeMap = new SparseIntArray();
        this.typeMap.put(1, 1);
        this.typeMap.put(2, 2);
        this.typeMap.put(3, 3);
        // Codes 11 to 14 map to the video types 5 to 8. Pairs 21/22 and 31/32 map in swapped
        // order, to 814/813 and 820/819. Codes with no entry, such as 23 or 33, read as 0 and are
        // rejected.
        this.typeMap.put(4, 10);
        this.typeMap.put(11, 5);
        this.typeMap.put(12, 6);
        this.typeMap.put(13, 7);
        this.typeMap.put(14, 8);
        this.typeMap.put(21, 814);
        this.typeMap.put(22, 813);
        this.typeMap.put(31, 820);
        this.typeMap.put(32, 819);
    }

}
