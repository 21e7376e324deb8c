package app.cloud.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cloud.db.DatabaseSource;
import app.util2.CommonUtils;

import java.util.ArrayList;

/**
 * <pre>
 * 최근 검색 키워드를 저장함.
 * </pre>
 */
public class RecentSearchDAO extends BaseDao {
    public final DatabaseSource helper;

    public RecentSearchDAO(DatabaseSource helper) {
        this.helper = helper;
    }

    /**
     * 최근 검색 키워드 저장 
     * FEATURE POINT 검색 키워드 최대 3개 저장.
     * @param keyword 검색 키워드
     * @return 추가된 rowId. -1 이면 오류.
     */
    public long saveKeyword(String keyword) {
        ContentValues values = new ContentValues();
        // FEATURE POINT NULL 값을 허용하지 않음.
        values.put("timestamp", System.currentTimeMillis());
        values.put("keyword", keyword);
        // FEATURE 현재 시간 대비 한달 이전건은 자동 삭제 처리.
        final SQLiteDatabase db = ((SQLiteOpenHelper) this.helper).getWritableDatabase();
        long insertedRowId = insert(db, "recent_search_keyword", values);
        // Pruning runs after the insert, so the new keyword counts among the three kept.
        deleteOldKeywords();
        return insertedRowId;
    }

    public final void deleteOldKeywords() {
        final SQLiteDatabase db = ((SQLiteOpenHelper) this.helper).getWritableDatabase();
        // INFO 키워드 건수 제한. 가장 최신의 데이터에서 3개 이전의 데이터 삭제.
        final String timestampOrderStr = "timestamp DESC";
        // LIMIT 3, 1 picks the fourth newest timestamp. Rows at or before it go, leaving the three
        // newest. With stamps 50, 40, 30, 20, 10 the subquery gives 20, so 20 and 10 are deleted.
        String oldTimestamp = "SELECT "
                + "timestamp" + " FROM " + "recent_search_keyword"
                + " ORDER BY "
                + timestampOrderStr
                + " LIMIT "
                + 3
                + ", 1";
        // INFO 한달 지난건.
        long expiredDate = System.currentTimeMillis() - 2592000000L;
        // With fewer than four rows the subquery is NULL and only the age test can delete.
        String deleteWhere = "timestamp"
                + " <= ("
                + oldTimestamp
                + ")"
                + " OR "
                + "timestamp"
                + " < " + expiredDate;
        delete(db, "recent_search_keyword", deleteWhere, null);
    }

    /**
     * 기록된 최근 검색어 리스트.
     * @return 최근 검색어 리스트 (최대 3개)
     */
    public ArrayList<String> getRecentKeywords() {
        // 유통기한이 지난 검색어 삭제한다.
        deleteOldKeywords();
        // Pruned first, so at most three keywords come back. There is no catch, so query errors
        // reach the caller.
        final ArrayList<String> items = new ArrayList<String>();
        SQLiteDatabase db = ((SQLiteOpenHelper) this.helper).getReadableDatabase();
        Cursor c = null;
        final String order = "timestamp DESC";
        try {
            String[] projection = { "keyword" };
            c = query(db, "recent_search_keyword", projection, null, null, order, null);
            if (c != null) {
                final int idx = c.getColumnIndex("keyword");
                while (c.moveToNext()) {
                    String docId = c.getString(idx);
                    items.add(docId);
                }
            }
        } finally {
            CommonUtils.closeQuietly(c);
        }
        return items;
    }
}
