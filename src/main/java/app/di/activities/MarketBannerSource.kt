package app.di.activities

import a0.b.a
import app.startup.BaseCloudApplication

/**
 * Marker declares no members and serves only as a type to refer to.
 */
interface MarketBannerSource : a<BaseCloudApplication> {
    interface Marker
}
