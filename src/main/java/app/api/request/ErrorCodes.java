/*
 * Holds result-code helpers. Retryable server codes are listed explicitly, while library result
 * codes are re-based into the range from 200000 up so they can share an int code space.
 */
package app.api.request;

import app.cache.transfer.FileTransferBase;
import com.cysanix.clink.libraries.UDM;

public class ErrorCodes extends FileTransferBase {

    public static String getUnknownValue() {
        return "unknown";
    }

    /**
     * True only for 99, 103 and 106. 99 is the code CloudApiRequest sets on its network check, so
     * such results count as retryable.
     */
    public static boolean isRetryableCode(int i) {
        return i == 99 || i == 103 || i == 106;
    }

    /**
     * Fields in an interface are implicitly public static final and are set when the interface is
     * initialized. Each takes a UDM result id plus 200000, so an id of 5 would become 200005.
     */
    public interface Codes extends FileTransferBase.Callback {

        /**
         * Only the id in the return statement shapes the result; the earlier getId call's value is
         * discarded.
         */
        static int computeNoFileCode() {
            UDM.RESULT_CODE.ERROR_NOT_SUPPORTED.getId().intValue();
            return UDM.RESULT_CODE.ERROR_NO_FILE.getId().intValue() + 200000;
        }

        static int computeNoDataCode() {
            UDM.RESULT_CODE.ERROR_SDCARD_UNMOUNT.getId().intValue();
            return UDM.RESULT_CODE.ERROR_NO_DATA.getId().intValue() + 200000;
        }

        static int computeWriteFailedCode() {
            UDM.RESULT_CODE.ERROR_NOT_DEFAULT_SMS_APP.getId().intValue();
            UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION.getId().intValue();
            return UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED.getId().intValue() + 200000;
        }

        int invalidDataCode = UDM.RESULT_CODE.ERROR_INVALID_DATA.getId().intValue() + 200000;

        int freeSpaceCode = UDM.RESULT_CODE.ERROR_FREE_SPACE.getId().intValue() + 200000;
        int initNoDataCode = computeNoDataCode();
        int initNoFileCode = computeNoFileCode();
        int initWriteFailedCode = computeWriteFailedCode();
        int maxCode = UDM.RESULT_CODE.RESULT_CODE_MAX.getId().intValue() + 200000;
        int readFailedCode = UDM.RESULT_CODE.ERROR_READ_DATA_FAILED.getId().intValue() + 200000;
        int systemErrorCode = UDM.RESULT_CODE.ERROR_SYSTEM.getId().intValue() + 200000;
    }
}
