/*
 * Item kinds, each carrying a lowercase code string.
 */
package app.media.type

enum class ItemKind(val code: String) {
    UNFD("unfd"),
    IMG("img"),
    STRY("stry"),
    FILE("file"),
    FLDR("fldr");
}
