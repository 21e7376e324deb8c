package app.gallery.main;

import app.torvotro.listener.EmptyListener;

/**
 * Scale-status listener of the gallery's thumbnail browser, as the gallery main screen supplies
 * it; the scale gesture reads the browser's status listener as this type when a scale begins.
 */
public interface ViewModeListener extends EmptyListener {
}
