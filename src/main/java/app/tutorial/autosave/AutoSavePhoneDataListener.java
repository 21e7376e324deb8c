/*
 * When the phone-data auto-save switch changes, logs a "phonedata" tap event under the fragment's
 * stat name. It then recomputes whether the 3G/LTE row is shown; the checked value is read later
 * by saveAndFinish.
 */
package app.tutorial.autosave;

import android.widget.CompoundButton;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

public class AutoSavePhoneDataListener implements CompoundButton.OnCheckedChangeListener
{
    public final TutorialFragment fragment;

    public AutoSavePhoneDataListener(final TutorialFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(fragment.getStatName(), "phonedata", "tap");
        // Runs on both on and off, so turning phone data on alone is enough to show the LTE row on
        // telephony devices.
        TutorialFragment.updateLteVisibility(this.fragment);
    }
}
