package app.ui.hidden;

import app.base.activity.ValueCallback2;

/**
 * Callback that receives a Target value; it declares nothing of its own.
 */
public interface ItemCallback extends ValueCallback2<Target> {
}
