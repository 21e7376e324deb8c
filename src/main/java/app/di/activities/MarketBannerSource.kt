/*
 * A Dagger AndroidInjector for BaseCloudApplication, with an empty nested Marker interface.
 */
package app.di.activities

import dagger.android.AndroidInjector
import app.startup.BaseCloudApplication

interface MarketBannerSource : AndroidInjector<BaseCloudApplication> {
    interface Marker
}
