package e.a.a.a.a.c.delete

import app.base.activity.ValueCallback2

/**
 * Binds a DeleteView through ValueCallback2: onValue attaches it and onFinished detaches it.
 */
interface DeleteContract : ValueCallback2<DeleteView>
