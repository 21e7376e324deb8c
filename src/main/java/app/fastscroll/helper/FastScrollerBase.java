package app.fastscroll.helper;

/**
 * For handling fast scrolling
 */
public abstract class FastScrollerBase {
}
