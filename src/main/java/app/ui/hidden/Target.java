/*
 * Empty marker interface, used as the value type of ItemCallback.
 */
package app.ui.hidden;

public interface Target {
}
