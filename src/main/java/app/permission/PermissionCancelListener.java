/*
 * Dialog button handler that finishes the permission activity on any click, whatever button index
 * it receives.
 */
package app.permission;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.permission.GrantRuntimePermissionActivity;

public class PermissionCancelListener implements DialogInterface.OnClickListener
{
    public final GrantRuntimePermissionActivity activity;

    public PermissionCancelListener( final GrantRuntimePermissionActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        activity.finish();
    }
}
