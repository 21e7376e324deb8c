package com.cysanix.clink.libraries;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cysanix.clink.libraries.utils.DeviceInfo;
import com.cysanix.clink.libraries.utils.MLog;

/**
 * Holds the query parameters for contentUri. setupExporter leaves its open cursor in the cursor
 * field.
 */
public class BaseExporter
{
    /** The context. */
    public Context context;

    /** The device info. */
    public DeviceInfo deviceInfo;

    /** The content uri. */
    public Uri contentUri;

    /** The projection. */
    public String projection[];

    /** The selection. */
    public String selection;

    /** The selection args. */
    public String selectionArgs[];

    /** The Sort Order */
    public String sortOrder;

    /** The cursor. */
    public Cursor cursor;

    /** The fields. */
    public String fields[];

    /** The positions. */
    public int positions[];

    /** The result code. */
    public UDM.RESULT_CODE resultCode;

    /** The result msg. */
    public String resultMsg;

    /** The is cancel. */
    public boolean isCancel = false;

    /** The total count. */
    public int totalCount = 0;

    /** The current count. */
    public int currentCount = 0;

    /**
     * Instantiates a new base exporter.
     *
     * @param context_ the context
     */
    public BaseExporter(Context context_)
    {
        context = context_;
        deviceInfo = new DeviceInfo(context);
    }

    /**
     * Close cursor.
     *
     * @param cursor_ the cursor_
     */
    public void closeCursor(Cursor cursor_)
    {
        if (isActiveCursor(cursor_)) {
            cursor_.close();
        }
    }

    /**
     * Gets the column indexs.
     *
     * @param cursor_ the cursor_
     * @param fields_ the fields_
     * @return the column indexs
     */
    public int[] getColumnIndexs(Cursor cursor_, String[] fields_)
    {
        int count = fields_.length;
        int[] fieldIndexs = new int[count];

        for (int i = 0; i < count; i++) {
            // Holds -1 for any name the cursor does not have.
            fieldIndexs[i] = cursor_.getColumnIndex(fields_[i]);
        }
        return fieldIndexs;
    }

    /**
     * Gets the cursor count.
     *
     * @param uri_ the uri
     * @return the cursor count
     */
    public int getCursorCount(Uri uri_)
    {
        // Side effect: later queries use this uri.
        contentUri = uri_;
        return getCursorCount();
    }

    /**
     * Checks if is active cursor.
     *
     * @param cursor_ the cursor_
     * @return true, if is active cursor
     */
    public boolean isActiveCursor(Cursor cursor_)
    {
        return (cursor_ != null && cursor_.isClosed() == false);
    }

    /**
     * Setup exporter.
     *
     * @param uri_ the uri
     * @return true, if setup succeeded
     */
    public boolean setupExporter(Uri uri_)
    {
        // Side effect: contentUri stays set for later calls.
        contentUri = uri_;
        return setupExporter();
    }

    /**
     * Gets the cursor count.
     *
     * @return the cursor count
     */
    public int getCursorCount()
    {
        int result = 0;
        try {
            // Runs a separate query only to count, and closes it before returning. A null cursor
            // or any exception gives 0, so 0 does not tell an empty result from a failure.
            Cursor countCursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);
            if (isActiveCursor(countCursor))
            {
                result = countCursor.getCount();
                countCursor.close();
            }
        }catch(Exception e) {
            MLog.d("Exception : " + e.getMessage());
        }
        MLog.d("getCursorCount : " + result);
        return result;
    }

    /**
     * Setup exporter.
     *
     * @return true, if setup succeeded
     */
    public boolean setupExporter()
    {
        // Not wrapped in try, so query exceptions reach the caller, unlike getCursorCount. On
        // success the cursor stays open and the caller must close it with closeCursor.
        cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);

        // 데이터 수집을 위해, content URI에 접근.
        if (cursor == null) {
            resultCode = UDM.RESULT_CODE.ERROR_NOT_SUPPORTED;
            resultMsg  = " - Cursor is s null (Unsupported database structure)";
            return false;
        } else {
            totalCount = cursor.getCount();
        }

        if (totalCount == 0) {
            resultCode = UDM.RESULT_CODE.ERROR_NO_DATA;
            resultMsg  = " - Cursor is getCount(0)";
            // With zero rows the cursor is closed here, and cursor then refers to a closed cursor.
            closeCursor(cursor);
            return false;
        } else {
            resultCode = UDM.RESULT_CODE.SUCCESS;
        }

        // 커서의 모든 column 이름과 위치를 저장.
        fields = cursor.getColumnNames();
        positions = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // The names come from this cursor, so no lookup returns -1.
            positions[i] = cursor.getColumnIndex(fields[i]);
        }
        return true;
    }


}
