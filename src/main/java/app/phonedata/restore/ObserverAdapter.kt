/*
 * Adapts a Kotlin function to a LiveData Observer by passing each value to it.
 */
package app.phonedata.restore

import androidx.lifecycle.Observer

class ObserverAdapter<T>(private val callback: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) {
        callback(t)
    }
}
