package app.widget;

import app.cloud.selection.ViewMode;

/**
 * Holds the folder listener contract and an empty default implementation.
 */
public interface FolderEvents {

	public static interface FolderEventListener {

		public void onEnabledChanged(final boolean enabled);

		public void onIndexSet(int i);

	
		public void onNameChanged(String string);

		public void onVisibleChanged(final int visibility);


		public void onLimitChanged(final int limit);

		public void onLabelChanged(final String label);

		public void onSelectedChanged(final boolean selected);

		/**
		 * This is the only method declared without public; interface methods are public anyway.
		 */
		void onErrorMessage(final String message);
		
		public void onStateChanged(final ViewMode mode);

		public void onPathChanged(final String path);

		public void onLoadingChanged(final boolean isLoading);

		/**
		 * Reports a size together with its limit in one call.
		 */
		public void onSizeChanged(final long size, final long limit);

		public void onRefreshChanged(final boolean refresh);
		
		public void onCheckedChanged(final boolean checked);

		public void onReadyChanged(final boolean ready);

		public void onHiddenChanged(final boolean hidden);

		public void onDirtyChanged(final boolean dirty);

		public void onActiveChanged(final boolean active);
	}
	
	/**
	 * 아무 동작도 하지 않는 기본 구현체.
	 */
	public static class NoOpFolderEvents implements FolderEventListener {

		/**
		 * Every interface method is overridden with an empty body, so subclasses override only the
		 * events they handle.
		 */
		@Override
		public void onPathChanged(String path) {

		}

		@Override
		public void onEnabledChanged(boolean enabled) {

		}

		@Override
		public void onIndexSet(int i) {

		}

	

		@Override
		public void onNameChanged(String string) {

		}

		@Override
		public void onVisibleChanged(int visibility) {

		}

		@Override
		public void onLimitChanged(int limit) {

		}

		@Override
		public void onLabelChanged(String label) {

		}

		@Override
		public void onSelectedChanged(boolean selected) {

		}

		@Override
		public void onErrorMessage(String message) {

		}

		@Override
		public void onStateChanged(ViewMode mode) {

		}

		@Override
		public void onLoadingChanged(boolean isLoading) {

		}

		@Override
		public void onSizeChanged(long size, long limit) {

		}

		@Override
		public void onRefreshChanged(boolean refresh) {

		}

		/**
		 * onTitleChanged and onFocusChanged are not part of FolderEventListener, so they can be
		 * reached only through this class.
		 */
		public void onTitleChanged(String title) {

		}

		public void onFocusChanged(boolean changed) {
			
		}
		
		@Override
		public void onCheckedChanged(final boolean checked) {
		}
		
		@Override
		public void onReadyChanged(final boolean ready) {
		}

		@Override
		public void onHiddenChanged(boolean hidden) {

		}

		@Override
		public void onDirtyChanged(boolean dirty) {
		}

		@Override
		public void onActiveChanged(boolean active) {
		}
	}

}
