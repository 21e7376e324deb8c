package app.device

import android.os.Build

/**
 * Facts about this device. DEVICE_NAME is the model name the device reports; it stands in as the
 * device's name until a friendlier one (looked up by this model name) is known.
 */
object DeviceManager {
    @JvmField
    val DEVICE_NAME: String = Build.MODEL ?: ""
}
