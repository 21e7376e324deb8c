/*
 * A (View) -> Unit handler, which fits FunctionClickListener, that sends a "hidden"/"tap" stat
 * event under the host's screen name. It then asks the host to hide its selection.
 */
package app.cloud.selection

import android.view.View
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

class HiddenTapHandler(
  private val activity: SelectionHost
) : (View) -> Unit {

  /**
   * The getter fetches the service again on every access, and invoke casts it to StatManager at
   * the point of use.
   */
  private val stat
    get() = CloudApplication.getInstance().getNetworkService()

  override fun invoke(view: View) {
    // 히든 항목 탭 통계 전송
    (stat as StatManager).sendEvent(
      activity.getScreenName(),
      "hidden",
      "tap"
    )
    // hideSelection runs only after sendEvent returns, so an exception from the cast or the send
    // would skip it.
    activity.hideSelection()
  }
}
