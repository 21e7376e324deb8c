/*
 * Loads the photo and video counts in an ExecutableTask and hands them to the attached main
 * fragment, with the loading overlay shown while the task runs. It follows the same single-task
 * rule as the files presenter: a refresh during a load sets reloadPending, and the finishing task
 * runs one more load. onValue sets the weak view reference and onFinished clears it, and it is
 * checked before each view access.
 */
package app.upload.excluded.main;

import java.lang.ref.WeakReference;

import e.a.a.b.a.support.ExecutableTask;

public class ExcludedMainPresenterImpl implements ExcludedMainPresenter {

	public WeakReference<ExcludedMainView> view;
	public ExecutableTask loadTask;
	public boolean reloadPending;

	public ExcludedMainLoader loader;

	public ExcludedMainPresenterImpl(ExcludedMainLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onValue(ExcludedMainView value) {
		view = new WeakReference<>(value);
	}

	public final boolean isViewDetached() {
		return view == null || view.get() == null;
	}

	public final void refresh() {
		if (isViewDetached()) return;

		if (loadTask != null) {
			reloadPending = true;
			return;
		}

		loadTask = new ExecutableTask() {
			public int imageCount, videoCount;

			@Override
			public void onPreExecute() {
				if (isViewDetached()) return;
				((ExcludedMainFragment) view.get()).binding.showLoading(true);
			}

			@Override
			public Object doInBackground(Object[] params) {
				imageCount = loader.countExcluded(1);
				videoCount = loader.countExcluded(2);
				return null;
			}

			@Override
			public void onPostExecute(Object that) {
				// A detached view discards the counts but still clears loadTask; otherwise later
				// refreshes would only set the flag.
				if (isViewDetached()) {
					loadTask = null;
					return;
				}

				((ExcludedMainFragment) view.get()).unregisterFromActivity();
				((ExcludedMainFragment) view.get()).updateCount(1, imageCount);
				((ExcludedMainFragment) view.get()).updateCount(2, videoCount);

				loadTask = null;
				if (reloadPending) {
					refresh();
					reloadPending = false;
				}
			}
		};
		loadTask.executeDefault();
	}

	@Override
	public void onFinished() {
		this.view = null;
	}
}
