/*
 * Content tiers, each carrying a lowercase code string.
 */
package app.media.type

enum class ContentTier(val code: String) {
    IPT("ipt"),
    TMN("tmn"),
    TTL("ttl"),
    RCD("rcd");

    /**
     * Only TMN and TTL are template tiers; a new constant won't compile until it gets a branch
     * here.
     */
    fun isTemplateTier(): Boolean {
        return when (this) {
            TMN -> {
                true
            }
            TTL -> {
                true
            }
            IPT -> {
                false
            }
            RCD -> {
                false
            }
        }
    }
}
