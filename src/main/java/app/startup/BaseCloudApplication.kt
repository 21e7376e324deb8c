package app.startup

import android.app.Activity
import androidx.fragment.app.Fragment
import app.cache.base.CacheApplication
import app.di.activities.MarketBannerSource
import app.push.token.PushConstants
import app.overquota.OverQuotaPolicyViewModel
import app.stat.api.StatApi
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Inject

/**
 * activityInjector() and supportFragmentInjector() return lateinit dispatchers, which throw if called before injection has set them.
 */
abstract class BaseCloudApplication : CacheApplication(), HasActivityInjector, HasSupportFragmentInjector {

    @JvmField
    @Inject
    var appComponent: OverQuotaPolicyViewModel? = null

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    @Inject
    lateinit var dispatchingActivityInjector: DispatchingAndroidInjector<Activity>

    override fun activityInjector(): AndroidInjector<Activity> {
        return dispatchingActivityInjector
    }

    override fun supportFragmentInjector(): AndroidInjector<Fragment> {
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
