/*
 * Holds a server error code, optional message and timestamp, where error code zero counts as
 * success.
 */
package app.backup.module

class ApiResult(val errorCode: Int, val message: String? = null, val timestamp: Long = 0) {

    val isSuccess: Boolean
        get() = errorCode == 0

}
