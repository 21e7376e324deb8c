/*
 * Reports nullable items of type T and a separate finished signal.
 */
package app.base.activity

interface Callback<T> {
    fun onFinished()

    fun onItem(item: T?)
}
