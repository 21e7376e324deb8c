/*
 * Makes the play button of an AnimateImageView invisible when run, and does nothing if the button
 * is null.
 */
package com.skt.prod.cloud.activities.view

import android.view.View

class HidePlayButtonTask(private val animateImageView: AnimateImageView) : Runnable {
    public override fun run() {
        val view = animateImageView.playButton
        if (view != null) {
            view.setVisibility(View.INVISIBLE)
        }
    }
}
