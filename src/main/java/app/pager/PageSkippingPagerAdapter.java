package app.pager;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import shared.util.text.builder.FloatMath;
import app.ui.base.list.BaseFragment;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Keeps one fragment and one saved state per page position in two parallel lists padded with
 * nulls, so a page can be dropped and rebuilt without shifting the other positions.
 */
public abstract class PageSkippingPagerAdapter extends PagerAdapter {

	public final FragmentManager mFragmentManager;

	public FragmentTransaction currentTransaction = null;
	public ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	public Fragment currentPrimary = null;
	public boolean trimPages = false;

	public PageSkippingPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/**
	 * Return the Fragment associated with a specified position.
	 */
	public abstract Fragment createFragment(int position);

	@Override
	public void startUpdate(ViewGroup container) {
	}

	/**
	 * Returns the cached fragment for this position, or creates one, applies its saved state if
	 * there is one, and adds it to a transaction that stays open until finishUpdate(ViewGroup)
	 * commits it.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// If we already have this item instantiated, there is nothing
		// to do. This can happen when we are restoring the entire pager
		// from its saved state, where the fragment manager has already
		// taken care of restoring the fragments we previously had instantiated.
		if (fragments.size() > position) {
			Fragment f = fragments.get(position);
			if (f != null) {
				return f;
			}
		}

		if (currentTransaction == null) {
			currentTransaction = mFragmentManager.beginTransaction();
		}

		Fragment fragment = createFragment(position);

		if (savedStates.size() > position) {
			Fragment.SavedState fss = savedStates.get(position);
			if (fss != null) {
				// A saved state may only be applied to a fragment that is not active yet;
				// otherwise this throws.
				fragment.setInitialSavedState(fss);
			}
		}

		// Pad with nulls so set(position) works past the end. For example, size 2 and position 5
		// adds four nulls.
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		// New pages get the same false flags that setPrimaryItem gives a page leaving the primary
		// slot; only the primary page holds true.
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		fragments.set(position, fragment);
		currentTransaction.add(container.getId(), fragment);

		return fragment;
	}

	/**
	 * Drops the page. Its state is kept unless position equals getCount(). Its fragment slot is
	 * cleared, so the next request for this position rebuilds it.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;

		if (currentTransaction == null) {
			currentTransaction = mFragmentManager.beginTransaction();
		}
		while (savedStates.size() <= position) {
			savedStates.add(null);
		}

		if (getCount() == position) {
			savedStates.set(position, null);
		} else {
			savedStates.set(position, mFragmentManager.saveFragmentInstanceState(fragment));
		}
		fragments.set(position, null);
		currentTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentPrimary) {
			if (currentPrimary != null) {
				currentPrimary.setMenuVisibility(false);
				currentPrimary.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentPrimary = fragment;
		}
	}

	/**
	 * Commits the pending transaction once per update cycle, then calls
	 * executePendingTransactions() on the manager given to the constructor.
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
		if (currentTransaction != null) {
			currentTransaction.commitAllowingStateLoss();
			currentTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return ((Fragment) o).getView() == view;
	}

	@Override
	public void notifyDataSetChanged() {
		// With trimPages set, slots at or beyond getCount() are cleared so they are recreated
		// instead of reused.
		if (trimPages) {
			final int count = getCount();
			int fragmentCount = fragments.size();
			if (fragmentCount > count) {
				for (int i = count; i < fragmentCount; i++) {
					fragments.set(i, null);
				}
			}
		}

		super.notifyDataSetChanged();
	}

	/**
	 * Saves the state array under "states" and each fragment that passes isAdded() under an "f"
	 * key for its index. Returns null when there is nothing to save.
	 */
	@Override
	public Parcelable saveState() {
		Bundle state = null;
		if (savedStates.size() > 0) {
			state = new Bundle();
			Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
			savedStates.toArray(fss);
			state.putParcelableArray("states", fss);
		}
		for (int i = 0; i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			if (f != null) {
				if (f.isAdded()) {
					if (state == null) {
						state = new Bundle();
					}
					// Restore parses everything after the leading "f" as the index, so the key
					// must keep that form.
					String key = FloatMath.makeKey("f", i);
					mFragmentManager.putFragment(state, key, f);
				}
			}
		}
		return state;
	}

	/**
	 * Rebuilds both lists from a bundle written by saveState(). A null state leaves the current
	 * lists untouched.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state != null) {
			Bundle bundle = (Bundle) state;
			bundle.setClassLoader(loader);
			Parcelable[] fss = bundle.getParcelableArray("states");
			savedStates.clear();
			fragments.clear();
			if (fss != null) {
				for (int i = 0; i < fss.length; i++) {
					savedStates.add((Fragment.SavedState) fss[i]);
				}
			}
			Iterator<String> keys = bundle.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.startsWith("f")) {
					int index = Integer.parseInt(key.substring(1));
					try {
						Fragment f = mFragmentManager.getFragment(bundle, key);
						if (f != null) {
							while (fragments.size() <= index) {
								fragments.add(null);
							}
							// Only the first flag is reset here; the primary page gets its flags
							// again through setPrimaryItem.
							f.setMenuVisibility(false);
							fragments.set(index, f);
						} else {
							if (Logger.isLoggable(Log.WARN)) {
								Logger.warn("PageSkippingViewPagerAdapter",
										"Bad fragment at key " + key);
							}
						}
					} catch (Exception e) {
						// don't crash on bad fragment state...
					}
				}
			}
		}
	}
	
	/**
	 * Returns null for an empty or out-of-range slot. Every page stored here must be a
	 * BaseFragment or the cast throws.
	 */
	public BaseFragment getFragment(int position) {
		if (fragments.size() > position) {
			Fragment f = fragments.get(position);
			if (f != null) {
				return (BaseFragment) f;
			}
		}
		return null;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Fragments not in the list report POSITION_NONE; listed ones report their slot index.
		int index = fragments.indexOf(object);
		if (index == -1) {
			return PagerAdapter.POSITION_NONE;
		}
		return index;
	}
}
