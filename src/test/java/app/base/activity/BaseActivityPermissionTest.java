package app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.autosave.delete.DeleteBackedUpPhotosTest;
import app.permission2.PermissionManager;
import app.story.StoryHost;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.AuthActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.permission.GrantRuntimePermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Each permission group is asked of the user and, once the user allows it, granted. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityPermissionTest {

    @Test
    public void everyGroupCanBeRequestedAndGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As the system does: a permission the manifest does not declare is denied without asking.
        List<String> declared = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        BaseActivity screen = Robolectric.buildActivity(AuthActivity.class).setup().get();

        List<PermissionManager.Permission> granted = new ArrayList<>();
        for (PermissionManager.Permission group : PermissionManager.Permission.values()) {
            screen.requestAppPermissions(new PermissionManager.Permission[] {group}, new BaseActivity.PermissionCallback() {
                @Override
                public void onGranted() {
                    granted.add(group);
                }

                @Override
                public void onDenied() {
                }
            });
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            int[] results = new int[asked.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                String permission = asked.requestedPermissions[i];
                if (declared.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);   // the user allows it
                } else {
                    results[i] = PackageManager.PERMISSION_DENIED;
                }
            }
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList(PermissionManager.Permission.values()), granted);
        assertTrue(PermissionManager.isGranted(PermissionManager.Permission.values()));
    }

    @Test
    // a sandbox of its own: the app's singletons keep the first application of a sandbox
    @Config(instrumentedPackages = "app.base.activity")
    // text measured as on a phone, so the offer's message wraps in the panel as it does there
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPermissionRefusedForGoodOffersTheAppsSettingsPage() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("permission-offer");
        home.requestAppPermissions(new PermissionManager.Permission[] {PermissionManager.Permission.CONTACTS}, new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
            }
        });
        // the user refuses and asks not to be asked again (the system then shows no rationale)
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);

        // the offer's message, which names the group (it wraps on this screen), and its "Setting" answer read
        // whole, and a tap on "Setting" opens the app's page in the phone's settings
        GrantRuntimePermissionActivity offer = Robolectric.buildActivity(GrantRuntimePermissionActivity.class,
                SignIn.started(GrantRuntimePermissionActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView setting = (TextView) StoryHost.withText(offer.dialog.getWindow().getDecorView(), offer.getString(R.string.permission_setting_popup_setting_btn));
        TextView message = offer.dialog.findViewById(R.id.tvMessage);
        assertTrue(message.getText().toString().contains(offer.getString(R.string.permission_contacts)));
        DeleteBackedUpPhotosTest.onAPanel(setting, message);
        // each answer a finger's height (48dp), one below the other, and the message's grey reads on the white panel (4.5:1)
        View close = offer.dialog.findViewById(R.id.llBtnNegative);
        float finger = 48 * offer.getResources().getDisplayMetrics().density;
        assertTrue(close.getHeight() >= finger && ((View) setting.getParent()).getHeight() >= finger && close.getBottom() <= ((View) setting.getParent()).getTop());
        assertTrue(1.05 / (Color.luminance(message.getCurrentTextColor()) + 0.05) >= 4.5);
        AppLockSettingTest.tap((View) setting.getParent());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(offer).getNextStartedActivity().getAction());
    }
}
