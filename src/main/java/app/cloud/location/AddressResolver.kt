/*
 * Turns coordinates into a one-line address string with the platform Geocoder, and opens a map app
 * at a point. reverseGeocode takes the first Geocoder result. When useTmap is set and that result
 * is in Korea, it first asks TmapApiClient and returns any non-empty answer. Otherwise it joins
 * the result's address lines with ", ", leaving out lines that read "unnamed road" in any case. A
 * missing Geocoder, no result or any exception gives an empty string.
 */
package app.cloud.location

import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.text.TextUtils
import tmap.api.TmapApiClient
import tmap.api.TmapConfig
import app.common.CollectionUtil
import java.util.Locale

class AddressResolver(private val context: Context) : LocationResolver {

    private var useTmap = false
    private val geocoder: Geocoder = Geocoder(context)
    private val tmapClient: TmapConfig

    init {
        tmapClient = TmapConfig(context)
        tmapClient.listener = object : TmapConfig.ConfigListener {
            override fun onResult(result: Boolean) {}
        }
        tmapClient.setApiKey("YOUR_TMAP_API_KEY")
    }

    fun reverseGeocode(latitude: Double, longitude: Double): String {
        var address = ""
        if (Geocoder.isPresent()) {
            try {
                // At most one result is requested, and only the first is used.
                val addressList = geocoder.getFromLocation(latitude, longitude, 1)
                if (!CollectionUtil.isEmpty(addressList)) {
                    val addr = addressList!![0]
                    // try resolving address via. TMAP
                    if (useTmap && TextUtils.equals(addr.countryCode, Locale.KOREA.country)) {
                        val tmapClient = TmapApiClient()
                        val resolved = tmapClient.reverseGeocode(latitude, longitude)
                        if (!TextUtils.isEmpty(resolved)) {
                            return resolved
                        }
                    }
                    // even if failed to resolve address via. TMAP, try resolving address itself
                    val buff = StringBuilder()
                    // maxAddressLineIndex is -1 when there are no lines, so the guard below skips
                    // the loop and the address stays empty.
                    val size = addr.maxAddressLineIndex
                    if (size >= 0) {
                        var i = 0
                        // Walks i from 0 to size inclusive, breaking after the last index.
                        while (true) {
                            var line: String? = addr.getAddressLine(i)
                            if (line != null) {
                                val lowerLine = line.lowercase()
                                if (lowerLine != "unnamed road") {
                                    // The separator is added only after something was appended, so
                                    // a skipped first line leaves no leading comma; for example
                                    // ["Unnamed Road", "Seoul", "Korea"] becomes "Seoul, Korea".
                                    if (i > 0) {
                                        val isNotEmpty = (buff.length > 0)
                                        if (isNotEmpty) {
                                            buff.append(", ")
                                        }
                                    }
                                    buff.append(line)
                                }
                            }
                            if (i == size) {
                                break
                            }
                            i++
                        }
                    }
                    address = buff.toString()
                }
            } catch (e: Exception) {
                // just ignore it
            }

        }
        return address
    }

    fun openMap(latitude: Double, longitude: Double, address: String) {
        // Locale.US keeps a "." decimal point in the coordinates whatever the device locale is,
        // and the address is URI-encoded into the q parameter.
        val uri = String.format(Locale.US, "geo:%f,%f?q=%s", latitude, longitude, Uri.encode(address))
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.applicationContext.startActivity(intent)
    }

}
