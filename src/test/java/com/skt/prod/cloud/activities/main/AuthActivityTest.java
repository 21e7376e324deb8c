package com.skt.prod.cloud.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import app.api.request.LoopbackServer;
import app.browse.main.MainContentFragment;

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
        HomeGMActivity home = SignIn.asNewUser("newcomer");
        CloudServer server = SignIn.server();

        State.User user = server.state.userByLogin("newcomer");
        assertNotNull(user);
        CloudPreferenceManager prefs = LoopbackServer.component().preferenceManagerProvider.get();
        assertEquals(user.id, prefs.getUserId());
        assertEquals(1, user.devices.size());
        assertFalse(home.isFinishing());
        MainContentFragment tabs = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        // the More tab shows the disk that the replacement computes
        tabs.tabViews[4].performClick();
        SignIn.await(() -> prefs.getDiskCapacity() == State.CAPACITY ? true : null);
    }
}
