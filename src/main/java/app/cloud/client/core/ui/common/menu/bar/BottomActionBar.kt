package app.cloud.client.core.ui.common.menu.bar

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A bar of equal-width icon-and-text buttons shown along the bottom of a screen. At most
 * maxButtons buttons are added; further addButton calls are ignored. showDivider draws a thin
 * line along the top edge.
 */
class BottomActionBar(
    context: Context,
    private val maxButtons: Int,
    showDivider: Boolean
) : LinearLayout(context) {

    private val buttonRow = LinearLayout(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        if (showDivider) {
            val divider = View(context)
            divider.setBackgroundColor(Color.LTGRAY)
            addView(divider, LayoutParams(LayoutParams.MATCH_PARENT, dp(1f)))
        }
        buttonRow.orientation = HORIZONTAL
        addView(buttonRow, LayoutParams(LayoutParams.MATCH_PARENT, dp(56f)))
    }

    fun addButton(iconRes: Int, textRes: Int, listener: OnClickListener?): TextView? {
        if (buttonRow.childCount >= maxButtons) {
            return null
        }
        val button = TextView(context)
        button.gravity = Gravity.CENTER
        button.setText(textRes)
        button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        button.compoundDrawablePadding = dp(6f)
        button.setOnClickListener(listener)
        buttonRow.addView(button, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return button
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
