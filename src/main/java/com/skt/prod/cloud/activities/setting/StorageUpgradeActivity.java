/*
 * Shows a single WebViewFragment in the content area and drives it through a WebViewPresenter
 * built from the app component's AuthManager. onCreate adds the fragment and attaches the
 * presenter, and both later callbacks depend on that. onBackPressed asks the presenter to move
 * back inside the web content before letting the activity close. getScreenName reports the
 * fragment's page code for screen tracking.
 */
package com.skt.prod.cloud.activities.setting;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;

import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.ClientProviderFactory;
import app.di.activities.AppComponent;
import app.base.activity.ToolbarBaseActivity;
import app.settings.presenter.WebViewPresenter;
import app.autosave.dialog.WebViewFragment;

public class StorageUpgradeActivity extends ToolbarBaseActivity {
   /**
    * Set in onCreate. onBackPressed dereferences it without a check.
    */
   public WebViewFragment webViewFragment;

   /**
    * The result goes to the given fragment under requestCode.
    */
   public static void launchForResult(Fragment fragment, int requestCode) {
      Intent intent = new Intent(fragment.requireContext(), StorageUpgradeActivity.class);
      fragment.startActivityForResult(intent, requestCode);
   }
   
   public static void launch(Fragment fragment) {
      Intent intent = new Intent(fragment.requireContext(), StorageUpgradeActivity.class);
      fragment.startActivity(intent);
   }
   
   public AuthManager authManager;
   
   @Override
   public String getScreenName() {
      WebViewFragment fragment = webViewFragment;
      // Returns null when the fragment does not exist yet.
      return fragment != null? fragment.pageCode : null;
   }

	@Override
	public void onBackPressed() {
		// Relies on onCreate having set both the fragment and its presenter. Back is consumed
		// only when off the home page and handlePageLoaded returns true. Only otherwise does the
		// activity handle it.
		WebViewPresenter presenter = (WebViewPresenter)this.webViewFragment.presenter;
		if(!presenter.isOnHomePage() && presenter.handlePageLoaded())
 			return;

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      AppComponent component = (AppComponent)CloudApplication.getInstance().getPreferences();
      // The AuthManager from the component's state provider is the one handed to the presenter
      // below.
      authManager = component.stateProvider.get();
      ClientProviderFactory.provideClient(component.networkModule);
      FolderEvents events = component.httpClientProvider.get();
      
		WebViewFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("EXTRA_PAGE_CODE", null);
		fragment.setArguments(bundle);

		this.webViewFragment = fragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is placed in the container given by the base activity's content layout.
		ft.add(getContentLayoutId(), this.webViewFragment);
		ft.commit();

      // commit() only schedules the transaction, so the presenter is in place before the
      // fragment's own lifecycle callbacks run.
      WebViewPresenter presenter = new WebViewPresenter(authManager);
		this.webViewFragment.presenter = presenter;

      TActionBar actionBar = getTActionBar();
      actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white));
      actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7));
	}
}
