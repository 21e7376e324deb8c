package membership.dormant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.story.StoryHost;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** A login that the server names dormant: its sign-in releases the dormancy (RestoreDormantUser), tells the user, and goes on home. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "membership.dormant")
public class DormantSignInTest {

    @After
    public void endSetting() {
        System.clearProperty("server.dormantLogins");
    }

    @Test
    public void dormantLoginIsReleasedAndSignsIn() throws Exception {
        // a user who joined long ago and has since gone dormant
        SignIn.newLogin("sleeper");
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = new State.User();
            user.id = state.newId();
            user.loginId = "sleeper";
            user.nickname = "sleeper";
            user.termsVersion = "1";
            state.users.put(user.id, user);
            user.diskId = state.newDisk(user, false).id;
        }
        System.setProperty("server.dormantLogins", "sleeper");

        // the user confirms the release notice when it shows
        String notice = RuntimeEnvironment.getApplication().getString(R.string.dormancy_complete_desc_and);
        AtomicBoolean told = new AtomicBoolean();
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View text = dialog == null || !dialog.isShowing() ? null : StoryHost.withText(dialog.getWindow().getDecorView(), notice);
                if (text != null) {
                    told.set(true);
                    dialog.findViewById(R.id.llBtnPositive).performClick();
                } else if (!told.get()) {
                    main.postDelayed(this, 100);
                }
            }
        });

        assertNotNull(SignIn.asNewUser("sleeper"));
        assertTrue(told.get());
        assertTrue(state.userByLogin("sleeper").dormancyReleased);
    }
}
