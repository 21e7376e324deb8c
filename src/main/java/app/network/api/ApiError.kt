package app.network.api

import app.base.AppContext

/**
 * Text shown for a failed server call.
 */
object ApiError {

    /**
     * The server's own message when it sent one, otherwise the caller's fallback text. The code
     * is the failed call's result code.
     */
    @JvmStatic
    fun getCommonMsg(code: Int, serverMessage: String?, defaultResId: Int): String {
        if (!serverMessage.isNullOrEmpty()) {
            return serverMessage
        }
        return AppContext.getInstance().getString(defaultResId)
    }
}
