/*
 * Holds one creative fetch's parameters and the listener for its outcome.
 */
package app.talnotro.request

data class CreativeRequest(val pageCode: String, val placementCdSet: Set<String>, val searchKeyword: String?, val listener: TalnoTroRequestManager.CreativeListener)
