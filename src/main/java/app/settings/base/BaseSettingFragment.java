/*
 * Abstract BaseFragment subclass for settings screens; its onViewCreated only defers to the
 * superclass.
 */
package app.settings.base;

import android.os.Bundle;
import android.view.View;

import app.ui.base.list.BaseFragment;

public abstract class BaseSettingFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
