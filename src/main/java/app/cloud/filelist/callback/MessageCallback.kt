/*
 * Declares a one-method callback that receives a single message of type T.
 */
package app.cloud.filelist.callback

interface MessageCallback<T> {

    fun onMessage(msg: T)
}
