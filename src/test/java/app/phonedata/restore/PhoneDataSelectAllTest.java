package app.phonedata.restore;

import static app.ui.secondstep.AppLockSettingTest.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.phone.PhoneDataBackupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone-data backup screen's "Select all" on a phone with nothing to back up. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: files and apps that other tests leave on the phone of a shared sandbox give it something to back up.
@Config(instrumentedPackages = "app.phonedata.restore")
public class PhoneDataSelectAllTest {

    /** The phone's providers and permissions, as PhoneDataBackupRestoreTest gives them, with no rows. */
    @Before
    public void setUp() {
        new PhoneDataBackupRestoreTest().setUp();
    }

    /** A phone with nothing to back up: the backup screen's "Select all" is off, and its word looks plainly off, its on colour reading on the page. */
    @Test
    public void withNothingToBackUpSelectAllLooksOff() throws Exception {
        PhoneDataBackupFragment tab = PhoneDataBackupRestoreTest.phoneDataTab(SignIn.asNewUser("phone-nothing"));
        tap(tab.getBackupHeaderView().findViewById(R.id.tv_backup));
        PhoneDataBackupActivity screen = Robolectric.buildActivity(PhoneDataBackupActivity.class,
                SignIn.started(PhoneDataBackupActivity.class)).setup().visible().get();
        PhoneDataBackupSelectFragment select = SignIn.await(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentById(screen.getContentLayoutId());
            // the rows' counts read: none is there to pick
            return f instanceof PhoneDataBackupSelectFragment && ((PhoneDataBackupSelectFragment) f).recyclerView.getChildCount() > 0
                    && !((PhoneDataBackupSelectFragment) f).checkAllBox.isEnabled() ? (PhoneDataBackupSelectFragment) f : null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        TextView all = select.checkAllBox;
        assertTrue(all.isShown() && !all.isEnabled());
        int on = all.getTextColors().getDefaultColor();
        assertTrue("Select all looks the same off and on", ColorUtils.calculateContrast(all.getCurrentTextColor(), on) >= 3);
        assertTrue(ColorUtils.calculateContrast(on, ((ColorDrawable) select.contentFrame.getBackground()).getColor()) >= 4.5);
    }
}
