/*
 * Hosts the main screen's five tabs in a view pager with a footer of tab views, creating each page
 * lazily from one-shot launch arguments. The selected tab is stored in preferences on every page
 * change and read back when the view is restored. The previously stored tab is kept so an
 * agreement-denied broadcast can return to it. An alarm broadcast, registered while focused,
 * updates the new-story badge from the sync controller. Back presses, activity results, stat names
 * and visibility hints are forwarded to the current page.
 */
package app.browse.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.story.feed.StoryFeedLaunchOption;
import com.skt.prod.cloud.activities.view.CViewPager;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.base.activity.Titled;
import app.widget.FolderEvents;
import app.di.activities.AppComponent;
import app.etc.ui.EtcFragment;
import app.gallery.main.GalleryMainFragment;
import app.pager.PageSkippingPagerAdapter;
import app.phonedata.restore.PhoneDataBackupFragment;
import app.provider.MediaSyncController;
import app.provider.SyncControllerImpl;
import app.story.feed.StoryFeedFragment;
import app.ui.base.list.BaseFragment;
import e.a.a.b.a.support.BroadcastManager;
import e.a.a.b.a.support.DebouncedClickListener;

public class MainContentFragment extends BaseFragment implements Titled, BaseFragment.BackHandler, ViewPager.OnPageChangeListener {
    /**
     * Its enabled flag drives the new-story badge, read on focus and on each alarm broadcast.
     */
    public MediaSyncController scheduler;
    /**
     * Used as the preference manager for the stored tab position and the root folder id.
     */
    public FolderEvents preferences;

    public CViewPager pager;
    /**
     * Tab to show when the view is built; -1 means none, and it is reset to -1 once applied.
     * Without arguments it keeps the default 0, the folder tab.
     */
    public int initialPosition;
    /**
     * File for the folder page to scroll to, handed over when that page is created and then reset
     * to -1.
     */
    public long scrollTargetFileId;
    /**
     * Story page flags, copied into the story page when it is created and then cleared.
     */
    public StoryFeedLaunchOption launchOption;
    /**
     * Passed to the gallery page when it is created, then reset so later re-creations start
     * without photo upload.
     */
    public boolean startWithPhotoUpload;
    public TabPagerAdapter pagerAdapter;
    /**
     * Replaced on each focus and unregistered on unfocus.
     */
    public AlarmReceiver alarmReceiver;

    public View newStoryBadge;
    /**
     * Footer tab views indexed like the pager pages: folder, gallery, story, phone data, etc.
     */
    public View[] tabViews;


    public AgreementReceiver agreementReceiver;
    /**
     * Tab position stored before the latest page selection, -1 until one happens; the agreement
     * receiver returns to it.
     */
    public int lastPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppComponent component = CloudApplication.getInstance().getComponent();
        scheduler = component.dbProvider.get();
        preferences = component.httpClientProvider.get();

        lastPosition = -1;

        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            initialPosition = getArguments().getInt("arg_initial_position", -1);
            scrollTargetFileId = getArguments().getLong("arg_initial_scroll_target_file_id", -1);
            launchOption = arguments.getParcelable("argument_launch_option");
            startWithPhotoUpload = arguments.getBoolean("arg_start_with_photo_upload", false);
        }

        // the launch arguments are applied only once
        setArguments(null);

        // Created here, not in onCreateView, so the same adapter instance is reused when the view
        // is rebuilt.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        agreementReceiver = new AgreementReceiver();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Registered with recursive set in onAttach, so it also sees file list fragments attached as
     * nested child fragments, such as the folder tab's page, and gives each a new empty listener.
     */
    public FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment fragment, Context context) {
            if (fragment instanceof FileListFragment) {
                FileListFragment fileListFragment = (FileListFragment) fragment;
                fileListFragment.fileListListener = new FileListFragment.FileListListener(){};
            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered here and removed in onDetach so the callbacks never outlive this fragment's
        // attachment.
        getBaseActivity().getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        getBaseActivity().getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final BroadcastManager broadcastManager =
                BroadcastManager.getInstance(CloudApplication.getInstance().getApplicationContext());
        // Registered with the view and removed in onDestroyView, so only a live view reacts to the
        // denied-agreement broadcast.
        broadcastManager.registerReceiver(agreementReceiver, new IntentFilter("com.skt.prod.cloud.STORY_AGREEMENT_DENIED"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        final BroadcastManager broadcastManager =
                BroadcastManager.getInstance(CloudApplication.getInstance().getApplicationContext());
        broadcastManager.unregisterReceiver(agreementReceiver);
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getStatName() {
        // Stat name of the visible page, or null when no page exists yet; the footer tap logs use
        // it.
        BaseFragment currentPage = getCurrentFragment();
        return currentPage != null ? currentPage.getStatName() : null;
    }

    /**
     * Returns this, so back presses reaching the host go through handleBack to the current page's
     * header.
     */
    @Override
    public BackHandler getHeaderInfo() {
        return this;
    }

    @Override
    public boolean handleBack() {
        // Not handled when there is no current page or it supplies no back handler.
        BaseFragment currentPage = getCurrentFragment();
        BackHandler header = currentPage != null ? currentPage.getHeaderInfo() : null;
        return header != null ? header.handleBack() : false;
    }

    @Override
    public boolean handleBackInterceptor() {
        BaseFragment currentPage = getCurrentFragment();
        return currentPage != null ? currentPage.handleBackInterceptor() : false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_content, container, false);

        pager = (CViewPager) view.findViewById(R.id.vf_fragment_main_content);

        newStoryBadge = view.findViewById(R.id.v_story_new);

        // Indices must match the pager positions used by createFragment and onPageSelected.
        tabViews = new View[5];

        tabViews[0] = view.findViewById(R.id.folder);
        tabViews[1] = view.findViewById(R.id.gallery);
        tabViews[2] = view.findViewById(R.id.story);
        tabViews[3] = view.findViewById(R.id.phonedata);
        tabViews[4] = view.findViewById(R.id.etc);

        // Each footer tab logs its own tap event with the current page's stat name, then switches
        // without animation; tapping the current tab takes selectTab's re-tap path.
        tabViews[0].setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        getStatName(),
                        "footer.folder",
                        "tap"
                );
                selectTab(0, false);
            }
        });

        tabViews[1].setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        getStatName(),
                        "footer.gallery",
                        "tap"
                );
                selectTab(1, false);
            }
        });

        tabViews[2].setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        getStatName(),
                        "footer.story",
                        "tap"
                );
                selectTab(2, false);
            }
        });

        tabViews[3].setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        getStatName(),
                        "footer.phonedata",
                        "tap"
                );
                selectTab(3, false);
            }
        });

        tabViews[4].setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        getStatName(),
                        "footer.etc",
                        "tap"
                );
                selectTab(4, false);
            }
        });

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // With five pages, a limit of four keeps all pages within range of any current page, so
        // every page is created and kept.
        pager.setOffscreenPageLimit(4);

        // When restoring, the stored last tab overrides any launch position.
        if (savedInstanceState != null) {
            initialPosition = ((CloudPreferenceManager) preferences).getLastMainTabPosition();
        }

        if (initialPosition >= 0) {
            boolean alreadyCurrent = pager.getCurrentItem() == initialPosition;
            pager.setCurrentItem(initialPosition, false);
            // Called directly only when the requested page is already current and the pager
            // reports no change, as for page 0, so highlighting and the stored position are set.
            if (alreadyCurrent) {
                onPageSelected(initialPosition);
            }
            initialPosition = -1;
        }

        return view;
    }

    @Override
    public void onUnfocused() {
        // Paired with the registration in onFocused; each focus creates a new receiver.
        final BroadcastManager broadcastManager = BroadcastManager.getInstance(getContext());
        broadcastManager.unregisterReceiver(alarmReceiver);

        super.onUnfocused();
    }

    @Override
    public void onFocused() {
        super.onFocused();

        // Badge state is read from the sync controller and a refresh is requested each time the
        // fragment gains focus.
        boolean hasNew = ((SyncControllerImpl) scheduler).isEnabled();
        newStoryBadge.setVisibility(hasNew ? View.VISIBLE : View.INVISIBLE);
        ((SyncControllerImpl) scheduler).refresh();

        // A new receiver is made per focus so onUnfocused can unregister the one registered here.
        alarmReceiver = new AlarmReceiver();

        final BroadcastManager broadcastManager = BroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(alarmReceiver, new IntentFilter("com.skt.prod.cloud.ALARM_CHANGED"));
    }


    /**
     * Null before the view exists or when the adapter holds no fragment for the current position.
     */
    public BaseFragment getCurrentFragment() {
        return pager != null && pagerAdapter != null ? pagerAdapter.getFragment(pager.getCurrentItem()) : null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The visibility hint is also passed to the current page only; other pages are not
        // updated.
        BaseFragment currentPage = getCurrentFragment();
        if (currentPage != null) {
            currentPage.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Exactly one tab view is marked selected, the one at position.
        for (int i = 0 ; i < tabViews.length ; ++i) {
            tabViews[i].setSelected(i == position);
        }

        // The previous stored value is read before the new one is written; e.g. moving from tab 2
        // to tab 0 leaves lastPosition 2 and stores 0.
        lastPosition = ((CloudPreferenceManager) preferences).getLastMainTabPosition();
        ((CloudPreferenceManager) preferences).setLastMainTabPosition(position);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Re-tapping the current tab calls onLayoutReady on its page instead of switching; otherwise
     * the pager moves, which triggers onPageSelected.
     */
    public void selectTab(int position, boolean smoothScroll) {
        if (pager.getCurrentItem() == position) {
            BaseFragment currentPage = pagerAdapter.getFragment(position);
            if (currentPage != null) {
                currentPage.onLayoutReady();
            }
        } else {
            pager.setCurrentItem(position, smoothScroll);
        }
    }

    /**
     * Results go only to the current page; other pages do not receive them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment currentPage = getCurrentFragment();
        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Re-reads the sync controller's enabled flag on every alarm-changed broadcast and shows or
     * hides the badge.
     */
    public class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean hasNew = ((SyncControllerImpl) scheduler).isEnabled();
            setNewStoryVisible(hasNew);
        }
    }

    public final void setNewStoryVisible(boolean visible) {
        newStoryBadge.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Fixed five-page adapter whose pages come from createFragment.
     */
    public class TabPagerAdapter extends PageSkippingPagerAdapter {
        public int count = 5;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            trimPages = true;
        }

        @Override
        public int getCount() {
            return count;
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The primary page is set only while this host fragment is user visible.
            if (MainContentFragment.this.userVisible) {
                super.setPrimaryItem(container, position, object);
            }
        }

        /**
         * Builds the page for a position; any position outside 0 to 4 yields null.
         */
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            if (position == 0) {
                // The folder tab lists the stored root folder and takes the pending scroll target,
                // which is then reset so it applies once.
                long rootFolderId = ((CloudPreferenceManager) preferences).getRootFolderId();

                fragment = FileListFragment.newInstance(
                        "folder",
                        rootFolderId,
                        0, null, true,
                        scrollTargetFileId,
                        null
                );

                scrollTargetFileId = -1;

            } else if (position == 1) {
                // Copied before the reset so only the first gallery page created gets the
                // requested photo upload.
                boolean shouldStartPhotoUpload = startWithPhotoUpload;

                fragment = new GalleryMainFragment();

                final Bundle args = new Bundle();
                args.putBoolean("arg_start_with_photo_upload", shouldStartPhotoUpload);
                fragment.setArguments(args);

                startWithPhotoUpload = false;
            } else if (position == 2) {
                // A missing launch option becomes one with both flags false.
                if (launchOption == null) {
                    launchOption = new StoryFeedLaunchOption(false, false);
                }
                // The story page gets a copy, so clearing the kept option's flags afterwards
                // leaves that page's flags unchanged while later re-creations get false.
                StoryFeedLaunchOption option = new StoryFeedLaunchOption(
                        launchOption.getScrollToAutoCreated(),
                        launchOption.getOpenFloatingMenu()
                );

                fragment = StoryFeedFragment.Companion.newInstance(option);
                launchOption.setScrollToAutoCreated(false);
                launchOption.setOpenFloatingMenu(false);
            } else if (position == 3) {
                fragment = PhoneDataBackupFragment.Companion.newInstance(true, "phonedata.main");
            } else if (position == 4) {
                fragment = new EtcFragment();
            }

            return fragment;
        }
    }

    public class AgreementReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns to the previous tab with animation only when one was recorded and it differs
            // from the current page.
            if (lastPosition >= 0 && lastPosition != pager.getCurrentItem()) {
                selectTab(lastPosition, true);
            }
        }
    }

    /**
     * Keys must match those read in onCreate.
     */
    public static MainContentFragment newInstance(
            int initialPosition, long scrollTargetFileId,
            StoryFeedLaunchOption launchOption, boolean startWithPhotoUpload) {
        // A null launch option is allowed; the story page falls back to a default one.
        final Bundle args = new Bundle();
        args.putInt("arg_initial_position", initialPosition);
        args.putLong("arg_initial_scroll_target_file_id", scrollTargetFileId);
        args.putParcelable("argument_launch_option", launchOption);
        args.putBoolean("arg_start_with_photo_upload", startWithPhotoUpload);

        MainContentFragment fragment = new MainContentFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
