/*
 * Declares a final class with no members, so it holds no state and has no behavior.
 */
package app.cloud.filelist.footer.mode;

public final class ModeSwitchMap {
}
