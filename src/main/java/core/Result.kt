/*
 * Stores either a success value directly or a Failure wrapping a throwable. isSuccess and
 * isFailure depend only on whether the stored value is a Failure.
 */
package core

import java.io.Serializable

@JvmInline
value class Result<out T> @PublishedApi internal constructor(
        @PublishedApi
        internal val value: Any?
) : Serializable {
    val isSuccess: Boolean get() = value !is Failure
    val isFailure: Boolean get() = value is Failure

    fun exceptionOrNull(): Throwable? =
            when (value) {
                is Failure -> value.exception
                else -> null
            }

    companion object

    internal class Failure(
        val exception: Throwable
    ) : Serializable {
        /**
         * Equality follows the exception, so two Results holding the same throwable compare equal.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
