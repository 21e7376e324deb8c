/*
 * Stores single sign-on tokens, package names, an access token and a device id in a local SQLite
 * database, encrypting ids and secrets with an AesCipher before writing them and decrypting them
 * on read. Every accessor follows the same pattern: build a cipher, take the static dbLock, open
 * the database through a fresh DbHelper, run one query or write, then close it, turning any
 * exception into a log line and a default result. The nested helper creates the schema. When
 * upgrading from one older version it alters tables and sets a preference flag. migrateIfNeeded
 * reads that flag after opening the database, and migrateDatabase then reads the old rows with an
 * IMEI-derived key, deletes them and writes them back with the key from newCrypto.
 */
package j0.a.a.sso_storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.sso.auth.AesCipher;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.SsoLog;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import tid.sktelecom.ssolib.model.AccessTokenSet;
import tid.sktelecom.ssolib.model.SSOToken;

public class TokenStore {

    /**
     * The one open connection, shared by all instances because it is static. Each method replaces
     * it in openDatabase and closes it before leaving dbLock, so it must only be touched while
     * dbLock is held.
     */
    public static SQLiteDatabase database;
    /**
     * Held for the whole of migrateIfNeeded so that two migrations cannot overlap; no other method
     * takes it.
     */
    public static Object openLock = new Object();
    /**
     * Serialises every open, query and close of the static database across all instances. Methods
     * take it innermost, after the instance lock, and call no other locking method while holding
     * it, which keeps the lock order fixed.
     */
    public static Object dbLock = new Object();
    /**
     * Used for the database file, for the shared preferences flags and for the device ids that the
     * cipher keys are built from.
     */
    public Context context;
    /**
     * Rebuilt on every openDatabase call, so it never outlives one database operation.
     */
    public DbHelper dbHelper;

    /*
     * Constructor
     */
    public TokenStore(Context context) {
        this.context = context;
    }

    /**
     * An inner, non-static class so that onUpgrade can reach the enclosing context to write
     * preference flags.
     */
    public class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /*
         * 처음 DB를 만들 때 호출
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            SsoLog.logDebug("_SSO_MIG_, DB Create");
            // userID holds ciphertext, so its UNIQUE constraint applies to the encrypted id; this
            // is what lets the replace calls overwrite an existing user's row. SQLite does not
            // enforce the VARCHAR sizes, so ciphertext longer than the declared size is still
            // stored.
            db.execSQL("CREATE TABLE TokenTank (_ID INTEGER PRIMARY KEY AUTOINCREMENT, userID VARCHAR(200) NOT NULL UNIQUE, sessionID VARCHAR(100) NOT NULL, token VARCHAR(300) NOT NULL, realYn VARCHAR(5) NOT NULL, encryptedType INTEGER DEFAULT 0, createDate INTEGER);");
            db.execSQL("CREATE TABLE LocalTokenTank (_ID INTEGER PRIMARY KEY AUTOINCREMENT, userID VARCHAR(200) NOT NULL UNIQUE, sessionID VARCHAR(100) NOT NULL, token VARCHAR(300) NOT NULL, realYn VARCHAR(5) NOT NULL, encryptedType INTEGER DEFAULT 0, createDate INTEGER);");
            // name is unique in its encrypted form, so saving a package again with the same key
            // replaces its row instead of adding one.
            db.execSQL("CREATE TABLE Packages (_ID INTEGER PRIMARY KEY AUTOINCREMENT, version VARCHAR(20), encryptedType INTEGER DEFAULT 0, name VARCHAR(100) NOT NULL UNIQUE);");
            // onUpgrade never creates this table, so getAccessTokenSet and saveAccessToken run
            // CREATE TABLE IF NOT EXISTS before touching it.
            db.execSQL("CREATE TABLE AccessTokenTank (_ID INTEGER PRIMARY KEY AUTOINCREMENT, userID VARCHAR(200) NOT NULL UNIQUE, accessToken VARCHAR(300) NOT NULL, createDate INTEGER);");
        }

        /*
         * DB의 Version이 바뀌었을 때 호출
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            SsoLog.logDebug("_SSO_MIG_, DB Upgrade, old=" + oldVersion + ", new=" + newVersion);
            // Only this old version gets the schema changes and the data-move flag. Any other old
            // version skips straight to the flag write at the end of the method.
            if (oldVersion == 20150912) {
                try {
                    // Both ALTERs run in one transaction. If either fails,
                    // setTransactionSuccessful is never called and endTransaction below rolls back
                    // whatever did succeed.
                    db.beginTransaction();
                    boolean result1 = false;
                    boolean result2 = false;
                    try {
                        // Fails, leaving result1 false, if the column already exists.
                        db.execSQL("ALTER TABLE TokenTank ADD COLUMN encryptedType INTEGER DEFAULT 0;");
                        result1 = true;
                    } catch (Exception e) {
                        result1 = false;
                        SsoLog.logWarn(e.getMessage());
                    }
                    try {
                        db.execSQL("ALTER TABLE Packages ADD COLUMN encryptedType INTEGER DEFAULT 0;");
                        result2 = true;
                    } catch (Exception e) {
                        result2 = false;
                        SsoLog.logWarn(e.getMessage());
                    }
                    try {
                        // A failure here, for example when the table already exists, is logged but
                        // has no effect on whether the transaction commits.
                        db.execSQL("CREATE TABLE LocalTokenTank (_ID INTEGER PRIMARY KEY AUTOINCREMENT, userID VARCHAR(200) NOT NULL UNIQUE, sessionID VARCHAR(100) NOT NULL, token VARCHAR(300) NOT NULL, realYn VARCHAR(5) NOT NULL, encryptedType INTEGER DEFAULT 0, createDate INTEGER);");
                    } catch (Exception e) {
                        SsoLog.logWarn(e.getMessage());
                    }
                    // The change is committed, and the flag that makes migrateIfNeeded call
                    // migrateDatabase is set, only when both columns were added.
                    if (result1 && result2) {
                        db.setTransactionSuccessful();
                        // 새로 개편된 DB로 옮겨야 함을 표시
                        try {
                            // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the
                            // flag is on disk before migrateIfNeeded reads it right after the open
                            // returns.
                            SharedPreferences.Editor editor = context.getSharedPreferences("com.sktelecom.pref", 0).edit();
                            editor.putString("PREF_IS_DB_UPGRADE", "true");
                            editor.commit();
                        } catch (Exception e) {
                            SsoLog.logError(e.getMessage());
                        }
                        SsoLog.logDebug("_SSO_MIG_, upgradeDB");
                    }
                    // Reached on both branches of the result check, committing only if the
                    // transaction was marked successful above.
                    db.endTransaction();
                    SsoLog.logDebug("_SSO_MIG_, ALTER Table OK");
                } catch (Exception e) {
                    // Catches anything thrown outside the inner try blocks, such as
                    // beginTransaction failing. The flag write below still runs.
                    SsoLog.logWarn(e.getMessage());
                    SsoLog.logDebug("_SSO_MIG_, " + e.getMessage());
                }
            }
            // Runs for every upgrade, whatever the old version, so this flag is set even when the
            // schema change above was rolled back.
            try {
                try {
                    SharedPreferences.Editor editor = context.getSharedPreferences("com.sktelecom.pref", 0).edit();
                    editor.putString("PREF_IS_FIRST_TIME_V4", "true");
                    editor.commit();
                } catch (Exception e) {
                    SsoLog.logError(e.getMessage());
                }
            } catch (Exception e) {
                SsoLog.logWarn(e.getMessage());
            }
        }
    }

    /**
     * SQLiteOpenHelper runs onCreate or onUpgrade inside getWritableDatabase when the file is new
     * or its stored version differs from DBVersion, so the first open after a version change is
     * what triggers migration. Returns this for chaining; the caller must hold dbLock and close
     * the database afterwards.
     */
    public final TokenStore openDatabase() {
        dbHelper = new DbHelper(context, "_SSO.db", null, DBVersion);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * The key for current rows comes from the secure device id. Returns null when AES is
     * unavailable; callers that check for null then skip their database work and return their
     * default.
     */
    public final AesCipher newCrypto() {
        AesCipher crypto = null;
        try {
            crypto = new AesCipher(DeviceInfo2.getSecureDeviceId(context));
        } catch (NoSuchAlgorithmException e) {
            SsoLog.logError(e.getMessage());
        }
        return crypto;
    }

    /*
     * database variables
     */
    private static int DBVersion = 20160130;
    private static final String PACKAGE_TABLE_NAME = "Packages";
    private static final String TOKEN_TABLE_NAME = "TokenTank";
    private static final String LOCAL_TOKEN_TABLE_NAME = "LocalTokenTank";
    private static final String TOKEN_COL_USER_ID = "userID";
    private static final String TOKEN_COL_SESSION_ID = "sessionID";
    private static final String TOKEN_COL_TOKEN = "token";
    private static final String TOKEN_COL_REALYN = "realYn";
    private static final String TOKEN_COL_ENCRYPTED_TYPE = "encryptedType";
    private static final String TOKEN_COL_CREATEDATE = "createDate";
    private static final String PACKAGE_COL_PACKAGE_VERSION = "version";
    private static final String PACKAGE_COL_PACKAGE_NAME = "name";
    private static final String PACKAGE_COL_ENCRYPTED_TYPE = "encryptedType";
    private static final String AT_TABLE_NAME = "AccessTokenTank";
    private static final String AT_COL_ID = "_ID";
    private static final String AT_COL_USER_ID = "userID";
    private static final String AT_COL_ACCESS_TOKEN = "accessToken";
    private static final String AT_COL_CREATEDATE = "createDate";
    /**
     * This table is missing from onCreate; the unified device id methods create it on demand.
     */
    private static final String DEV_TABLE_NAME = "UnifiedDeviceTank";
    private static final String DEV_COL_ID = "_ID";
    private static final String DEV_COL_DEVICE_ID = "unifiedDeviceId";
    private static final String DEV_COL_CREATEDATE = "createDate";

    /*
     * DB 업그레이드가 필요한지 확인하고, 필요하면 마이그레이션을 수행
     */
    public int migrateIfNeeded() {
        SsoLog.logDebug("_SSO_MIG_, " + "checkUpgradeDB()");
        // Serialises whole migrations. dbLock is taken inside this block and released before
        // migrateDatabase runs, and its calls take the instance lock and dbLock themselves.
        synchronized (openLock) {

            try {
                synchronized (dbLock) {
                    // The open and close are done only for their side effect: any pending onCreate
                    // or onUpgrade runs here and may set PREF_IS_DB_UPGRADE before the flag is
                    // read below.
                    openDatabase();
                    database.close();
                }
                String upgradeValue = "false";
                SharedPreferences preferences = context.getSharedPreferences("com.sktelecom.pref", 0);
                try {
                    upgradeValue = preferences.getString("PREF_IS_DB_UPGRADE", "false");
                } catch (Exception e) {
                    SsoLog.logError(e.getMessage());
                }
                // Any stored value other than "true" (ignoring case), or a failed read, means no
                // migration and a return of 0.
                boolean upgradeDB = "true".equalsIgnoreCase(upgradeValue);
                SsoLog.logDebug("_SSO_MIG_, " + "mUpgradeDB=" + upgradeDB);
                if (!upgradeDB) {
                    return 0;
                }
                // migrateDatabase clears the flag only when it gets past its two early returns. A
                // result of -1 or -2 leaves the flag set, so the next call tries again.
                return migrateDatabase();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
                return 0;
            }
        }
    }

    /*
     * 이전 버전에서 사용하던 PackageName과 ID Token을 읽어 최신 DB에 저장해 주기 위한 작업
     */
    public final int migrateDatabase() {
        SsoLog.logDebug("_SSO_MIG_");
        // Returns -1 without touching any data when the phone-state permission is denied, since
        // the old key is built from the IMEI.
        if (DeviceInfo2.isPhonePermissionDenied(context)) {
            SsoLog.logDebug("_SSO_MIG_, " + "needReadPhoneStatePermission");
            return -1;
        }

        // Returns -2 when no IMEI can be read, for the same reason: the old rows cannot be
        // decrypted without it.
        String imei = DeviceInfo2.getImei(context);
        if (imei == null) {
            SsoLog.logDebug("_SSO_MIG_, " + "imei is null");
            return -2;
        }

        // Both exports read every old row, opening and closing the database themselves, before any
        // delete below. Nothing is removed until it has been read out.
        String exportPackages = exportPackageList();
        String[] packages = null;

        // A null or empty export, from an empty table or a failed read, leaves packages null and
        // the loop is skipped.
        if (exportPackages != null && exportPackages.length() > 0) {
            // The export ends each entry with "|". split drops the trailing empty string, so
            // "a:1|b:2|" gives two entries.
            packages = exportPackages.split("\\|");
        }

        String[] pkgData = null;
        if (packages != null) {
            for (String pkg : packages) {
                pkgData = pkg.split(":");
                // Entries are "name:version", and an entry without a version is skipped. For
                // example, "pkg.one:3" deletes the row whose name is pkg.one encrypted with the
                // IMEI key, then stores pkg.one with version 3 under the newCrypto key.
                if (pkgData.length >= 2) {
                    SsoLog.logDebug("_SSO_MIG_, " + "delete old=" + pkgData[0]);
                    String[] imserted = pkg.split(":");
                    deletePackage(imserted[0]);

                    SsoLog.logDebug("_SSO_MIG_, " + "put=" + imserted[0] + ", " + imserted[1]);
                    savePackage(imserted[0], imserted[1]);
                }
            }
        }

        // Entries arrive newest first, following the createDate DESC order in exportTokenList.
        String exportTokens = exportTokenList();
        String[] tokens = null;

        if (exportTokens != null && exportTokens.length() > 0) {
            tokens = exportTokens.split("\\|");
        }
        if (tokens != null) {
            for (String token : tokens) {
                try {
                    // Entries are "userId:sessionId:token:realYn:createDate". An entry that does not
                    // split into exactly five fields, or has a non-numeric createDate, is skipped
                    // before its old row is deleted.
                    String[] tkdata = token.split(":");
                    if (tkdata.length != 5) {
                        SsoLog.logDebug("_SSO_MIG_, " + "skip malformed entry");
                        continue;
                    }
                    long createDate = Long.parseLong(tkdata[4]);
                    if (tkdata != null && tkdata.length > 0) {
                        // The delete encrypts the id with the IMEI-derived key, matching how the
                        // old row was written.
                        deleteTokensByUser(tkdata[0]);
                    }
                    SsoLog.logDebug("_SSO_MIG_, " + "delete old=" + token.split(":")[0]);
                    // Written to TokenTank under the newCrypto key. By the time saveToken looks
                    // for a newer stored row, the old one has already been deleted, so only a row
                    // already stored under the new key can make it skip the write.
                    saveToken(tkdata[0], tkdata[1], tkdata[2], tkdata[3], createDate, false);
                    SsoLog.logDebug("_SSO_MIG_, " + "put new=" + tkdata[0] + ", " + tkdata[3] + ", " + tkdata[4]);
                } catch (Exception e) {
                    SsoLog.logError(e.getMessage());
                }
            }
        }
        // Reached after both loops even if some entries failed. Clearing the flag stops later
        // calls from migrating again.
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("com.sktelecom.pref", 0).edit();
            editor.putString("PREF_IS_DB_UPGRADE", "false");
            editor.commit();
        } catch (Exception e) {
            SsoLog.logError(e.getMessage());
        }
        return 0;
    }

    /**
     * Decrypts with the IMEI-derived key from getEncryptionKey rather than newCrypto, because it
     * reads rows written before the upgrade. Emits "name:version|" for each row and leaves out any
     * row that fails to decrypt. An empty table, a missing cipher or a database error gives an
     * empty string.
     */
    public final synchronized String exportPackageList() {
        StringBuilder packageList = new StringBuilder();
        AesCipher crypto = null;
        try {
            crypto = new AesCipher(getEncryptionKey(context));
        } catch (NoSuchAlgorithmException e) {
            SsoLog.logError(e.getMessage());
        }
        synchronized (dbLock) {
            try {
                openDatabase();
                if (crypto != null) {
                    try {
                        Cursor cursor = database.query(PACKAGE_TABLE_NAME, new String[] {PACKAGE_COL_PACKAGE_NAME, PACKAGE_COL_PACKAGE_VERSION }, null, null, null, null, null);

                        if (cursor.moveToFirst()) {
                            do {
                                try {
                                    // Only the name is decrypted; the version column is copied as
                                    // stored.
                                    packageList
                                            .append(crypto.decrypt(cursor.getString(cursor.getColumnIndex(PACKAGE_COL_PACKAGE_NAME)))
                                                    + ":"
                                                    + cursor.getString(cursor.getColumnIndex(PACKAGE_COL_PACKAGE_VERSION)));
                                    packageList.append("|");
                                    SsoLog.logDebug("_SSO_MIG_, " + "result=" + packageList);
                                } catch (Exception e) {
                                    SsoLog.logError(e.getMessage());
                                    SsoLog.logDebug("_SSO_MIG_, " + "exception=" + e.getMessage());
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }

                }

                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return packageList.toString();
    }

    /**
     * Same shape as exportPackageList but for TokenTank. Emits
     * "userId:sessionId:token:realYn:createDate|" for each row, with the three secret fields
     * decrypted by the IMEI-derived key and realYn and createDate copied as stored. A field
     * containing ":" changes the field count, and migrateDatabase then skips that entry.
     */
    public final synchronized String exportTokenList() {
        StringBuilder tokenList = new StringBuilder();
        AesCipher crypto = null;
        try {
            crypto = new AesCipher(getEncryptionKey(context));
        } catch (NoSuchAlgorithmException e) {
            SsoLog.logError(e.getMessage());
        }

        synchronized (dbLock) {
            try {
                openDatabase();
                if (crypto != null) {
                    // Ordered by createDate descending, so migrateDatabase rewrites the newest
                    // token first.
                    Cursor cursor = database.query(TOKEN_TABLE_NAME, new String[] { TOKEN_COL_USER_ID, TOKEN_COL_SESSION_ID, TOKEN_COL_TOKEN, TOKEN_COL_REALYN,
                            TOKEN_COL_CREATEDATE }, null, null, null, null, TOKEN_COL_CREATEDATE + " DESC");

                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                tokenList.append(crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_USER_ID))) + ":"
                                        + crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_SESSION_ID))) + ":"
                                        + crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_TOKEN))) + ":"
                                        + cursor.getString(cursor.getColumnIndex(TOKEN_COL_REALYN)) + ":"
                                        + cursor.getString(cursor.getColumnIndex(TOKEN_COL_CREATEDATE)));
                                tokenList.append("|");
                            } catch (Exception e) {
                                SsoLog.logError(e.getMessage());
                                SsoLog.logDebug("_SSO_MIG_, " + "excption=" + e.getMessage());
                            }
                        } while (cursor.moveToNext());
                    }

                    cursor.close();

                }

                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return tokenList.toString();
    }

    /*
     * Encryption Key를 만들기 위해 IMEI를 재가공하는 함수
     */
    public final String getEncryptionKey(Context context) {
        // Used only on the migration path, by the two exports and the two IMEI-keyed deletes. The
        // 32 selected bytes Base64-encode to 44 characters, and that string is the AesCipher key.
        String imei = DeviceInfo2.getImei(context);
        // The key material is the first 32 characters of this string. For a 15-digit IMEI, that is
        // the 15 digits plus the first 17 characters of the suffix.
        String key = imei + "123456789012345678901234567890";
        // The 32 bytes are Base64 encoded, and the result is turned back into a String that
        // becomes the AesCipher key for the migration-era rows.
        return new String(org.apache.commons.codec.binary.Base64.encodeBase64(key.substring(0, 32).getBytes()));
    }

    /************************************************* 
     *  Table: TOKEN
     *************************************************/

    /*
     * Single Id의 SSO토큰값을 반환하는 함수
     */
    public synchronized String getSsoTokenValue(String userId) {
        String token = null;
        // The lookup uses the ciphertext of the trimmed id, which matches only if
        // AesCipher.encrypt gives the same output for the same input and key. Returns null when
        // there is no row, no cipher, or any step throws.
        AesCipher crypto = newCrypto();
        synchronized (dbLock) {
            try {
                openDatabase();
                if (crypto != null) {
                    try {
                        Cursor cursor = database.query(TOKEN_TABLE_NAME, new String[] { TOKEN_COL_TOKEN }, TOKEN_COL_USER_ID + "=?", new String[] { crypto
                                .encrypt(userId.trim()) }, null, null, null);

                        if (cursor.moveToFirst()) {
                            token = crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_TOKEN)));
                        }

                        cursor.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }

        return token;
    }

    /*
     * Single Id의 SSOToken을 반환하는 함수
     */
    public synchronized SSOToken getSsoToken(String userId, boolean isLocalAutoLogin) {
        SSOToken ssoToken = null;
        String TABLE_NAME = TOKEN_TABLE_NAME;
        // isLocalAutoLogin selects LocalTokenTank, which has the same columns, instead of
        // TokenTank.
        if (isLocalAutoLogin)
            TABLE_NAME = LOCAL_TOKEN_TABLE_NAME;

        AesCipher crypto = newCrypto();
        synchronized (dbLock) {
            try {
                openDatabase();
                if (crypto != null) {
                    try {
                        Cursor cursor = database.query(TABLE_NAME, new String[] { TOKEN_COL_USER_ID, TOKEN_COL_SESSION_ID, TOKEN_COL_TOKEN, TOKEN_COL_REALYN,
                                TOKEN_COL_CREATEDATE }, TOKEN_COL_USER_ID + "=?", new String[] { crypto.encrypt(userId.trim()) }, null, null, null);

                        if (cursor.moveToFirst()) {
                            ssoToken = new SSOToken();
                            ssoToken.setLoginID(crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_USER_ID))));
                            ssoToken.setSessionID(crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_SESSION_ID))));
                            ssoToken.setSSOToken(crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_TOKEN))));
                            // realYn and createDate are stored in plain text, so only the other
                            // three fields are decrypted. createDate is read back as a string.
                            ssoToken.setRealYN(cursor.getString(cursor.getColumnIndex(TOKEN_COL_REALYN)));
                            ssoToken.setCreateDate(cursor.getString(cursor.getColumnIndex(TOKEN_COL_CREATEDATE)));
                        }

                        cursor.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }

                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return ssoToken;
    }

    public synchronized ArrayList<SSOToken> getSsoTokens() {
        ArrayList<SSOToken> ssoTokens = new ArrayList<SSOToken>();
        // Reads only TokenTank, which is why every result is marked as not a local auto-login
        // token. Rows that fail to decrypt are dropped, so the list can be shorter than the table.
        // On failure the list is empty rather than null.
        AesCipher crypto = newCrypto();

        synchronized (dbLock) {
            try {
                openDatabase();
                if (crypto != null) {

                    Cursor cursor = database.query(TOKEN_TABLE_NAME, new String[] { TOKEN_COL_USER_ID, TOKEN_COL_SESSION_ID, TOKEN_COL_TOKEN, TOKEN_COL_REALYN,
                            TOKEN_COL_CREATEDATE }, null, null, null, null, TOKEN_COL_CREATEDATE + " DESC");
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                SSOToken ssoToken = new SSOToken();
                                ssoToken.setLoginID(crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_USER_ID))));
                                ssoToken.setSessionID(crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_SESSION_ID))));
                                ssoToken.setSSOToken(crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_TOKEN))));
                                ssoToken.setRealYN(cursor.getString(cursor.getColumnIndex(TOKEN_COL_REALYN)));
                                ssoToken.setLocalAutoLoginYn("N");
                                ssoToken.setCreateDate(cursor.getString(cursor.getColumnIndex(TOKEN_COL_CREATEDATE)));
                                ssoTokens.add(ssoToken);
                            } catch (Exception e) {
                                SsoLog.logError(e.getMessage());
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return ssoTokens;
    }

    public synchronized boolean clearTokens(boolean isLocalAutoLogin) {
        String TABLE_NAME = TOKEN_TABLE_NAME;
        if (isLocalAutoLogin)
            TABLE_NAME = LOCAL_TOKEN_TABLE_NAME;
        int deleted = 0;

        synchronized (dbLock) {
            try {
                openDatabase();
                try {
                    // Deletes every row of the chosen table. The result is true only if at least
                    // one row went, so clearing an empty table returns false.
                    deleted = database.delete(TABLE_NAME, null, null);
                } catch (Exception e) {
                    SsoLog.logError(e.getMessage());
                }

                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }

        return deleted > 0;
    }

    public synchronized int countTokens() {
        int cnt = 0;

        synchronized (dbLock) {
            try {
                openDatabase();
                // Counts TokenTank only, not LocalTokenTank. The count stays 0 on any error, just
                // as it would for an empty table.
                Cursor cursor = database.query(TOKEN_TABLE_NAME, new String[] { "COUNT(*)" }, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    cnt = cursor.getInt(0);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }

        return cnt;
    }

    public synchronized String exportTokens() {
        StringBuilder tokenList = new StringBuilder();
        // Same five-field, "|"-terminated format as exportTokenList, but decrypted with the
        // newCrypto key, so it exports current rows. savePackages(String[]) splits this same
        // layout back into columns.
        AesCipher crypto = newCrypto();
        synchronized (dbLock) {
            try {
                openDatabase();
                if (crypto != null) {
                    Cursor cursor = database.query(TOKEN_TABLE_NAME, new String[] { TOKEN_COL_USER_ID, TOKEN_COL_SESSION_ID, TOKEN_COL_TOKEN, TOKEN_COL_REALYN,
                            TOKEN_COL_ENCRYPTED_TYPE, TOKEN_COL_CREATEDATE }, null, null, null, null, TOKEN_COL_CREATEDATE + " DESC");

                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                tokenList.append(crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_USER_ID))) + ":"
                                        + crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_SESSION_ID))) + ":"
                                        + crypto.decrypt(cursor.getString(cursor.getColumnIndex(TOKEN_COL_TOKEN))) + ":"
                                        + cursor.getString(cursor.getColumnIndex(TOKEN_COL_REALYN)) + ":"
                                        + cursor.getString(cursor.getColumnIndex(TOKEN_COL_CREATEDATE)));
                                tokenList.append("|");
                            } catch (Exception e) {
                                SsoLog.logError(e.getMessage());
                            }
                        } while (cursor.moveToNext());
                    }

                    cursor.close();

                }

                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }

        return tokenList.toString();
    }

    public synchronized int savePackages(String[] tokenDatas) {
        int ret = 0;
        AesCipher crypto = newCrypto();
        synchronized (dbLock) {

            try {
                openDatabase();
                if (crypto != null) {

                    // Each entry needs at least five ":"-separated fields; a shorter entry throws
                    // on the array index, is logged and skipped. createDate is stored as the given
                    // text. Returns the number of rows written, so three entries with one
                    // malformed give 2, and a null array gives 0.
                    for (String token : tokenDatas) {
                        try {
                            String[] infos = token.split(":");
                            ContentValues values = new ContentValues();
                            values.put(TOKEN_COL_USER_ID, crypto.encrypt(infos[0].trim()));
                            values.put(TOKEN_COL_SESSION_ID, crypto.encrypt(infos[1].trim()));
                            values.put(TOKEN_COL_TOKEN, crypto.encrypt(infos[2].trim()));
                            values.put(TOKEN_COL_REALYN, infos[3].trim());
                            values.put(TOKEN_COL_CREATEDATE, infos[4]);
                            // Each token and package write in this class stores this same value in
                            // encryptedType.
                            values.put(TOKEN_COL_ENCRYPTED_TYPE, 1001);

                            /* Insert Values */
                            long insertRecord = database.replace(TOKEN_TABLE_NAME, null, values);
                            // replace returns the new row id, or -1 on error. Because userID is
                            // UNIQUE, an existing row with the same encrypted id is removed before
                            // the insert.
                            if (insertRecord > -1) {
                                ret++;
                            }
                        } catch (Exception e) {
                            SsoLog.logError(e.getMessage());
                        }
                    }
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return ret;
    }

    public synchronized boolean saveToken(String userId, String sessionID, String token, String realYn, long createDate,
            boolean isLocalAutoLogin) {
        boolean result = false;
        SsoLog.logDebug("_DASTI_TOKEN_, " + "userID=" + userId + ", realYn=" + realYn + ", createDate="
                + createDate + ", isLocalAutoLogin=" + ((isLocalAutoLogin) ? "Y" : "N"));

        String TABLE_NAME = TOKEN_TABLE_NAME;
        if (isLocalAutoLogin)
            TABLE_NAME = LOCAL_TOKEN_TABLE_NAME;

        try {
            // Reads the stored row for the same id and table before writing. That call takes
            // dbLock and closes the database itself, so it must come before this method takes
            // dbLock. Example: a stored createDate of 2000 and a new one of 1500 skips the write
            // and returns true, while equal dates overwrite.
            SSOToken sSOToken = TokenStore.this.getSsoToken(userId, isLocalAutoLogin);
            if (sSOToken != null && sSOToken.getCreateDate() != null) {
                if (Long.parseLong(sSOToken.getCreateDate()) > createDate) {
                    // The old data is newer than new data. skip to save.
                    // Set true at this time.
                    result = true;
                    return result;
                }
            }

        } catch (Exception e) {
            // A stored createDate that does not parse as a number ends up here, and the write goes
            // ahead.
            SsoLog.logDebug(e.getMessage());
        }

        AesCipher crypto = newCrypto();
        synchronized (dbLock) {
            try {
                openDatabase();
                if (crypto != null) {
                    try {

                        ContentValues values = new ContentValues();
                        // The id and secrets are trimmed before encryption, and getSsoToken trims
                        // the id it looks up, so the ciphertexts compared there come from the same
                        // text.
                        values.put(TOKEN_COL_USER_ID, crypto.encrypt(userId.trim()));
                        values.put(TOKEN_COL_SESSION_ID, crypto.encrypt(sessionID.trim()));
                        values.put(TOKEN_COL_TOKEN, crypto.encrypt(token.trim()));
                        values.put(TOKEN_COL_REALYN, realYn.trim());
                        values.put(TOKEN_COL_CREATEDATE, createDate);
                        values.put(TOKEN_COL_ENCRYPTED_TYPE, 1001);

                        /* Insert Values */
                        long insertRecord = database.replace(TABLE_NAME, null, values);
                        // The replace on the UNIQUE encrypted userID overwrites any earlier row
                        // for that user in the chosen table.
                        if (insertRecord > -1) {
                            result = true;
                        }
                        values.clear();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return result;
    }

    public boolean deleteToken(String userId, boolean isLocalAutoLogin) {
        int deleted = 0;
        // Locks exactly as a synchronized method would: the instance first, then dbLock. Returns
        // true only if a row matched the encrypted id.
        synchronized (this) {
            String TABLE_NAME = TOKEN_TABLE_NAME;
            if (isLocalAutoLogin)
                TABLE_NAME = LOCAL_TOKEN_TABLE_NAME;

            AesCipher crypto = newCrypto();
            if (crypto != null) {
                synchronized (dbLock) {

                    try {
                        openDatabase();
                        try {
                            deleted = database.delete(TABLE_NAME, TOKEN_COL_USER_ID + "=?", new String[] { crypto
                                    .encrypt(userId) });
                        } catch (Exception e) {
                            SsoLog.logError(e.getMessage());
                        }
                        database.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
            }
        }

        return deleted > 0;
    }

    /************************************************* 
     *  Table: PACKAGE LIST
     *************************************************/

    public synchronized String[] getPackageNames() {
        String[] packageNames = null;
        synchronized (dbLock) {
            try {
                openDatabase();
                AesCipher crypto = newCrypto();
                if (crypto != null) {
                    Cursor cursor = database.query(PACKAGE_TABLE_NAME, new String[] { PACKAGE_COL_PACKAGE_NAME }, null, null, null, null, null);

                    if (cursor.moveToFirst()) {
                        // The array is sized from the row count before any decryption. Rows that
                        // fail to decrypt, or decrypt to null, leave null slots at the end: rows
                        // a, bad and c give {a, c, null}. The result stays null when the table is
                        // empty or no cipher exists.
                        packageNames = new String[cursor.getCount()];
                        int length = 0;
                        do {
                            String encryptedPackageName = null;
                            String packageName = null;
                            try {
                                encryptedPackageName = cursor.getString(cursor.getColumnIndex(PACKAGE_COL_PACKAGE_NAME));
                                packageName = crypto.decrypt(encryptedPackageName);

                                if (packageName != null) {
                                    packageNames[length++] = packageName;
                                }

                            } catch (Exception e) {
                                SsoLog.logError("encryptedPackageName=" + encryptedPackageName + ":" + e.getMessage());
                            }
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                }

                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }

        return packageNames;
    }

    public synchronized boolean savePackage(String packageName, String version) {
        boolean result = false;
        synchronized (dbLock) {
            // There is no null check here. If no cipher could be built, the encrypt call throws
            // before the database is opened, and the catch returns false.
            AesCipher crypto = newCrypto();
            try {
                String encryptedPackageName = crypto.encrypt(packageName.trim());
                openDatabase();
                ContentValues values = new ContentValues();
                values.put(PACKAGE_COL_PACKAGE_NAME, encryptedPackageName);
                values.put(PACKAGE_COL_PACKAGE_VERSION, version.trim());
                values.put(PACKAGE_COL_ENCRYPTED_TYPE, 1001);
                // UNIQUE on the encrypted name makes this an upsert: saving the same package again
                // replaces its version.
                long insertRecord = database.replace(PACKAGE_TABLE_NAME, null, values);
                if (insertRecord > -1) {
                    result = true;
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return result;

    }

    public synchronized boolean savePackages(String version, String[] packageNames) {
        synchronized (dbLock) {
            try {
                openDatabase();
                AesCipher crypto = newCrypto();
                // A null array or a missing cipher writes nothing and still returns true, and null
                // or empty names are skipped. The first failed replace or exception closes the
                // database and returns false. Rows written before that stay in place, since no
                // transaction is used.
                if (packageNames != null) {
                    if (crypto != null) {
                        for (int i = 0; i < packageNames.length; i++) {
                            if ((packageNames[i] != null) && (packageNames[i].length() > 0)) {
                                try {
                                    ContentValues values = new ContentValues();
                                    values.put(PACKAGE_COL_PACKAGE_VERSION, version.trim());
                                    values.put(PACKAGE_COL_PACKAGE_NAME, crypto.encrypt(packageNames[i].trim()));
                                    values.put(PACKAGE_COL_ENCRYPTED_TYPE, 1001);

                                    /* Insert Values */
                                    long insertRecord = database.replace(PACKAGE_TABLE_NAME, null, values);
                                    if (insertRecord == -1) {
                                        database.close();

                                        return false;
                                    } else {
                                        values.clear();
                                    }
                                } catch (Exception e) {
                                    database.close();
                                    return false;
                                }
                            }
                        }
                    }
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
                return false;
            }
        }
        return true;
    }

    public final boolean deletePackage(String packageName) {
        int deleted = 0;
        synchronized (this) {
            AesCipher crypto = null;

            try {
                // Uses the IMEI-derived key, not newCrypto, so it removes only rows written under
                // that key. migrateDatabase relies on this to drop the old copy before storing the
                // new one.
                crypto = new AesCipher(getEncryptionKey(context));
            } catch (NoSuchAlgorithmException e) {
                SsoLog.logError(e.getMessage());
            }
            if (crypto != null) {
                synchronized (dbLock) {

                    try {
                        openDatabase();
                        try {
                            deleted = database.delete(PACKAGE_TABLE_NAME, PACKAGE_COL_PACKAGE_NAME + "=?", new String[] { crypto.encrypt(packageName) });
                        } catch (Exception e) {
                            SsoLog.logError(e.getMessage());
                        }
                        database.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
            }
        }

        return deleted > 0;
    }

    public final boolean deleteTokensByUser(String userId) {
        int deleted = 0;
        synchronized (this) {
            AesCipher crypto = null;

            try {
                // Same IMEI-derived key as deletePackage, applied only to TokenTank and matched
                // against the id encrypted exactly as given.
                crypto = new AesCipher(getEncryptionKey(context));
            } catch (NoSuchAlgorithmException e) {
                SsoLog.logError(e.getMessage());
            }
            if (crypto != null) {
                synchronized (dbLock) {

                    try {
                        openDatabase();
                        try {
                            deleted = database.delete(TOKEN_TABLE_NAME, TOKEN_COL_USER_ID + "=?", new String[] { crypto.encrypt(userId) });
                        } catch (Exception e) {
                            SsoLog.logError(e.getMessage());
                        }
                        database.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
            }
        }

        return deleted > 0;
    }

    /************************************************* 
     *  Table: Access Token
     *************************************************/

    /*
     * Single Id의 AccessToken을 반환하는 함수
     */
    public synchronized String getAccessToken(String userId) {
        String aToken = null;
        AesCipher crypto = newCrypto();

        synchronized (dbLock) {
            try {
                openDatabase();
                if (crypto != null) {
                    try {
                        // userID is UNIQUE, so at most one row can match. getAccessToken does not
                        // create the table, so if it does not exist yet the query throws and null
                        // is returned.
                        Cursor cursor = database.query(AT_TABLE_NAME, new String[] { AT_COL_ACCESS_TOKEN }, AT_COL_USER_ID + "=?", new String[] { crypto
                                .encrypt(userId.trim()) }, null, null, AT_COL_CREATEDATE + " DESC", "1");

                        if (cursor.moveToFirst()) {
                            aToken = crypto.decrypt(cursor.getString(cursor.getColumnIndex(AT_COL_ACCESS_TOKEN)));
                        }

                        cursor.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return aToken;
    }

    /*
     * 첫 번째로 저장된 AccessToken을 반환하는 함수
     */
    public synchronized String getLatestAccessToken() {
        String aToken = null;
        AesCipher crypto = newCrypto();

        synchronized (dbLock) {
            try {
                openDatabase();
                if (crypto != null) {
                    try {
                        // There is no ORDER BY, so the row is whichever one SQLite returns first.
                        // saveAccessToken always writes _ID 1, so through it the table never holds
                        // more than one row.
                        Cursor cursor = database.query(AT_TABLE_NAME, new String[] { AT_COL_ACCESS_TOKEN }, null, null, null, null, null, "1");

                        if (cursor.moveToFirst()) {
                            aToken = crypto.decrypt(cursor.getString(cursor.getColumnIndex(AT_COL_ACCESS_TOKEN)));
                        }

                        cursor.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return aToken;
    }

    /*
     * 첫 번째로 저장된 AccessTokenSet을 반환하는 함수
     */
    public synchronized AccessTokenSet getAccessTokenSet() {
        AccessTokenSet aTokenSet = null;
        AesCipher crypto = newCrypto();

        synchronized (dbLock) {
            try {
                openDatabase();
                // Created here and in saveAccessToken because onUpgrade does not add this table.
                // IF NOT EXISTS makes the statement a no-op on databases built by onCreate.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + AT_TABLE_NAME + " (" + AT_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + AT_COL_USER_ID
                        + " VARCHAR(200) NOT NULL UNIQUE, " + AT_COL_ACCESS_TOKEN + " VARCHAR(300) NOT NULL, " + AT_COL_CREATEDATE + " INTEGER);");

                if (crypto != null) {
                    try {
                        // Like getLatestAccessToken, this query has no ORDER BY and relies on the
                        // table holding the single row that saveAccessToken writes.
                        Cursor cursor = database.query(AT_TABLE_NAME, new String[] { AT_COL_ACCESS_TOKEN, AT_COL_USER_ID, AT_COL_CREATEDATE }, null, null, null,
                                null, null, "1");

                        if (cursor.moveToFirst()) {
                            aTokenSet = new AccessTokenSet();
                            String accessToken = crypto.decrypt(cursor.getString(cursor.getColumnIndex(AT_COL_ACCESS_TOKEN)));
                            String loginId = crypto.decrypt(cursor.getString(cursor.getColumnIndex(AT_COL_USER_ID)));
                            // createDate is the System.currentTimeMillis value stored by
                            // saveAccessToken, returned as text.
                            String createDate = cursor.getString(cursor.getColumnIndex(AT_COL_CREATEDATE));

                            aTokenSet.setAccessToken(accessToken);
                            aTokenSet.setLoginId(loginId);
                            aTokenSet.setCreateDate(createDate);
                        }

                        cursor.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return aTokenSet;
    }

    public synchronized boolean saveAccessToken(String userId, String accessToken) {
        SsoLog.logDebug("_DASTI_TOKEN_, " + "userID=" + userId);
        boolean result = false;

        AesCipher crypto = newCrypto();
        synchronized (dbLock) {
            try {
                openDatabase();
                database.execSQL("CREATE TABLE IF NOT EXISTS " + AT_TABLE_NAME + " (" + AT_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + AT_COL_USER_ID
                        + " VARCHAR(200) NOT NULL UNIQUE, " + AT_COL_ACCESS_TOKEN + " VARCHAR(300) NOT NULL, " + AT_COL_CREATEDATE + " INTEGER);");

                if (crypto != null) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put(AT_COL_USER_ID, crypto.encrypt(userId.trim()));
                        // The fixed _ID means each save replaces row 1, whatever the user. After
                        // saving for user a and then user b, only b's row remains, and
                        // getAccessToken for a returns null.
                        values.put(AT_COL_ID, "1");
                        values.put(AT_COL_ACCESS_TOKEN, crypto.encrypt(accessToken.trim()));
                        // The time of the save, not a value supplied by the caller.
                        values.put(AT_COL_CREATEDATE, System.currentTimeMillis());

                        /* Insert Values */
                        long insertRecord = database.replace(AT_TABLE_NAME, null, values);
                        if (insertRecord > -1) {
                            result = true;
                        }
                        values.clear();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return result;
    }

    public boolean deleteAccessToken(String userId) {
        int deleted = 0;

        synchronized (this) {
            // Returns false when there is no cipher, no matching row, or an error.
            AesCipher crypto = newCrypto();
            if (crypto != null) {
                synchronized (dbLock) {

                    try {
                        openDatabase();
                        try {
                            deleted = database.delete(AT_TABLE_NAME, AT_COL_USER_ID + "=?", new String[] { crypto.encrypt(userId) });
                        } catch (Exception e) {
                            SsoLog.logError(e.getMessage());
                        }
                        database.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
            }
        }

        return deleted > 0;
    }

    public synchronized boolean clearAccessTokens() {
        int deleted = 0;
        synchronized (dbLock) {
            try {
                openDatabase();
                try {
                    // Empties the table. Returns false for an empty table, or when the delete
                    // fails (for instance on a missing table), since deleted then stays 0.
                    deleted = database.delete(AT_TABLE_NAME, null, null);
                } catch (Exception e) {
                    SsoLog.logError(e.getMessage());
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }

        return deleted > 0;
    }

    /**
     * The parameter id left by a migration to the unified login, kept in the library's own
     * preferences; null when there is none.
     */
    public synchronized String getMigratedParamId() {
        return context.getSharedPreferences(MIGRATION_PREFS, Context.MODE_PRIVATE).getString(MIGRATION_KEY_PARAM_ID, null);
    }

    public synchronized void clearMigrationParam() {
        // apply removes the key from the in-memory preferences at once and writes the file in the
        // background, so getMigratedParamId returns null right after this call.
        context.getSharedPreferences(MIGRATION_PREFS, Context.MODE_PRIVATE).edit().remove(MIGRATION_KEY_PARAM_ID).apply();
    }

    /**
     * The preferences file and key that getMigratedParamId reads and clearMigrationParam removes;
     * nothing in this class writes the key.
     */
    public static final String MIGRATION_PREFS = "sso_migration";
    public static final String MIGRATION_KEY_PARAM_ID = "migrated_param_id";

    /************************************************* 
     *  Table: Unified Device ID
     *************************************************/

    /*
     * 가장 최근에 저장된 Unified Device ID를 반환하는 함수
     */
    public synchronized String getUnifiedDeviceId() {
        String unifiedDeviceId = null;
        AesCipher crypto = newCrypto();

        synchronized (dbLock) {
            try {
                openDatabase();
                // Created on demand because neither onCreate nor onUpgrade defines this table.
                // SQLite does not enforce VARCHAR(50), so a longer ciphertext is still stored.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + DEV_TABLE_NAME + " (" + DEV_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DEV_COL_DEVICE_ID
                        + " VARCHAR(50) NOT NULL, " + DEV_COL_CREATEDATE + " INTEGER);");
                if (crypto != null) {
                    try {
                        // Picks the newest row by createDate, but saveUnifiedDeviceId always uses
                        // _ID 1, so the table holds one row when written only through it.
                        Cursor cursor = database.query(DEV_TABLE_NAME, new String[] { DEV_COL_DEVICE_ID }, null, null, null, null, DEV_COL_CREATEDATE + " DESC",
                                "1");

                        if (cursor.moveToFirst()) {
                            unifiedDeviceId = crypto.decrypt(cursor.getString(cursor.getColumnIndex(DEV_COL_DEVICE_ID)));
                        }

                        cursor.close();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }

                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return unifiedDeviceId;
    }

    public synchronized boolean saveUnifiedDeviceId(String unifiedDeviceId) {
        SsoLog.logDebug("_DASTI_TOKEN_, " + "unifiedDeviceId=" + unifiedDeviceId);
        boolean result = false;

        AesCipher crypto = newCrypto();
        synchronized (dbLock) {
            try {
                openDatabase();
                database.execSQL("CREATE TABLE IF NOT EXISTS " + DEV_TABLE_NAME + " (" + DEV_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DEV_COL_DEVICE_ID
                        + " VARCHAR(50) NOT NULL, " + DEV_COL_CREATEDATE + " INTEGER);");

                if (crypto != null) {
                    try {
                        ContentValues values = new ContentValues();
                        // The fixed _ID makes every save replace the single row, so only the last
                        // id saved is kept.
                        values.put(DEV_COL_ID, "1");
                        // The id is trimmed before encryption, and getUnifiedDeviceId returns the
                        // trimmed value.
                        values.put(DEV_COL_DEVICE_ID, crypto.encrypt(unifiedDeviceId.trim()));
                        values.put(DEV_COL_CREATEDATE, System.currentTimeMillis());

                        /* Insert Values */
                        long insertRecord = database.replace(DEV_TABLE_NAME, null, values);
                        if (insertRecord > -1) {
                            result = true;
                        }
                        values.clear();
                    } catch (Exception e) {
                        SsoLog.logError(e.getMessage());
                    }
                }
                database.close();
            } catch (Exception e) {
                SsoLog.logError(e.getMessage());
            }
        }
        return result;
    }

    public synchronized boolean clearUnifiedDeviceId() {
        int deleted = 0;
        synchronized (dbLock) {
            try {
                openDatabase();
                try {
                    // Any error here, including a missing table, is dropped without logging, and
                    // the result is false.
                    deleted = database.delete(DEV_TABLE_NAME, null, null);
                } catch (Exception e) {
                }
                database.close();
            } catch (Exception e) {
            }
        }

        return deleted > 0;
    }
}
