/*
 * Builds user-facing text for a failed backup or restore step. describe picks a string resource by
 * error code and fills it with the item's name and usually the code, and describeAll joins several
 * errors line by line. Both formatMessage helpers read the format and the item name from
 * application string resources.
 */
package app.backup.apps;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.api.request.ErrorCodes;
import app.common.CollectionUtil;
import app.base.AppContext;
import app.startup.BaseCloudApplication;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.Collection;

public class TransferError {
    public final int errorCode;
    public final String detail;
    public final int resourceId;
    public final boolean restore;

    public TransferError(boolean restore, int resourceId, int errorCode, String detail) {
        this.restore = restore;
        // The stored id is the result of CollectionUtil.toStringRes, and describe later passes it
        // to getString, so it must resolve to a string resource.
        this.resourceId = CollectionUtil.toStringRes(resourceId);
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public final String describe() {
        String format;
        // These three codes share one message whose wording depends on restore.
        if (this.errorCode == ErrorCodes.Codes.systemErrorCode || this.errorCode == ErrorCodes.Codes.initWriteFailedCode || this.errorCode == ErrorCodes.Codes.readFailedCode) {
            format = this.restore ? formatMessage(R.string.phonedata_error_restore_format_and, this.resourceId, this.errorCode) : formatMessage(R.string.phonedata_error_save_format_and, this.resourceId, this.errorCode);
        } else if (this.errorCode == ErrorCodes.Codes.initNoFileCode) {
            // This code uses the restore wording whatever restore holds.
            format = formatMessage(R.string.phonedata_error_restore_format_and, this.resourceId, this.errorCode);
        } else if (this.errorCode == ErrorCodes.Codes.invalidDataCode) {
            format = formatMessage(R.string.phonedata_error_invalid_data_format_and, this.resourceId, this.errorCode);
        } else if (this.errorCode == ErrorCodes.Codes.freeSpaceCode) {
            // detail is expected to hold the required size in bytes as a decimal number; if it
            // does not parse, requiredSize stays 0 and the size sentence is left off.
            long requiredSize = 0;
            try {
                requiredSize = Long.parseLong(this.detail);
            } catch (NumberFormatException e) {
            }
            format = formatMessage(R.string.phonedata_error_storage_format_and, this.resourceId, this.errorCode);
            // For example, detail "1048576" gives a positive size, so the size formatted by
            // Utilities.formatFileSize is appended to the base message.
            if (requiredSize > 0) {
                format = format + String.format(((BaseCloudApplication) AppContext.app).getString(R.string.phonedata_error_storage_desc_and), Utilities.formatFileSize(requiredSize));
            }
        } else if (this.errorCode == 100010) {
            // The two literal codes use formats that take only the item name, so the code number
            // is not shown.
            format = formatMessage(R.string.phonedata_error_permission_format_and, this.resourceId);
        } else if (this.errorCode == 100011) {
            format = formatMessage(R.string.phonedata_error_unsupport_format_and, this.resourceId);
        } else {
            format = formatMessage(R.string.phonedata_error_transfer_format_and, this.resourceId, this.errorCode);
        }
        return format;
    }

    /**
     * format is a string resource with two slots: the first gets the string of resource args, the
     * second gets the integer i.
     */
    public static String formatMessage(int format, int args, int i) {
        return String.format(CloudApplication.getInstance().getString(format), ((BaseCloudApplication) AppContext.app).getString(args), Integer.valueOf(i));
    }

    public static String formatMessage(int format, int args) {
        return String.format(CloudApplication.getInstance().getString(format), ((BaseCloudApplication) AppContext.app).getString(args));
    }

    public static String describeAll(ArrayList<TransferError> errors) {
        StringBuilder sb = new StringBuilder();
        int size = CollectionUtil.size((Collection) errors);
        // An empty list yields an empty string.
        if (size <= 0) {
            return "";
        }
        // The first entry goes in before the loop so newlines fall only between entries; three
        // errors give "a\nb\nc".
        sb.append(errors.get(0).describe());
        for (int i = 1; i < size; i++) {
            sb.append("\n");
            sb.append(errors.get(i).describe());
        }
        return sb.toString();
    }
}
