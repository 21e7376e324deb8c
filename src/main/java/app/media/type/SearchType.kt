/*
 * Search types, each carrying the code string it is sent as.
 */
package app.media.type

enum class SearchType(val code: String ) {
    HTY("hty"),
    SUG_KWD("sug.kwd"),
    AUT("aut"),
    HST("hst"),
    MRE("mre");
}
