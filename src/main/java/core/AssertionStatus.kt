/*
 * Reads once, at class load, whether JVM assertions are enabled for this class.
 */
package core

internal object AssertionStatus {
    @JvmField
    internal val enabled: Boolean = AssertionStatus::class.java.desiredAssertionStatus()
}
