/*
 * Supplies a title; PagerFragment uses it for page titles.
 */
package app.base.activity;

public interface Titled {
    String getTitle();
}
