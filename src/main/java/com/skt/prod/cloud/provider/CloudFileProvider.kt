/*
 * Serves files through the standard FileProvider and, only on devices whose profile reports device
 * class 12288, rebuilds the query result with an extra mime_type column filled from getType. The
 * parent cursor is read once, and its first row is copied column by column into a MatrixCursor
 * that is returned in its place. On other devices, or when the caller's projection omits
 * mime_type, the parent result comes back untouched.
 */
package com.skt.prod.cloud.provider

import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import e.a.a.b.a.device.DeviceProfile

/**
 * FileProvider that appends a mime_type column to query results for a specific device class.
 */
class CloudFileProvider : FileProvider() {

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
            selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        var cursor: Cursor = super.query(uri, projection, selection, selectionArgs, sortOrder) ?: return null
        val deviceInfo = DeviceProfile.getInstance()

        if (deviceInfo.deviceClass != 12288) {
            return cursor
        }

        // A null projection makes this comparison null rather than false, so it does not return
        // early here and the mime_type column is still added.
        if (projection?.contains("mime_type") == false) {
            return cursor
        }

        // An empty cursor skips the rebuild and is returned as is; otherwise only the first row is
        // copied into the new cursor.
        if (cursor.moveToFirst()) {
            val projectionAlt = cursor.columnNames + "mime_type"
            val cursorAlt = MatrixCursor(projectionAlt)

            val builder = cursorAlt.newRow()

            cursorAlt.columnNames.forEach { column ->
                when (column) {
                    "mime_type" -> builder.add(getType(uri))
                    OpenableColumns.DISPLAY_NAME -> builder.add(cursor.getString(cursor.getColumnIndex(column)))
                    OpenableColumns.SIZE -> builder.add(cursor.getLong(cursor.getColumnIndex(column)))
                    else -> {
                        val index = cursor.getColumnIndex(column)

                        if (index >= 0) {
                            when (cursor.getType(index)) {
                                Cursor.FIELD_TYPE_NULL -> builder.add(null)
                                Cursor.FIELD_TYPE_INTEGER -> builder.add(cursor.getLong(cursor.getColumnIndex(column)))
                                Cursor.FIELD_TYPE_STRING -> builder.add(cursor.getString(cursor.getColumnIndex(column)))
                                Cursor.FIELD_TYPE_BLOB -> builder.add(cursor.getBlob(index))
                                else -> {
                                    // Do Nothing
                                }
                            }
                        }
                    }
                }
            }

            cursor = cursorAlt
        }

        return cursor
    }

}
