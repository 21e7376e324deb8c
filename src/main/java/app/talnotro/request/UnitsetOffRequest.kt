/*
 * Holds a unit set id and placement code for a unit-set-off call.
 */
package app.talnotro.request

data class UnitsetOffRequest(var unitsetId: Long = 0L, var placementCd: String? = null, val listener: Any? = null) {
    fun reset() {
    }
}
