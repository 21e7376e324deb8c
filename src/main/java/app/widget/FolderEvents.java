/*
 * Holds listener contracts for preference and backup change events and declares no methods of its
 * own. Every method has an empty default, so an implementer overrides only what it needs. Several
 * event-specific defaults forward to a generic method; for example, a listener that overrides
 * onImageAutoSaveChanged receives onPhotoAutoSaveChanged. NoOpFolderEvents implements both
 * interfaces with empty bodies and does not override the forwarding defaults, so its subclasses
 * still get the forwarding.
 */
package app.widget;

import app.cloud.selection.ViewMode;

public interface FolderEvents {

	public static interface FolderEventListener {

		public default void onEnabledChanged(final boolean enabled) {
		}

		public default void onIndexSet(int i) {
		}

	
		public default void onNameChanged(String string) {
		}

		public default void onVisibleChanged(final int visibility) {
		}


		public default void onLimitChanged(final int limit) {
		}

		public default void onLabelChanged(final String label) {
		}

		public default void onSelectedChanged(final boolean selected) {
		}

		default void onErrorMessage(final String message) {
		}
		
		public default void onStateChanged(final ViewMode mode) {
		}

		public default void onPathChanged(final String path) {
		}

		public default void onLoadingChanged(final boolean isLoading) {
		}

		public default void onSizeChanged(final long size, final long limit) {
		}

		public default void onRefreshChanged(final boolean refresh) {
		}
		
		public default void onCheckedChanged(final boolean checked) {
		}

		public default void onReadyChanged(final boolean ready) {
		}

		public default void onHiddenChanged(final boolean hidden) {
		}

		public default void onDirtyChanged(final boolean dirty) {
		}

		public default void onActiveChanged(final boolean active) {
		}

		// Forms the registered listeners override besides the ones above.

		public default void onVisibleChanged(final boolean visible) {
		}

		public default void onCount(final int count) {
		}

		public default void onImageAutoSaveChanged(final boolean enabled) {
		}

		public default void onRecordAutoSaveChanged(final boolean enabled) {
		}

		public default void onMobileNetworkAllowChanged(final boolean enabled) {
		}

		public default void onSecondStepVerificationChanged(final boolean enabled) {
		}

		public default void onAutoSaveHistoryChanged(final String isoTime) {
		}

		// The events CloudPreferenceManager fires, after the new value is stored. Where a
		// listener overrides the event under another name above, the default passes it on.

		public default void onStoryCardMessageAcceptanceChanged(final int acceptance) {
			// An override of onCount receives this acceptance value unchanged.
			onCount(acceptance);
		}

		public default void onAdvertisingMessageAcceptanceChanged(final int acceptance) {
			onLimitChanged(acceptance);
		}

		public default void onStoryAutoSuggestionAcceptanceChanged(final int acceptance) {
			onIndexSet(acceptance);
		}

		public default void onAutoSaveOn3gLteChanged(final boolean enabled) {
			// Both targets are called, onMobileNetworkAllowChanged first and then
			// onEnabledChanged.
			onMobileNetworkAllowChanged(enabled);
			onEnabledChanged(enabled);
		}

		public default void onPhotoVideoAutoCategorizationChanged(final boolean enabled) {
			// Calls the boolean overload of onVisibleChanged, so an override of
			// onVisibleChanged(int) does not see this event.
			onVisibleChanged(enabled);
		}

		public default void onLastAutoUploadSucceededServerTimeChanged(final String isoTime) {
			onAutoSaveHistoryChanged(isoTime);
		}

		public default void onPhotoAutoSaveChanged(final boolean enabled) {
			onImageAutoSaveChanged(enabled);
		}

		/**
		 * No forwarding here; only an override of this exact method sees the event, as with the
		 * music, document, phone data and password events.
		 */
		public default void onVideoAutoSaveChanged(final boolean enabled) {
		}

		public default void onMusicAutoSaveChanged(final boolean enabled) {
		}

		public default void onVoiceRecAutoSaveChanged(final boolean enabled) {
			onRecordAutoSaveChanged(enabled);
		}

		public default void onDocumentAutoSaveChanged(final boolean enabled) {
		}

		public default void onPhoneDataAutoSaveChanged(final boolean enabled) {
		}

		/**
		 * Capacity first, then usage.
		 */
		public default void onDiskCapacityAndUsageChanged(final long diskCapacity, final long diskUsage) {
			// An override of onSizeChanged gets the capacity as size and the usage as limit.
			onSizeChanged(diskCapacity, diskUsage);
		}

		public default void onSecondStepVerificationPasswordChanged(final String password) {
		}

		public default void onSecondStepVerificationPasswordEnabledChanged(final boolean enabled) {
			onSecondStepVerificationChanged(enabled);
		}

		public default void onFolderListTypeChanged(final ViewMode mode) {
			onStateChanged(mode);
		}
	}

	/**
	 * Phone data backup events. CloudPreferenceManager hands them to every registered listener,
	 * so a listener must implement this too (NoOpFolderEvents does).
	 */
	public static interface BackupEventListener {

		/**
		 * Empty by default; NoOpFolderEvents sends the backup time to onPathChanged instead.
		 */
		public default void onLastPhoneDataBackupSucceededServerTimeChanged(final String isoTime) {
		}

		public default void onPhoneDataAutoSaveOn3gLteChanged(final boolean enabled) {
		}
	}
	
	/**
	 * 아무 동작도 하지 않는 기본 구현체.
	 */
	public static class NoOpFolderEvents implements FolderEventListener, BackupEventListener {

		@Override
		public void onPathChanged(String path) {

		}

		/**
		 * A finished phone data backup reaches subclasses as a path change.
		 */
		@Override
		public void onLastPhoneDataBackupSucceededServerTimeChanged(String isoTime) {
			// onPathChanged is empty in this class, so this does nothing unless a subclass
			// overrides onPathChanged.
			onPathChanged(isoTime);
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

		/**
		 * Only the int overload is overridden here; the boolean onVisibleChanged keeps its empty
		 * default.
		 */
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
		 * Declared by neither interface, so it is reachable only through a NoOpFolderEvents or
		 * subclass reference.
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
