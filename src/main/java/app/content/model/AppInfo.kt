/*
 * Immutable description of an installed app with optional icon bytes. The secondary constructors
 * take the icon as a Base64 string and decode it through decodeIcon, so callers can pass either
 * raw bytes or encoded text.
 */
package app.content.model

import android.util.Base64
import app.util2.CharSequenceUtil

class AppInfo(
        @JvmField val packageName: String?,
        @JvmField val appName: String?,
        @JvmField val iconBytes: ByteArray?,
        @JvmField val enabled: Boolean,
        @JvmField val productId: String?
) {
  constructor(
          packageName: String,
          appName: String,
          encodedIcon: String,
          enabled: Boolean,
          productId: String
  ) : this(packageName, appName, decodeIcon(encodedIcon), enabled, productId)

  constructor(
          packageName: String,
          appName: String,
          encodedIcon: String,
          enabled: Boolean
  ) : this(packageName, appName, decodeIcon(encodedIcon), enabled, null)

  /**
   * Returns this same instance when the flag is unchanged, so callers cannot rely on getting a new
   * object.
   */
  fun withEnabled(newVal: Boolean): AppInfo {
    return if (enabled == newVal) this else AppInfo(packageName, appName, iconBytes, newVal, productId)
  }

  companion object {
    private fun decodeIcon(encodedIcon: String): ByteArray? {
      // An empty string gives no icon. Otherwise the string is decoded with DEFAULT flags, and
      // malformed input throws IllegalArgumentException.
      return if (CharSequenceUtil.isEmpty(encodedIcon)) null else Base64.decode(encodedIcon.toByteArray(), Base64.DEFAULT)
    }
  }
}
