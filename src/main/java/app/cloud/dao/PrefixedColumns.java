package app.cloud.dao;

import java.util.AbstractList;

/**
 * Column names qualified with a table alias and named back ("L.unique_id AS unique_id", ...), for
 * the SELECT list of a query over aliased tables (TextUtils.join takes it as an Iterable), so that
 * an ORDER BY on a bare name is the output column and not ambiguous between the joined tables.
 */
public final class PrefixedColumns extends AbstractList<String> {
    private final String[] columns;
    private final String alias;

    public PrefixedColumns(String[] columns, String alias) {
        this.columns = columns;
        this.alias = alias;
    }

    @Override
    public String get(int index) {
        return alias + "." + columns[index] + " AS " + columns[index];
    }

    @Override
    public int size() {
        return columns.length;
    }
}
