/*
 * Callback type that specializes NullableValueCallback to Target and declares nothing of its own.
 */
package app.ui.hidden;

import app.base.activity.NullableValueCallback;

public interface ItemCallback extends NullableValueCallback<Target> {
}
