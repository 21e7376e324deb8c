package app.base

import android.app.Application

/**
 * The application's identity as Kotlin properties, so that a Kotlin subclass
 * (app.startup.BaseCloudApplication) can supply them with `override val`.
 * AppContext extends it and adds the process-wide statics.
 */
abstract class AppContextBase : Application() {
    /** Major version number of the app, as sent to the server. */
    abstract val major: Int

    /** Profile name of the build, as sent to the server. */
    abstract val profile: String

    /** The application's package name. */
    abstract val appPackageName: String
}
