/*
 * Supplies the image cache ServiceComponent: a CloudNotificationManager built on the application
 * context.
 */
package app.cache.di

import android.app.Application

class ImageCacheModule {
    fun provideImageCache(application: Application): ServiceComponent {
        return CloudNotificationManager(application.applicationContext)
    }
}
