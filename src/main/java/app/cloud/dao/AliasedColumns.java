/*
 * Turns a table's column names into qualified, aliased select expressions, one per iteration step.
 * For example, table club_media and column file_id give "club_media.file_id AS file_id".
 */
package app.cloud.dao;

import java.util.Iterator;

public final class AliasedColumns implements Iterable<String>{
    public final String[] columns;
    public final String tableName;

    public AliasedColumns(String[] columns, String tableName) {
        this.columns = columns;
        this.tableName = tableName;
    }

    @Override
    public Iterator<String> iterator() {
        final AliasedColumns aliasedColumns = this;
        return new Iterator<String>() {
            public int index = 0;

            @Override
            public boolean hasNext() {
                return index < aliasedColumns.columns.length;
            }

            @Override
            public String next() {
                // Both reads of index see the same value, because Java evaluates the concatenation
                // left to right and the post-increment in the last term runs after the first term
                // is read. Each call therefore advances exactly one column.
                return aliasedColumns.tableName
                        + "."
                        + aliasedColumns.columns[index]
                        + " AS "
                        + aliasedColumns.columns[index++];
            }
        };
    }
}
