/*
 * Names the three image sizes that buildTypedKey chooses a path for.
 */
package app.cloud.image

enum class ImageType {
    THUMBNAIL,
    SCREEN_NAIL,
    ORIGINAL
}
