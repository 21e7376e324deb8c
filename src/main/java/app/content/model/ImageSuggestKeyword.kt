/*
 * Gson model of a suggested image keyword with a thumbnail and optional log parameters. Two
 * keywords are equal when name, value and isNew match, and, if both have a thumbnail, when its ID
 * and URI also match. logParams is ignored by both equals and hashCode.
 */
package app.content.model

import com.google.gson.annotations.SerializedName

class ImageSuggestKeyword(
  @SerializedName("NAME") val name: String,
  @SerializedName("SEARCH_KEYWORD") val value: String,
  @SerializedName("NEW") public val isNew: Boolean
) {
  /**
   * Gson fills this only when the JSON has THUMBNAIL; until then, reading thumbnailFileId or
   * thumbnailUri throws UninitializedPropertyAccessException.
   */
  @SerializedName("THUMBNAIL")
  lateinit var thumbnail: FileInfo

  @SerializedName("LOG_PARAM")
  var logParams: HashMap<String, Any>? = null

  val thumbnailFileId: Long
    get() = thumbnail.fileId

  val thumbnailUri: String?
    get() = thumbnail.uri

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ImageSuggestKeyword

    if (name != other.name) return false
    if (value != other.value) return false
    if (isNew != other.isNew) return false
    // Both thumbnails must be set or both unset; when both are set they are compared.
    if (this::thumbnail.isInitialized != other::thumbnail.isInitialized) return false
    if (this::thumbnail.isInitialized) {
      if (!(thumbnailFileId == other.thumbnailFileId && thumbnailUri == other.thumbnailUri)) return false
    }

    return true
  }

  override fun hashCode(): Int {
    // Same fields as equals, combined with the multiplier 31; a null thumbnailUri hashes to 0, so
    // equal objects always get the same hash.
    val hashCode = ((name.hashCode() * 31 + value.hashCode()) * 31 + isNew.hashCode())
    return if (this::thumbnail.isInitialized) {
      ((hashCode * 31 + thumbnailFileId.hashCode()) * 31 + thumbnailUri.hashCode())
    } else {
      hashCode
    }
  }
}
