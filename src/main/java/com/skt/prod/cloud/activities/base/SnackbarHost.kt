package com.skt.prod.cloud.activities.base

import ui.snackbar.SnackBar

/**
 * A screen that shows snack bars at its bottom edge: showSnackbar replaces the one showing, and
 * dismissSnackbar hides it (true when one was on screen and is now going away).
 */
interface SnackbarHost {
    fun showSnackbar(title: String?, message: String, buttonText: String?, clickListener: SnackBar.OnActionListener?)

    fun dismissSnackbar(): Boolean
}
