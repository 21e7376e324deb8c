package j0.a.a.sso_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tid.sktelecom.ssolib.model.SSOToken;

/** The sign-in tokens kept on the phone for automatic sign-in: encrypted, newest wins, one table per kind. */
@RunWith(RobolectricTestRunner.class)
public class TokenStoreTest {

    @Test
    public void ssoTokensAreKeptEncryptedAndTheNewestWins() {
        Application app = RuntimeEnvironment.getApplication();
        TokenStore store = new TokenStore(app);

        assertTrue(store.saveToken(" user1 ", "session-1", "token-1", "Y", 2000L, false));
        SSOToken saved = store.getSsoToken("user1", false);
        assertEquals("user1", saved.getLoginID());
        assertEquals("session-1", saved.getSessionID());
        assertEquals("token-1", saved.getSSOToken());
        assertEquals("Y", saved.getRealYN());
        assertEquals("2000", saved.getCreateDate());
        assertNull(store.getSsoToken("user1", true));   // the local auto-login kind is kept apart

        // An older token (another app's copy arriving late) does not replace a newer one.
        assertTrue(store.saveToken("user1", "session-0", "token-0", "Y", 1000L, false));
        assertEquals("token-1", store.getSsoTokenValue("user1"));
        assertTrue(store.saveToken("user1", "session-2", "token-2", "N", 3000L, false));
        assertEquals("token-2", store.getSsoTokenValue("user1"));
        assertEquals(1, store.countTokens());

        // Nothing readable is written to the file.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("_SSO.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT userID, token FROM TokenTank", null)) {
            assertTrue(rows.moveToFirst());
            assertFalse(rows.getString(0).contains("user1"));
            assertFalse(rows.getString(1).contains("token-2"));
        }

        assertTrue(store.saveAccessToken("user1", "access-1"));
        assertEquals("access-1", store.getAccessToken("user1"));

        assertTrue(store.deleteToken("user1", false));
        assertNull(store.getSsoToken("user1", false));
        assertFalse(store.clearTokens(false));
    }
}
