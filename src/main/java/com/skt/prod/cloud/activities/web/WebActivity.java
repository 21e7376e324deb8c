/*
 * Hosts a web page in an activity with a toolbar. The static starters put the URL, title and
 * optional back icon into intent extras, and onCreate reads them back to style the action bar.
 * onCreate then places a web fragment that routes custom URLs and finishes the activity on close.
 * The back key goes to the fragment's handler first and falls back to the default activity
 * behavior.
 */
package com.skt.prod.cloud.activities.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.close.CloseClickListener;
import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;
import app.ui.base.list.BaseWebViewFragment;
import app.util.UriRouter;

import androidx.fragment.app.FragmentTransaction;

public class WebActivity extends ToolbarBaseActivity {

    /**
     * Uses the default close icon because no back-icon extra is set.
     */
    public static void start(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("com.skt.prod.cloud.EXTRA_URL", url);
        intent.putExtra("com.skt.prod.cloud.EXTRA_TITLE", title);
        activity.startActivity(intent);
    }

    /**
     * backIconResId must be a drawable resource id; onCreate uses it for the left action-bar
     * button.
     */
    public static void startWithBackIcon(Activity activity, String url, String title, int backIconResId) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("com.skt.prod.cloud.EXTRA_URL", url);
        intent.putExtra("com.skt.prod.cloud.EXTRA_TITLE", title);
        intent.putExtra("com.skt.prod.cloud.EXTRA_BACK_ICON", backIconResId);
        activity.startActivity(intent);
    }

    /**
     * onClose finishes the host activity, onAuthFailed does nothing, and custom URLs are handed to
     * UriRouter, whose boolean result is returned as this handler's result.
     */
    public static class WebActivityController extends BaseWebViewFragment {
        @Override
        public void onClose() {
            Activity activity = getBaseActivity();
            // Guards against the fragment no longer being attached to an activity.
            if(activity != null)
                activity.finish();
        }

        @Override
        public void onAuthFailed() {

        }

        @Override
        public boolean handleCustomUrl(String url) {
            return new UriRouter().routeUrl(getActivity(), url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String argUrl = intent.getStringExtra("com.skt.prod.cloud.EXTRA_URL");
        String argTitle = intent.getStringExtra("com.skt.prod.cloud.EXTRA_TITLE");
        // Without the back-icon extra, as when launched through start, the close icon is used.
        int backIconResId = intent.getIntExtra("com.skt.prod.cloud.EXTRA_BACK_ICON", R.drawable.appbar_btn_close_black_selector);

        TActionBar actionBar = getTActionBar();
        actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
        actionBar.setTitleText(argTitle);
        actionBar.setLeftImageButton(backIconResId, new CloseClickListener(this));

        BaseFragment fragment = new WebActivityController();
        Bundle args = new Bundle();
        // The URL goes under the "url" key read by the web fragment, and the page code is
        // explicitly null.
        args.putString("url", argUrl);
        args.putString("EXTRA_PAGE_CODE", null);
        fragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment goes into the content container, and onBackPressed looks it up by the same
        // container id.
        ft.replace(getContentLayoutId(), fragment);
        ft.commit();

        // commit runs later, so the listener is set before the fragment can report ready. It
        // clears itself so the menu and visibility hints are applied once.
        fragment.readyListener = new BaseFragment.ReadyListener() {
            @Override
            public void onReady() {
                fragment.readyListener = null;

                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The fragment's back handler gets the first chance. If there is no fragment or handler,
        // or the handler returns false, the default back behavior runs.
        boolean result = false;
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(getContentLayoutId());
        BaseFragment.BackHandler backHeaderInfo = fragment != null ? fragment.getHeaderInfo() : null;
        if (backHeaderInfo != null) {
            result = backHeaderInfo.handleBack();
        }

        if (result == false) {
            super.onBackPressed();
        }
    }

}
