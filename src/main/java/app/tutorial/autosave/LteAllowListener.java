/*
 * Logs an "lte" tap event when the 3G/LTE switch changes. Unlike the auto-save listeners it does
 * not change visibility, and the switch value matters only when saveAndFinish reads it.
 * onViewCreated attaches it only on devices with telephony.
 */
package app.tutorial.autosave;

import android.widget.CompoundButton;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

public class LteAllowListener implements CompoundButton.OnCheckedChangeListener
{
    public final TutorialFragment fragment;

    public LteAllowListener( final TutorialFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged( final CompoundButton buttonView, final boolean isChecked )
    {
        ( (StatManager) CloudApplication.getInstance().getNetworkService() ).logEvent( fragment.getStatName(), "lte", "tap" );
    }
}
