/*
 * Exports call log rows of types 1 to 3 with type_ex 0, 3 or 4, oldest first, into CallLogItems
 * whose Type code carries extra column data. type_ex 3 adds 10, an SMS or MMS msgtype adds 20 or
 * 30, and a feature or reject flag turns types into 4 or 14. exports first probes the provider's
 * columns to build the projection, then setupExporter opens the cursor and supplies fields and
 * positions. Each adjustment parses item.Type, so the type column has to be read before the
 * columns that modify it.
 */
package com.cysanix.clink.libraries.calllog.impl;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.cysanix.clink.libraries.BaseExporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.calllog.CallLogConstants;
import com.cysanix.clink.libraries.calllog.CallLogItem;
import com.cysanix.clink.libraries.calllog.CallLogItems;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CallLogPantechExporter extends BaseExporter implements ICallLogExporter {

    /**
     * Added to the projection only when the provider has these columns.
     */
    public final String[] OPTIONAL_PROJECTION = new String[] {
            "msgtype",
            "feature",
            "reject"
    };

    public CallLogPantechExporter(Context context) {
        super(context);

        contentUri = CallLog.Calls.CONTENT_URI;
        sortOrder = "date asc";

        // Numbers that look like e-mail addresses are excluded
        selection = "type in (1,2,3) and type_ex in (0,3,4) and number not like '%_@__%.__%'";

        if (CallLogConstants.getMaxBackupCount() > 0) {
            // The limit rides on the ORDER BY text, so with ascending dates only the oldest rows
            // up to the maximum are exported.
            sortOrder += " LIMIT " + CallLogConstants.getMaxBackupCount();
        }
    }

    /**
     * For example, Type "1" with "SMS" becomes "21" and with "MMS" becomes "31". An unknown value
     * is logged and Type is written back unchanged, and empty data leaves it alone. A non-numeric
     * Type throws, and the caller's per-field catch handles it.
     */
    public final void applyMsgType(final CallLogItem item, final String data) {
        if (StringUtil.isNotNull(data)) {
            int type = Integer.parseInt(item.Type);
            if ("SMS".equalsIgnoreCase(data)) {
                type += 20;
            } else if ("MMS".equalsIgnoreCase(data)) {
                type += 30;
            } else {
                MLog.w("CallLog Unknown msgtype value:" + data);
            }

            item.Type = Integer.toString(type);
        }
    }

    @Override
    public void cancel() {
        // Checked once per row, so the current row finishes before the loop stops.
        isCancel = true;
    }

    @Override
    public ComponentItems exports(ProgressNotifier notifier) {
        // Required columns plus the optional ones this provider actually has
        String[] requiredProjection = CallLogConstants.PANTECH.PROJECTION;
        String[] optionalProjection = OPTIONAL_PROJECTION;
        // A full query run only to learn which optional columns exist; if it returns no cursor the
        // projection stays null.
        Cursor columnCursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (columnCursor != null && !columnCursor.isClosed()) {
            Vector<String> columns = new Vector<>();
            for (String column : requiredProjection) {
                columns.add(column);
            }
            for (String column : optionalProjection) {
                if (columnCursor.getColumnIndex(column) != -1) {
                    columns.add(column);
                }
            }
            closeCursor(columnCursor);
            projection = columns.toArray(new String[0]);
        } else {
            projection = null;
        }

        boolean cursorSetup = setupExporter();
        if (!cursorSetup) {
            MLog.e("CallLog" + resultMsg);
            notifier.error(resultCode);
            notifier.complete(null);
            return null;
        }

        List<CallLogItem> datum = new ArrayList<CallLogItem>();

        notifier.progress(currentCount, totalCount, 0);
        while (!isCancel && cursor.moveToNext()) {
            boolean hasUnknownNumber;
            CallLogItem item = new CallLogItem();
            MLog.dLine();

            // A failure other than SecurityException skips only that field, and the item is still
            // added with whatever was already set.
            for (int i = 0; i < fields.length; i++) {
                try {
                    String fieldName = fields[i];
                    int fieldPos = positions[i];
                    String fieldValue = StringUtil.replaceNull(cursor.getString(fieldPos));
                    MLog.d("CallLog field:" + fieldName + ", value:" + fieldValue);

                    if ("type".equalsIgnoreCase(fieldName)) {
                        item.Type = fieldValue;
                    } else if ("number"
                            .equalsIgnoreCase(fieldName)) {
                        // An empty number or one listed in NUMBER_UNKNOWN becomes null, which the
                        // LG importer writes as "-4".
                        hasUnknownNumber = false;
                        if (StringUtil.isNull(fieldValue)) {
                            hasUnknownNumber = true;
                        } else {
                            for (String number : CallLogConstants.PANTECH.NUMBER_UNKNOWN) {
                                if (number.equals(fieldValue)) {
                                    hasUnknownNumber = true;
                                    break;
                                }
                            }
                        }

                        if (hasUnknownNumber) {
                            fieldValue = null;
                        }
                        item.Number = fieldValue;
                    } else if ("duration"
                            .equalsIgnoreCase(fieldName)) {
                        item.Duration = Long.parseLong(fieldValue);
                    } else if ("date"
                            .equalsIgnoreCase(fieldName)) {
                        item.Date = Long.parseLong(fieldValue);
                    } else if ("type_ex"
                            .equalsIgnoreCase(fieldName)) {
                        int type = Integer.parseInt(item.Type);
                        int typeEx = Integer.parseInt(fieldValue);
                        // Only type_ex 3 changes the type; for example, type 2 with type_ex 3
                        // becomes 12.
                        if (typeEx != 0
                                && typeEx != 1) {
                            if (typeEx == 3) {
                                type += 10;
                                item.Type = Integer.toString(type);
                            }
                        }
                    } else if ("msgtype"
                            .equalsIgnoreCase(fieldName)) {
                        applyMsgType(item, fieldValue);
                    } else if ("feature".equalsIgnoreCase(fieldName)
                            || "reject".equalsIgnoreCase(fieldName)) {
                        // A flag of "1" turns types 1 to 3 into 4 and 11 to 13 into 14; other
                        // types, such as 21, are written back unchanged.
                        if ("1".equals(fieldValue)) {
                            int type = Integer.parseInt(item.Type);
                            switch (type) {
                                case 1:
                                case 2:
                                case 3:
                                    type = 4;
                                    break;
                                case 11:
                                case 12:
                                case 13:
                                    type = 14;
                                    break;
                            }
                            item.Type = Integer.toString(type);
                        }
                    }
                } catch (SecurityException e) {
                    MLog.e(e);
                    notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(),
                            totalCount - currentCount);
                    throw e;
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
            datum.add(item);
            notifier.progress(++currentCount, totalCount);
        }

        closeCursor(cursor);
        // The cursor is closed either way, but a cancelled export returns null without calling
        // complete.
        if (!isCancel) {
            CallLogItems items = new CallLogItems();
            items.setCallLogItems(datum);
            notifier.complete(items);
            return items;
        }

        return null;
    }

    @Override
    public int getCount() {
        return getCursorCount();
    }

}
