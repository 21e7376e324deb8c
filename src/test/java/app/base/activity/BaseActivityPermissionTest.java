package app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.permission2.PermissionManager;

import com.skt.prod.cloud.activities.main.AuthActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
