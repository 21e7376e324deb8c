/*
 * Callback that shows its fixed message as a short toast, ignoring the Boolean argument.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import android.widget.Toast
import app.toast.CloudToast

/**
 * 토스트메시지를 보여주는 콜백 리스너
 */
class ToastMessageB(private val message: String) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        CloudToast.showToast(message, Toast.LENGTH_SHORT)
    }
}
