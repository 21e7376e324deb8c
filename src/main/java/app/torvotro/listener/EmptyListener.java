/*
 * Declares no methods; an implementation gains no callbacks from it.
 */
package app.torvotro.listener;

public interface EmptyListener {}
