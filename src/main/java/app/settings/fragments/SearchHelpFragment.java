/*
 * Help search page that sets its title, stat name and a back button that calls handleBackPress.
 * View creation is left to the base fragment with canReload turned off.
 */
package app.settings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.base.activity.Titled;
import app.settings.base.FinishableSettingFragment;

public class SearchHelpFragment extends FinishableSettingFragment implements Titled {
    
	@Override
	public String getTitle() {
		return getString(R.string.common_search);
	}
	
	@Override
	public String getStatName() {
		return "help.search";
	}	
    
	@Override
	public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
		actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleBackPress();
			}
		});
		// Unlike HelpFragment, nothing is added after the buttons are cleared, so the back button
		// is the only control this page sets.
		actionBar.clearButtons();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before super.onCreateView runs, so the flag is already false during base view
		// creation.
		canReload = false;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}
}
