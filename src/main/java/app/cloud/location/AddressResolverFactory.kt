/*
 * Builds an AddressResolver from the application context and returns it as a LocationResolver.
 */
package app.cloud.location

import android.app.Application

class AddressResolverFactory {
    fun createResolver(application: Application): LocationResolver {
        val applicationContext = application.applicationContext
        return AddressResolver(applicationContext)
    }
}
