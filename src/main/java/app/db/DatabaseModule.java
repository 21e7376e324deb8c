package app.db;

import app.cloud.db.DatabaseSource;
import app.db.provider.DaoProvider;

/**
 * The database module DaggerAppComponent takes: a DaoProvider over the media and the document
 * databases. It has no default and must be given to the builder.
 */
public class DatabaseModule extends DaoProvider {

    public DatabaseModule(DatabaseSource mediaDbHelper, DatabaseSource documentDbHelper) {
        super(mediaDbHelper, documentDbHelper);
    }
}
