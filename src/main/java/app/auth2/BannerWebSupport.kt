/*
 * Fetches one web-view banner creative for a page and a single layout code through
 * TalnoTroRequestManager, then prepares it for display. Each public load method goes through
 * requestBanners. Its listener keeps only the first creative, writes user, device and placement
 * cookies for that creative's URL into the process-wide CookieManager, and only then passes it to
 * the caller. A null result means no banner: an emulator, an empty list or a non-web creative. The
 * other helpers set WebView options, derive banner pixel sizes from the screen and fade a hidden
 * banner in.
 */
package app.auth2

import android.animation.ObjectAnimator
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.skt.prod.baseLib.view.BaseWebView
import com.skt.prod.cloud.application.CloudApplication
import app.creative.CreativeBase
import app.creative.WebViewCreative
import app.databinding.Defaults
import app.di.activities.AppComponent
import app.auth.CloudAuthManager
import app.talnotro.request.AdSize
import app.talnotro.request.TalnoTroRequestManager
import app.util.CloudUtils
import app.util.Utilities
import app.util2.CommonUtils
import app.util2.TelephonyUtil
import app.web.cookie.WebHelper
import e.a.a.b.a.device.DeviceProfile
import java.net.URLEncoder

class BannerWebSupport {
    companion object {

        /**
         * Like loadStoryTab and loadEtcTab, this differs only in the one layout code it sends, and
         * the callback may receive null.
         */
        fun loadFrontPopup(pageCode: String, completeCallback: (WebViewCreative?) -> Unit) {
            requestBanners(pageCode, CloudUtils.toSingletonSet("FRONT_POPUP"), completeCallback)
        }

        fun loadStoryTab(pageCode: String, completeCallback: (WebViewCreative?) -> Unit) {
            requestBanners(pageCode, CloudUtils.toSingletonSet("STORY_TAB"), completeCallback)
        }

        fun loadEtcTab(pageCode: String, completeCallback: (WebViewCreative?) -> Unit) {
            requestBanners(pageCode, CloudUtils.toSingletonSet("ETC_TAB"), completeCallback)
        }

        //===========================================
        // Default procedure
        //===========================================

        private fun requestBanners(pageCode: String, layoutCodes: Set<String>, completeCallback: (WebViewCreative?) -> Unit) {
            // On an emulator no request is made, and the callback runs at once with null.
            if (CommonUtils.isEmulator(false)) {
                completeCallback(null)
                return
            }

            // The listener carries pageCode because setCookies needs it once the creatives arrive.
            TalnoTroRequestManager.requestCreatives(pageCode, layoutCodes, null,
                    BannerCreativeListener(app.auth2.BannerCreativeListener.ResultCallback(completeCallback), pageCode))
        }

        /**
         * Cookies are scoped to the creative's viewUrl, so a WebView loading that URL sends them;
         * their names match the JSON keys of MarketBannerStatRequest's LogUserBody and
         * LogBannerBody. Most values are UTF-8 URL-encoded, but USER_ID and DEVICE_ID are appended
         * as raw numbers, and TELCO_TYPE is 1 for a Korean SIM and 0 otherwise.
         */
        private fun setCookies(pageCode: String, creative: WebViewCreative) {
            val url = creative.viewUrl
            val cm = CookieManager.getInstance()
            val deviceInfo = DeviceProfile.getInstance()
            val authStore = (CloudApplication.instance.preferences as AppComponent).authManager()

            cm.setCookie(url, "CLIENT_SERVICE_CD=fennedex")
            cm.setCookie(url, "APP_ID=fennedex_android")
            cm.setCookie(url, "APP_VER=" +
                    URLEncoder.encode("3.5.0", "utf-8"))
            with(authStore as CloudAuthManager) {
                cm.setCookie(url, "USER_ID=" + userNo)
                cm.setCookie(url, "DEVICE_ID=" + lastUpdateTime)
            }
            cm.setCookie(url, "VD_ID=" +
                    URLEncoder.encode(Utilities.getDeviceUuid(), "utf-8"))
            cm.setCookie(url, "DEVICE_MODEL=" +
                    URLEncoder.encode(DeviceProfile.model, "utf-8"))
            cm.setCookie(url, "OS=" +
                    URLEncoder.encode(deviceInfo.sdkLabel, "utf-8"))
            cm.setCookie(url, "TELCO_TYPE=" +
                    if (TelephonyUtil.isKoreanSim()) 1 else 0)
            cm.setCookie(url, "ENV=" +
                    URLEncoder.encode(Defaults.defaultUserType.label, "utf-8"))

            cm.setCookie(url, "PAGE_CD=" + URLEncoder.encode(pageCode, "utf-8"))
            cm.setCookie(url, "PLACEMENT_CD=" + URLEncoder.encode(creative.placementCd, "utf-8"))
            // LOG_PARAM is skipped when the creative has none.
            creative.logParam?.let {
                cm.setCookie(url, "LOG_PARAM=" + URLEncoder.encode(it, "utf-8"))
            }
            cm.setCookie(url, "QUERY_ID=" + URLEncoder.encode(creative.queryId, "utf-8"))
        }

        /**
         * Turns off saved passwords and form data, and turns on JavaScript and DOM storage.
         */
        fun configureWebView(webview: WebView) {
            val settings = webview.settings
            WebHelper.disableSavePassword(settings)
            settings.saveFormData = false
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true

            /* API 21 이상 버전에서 http와 https를 혼용하여 로딩하는 경우 호환 모드로 컨텐츠 허용 */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }

        /**
         * Returns the screen width divided by the creative's width-to-height ratio, which is the
         * height that keeps the creative's shape at full screen width. Sizes still at -1 are
         * parsed from sizeInfo and stored back on the creative, so later calls skip parsing.
         * Example: a 1080 px screen and a 640x100 creative give ratio 6.4, and 1080 / 6.4 =
         * 168.75, returned as 168.
         */
        fun getBannerWidth(webViewCreative: WebViewCreative, windowManager: WindowManager): Int {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)

            if (webViewCreative.viewWidth == -1)
                webViewCreative.viewWidth = AdSize.parseWidth(webViewCreative.sizeInfo)
            if (webViewCreative.viewHeight == -1)
                webViewCreative.viewHeight = AdSize.parseHeight(webViewCreative.sizeInfo)

            val ratio = webViewCreative.viewWidth.toFloat() / webViewCreative.viewHeight
            return (metrics.widthPixels / ratio).toInt()
        }

        /**
         * Example: a 1080 px screen width gives 1080 / 6.428571 ≈ 168.0, truncated to 168.
         */
        fun getBannerHeight(): Int {
            // 화면 너비 기준 배너 높이 계산
            return (CloudUtils.getScreenWidth(CloudApplication.instance) / 6.428571f).toInt()
        }

        //-------------------------------------------
        // Callback classes
        //-------------------------------------------
        private class BannerCreativeListener(override val callback: app.auth2.BannerCreativeListener.ResultCallback,
                                             private val pageCode: String) : app.auth2.BannerCreativeListener {

            /**
             * Only the first creative counts, and its cookies are set before onResult so they
             * already exist when the caller loads the creative's URL.
             */
            override fun onCreativesLoaded(creativeList: List<CreativeBase>) {
                if (creativeList.isEmpty()) callback.onResult(null)
                else creativeList[0].let {
                    if (it is WebViewCreative) {
                        BannerWebSupport.setCookies(pageCode, it)
                        callback.onResult(it)
                    } else {
                        callback.onResult(null)
                    }
                }
            }
        }

        /**
         * Animates over 300 ms only when alpha is exactly 0, so a banner that is already shown or
         * mid-fade is left alone; the caller must set alpha to 0 beforehand.
         */
        fun fadeIn(bannerView: BaseWebView) {
            if (bannerView.alpha == 0f) {
                ObjectAnimator.ofFloat(bannerView, View.ALPHA, 0f, 1f)
                        .apply { duration = 300 }
                        .start()
            }
        }

    }
}
