/*
 * A home-banner promotion dialog built on the creative's view URL, which reports page success or
 * error as a web-view statistic for pageCode.
 */
package app.rlc.terms

import android.app.Activity
import android.webkit.WebView
import app.auth2.StatCode
import app.auth2.StatSender
import app.cloud.launch.CloudLaunchManager
import app.creative.WebViewCreative

internal class HomeBannerWebDialog internal constructor(
	activity: Activity,
	private val webViewCreative: WebViewCreative,
	private val pageCode: String
) : PromotionDialog(activity, webViewCreative.viewUrl, PromotionDialog.PopupType.HomeBanner, pageCode) {

	override fun onErrorPageShown() {
		reportResult(StatCode.FAILURE_BY_UNKNOWN)
	}

	override fun onPageLoaded(view: WebView, url: String) {
		reportResult(StatCode.SUCCESS)
	}

	/**
	 * Nothing is sent unless the dialog is still showing and the app is in the foreground, so a
	 * page callback arriving after dismissal or backgrounding goes unreported.
	 */
	private fun reportResult(statCode: StatCode) {
		if (isShowing) {
			val manager = CloudLaunchManager.instance
			if (manager.isForeground) {
				StatSender.sendWebViewStat(pageCode, webViewCreative, statCode)
			}
		}
	}
}
