package e.a.a.a.a.c.delete

import app.base.activity.NullableValueCallback

/**
 * Binds a DeleteView through NullableValueCallback: onValue attaches it and onFinished detaches it.
 */
interface DeleteContract : NullableValueCallback<DeleteView>
