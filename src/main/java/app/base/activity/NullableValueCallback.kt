/*
 * Reports a nullable value of type V and a separate finished signal.
 */
package app.base.activity

interface NullableValueCallback<V> {
    fun onFinished()

    fun onValue(value: V?)
}
