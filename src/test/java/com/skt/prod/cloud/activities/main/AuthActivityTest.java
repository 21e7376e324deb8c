package com.skt.prod.cloud.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import app.api.request.LoopbackServer;
import app.browse.main.MainContentFragment;
import app.ui.secondstep.AppLockSettingTest;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;
import server.State;

/** Sign-in from the launcher through AuthActivity and the SSO page, as a new user of the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Test
    public void newUserSignsInAndLandsOnHome() throws Exception {
        CloudServer server = SignIn.server();
        int logsBefore = server.logs.size();
        HomeGMActivity home = SignIn.asNewUser("newcomer");

        State.User user = server.state.userByLogin("newcomer");
        assertNotNull(user);
        CloudPreferenceManager prefs = LoopbackServer.component().preferenceManagerProvider.get();
        assertEquals(user.id, prefs.getUserId());
        assertEquals(1, user.devices.size());
        assertFalse(home.isFinishing());
        MainContentFragment tabs = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        // the More tab shows the disk that the replacement computes
        for (int tab = 1; tab <= 4; tab++) {
            AppLockSettingTest.tap(tabs.tabViews[tab]);
        }
        SignIn.await(() -> prefs.getDiskCapacity() == State.CAPACITY ? true : null);

        // The page views sent (as on going to the background) name the sign-in page, and each has its page code.
        ((StatManager) CloudApplication.getInstance().getNetworkService()).flush();
        SignIn.await(() -> pageCodes(server, logsBefore).contains("login.main") ? true : null);
        assertFalse(pageCodes(server, logsBefore).toString(), pageCodes(server, logsBefore).contains(null));
    }

    /** The page code of each page view that reached the replacement after the first logsFrom lines (null for none). */
    private static java.util.List<String> pageCodes(CloudServer server, int logsFrom) {
        java.util.List<String> codes = new java.util.ArrayList<>();
        for (String line : server.logs.subList(logsFrom, server.logs.size())) {
            if (line.contains("UploadClientUsageLog")) {
                JsonElement views = JsonParser.parseString(line.substring(line.indexOf('{'))).getAsJsonObject().get("PAGE_VIEW_LIST");
                for (JsonElement view : views.isJsonArray() ? views.getAsJsonArray() : JsonParser.parseString(views.getAsString()).getAsJsonArray()) {
                    codes.add(view.getAsJsonObject().has("PAGE_CD") ? view.getAsJsonObject().get("PAGE_CD").getAsString() : null);
                }
            }
        }
        return codes;
    }
}
