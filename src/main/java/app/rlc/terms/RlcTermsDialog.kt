/*
 * Builds a non-cancelable consent dialog holding a web terms page, a check-all box and four item
 * boxes, and wires their events to listener classes that receive this host. The check-all box
 * pushes its state into the item boxes, while each item change recomputes the check-all box and
 * enables the positive button only when both privacy-policy boxes are checked. Callers open it
 * with showTerms, which shows the dialog before loading the URL, and end it with dismiss or close.
 */
package app.rlc.terms

import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.dialog.CloudDialog
import app.common.CollectionUtil
import app.util3.WebControlUtils
import com.skt.prod.baseLib.view.BaseWebView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.CloudCheckBox
import unnamed.NetworkSettingsDialogListener
import unnamed.TermsLinkClickListener

class RlcTermsDialog(
	@JvmField val activity: Activity,
	@JvmField val listener: OnTermsActionListener,
) {
	interface OnTermsActionListener {
	}

	/**
	 * Both listeners share one class and differ only by mode: 0 handles the check-all box, 1
	 * handles each item box.
	 */
	private val checkAllListener = CheckedChangeListener(0, this)
	private val checkItemListener = CheckedChangeListener(1, this)

	private val dialog: CloudDialog
	private val termsWebView: BaseWebView
	private val progressBar: ProgressBar
	private lateinit var checkBoxAll: CloudCheckBox
	/**
	 * Readable from outside, unlike the other boxes; all four item boxes are assigned in init, so
	 * reading them after construction cannot hit an uninitialized lateinit.
	 */
	lateinit var checkBoxSilence: CheckBox
	lateinit var checkBoxUseDataNetwork: CheckBox
	private lateinit var checkBoxPrivatePolicy1: CheckBox
	private lateinit var checkBoxPrivatePolicy2: CheckBox

	init {
		val builder = CloudDialog.DialogBuilder(activity)
		builder.setBodyMode(101)
		builder.setTitleText(activity.getString(R.string.agree_app_log))

		val layout = LayoutInflater.from(activity).inflate(R.layout.report_remote_log_terms_more_layout, null) as LinearLayout
		checkBoxAll = layout.findViewById(R.id.checkAll)
		checkBoxAll.setOnCheckedChangeListener(checkAllListener)

		checkBoxPrivatePolicy1 = layout.findViewById(R.id.checkPrivatePolicy1)
		checkBoxPrivatePolicy1.setOnCheckedChangeListener(checkItemListener)
		checkBoxPrivatePolicy2 = layout.findViewById(R.id.checkPrivatePolicy2)
		checkBoxPrivatePolicy2.setOnCheckedChangeListener(checkItemListener)
		checkBoxSilence = layout.findViewById(R.id.checkSilenceMode)
		checkBoxSilence.setOnCheckedChangeListener(checkItemListener)
		checkBoxUseDataNetwork = layout.findViewById(R.id.checkUseDataNetwork)
		checkBoxUseDataNetwork.setOnCheckedChangeListener(checkItemListener)
		val textPrivatePolicy1 = layout.findViewById<TextView>(R.id.textPrivatePolicy1)
		textPrivatePolicy1.text = CollectionUtil.toDisplayText(activity.getString(R.string.log_collect_popup_privacy_policy1))
		val textPrivatePolicy2 = layout.findViewById<TextView>(R.id.textPrivatePolicy2)
		textPrivatePolicy2.text = CollectionUtil.toDisplayText(activity.getString(R.string.log_collect_popup_privacy_policy2))

		textPrivatePolicy1.setOnClickListener(TermsLinkClickListener(0, this))
		textPrivatePolicy2.setOnClickListener(TermsLinkClickListener(1, this))

		termsWebView = layout.findViewById(R.id.uploadRlcDialogWebView)
		progressBar = layout.findViewById(R.id.uploadRlcDialogProgress)

		termsWebView.webViewClient = TermsPageClient(termsWebView, progressBar)
		termsWebView.webChromeClient = WebChromeClient()
		// The layout joins the body only when the builder reports the same mode set above;
		// otherwise the dialog is built without the terms content or checkboxes.
		if(builder.mode == 101) {
			builder.bodyLayout.addView(layout)
		}
		builder.cancelable = false
		builder.setNegativeButtonText(
			activity.getString(R.string.common_cancel),
			NetworkSettingsDialogListener(0, this)
		)
		builder.setPositiveButtonResKeep(R.string.rlc_agree, NetworkSettingsDialogListener(1, this), true)
		// Starts disabled; item changes later set the enabled state of the R.id.llBtnPositive view
		// in the built dialog.
		builder.positiveButton.isEnabled = false
		dialog = builder.build()
	}

	internal fun dismiss() {
		dialog.dismiss()
		WebControlUtils.destroyWebView(termsWebView, null)
	}

	private class CheckedChangeListener(
		private val mode:Int,
		private val host: RlcTermsDialog
	) : CompoundButton.OnCheckedChangeListener {
		override fun onCheckedChanged(
			buttonView: CompoundButton,
			isChecked: Boolean
		) {
			when(mode) {
				0 -> {
					// Setting isChecked on an item box whose state changes fires
					// checkItemListener, so the check-all box and the positive button are
					// recomputed after each assignment.
					host.checkBoxPrivatePolicy1.isChecked = isChecked
					host.checkBoxPrivatePolicy2.isChecked = isChecked
					host.checkBoxSilence.isChecked = isChecked
					host.checkBoxUseDataNetwork.isChecked = isChecked
				}
				1 -> {
					// The check-all box is checked only while all four items are; e.g. unchecking
					// the silence box clears it but keeps the button enabled while both policy
					// boxes stay checked.
					host.checkBoxAll.setCheckedProgrammatically(
						host.checkBoxPrivatePolicy1.isChecked
							&& host.checkBoxPrivatePolicy2.isChecked
							&& host.checkBoxSilence.isChecked
							&& host.checkBoxUseDataNetwork.isChecked)
					// Only the two privacy-policy boxes decide the positive button; the silence
					// and data-network boxes do not affect it.
					val single = (
						host.checkBoxPrivatePolicy1.isChecked
							&& host.checkBoxPrivatePolicy2.isChecked)
					host.dialog.findViewById<View>(R.id.llBtnPositive).isEnabled = single
				}
				else ->
					throw IllegalStateException()
			}
		}
	}

	private inner class TermsPageClient(
		private val webView: BaseWebView,
		private val progressBar: ProgressBar
	) : WebViewClient() {
		override fun onPageFinished(
			view: WebView?,
			url: String?
		) {
			progressBar.visibility = View.GONE
			webView.visibility = View.VISIBLE
			super.onPageFinished(view, url)
		}

		/**
		 * The web view is made INVISIBLE, which keeps its layout space, while the progress bar
		 * shows; onPageFinished swaps them back with the bar set to GONE.
		 */
		override fun onPageStarted(
			view: WebView?,
			url: String?,
			favicon: Bitmap?
		) {
			progressBar.visibility = View.VISIBLE
			webView.visibility = View.INVISIBLE
			super.onPageStarted(view, url, favicon)
		}
	}

	/** Shows the dialog first, then loads url into its terms page. */
	fun showTerms(url: String) {
		dialog.show()
		termsWebView.loadUrl(url)
	}

	fun isShowing(): Boolean = dialog.isShowing

	/** dismiss() for callers outside the module. */
	fun close() {
		dismiss()
	}
}
