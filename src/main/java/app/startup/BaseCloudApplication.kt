package app.startup

import android.app.Activity
import androidx.fragment.app.Fragment
import app.cache.base.CacheApplication
import app.di.activities.MarketBannerSource
import app.push.token.PushConstants
import app.overquota.OverQuotaPolicyViewModel
import app.stat.api.StatApi
import javax.inject.Inject

/**
 * a() and b() return lateinit dispatchers, which throw if called before injection has set them.
 */
abstract class BaseCloudApplication : CacheApplication(), a0.b.c, a0.b.e.a {

    @JvmField
    @Inject
    var appComponent: OverQuotaPolicyViewModel? = null

    @Inject
    lateinit var dispatchingAndroidInjector: a0.b.b<Fragment>

    @Inject
    lateinit var dispatchingActivityInjector: a0.b.b<Activity>

    override fun b(): a0.b.a<Activity> {
        return dispatchingActivityInjector
    }

    override fun a(): a0.b.b<Fragment> {
        return dispatchingAndroidInjector
    }

    abstract fun statApi(): StatApi

    override val major: Int
        get() = 350

    override val profile: String
        get() = "FENNEDEX"

    /**
     * Must match the package in the DeviceReceiver ComponentName that AppInitializer enables.
     */
    override val appPackageName: String
        get() = "com.skt.prod.cloud"

    abstract fun marketBannerSource(): MarketBannerSource
    abstract fun pushConstants(): PushConstants
}
