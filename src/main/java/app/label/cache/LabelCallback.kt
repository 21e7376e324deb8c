/*
 * Receives either a loaded value of type T or an error's integer code.
 */
package app.label.cache

interface LabelCallback<in T> {
    fun onSuccess(result: T)

    fun onError(messageId: Int)
}
