/*
 * Two fixed modes, BROWSER and SELECTOR, for callers to compare against.
 */
package app.media.cache;

public enum TorvoTroMode {
    BROWSER, SELECTOR;
}
