/*
 * Contact adapters implement it: reloadItems regroups or refilters data, and refreshIndex only
 * redisplays.
 */
package app.contact;

public interface Refreshable {
    void reloadItems();
    void refreshIndex();
}
