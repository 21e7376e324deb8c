/*
 * Loads the four row counts for one page in an ExecutableTask and pushes them to the attached
 * fragment. onValue sets the view and onFinished clears it; the reference is weak, and each step
 * that touches the view checks it first. Only one task runs at a time: a refresh call during a
 * load sets reloadPending, and the finishing task starts one more load, so several calls collapse
 * into one reload.
 */
package app.upload.excluded.files;

import java.lang.ref.WeakReference;

import e.a.a.b.a.support.ExecutableTask;

public class ExcludedFilesPresenterImpl implements ExcludedFilesPresenter {

	public final int pageType;

	public WeakReference<ExcludedFilesView> view;
	/**
	 * Non-null while a load runs. Both exit paths of onPostExecute clear it, so later refreshes
	 * can start.
	 */
	public ExecutableTask loadTask;
	public boolean reloadPending;
	public ExcludedFilesLoader source;

	public ExcludedFilesPresenterImpl(int pageType, ExcludedFilesLoader source) {
		this.pageType = pageType;
		this.source = source;
	}

	@Override
	public void onValue(ExcludedFilesView value) {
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
			public int beforeCount, targetCount, downloadedCount, deletedCount;

			@Override
			public void onPreExecute() {
				if (isViewDetached()) return;
				((ExcludedFilesFragment) view.get()).binding.showLoading(true);
			}

			@Override
			public Object doInBackground(Object[] params) {
				beforeCount = source.countExcluded(pageType, 101);
				targetCount = source.countExcluded(pageType, 102);
				downloadedCount = source.countExcluded(pageType, 103);
				deletedCount = source.countExcluded(pageType, 104);
				return null;
			}

			@Override
			public void onPostExecute(Object that) {
				if (isViewDetached()) {
					loadTask = null;
					return;
				}

				((ExcludedFilesFragment) view.get()).unregisterFromActivity();
				((ExcludedFilesFragment) view.get()).updateCount(101, beforeCount);
				((ExcludedFilesFragment) view.get()).updateCount(102, targetCount);
				((ExcludedFilesFragment) view.get()).updateCount(103, downloadedCount);
				((ExcludedFilesFragment) view.get()).updateCount(104, deletedCount);

				loadTask = null;
				// The follow-up refresh sees loadTask already null, so it starts a new task; the
				// flag is cleared afterwards.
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
