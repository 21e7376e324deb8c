package app.cloud.db;

import java.util.List;

/**
 * Splits a long list of ids into "column IN (...)" selections of at most CHUNK_SIZE ids each, so
 * that no statement outgrows SQLite's limits. For 1,203 ids: chunkCount gives 3, and the
 * selections hold ids 0-499, 500-999 and 1000-1202.
 */
public final class SqlChunks {

    public static final int CHUNK_SIZE = 500;

    private SqlChunks() {
    }

    /** How many chunks total ids make. */
    public static int chunkCount(int total) {
        return (total + CHUNK_SIZE - 1) / CHUNK_SIZE;
    }

    /**
     * "column IN (id, id, ...)" for chunk number chunk (from 0) of the first total ids; the ids
     * are numbers, written as they are.
     */
    public static String buildInClause(int chunk, int total, String column, List<? extends Number> ids) {
        int from = chunk * CHUNK_SIZE;
        int to = Math.min(total, from + CHUNK_SIZE);
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = from; i < to; i++) {
            if (i > from) {
                sb.append(',');
            }
            sb.append(ids.get(i).longValue());
        }
        return sb.append(')').toString();
    }
}
