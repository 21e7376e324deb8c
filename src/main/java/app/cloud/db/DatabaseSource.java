/*
 * Marker interface with no methods; the DAOs take one and cast it to SQLiteOpenHelper to open the
 * database.
 */
package app.cloud.db;

public interface DatabaseSource {
}
