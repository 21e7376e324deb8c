/*
 * Serializable immutable pair whose text form is (first, second).
 */
package core

import java.io.Serializable

data class Pair<out A, out B>(
    public val first: A,
    public val second: B
) : Serializable {

    override fun toString(): String = "($first, $second)"
}
