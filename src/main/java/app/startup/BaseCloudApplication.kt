/*
 * Application base that holds the Dagger-injected AppComponent and the Android injectors. It
 * exposes them, and a StatApi, under several accessor names, and supplies fixed values for
 * CacheApplication's major, profile and appPackageName. Several accessors just cast objects that
 * CacheApplication holds to the types their callers want.
 */
package app.startup

import android.app.Activity
import androidx.fragment.app.Fragment
import app.cache.base.CacheApplication
import app.di.activities.AppComponent
import app.di.activities.MarketBannerSource
import app.push.token.PushConstants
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

    /**
     * Reading this through any accessor before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var appComponent: AppComponent

    fun getComponent(): AppComponent = appComponent

    /** The same component, under the other names its callers read it by. */
    fun component(): AppComponent = appComponent
    val preferencesComponent: AppComponent
        get() = appComponent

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

    /**
     * networkService comes from CacheApplication; if it is not a StatApi, every stat accessor
     * throws ClassCastException.
     */
    fun statApi(): StatApi = networkService as StatApi

    /** The stat manager, under the other names its callers read it by. */
    fun getStatApi(): StatApi = statApi()
    fun getStatLogger(): StatApi = statApi()
    fun getStatManager(): StatApi = statApi()
    fun getStatTracker(): StatApi = statApi()
    /**
     * Renames the JVM getter so it does not clash with the getStatManager() function above, which
     * already has that signature.
     */
    @get:JvmName("statManagerProperty")
    val statManager: StatApi
        get() = statApi()

    override val major: Int
        get() = 350

    override val profile: String
        get() = "FENNEDEX"

    override val appPackageName: String
        get() = "com.skt.prod.cloud"

    /**
     * preferences and database must implement these types, or the casts throw ClassCastException.
     */
    fun marketBannerSource(): MarketBannerSource = preferences as MarketBannerSource
    fun pushConstants(): PushConstants = database as PushConstants
}
