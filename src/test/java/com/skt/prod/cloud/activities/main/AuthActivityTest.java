package com.skt.prod.cloud.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        CloudPreferenceManager prefs = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        assertEquals(user.id, prefs.getUserId());
        assertFalse(home.isFinishing());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainContentFragment));
        // the home screen's common info and disk came from the replacement's state
        SignIn.await(() -> prefs.getDiskCapacity() == State.CAPACITY ? true : null);
        assertTrue(user.devices.size() == 1);
    }
}
