package app.backup.module;

import com.cysanix.clink.api.IClinkApiEvent;
import com.cysanix.clink.libraries.UDM;

import app.api.request.ErrorCodes;
import app.util2.FileUtils;

import java.io.File;

/**
 * The outcome of one finished clink export: whether its backup file could be taken over to the
 * target file (an export that found no data has none and counts as taken over, with 0 entries), with the error code (clink result code + 200000) and message when it could not,
 * and the number of exported entries (timestamp, as BackupTask reads it).
 */
public class ClinkResult {

    public final int errorCode;
    public final String message;
    public final long timestamp;
    public final boolean copied;

    public ClinkResult(IClinkApiEvent event, File target) {
        boolean ok = false;
        int code = 0;
        String msg = null;
        long count = 0;
        if (event == null) {
            code = ErrorCodes.Codes.systemErrorCode;
        } else {
            count = event.getTotalCount();
            msg = event.getResultMessage();
            if (event.getResultCode() == UDM.RESULT_CODE.ERROR_NO_DATA.getId()) {
                ok = true;          // nothing to take over: a message backup without MMS (or SMS) goes on with the other
            } else if (!event.isSuccess()) {
                code = 200000 + event.getResultCode();
            } else if (!FileUtils.copyFile(event.getBackupFilePath(), target.getAbsolutePath())) {
                code = ErrorCodes.Codes.initWriteFailedCode;
            } else {
                ok = true;
            }
        }
        this.copied = ok;
        this.errorCode = code;
        this.message = msg;
        this.timestamp = count;
    }

    /** Whether the export succeeded and its file now is at the target. */
    public boolean copy() {
        return copied;
    }
}
