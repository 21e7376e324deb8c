/*
 * Reacts to a page change in the file picker's pager in two steps. It first clears the forwarded
 * selection by passing null. It then posts a task that reloads the list from the activity's
 * folderStack.
 */
package app.picker;

import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.view.PageSkippingViewPager;
import com.skt.prod.cloud.application.CloudApplication;

import app.base.activity.PagerFragment;

public class PickerPagerListener implements PagerFragment.PagerListener
{
    public final FilePickerActivity activity;

    public PickerPagerListener( final FilePickerActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onPagerChanged( final PageSkippingViewPager view, final PagerFragment.PageAdapter adapter )
    {
        // The selection is reset right away, inside the page-change callback, before the reload is
        // queued.
        FilePickerActivity.forwardSelection( activity, null );

        // Posting to the main handler runs setItems on a later main-loop pass rather than inside
        // the page-change callback, so it reads folderStack as it is at that time.
        CloudApplication.getInstance().getMainHandler().post( new Runnable()
        {
            @Override
            public void run()
            {
                activity.setItems( activity.folderStack );
            }
        });
    }
}
