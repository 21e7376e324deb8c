/*
 * Password dialog callback holding the operator and the file. On a failed entry it clears both
 * fields, refocuses the first one with the keyboard open, and shows a toast chosen by the error
 * code.
 */
package app.cloud.filelist.callback

import android.widget.EditText
import android.widget.Toast
import app.toast.CloudToast
import app.ui.dialog.CloudDialog
import app.util2.CommonUtils
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

class HiddenPasswordCallback(@JvmField val operator:FileOperator, @JvmField val fileData:FileData) : CloudDialog.PasswordCallback
{
    fun showPasswordError(editPass: EditText, editConfirm: EditText, error: Int) {
        editPass.setText("")
        editConfirm.setText("")
        editPass.requestFocus()
        CommonUtils.showKeyboard(editPass)

        // Code 109 shows the mismatch message; any other code shows the wrong-character message.
        if(error==109)
            CloudToast.showResource(R.string.hidden_password_fail_mismatch_desc,Toast.LENGTH_SHORT)
        else
            CloudToast.showResource(R.string.hidden_password_fail_wrong_char_desc,Toast.LENGTH_SHORT)
    }
}
