/*
 * Stand-in for part of Anko (org.jetbrains.anko, not served by any registry here): the context an
 * async block runs in. It holds the object the block was started for only weakly, so a finished
 * screen can be collected while its background work still runs; uiThread (AnkoUiThread.kt) reads
 * it back before touching the UI.
 */
package org.jetbrains.anko

import java.lang.ref.WeakReference

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)
