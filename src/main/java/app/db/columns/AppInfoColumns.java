/*
 * Lists the package, tstore_app and product_id column names as one projection array.
 */
package app.db.columns;

public interface AppInfoColumns {
    String[] columns = {"package", "tstore_app", "product_id"};
}
