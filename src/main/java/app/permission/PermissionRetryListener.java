/*
 * Dialog button handler that, on each click, passes the stored activity and permission name to
 * GrantRuntimePermissionActivity.goToSettingsFor.
 */
package app.permission;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.permission.GrantRuntimePermissionActivity;

public class PermissionRetryListener implements DialogInterface.OnClickListener
{
    public final GrantRuntimePermissionActivity activity;
    public final String permissionName;

    public PermissionRetryListener( final GrantRuntimePermissionActivity activity, final String permissionName )
    {
        this.activity = activity;
        this.permissionName = permissionName;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int i )
    {
        // The dialog and the button index are not consulted, so every button wired to this
        // listener acts the same way.
        GrantRuntimePermissionActivity.goToSettingsFor( activity, permissionName );
    }
}
