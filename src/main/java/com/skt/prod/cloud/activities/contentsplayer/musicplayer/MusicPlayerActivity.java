/*
 * Hosts the music player screen for one playlist chosen by the "extra_playlist_id" intent extra,
 * and drives playback through a started and bound MusicPlayerService. onCreate checks login and
 * the playlist, builds PlayerControls over the inflated layout, then starts and binds the service.
 * Once onServiceConnected fires, the service's CloudMediaPlayer is shared in mediaPlayer, the
 * controls are synced to its state and registered as its listener, and any pendingAction queued by
 * a button press runs. A loading dialog tracks whether the current item is being downloaded, and
 * releaseService undoes the binding and the listeners when the screen goes away.
 */
package com.skt.prod.cloud.activities.contentsplayer.musicplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.PlaylistManager;
import com.skt.prod.cloud.activities.view.TProgressSeekbar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.service.MusicPlayerService;

import app.animation.BitmapData;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.base.activity.ToolbarBaseActivity;
import app.network.NetworkStatusManager;
import app.player.MediaInfo;
import app.player.MusicMetadataTask;
import app.player.PeriodicUpdater;
import app.toast.CloudToast;
import app.ui.dialog.MessageProgressDialog;
import app.util.TimeUtils;
import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

public class MusicPlayerActivity extends ToolbarBaseActivity implements
		MusicPlayerService.PlaybackListener {
	/**
	 * Stays -1 until loadPlaylistFromIntent reads a valid extra; -1 also means "no playlist"
	 * there.
	 */
	public int playlistId = -1;
	public PlaylistManager.Playlist playlist;
	public AuthManager authManager;

	public MessageProgressDialog loadingDialog;
	public PlayerControls controls;

	/**
	 * bound becomes true only in onServiceConnected, while bindRequested is set as soon as
	 * bindService is called, so teardown can tell a live connection from a bind still in flight.
	 */
	public MusicPlayerService.LocalBinder serviceBinder;
	public Runnable pendingAction;
	public boolean bound = false;
	private boolean bindRequested = false;
	public CloudMediaPlayer mediaPlayer;

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder service) {
			// The binder is cast to the service's local binder, so this connection only works for
			// an in-process service.
			serviceBinder = (MusicPlayerService.LocalBinder) service;
			bound = true;

			mediaPlayer = serviceBinder.getService().mediaPlayer;

			controls.refreshState();
			// sync controls with the player's current state (by ordinal)
			switch (mediaPlayer.state.ordinal()) {
			case 0:
				controls.onIdle();
				break;

			case 3:
				controls.onPrepared();
				break;

			case 4:
				controls.onStarted();
				break;

			case 5:
				controls.onPaused();
				break;

			case 6:
				controls.onStopped();
				break;

			case 7:
				controls.onPlaybackCompleted();
				break;

			case 8:
				controls.onEnd();
				break;

			case 9:
				controls.onError();
				break;

			default:
				break;
			}
			// Registration comes after the sync above, so controls start from the current state
			// before receiving later transitions.
			mediaPlayer.addPlaybackListener(controls);
			serviceBinder.getService().addPlaybackListener(MusicPlayerActivity.this);

			refreshLoadingState();

			serviceBinder.getService().setCallback(new MusicPlayerService.ServiceCallback() {
				@Override
				public void onDownloadFailed(PlaylistManager.PlaylistItem item) {
					// Items are compared by identity, so download events for any item other than
					// the one now current are ignored.
					if (playlist.getCurrentItem() == item) {
						dismissLoadingDialog();
						controls.onError();
					}
				}

				@Override
				public void onDownloadCompleted(PlaylistManager.PlaylistItem item) {
					if (playlist.getCurrentItem() == item)
						dismissLoadingDialog();
				}

				@Override
				public void onDownloadInProgress(PlaylistManager.PlaylistItem item) {
					if (playlist.getCurrentItem() == item)
						requestLoading(MusicPlayerActivity.this);
				}
			});

			// Runs the action queued by a button press made before the connection existed, then
			// clears it so it runs at most once.
			if (pendingAction != null) {
				pendingAction.run();
				pendingAction = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			// releaseService also calls unbindService and clears bound, so the next button press
			// binds again.
			releaseServiceOf(MusicPlayerActivity.this);
		}
	};

	/**
	 * startFromService puts this value in "request_launch_by", and onCreate compares against it to
	 * detect a launch coming from the service.
	 */
	public static final String TAG = MusicPlayerService.class.getSimpleName();

	// -----------------------------------------------------------------------//
	// Activity Impl
	// -----------------------------------------------------------------------//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		authManager = CloudApplication.getInstance().getComponent().authManagerProvider.get();
		// A reset in progress or a missing user number sends the user back to the app's launch
		// flow with a toast and closes this screen.
		if (((CloudAuthManager) authManager).isResetting() || !((CloudAuthManager) authManager).hasUserNo()) {
			// 로그인 상태가 아닌 경우 처리
			CloudToast.showResource(R.string.error_retry_login_desc_and, Toast.LENGTH_SHORT);
			Utilities.launchApp();
			finish();
			return;
		}

		Intent intent = getIntent();
		if (intent == null) {
			Utilities.launchApp();
			finish();
			return;
		}

		// Fails when the extra is missing, the playlist is unknown, or it has no items; all three
		// cases relaunch the app.
		if (!loadPlaylistFromIntent(intent)) {
			Utilities.launchApp();
			finish();
			return;
		}

		getTActionBar().setLeftImageButton(
				R.drawable.icon_42_arrow_left_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		getTActionBar().setTitleTextColor(ContextCompat.getColor(this, R.color.gray_12));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout contentView = (LinearLayout) inflater.inflate(
				R.layout.activity_music_player, null);
		addContentViewDefault(contentView);

		// Controls must exist before binding, because onServiceConnected uses them right away.
		controls = new PlayerControls(this, contentView);
		// A launch from the service passes false for request_instance_play; any other launch
		// passes true.
		if (TAG.equals(intent.getStringExtra("request_launch_by"))) {
			startAndBindService(false, null);
		} else {
			startAndBindService(true, null);
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();

        // Skips refreshing while finishing so no new loading dialog appears on a closing screen.
        if (isFinishing()) {
            dismissLoadingDialog();
            return;
        }

        refreshLoadingState();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isFinishing()) {
            dismissLoadingDialog();
        }
    }
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (isFinishing()) {
			return;
		}

		int newPlaylistId = intent.getIntExtra("extra_playlist_id", -1);
		// For the same playlist only a missing connection is repaired; a different id reloads the
		// playlist and either tells the bound service to start it or starts and binds with the new
		// id.
		if (playlistId == newPlaylistId) {
			if (!bound) {
				startAndBindService(true, null);
			}
		} else {
			if (!loadPlaylistFromIntent(intent)) {
				Utilities.launchApp();
				finish();
				return;
			}

			if (bound) {
				serviceBinder.getService().startPlaylist(playlistId, true);
			} else {
				startAndBindService(true, null);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// finish() normally releases first, so both flags are usually false here; this branch
		// covers destruction without finish.
		if (bound) {
			releaseService();
		} else if (bindRequested) {
			unbindService(serviceConnection);
			bindRequested = false;
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Recomputes the art and control sizes from the new display metrics.
		controls.initLayout(this);
	}

	@Override
	public void finish() {
		// Releasing before super.finish() removes the listeners while the activity still holds the
		// binder.
		if (bound) {
			releaseService();
		} else if (bindRequested) {
			unbindService(serviceConnection);
			bindRequested = false;
		}

		super.finish();
	}

	public boolean loadPlaylistFromIntent(Intent intent) {
		playlistId = intent.getIntExtra("extra_playlist_id", -1);
		if (playlistId == -1) {
			return false;
		}

		playlist = PlaylistManager.InstanceHolder.instance.getPlaylist(playlistId);
		if (playlist == null) {
			return false;
		}

		return !playlist.items.isEmpty();
	}

	/**
	 * Does nothing while bound. The pending action is overwritten even with null, so only the
	 * latest request survives. Flag 0 means bindService does not create the service itself; the
	 * preceding startForegroundService call is what keeps it running.
	 */
	public final void startAndBindService(boolean startOrRestart, Runnable runnable) {
		if (bound) {
			return;
		}

		pendingAction = runnable;
		Intent intent = new Intent(MusicPlayerActivity.this,
				MusicPlayerService.class);
		intent.putExtra("extra_playlist_id", playlistId);
		intent.putExtra("request_instance_play", startOrRestart);

		ContextCompat.startForegroundService(this, intent);
		bindService(intent, serviceConnection, 0);
		bindRequested = true;
	}

	/**
	 * Requires a live connection: serviceBinder and mediaPlayer must be non-null, which holds
	 * whenever bound is true.
	 */
	public final void releaseService() {
		serviceBinder.getService().removePlaybackListener(this);
		serviceBinder.getService().setCallback(null);

		dismissLoadingDialog();

		unbindService(serviceConnection);
		bound = false;
		bindRequested = false;

		// Leaves the controls inert and stops the periodic timeline updates, since mediaPlayer is
		// cleared just below.
		controls.prevButton.setEnabled(false);
		controls.nextButton.setEnabled(false);
		controls.timeline.setEnabled(false);
		controls.stop();

		// release references
		mediaPlayer.controllerListeners.remove(controls);
		mediaPlayer = null;
	}

	public static void releaseServiceOf(MusicPlayerActivity activity) {
		activity.releaseService();
	}

	public static void startFromService(final MusicPlayerService serv, int playlistId) {
		Intent intent = new Intent(serv, MusicPlayerActivity.class);
		// CLEAR_TOP reuses an existing instance, which then receives onNewIntent; NEW_TASK is
		// required when starting from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_playlist_id", playlistId);
		intent.putExtra("request_launch_by", TAG);

		serv.startActivity(intent);
	}
	
	public static void start(Context context, int playlistId) {
		Intent intent = new Intent(context, MusicPlayerActivity.class);
		intent.putExtra("extra_playlist_id", playlistId);
		context.startActivity(intent);
	}

	/**
	 * Both skip directions refresh the same way: title, "n/total" index, album art from the new
	 * item's path, and the timeline.
	 */
	@Override
	public void onPrevious(MusicPlayerService.PlaybackListener.PlaybackEvent event) {
		controls.setTitle(playlist.getCurrentItem().getDisplayName());
		controls.updatePlaylistIndex();
		controls.loadAlbumArt(playlist.getCurrentItem().path);
		controls.updateTimeline();
	}

	@Override
	public void onNext(MusicPlayerService.PlaybackListener.PlaybackEvent event) {
		controls.setTitle(playlist.getCurrentItem().getDisplayName());
		controls.updatePlaylistIndex();
		controls.loadAlbumArt(playlist.getCurrentItem().path);
		controls.updateTimeline();
	}

	/**
	 * Holds the views of the player screen and mirrors CloudMediaPlayer state changes onto them;
	 * as a PeriodicUpdater its start() and stop() turn the onTick timeline refresh on and off.
	 */
	public class PlayerControls extends PeriodicUpdater implements CloudMediaPlayer.PlayerObserver {
		public int artSize;

		public final FrameLayout thumbnailOverlay;
		public final ImageView albumArt;
		public final View cannotPlayView;
		public final LinearLayout controlContainer;
		public final TextView currentIndexText;
		public final TextView totalCountText;
		public final ImageView prevButton;
		public final ImageView nextButton;
		public final ImageView playButton;
		public final TextView currentTimeText;
		public final TextView endTimeText;
		public final TProgressSeekbar timeline;

		/**
		 * initLayout runs before the remaining views are looked up, so it may only touch the four
		 * views assigned above it.
		 */
		public PlayerControls(Context context, View rootView) {
			// 요소 초기화
			thumbnailOverlay = (FrameLayout) rootView
					.findViewById(R.id.fl_thumbnail_and_timeline_overlay);
			albumArt = (ImageView) rootView
					.findViewById(R.id.iv_albumart);
			cannotPlayView = rootView
					.findViewById(R.id.cannot_play_file_view);
			controlContainer = (LinearLayout) rootView
					.findViewById(R.id.control_container);
			initLayout(context);

			currentIndexText = (TextView) rootView
					.findViewById(R.id.tv_current_playlist_index);
			totalCountText = (TextView) rootView
					.findViewById(R.id.tv_total_playlist_count);

			prevButton = (ImageView) rootView.findViewById(R.id.prev);
			prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When isSupported() returns true, a toast is shown and no skip happens;
					// otherwise the skip runs now or is queued until the service binds.
					if (NetworkStatusManager.INSTANCE.isSupported()) {
						CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
					} else {
						if (bound) {
							serviceBinder.getService().playPrevious();
						} else {
							startAndBindService(false, new Runnable() {
								@Override
								public void run() {
									serviceBinder.getService().playPrevious();
								}
							});
						}
					}
				}
			});

			nextButton = (ImageView) rootView.findViewById(R.id.next);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkStatusManager.INSTANCE.isSupported()) {
						CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
					} else {
						if (bound) {
							serviceBinder.getService().playNext();
						} else {
							startAndBindService(false, new Runnable() {
								@Override
								public void run() {
									serviceBinder.getService().playNext();
								}
							});
						}
					}
				}
			});

			playButton = (ImageView) rootView.findViewById(R.id.play);
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toast here is only a notice; playback is toggled or the service started
					// either way.
					if (!playlist.getCurrentItem().isFileAvailable()) {
						if (NetworkStatusManager.INSTANCE.isSupported()) {
							CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
						}
					}

					if (bound) {
						serviceBinder.getService().togglePlayback();
					} else {
						startAndBindService(true, null);
					}
				}
			});

			currentTimeText = (TextView) rootView
					.findViewById(R.id.current_time);
			endTimeText = (TextView) rootView.findViewById(R.id.end_time);
			timeline = (TProgressSeekbar) rootView.findViewById(R.id.timeline);
			timeline.setProgressBackgroundColor(R.color.gray_3);
			timeline.setProgressColor(R.color.orange);
			timeline.setProgress(0);
			timeline.setOnProgressBarChangeListener(new TProgressSeekbar.ProgressChangeListener() {
				// -1 marks "no drag value yet"; a user drag stores its position here until the
				// touch ends.
				public int pendingProgress = -1;

				@Override
				public void onProgressChanged(int progress, boolean fromUser) {
					if (!fromUser) {
						return;
					}

					pendingProgress = progress;
					currentTimeText
							.setText(TimeUtils.formatDuration(progress));
				}

				@Override
				public void onStartTrackingTouch() {
					// Stops periodic ticks so updateTimeline does not overwrite the thumb while
					// the user drags.
					stop();
				}

				@Override
				public void onStopTrackingTouch() {
					// The seek happens only once, on release. Ticks resume only if the player is
					// still in STARTED, and the pending value is cleared in every path.
					if (mediaPlayer != null) {
						if (pendingProgress != -1 && bound) {
							mediaPlayer.seekTo(pendingProgress, -1);
							pendingProgress = -1;
						}

						if (mediaPlayer.state == CloudMediaPlayer.State.STARTED) {
							start();
						}
					}
					pendingProgress = -1;
				}
			});
		}

		/**
		 * Kept after the task finishes, so a later call with the same path returns at once without
		 * reloading the art.
		 */
		public MusicMetadataTask currentTask;

		public void loadAlbumArt(String url) {
			if (currentTask != null) {
				// A request for the path already loading or loaded is a no-op; a different path
				// cancels the old task first.
				if (currentTask.path.equals(url)) {
					return;
				} else {
					currentTask.cancel(true);
					currentTask = null;
				}
			}

			// With no path, the cover shows whether the item still needs a download: error cover
			// plus the cannot-play notice, or the default cover.
			if (url == null) {
				if (playlist.getCurrentItem().needsDownload()) {
					cannotPlayView.setVisibility(View.VISIBLE);
					albumArt.setImageResource(R.drawable.audio_cover_error);
				} else {
					cannotPlayView.setVisibility(View.GONE);
					albumArt.setImageResource(R.drawable.audio_cover_default);
				}

				return;
			}

			cannotPlayView.setVisibility(View.GONE);
			// Passes the square of artSize, e.g. artSize 1080 gives 1,166,400.
			currentTask = new MusicMetadataTask(url, artSize * artSize) {
				@Override
				public void onPostExecute(MediaInfo result) {
					super.onPostExecute(result);
					if (result != null) {
						BitmapData data = result.getAlbumArtImageData();
						if (data != null && data.isValid()) {
							albumArt.setScaleType(ImageView.ScaleType.FIT_CENTER);
							albumArt.setImageBitmap(data.data);
							return;
						}
					}

					// Reached when there is no result or no valid embedded image.
					albumArt.setImageResource(R.drawable.audio_cover_default);
				}
			};

			// Registering under this activity's task group ties the task to the activity.
			TaskRegistry.TaskGroup registry = TaskRegistry.getOrCreateGroup(MusicPlayerActivity.this);
			CancelableTask task = currentTask;
			task.executeDefault();
			registry.addTask(task);
		}

		public void initLayout(Context context) {
			int actionBarHeight = context.getResources().getDimensionPixelSize(
					R.dimen.actionbar_height);
			int minControlHeight = context.getResources()
					.getDimensionPixelSize(R.dimen.music_player_min_control_height);
			// Art is a square limited by both the height left after the action bar and minimum
			// controls and the screen width, e.g. 1920 - (144 + 600) = 1176 against width 1080
			// gives artSize 1080.
			artSize = Math.min(context.getResources().getDisplayMetrics().heightPixels - (actionBarHeight + minControlHeight),
							MusicPlayerActivity.this.getResources().getDisplayMetrics().widthPixels);

			int timelineHeight = context.getResources().getDimensionPixelSize(
					R.dimen.music_player_timeline_height);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					artSize + timelineHeight);
			thumbnailOverlay.setLayoutParams(lp);

			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) cannotPlayView
					.getLayoutParams();
			// Places the cannot-play notice at 76% of the art height, e.g. 1080 gives a top margin
			// of 820 after truncation.
			flp.topMargin = (int) ((float) artSize * 0.76f);

			flp = new FrameLayout.LayoutParams(artSize, artSize);
			flp.gravity = Gravity.CENTER;
			this.albumArt.setLayoutParams(flp);

			int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
			int miniControlWidth = context.getResources()
					.getDimensionPixelSize(R.dimen.music_player_min_control_width);
			// Control width is the minimum control width unless that exceeds the screen width, in
			// which case it is clamped to the screen.
			if (miniControlWidth > windowWidth) {
				this.controlContainer.getLayoutParams().width = windowWidth;
			} else {
				this.controlContainer.getLayoutParams().width = miniControlWidth;
			}
		}

		public final void refreshState() {
			setTitle(playlist.getCurrentItem().getDisplayName());
			updatePlaylistIndex();

			// Album art loads only for a non-empty path; otherwise the previous cover stays.
			if (!CharSequenceUtil.isEmpty(playlist.getCurrentItem().path)) {
				loadAlbumArt(playlist.getCurrentItem().path);
			}
			// The buttons are disabled at the playlist's edges, as the setters invert their
			// arguments.
			setPrevEnabled(playlist.isAtStart());
			setNextEnabled(playlist.isAtEnd());

			updateTimeline();
		}

		public void setPrevEnabled(boolean atStart) {
			prevButton.setEnabled(!atStart);
		}

		public void setNextEnabled(boolean atEnd) {
			nextButton.setEnabled(!atEnd);
		}

		public void updatePlaylistIndex() {
			// currentIndex is zero-based, so index 2 of 5 items shows "3" and "/5".
			currentIndexText.setText(String.valueOf(playlist.currentIndex + 1));
			totalCountText.setText("/" + playlist.size());
		}

		public void setTitle(String name) {
			getTActionBar().setTitleText(name);
		}

		public void updateTimeline() {
			// A null player and a reported duration of -1 are treated alike: placeholder times and
			// a disabled seekbar.
			int duration = mediaPlayer == null ? -1 : mediaPlayer.getDuration();

			if (duration == -1) {
				currentTimeText.setText("--:--:--");
				endTimeText.setText("--:--:--");
				timeline.setMax(100);
				timeline.setProgress(0);
				timeline.setEnabled(false);
			} else {
				// On completion the bar is pinned to the full duration instead of the player's
				// reported position.
				int progress = mediaPlayer.state == CloudMediaPlayer.State.PLAYBACK_COMPLETED ? duration : mediaPlayer
						.getCurrentPosition();

				timeline.setMax(duration);
				timeline.setProgress(progress);
				endTimeText.setText(TimeUtils.formatDuration(duration));
				currentTimeText.setText(TimeUtils.formatDuration(progress));
			}
		}

		@Override
		public void onTick() {
			updateTimeline();
		}

		@Override
		public void onError() {
			// The play button stays usable after an error only if the item does not need a
			// download.
			playButton.setEnabled(!playlist.getCurrentItem().needsDownload());

			setPrevEnabled(playlist.isAtStart());
			setNextEnabled(playlist.isAtEnd());
			updateTimeline();

			setTitle(playlist.getCurrentItem().getDisplayName());

			// Passing null shows the error or default cover, depending on needsDownload.
			loadAlbumArt((String) null);
		}

		@Override
		public void onEnd() {
			// Acts only while connected; after releaseService the controls were already disabled
			// there.
			if (mediaPlayer != null && bound) {
				playButton.setImageResource(R.drawable.audio_btn_play_selector);
				prevButton.setEnabled(false);
				nextButton.setEnabled(false);
				timeline.setEnabled(false);

				stop();
			}
		}

		@Override
		public void onPaused() {
			stop();
			playButton.setImageResource(R.drawable.audio_btn_play_selector);
		}

		@Override
		public void onIdle() {
			stop();
			playButton.setImageResource(R.drawable.audio_btn_play_selector);

			setPrevEnabled(playlist.isAtStart());
			setNextEnabled(playlist.isAtEnd());
			updateTimeline();

			setTitle(playlist.getCurrentItem().getDisplayName());

			timeline.setProgress(0);
		}

		@Override
		public void onPlaybackCompleted() {
			updateTimeline();
			stop();
			playButton.setImageResource(R.drawable.audio_btn_play_selector);
			
			if (NetworkStatusManager.INSTANCE.isSupported()) {
            	CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
            }
		}

		@Override
		public void onStopped() {
			stop();
			playButton.setImageResource(R.drawable.audio_btn_play_selector);
			// Unlike pause, a stop also disables play and both skip buttons until onPrepared
			// re-enables play.
			playButton.setEnabled(false);
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
		}

        @Override
        public void onStarted() {
            start();
            playButton.setImageResource(R.drawable.audio_btn_stop_selector);
        }

        @Override
        public void onPrepared() {
            // Preparation is when duration becomes available, so the whole view is refreshed and
            // the seekbar enabled.
            refreshState();
            playButton.setEnabled(true);
            timeline.setEnabled(true);
            
            dismissLoadingDialog();
        }
	}

	/**
	 * The dialog is shown exactly while the current item's status is PROGRESS; any other status,
	 * or no playlist, dismisses it.
	 */
	public final void refreshLoadingState() {
		if (playlist != null) {
			if (playlist.getCurrentItem().status == PlaylistManager.PlaylistItem.Status2.PROGRESS) {
				showLoadingDialog();
			} else {
				dismissLoadingDialog();
			}
		} else {
			dismissLoadingDialog();
		}
	}
	
	public static void requestLoading(MusicPlayerActivity activity) {
		activity.showLoadingDialog();
	}

	/**
	 * Creates at most one dialog; a repeated call while one is showing does nothing.
	 */
	public final synchronized void showLoadingDialog() {
		if (this.loadingDialog == null) {
			this.loadingDialog = new MessageProgressDialog(this,
					R.string.common_loading_progress,
					R.string.common_cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadingDialog.cancel();
						}
					});

			this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling marks the item CANCELED, asks the bound service to stop its
					// download, and shows the error state before removing the dialog.
					playlist.getCurrentItem().status = PlaylistManager.PlaylistItem.Status2.CANCELED;
					if (bound) {
						serviceBinder.getService().cancelDownload(playlist
								.getCurrentItem());
					}
					controls.onError();
					dismissLoadingDialog();
				}
			});

			this.loadingDialog.show();
		}
	}

	public final synchronized void dismissLoadingDialog() {
		if (this.loadingDialog != null) {
			// Clearing the field lets the next showLoadingDialog build a new dialog.
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}

	@Override
    public String getScreenName() {
        // Fixed screen name reported to the base activity for this screen.
        return "viewer.music";
    }
	
}
