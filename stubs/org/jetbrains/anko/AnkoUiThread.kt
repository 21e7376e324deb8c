/*
 * Stand-in for part of Anko (org.jetbrains.anko, not served by any registry here): running code on
 * the main thread. uiThread belongs with doAsync/AnkoAsyncContext (their own stub files): it runs
 * the block on the main thread with the context's receiver, unless that receiver is already gone.
 */
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [f] on the main thread with the object the async block was started for; returns false
 * (and runs nothing) when that object has been garbage-collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper() === Looper.myLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}

/** Runs [f] on the main thread: at once when already there, otherwise posted. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) {
        f()
    } else {
        mainHandler.post { f() }
    }
}
