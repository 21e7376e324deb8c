/*
 * Click handler that finishes the file explorer selection activity on any tap; it sets no result
 * itself.
 */
package app.picker;

import android.view.View;

import com.skt.prod.cloud.activities.picker.FileExplorerSelectionActivity;

public class FinishClickListener implements View.OnClickListener
{
    public final FileExplorerSelectionActivity activity;

    public FinishClickListener( final FileExplorerSelectionActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( final View view )
    {
        activity.finish();
    }
}
