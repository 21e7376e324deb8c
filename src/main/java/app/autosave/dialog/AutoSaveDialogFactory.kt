/*
 * Builds a two-option dialog for choosing the auto-save target, where target values 1 and 2
 * correspond to list positions 0 and 1. One ChoiceState is shared by SelectionListener and
 * ConfirmListener. SelectionListener writes the tapped value into it, and the confirm button
 * passes that value to onSelectedComplete. The cancel button only dismisses the dialog.
 */
package app.autosave.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import app.ui.dialog.ContextMenuDialog
import com.skt.prod.cloud.R
import app.common.ChoiceState

class AutoSaveDialogFactory {
    fun createSaveTargetDialog(
        saveTarget: Int,
        context: Context,
        onSelectedComplete: ((Int) -> Unit)
    ): ContextMenuDialog {
        // Created fresh on each call and shared by both listeners, so a choice made in one dialog
        // never carries into another.
        val choiceState: ChoiceState<Int> = ChoiceState()
        val builder: ContextMenuDialog.Builder =
            ContextMenuDialog.Builder(context, 2)
        builder.setTitle(context.getString(R.string.setting_save_auto_target))
        // The order of these items sets the mapping in SelectionListener: position 0 is target 1
        // and position 1 is target 2. The last argument is true only for the item matching
        // saveTarget, so a saveTarget other than 1 or 2 passes false to both.
        builder.addItem(
            context.getString(R.string.setting_auto_start_now_create),
            false, saveTarget == 1
        )
        builder.addItem(
            context.getString(R.string.setting_auto_start_all_device),
            false, saveTarget == 2
        )
        builder.multiChoiceListener = SelectionListener(choiceState)
        val cancelText = context.getString(R.string.common_cancel)
        // One shared instance serves every dialog, since DismissListener has no fields.
        val dismissListener = DismissListener.DISMISS
        // Show the negative button only when the builder has one
        if (builder.negativeButton != null) {
            builder.bottomMargin.visibility = View.GONE
            builder.buttonContainer.visibility = View.VISIBLE
            builder.negativeButton.visibility = View.VISIBLE
            builder.negativeButton.text = cancelText
            builder.negativeListener = dismissListener
            builder.showDivider = true
        }
        builder.setPositiveButton(
            context.getString(R.string.common_confirm),
            ConfirmListener(choiceState, onSelectedComplete)
        )
        return builder.create()
    }

    internal class ConfirmListener(
        private val choiceState: ChoiceState<Int>,
        private val onSelectedComplete: ((Int) -> Unit)
    ) :
        DialogInterface.OnClickListener {
        /**
         * The callback is skipped while choiceState.selected is null. The button index is ignored.
         */
        override fun onClick(di: DialogInterface, i: Int) {
            choiceState.selected?.run {
                onSelectedComplete.invoke(this)
            }
        }
    }

    internal class SelectionListener(private val choiceState: ChoiceState<Int>) :
        DialogInterface.OnMultiChoiceClickListener {
        /**
         * The checked flag is not read. Tapping position 0 records 1 and tapping position 1
         * records 2, even when the tap unchecks the item, and the latest tap wins.
         */
        override fun onClick(di: DialogInterface, position: Int, checked: Boolean) {
            if (position == 0) {
                choiceState.selected = 1
            } else if (position == 1) {
                choiceState.selected = 2
            }
        }
    }

    internal class DismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }

        companion object {
            val DISMISS: DismissListener = DismissListener()
        }
    }
}
