/*
 * Drives the club photo home-screen widgets in 2x2 and 4x4 sizes from one shared singleton. A
 * dedicated handler thread serializes all state changes: it fetches the joined club and its
 * images, keeps per-widget positions in the image list, and redraws widgets through RemoteViews.
 * Bitmaps are decoded on a two-thread pool and held only through weak references. updateWidget
 * reads the shared fields clubId, clubName, mediaList, widgetEntries and bitmapCache, which the
 * handler mutates. A clubId of 0 means no data or no user, -1 means no joined club, -2 means the
 * last fetch failed, and a positive value is a real club.
 */
package app.club;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.ExternalActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.appwidget.ClubWidgetAppWidgetProvider2x2;
import com.skt.prod.cloud.appwidget.ClubWidgetAppWidgetProvider4x4;
import com.skt.prod.cloud.model.ClubJoinedClubData;
import com.skt.prod.cloud.model.ClubMediaData;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.concurrent.ThreadFactoryBuilder;
import app.content.model.MediaScope;
import app.base.AppContext;
import e.a.a.b.a.device.SystemServices;
import app.di.activities.AppComponent;
import app.di.activities.AppComponentImpl;
import app.startup.BaseCloudApplication;
import app.toast.CloudToast;
import shared.util.text.builder.FloatMath;
import app.util.Utilities;
import app.util2.ValidatorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ClubWidgetManager {

	/**
	 * Minimum gap between two accepted manual reloads; a reload requested sooner only shows a
	 * toast.
	 */
	public static final long retryDelayMillis = TimeUnit.SECONDS.toMillis(10);
	/**
	 * Delay of the one-shot alarm that loadClubData re-arms after every load attempt, whether it
	 * succeeds or fails.
	 */
	public static final long refreshIntervalMillis = TimeUnit.HOURS.toMillis(12);
	
	public final AuthManager login;
	public final Handler handler;
	/**
	 * Two fixed worker threads run BitmapLoadTask, so at most two images decode at once and the
	 * rest wait in the queue.
	 */
	public final ExecutorService imageExecutor;
	public final int thumbnailSize;
	
	/**
	 * Images of the current club in server order; a widget's position is found with indexOf, so
	 * ClubMediaData equality decides which item is shown.
	 */
	public final ArrayList<ClubMediaData> mediaList = new ArrayList<ClubMediaData>();
	/**
	 * 0 means not loaded or no logged-in user, -1 means the user has joined no club, -2 means a
	 * fetch failed, and a positive value is the club being shown.
	 */
	public long clubId;
	public String clubName;
	// Sparse array contains which image it displays
	public SparseArray<WidgetEntry> widgetEntries = new SparseArray<>();
	/**
	 * SystemClock.elapsedRealtime of the last accepted manual reload; 0 means none has happened
	 * yet, so the first request is never throttled.
	 */
	public long lastRefreshTime = 0;
	/**
	 * Weak references let the system reclaim bitmaps; when one is cleared, updateWidget sees null
	 * and queues a fresh load.
	 */
	public HashMap<ClubMediaData, WeakReference<Bitmap>> bitmapCache = new HashMap<>();
	
	/**
	 * Runs once, through InstanceHolder; the refresh logic then lives on the new handler thread.
	 */
	public ClubWidgetManager(AuthManager login, ReloadTask initialReload) {
		this.login = login;

		// All handler messages run in order on this one background looper, so the shared fields
		// are changed without locks as long as only the handler writes them.
		HandlerThread handlerThread = new HandlerThread("ClubWidgetManagerThread");
		handlerThread.start();
		handler = new WidgetHandler(handlerThread.getLooper());

		ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
		threadFactoryBuilder.setNameFormat("clubImageLoader-%d");
		threadFactoryBuilder.setDaemon(false);
		threadFactoryBuilder.setPriority(Thread.NORM_PRIORITY);
        ThreadFactory threadFactory = threadFactoryBuilder.build();
		// Non-daemon threads at normal priority, named clubImageLoader-0, clubImageLoader-1 and so
		// on by the name format.
		imageExecutor = Executors.newFixedThreadPool(2, threadFactory);

		thumbnailSize = FloatMath.getDimensionPixelSize(R.dimen.club_widget_required_thumbnail_size);

		// 초기 로딩
		((BaseCloudApplication) AppContext.instance).getMainHandler().post(new ReloadTask(this));
	}
	
	/**
	 * Progress of one widget's image; LOAD_FAILED stops updateWidget from queuing the same image
	 * again until the entry is replaced.
	 */
	public enum LoadState {
		NONE,
		LOADING,
		LOADED,
		LOAD_FAILED
	}
	
	/**
	 * Per-widget cursor into mediaList. Navigation and reloads replace the whole entry, which also
	 * resets its loadState to NONE.
	 */
	public static class WidgetEntry {
		public ClubMediaData media;
		public LoadState loadState;
	
		public WidgetEntry(ClubMediaData media) {
			this.media = media;
			this.loadState = LoadState.NONE;
		}
	}
	
	/**
	 * Snapshot of the shared fields that updateWidget takes once, then uses to pick which views to
	 * show.
	 */
	public static class WidgetState {
		public long clubId;
		public String clubName;
		public int mediaCount;
		public int mediaIndex;
		public WidgetEntry entry;
		public Bitmap bitmap;
		
		@Override
		public String toString() {
			return super.toString();
		}
	}
	
	/**
	 * The holder class is only initialized on the first getInstance call, and the JVM does that
	 * exactly once, so one manager exists per process.
	 */
	public static class InstanceHolder {
		public static final ClubWidgetManager instance = new ClubWidgetManager(CloudAuthManager.getInstance(), null);
	}

	public static ClubWidgetManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Removing a queued REQUEST_REFRESH first collapses a burst of requests into a single load.
	 */
	public void requestRefresh() {
		handler.removeMessages(MessageType.REQUEST_REFRESH);
		handler.sendEmptyMessage(MessageType.REQUEST_REFRESH);
	}
	
	/**
	 * Provider type 1 selects the 2x2 widget and any other value selects the 4x4. A null id array
	 * redraws every widget of that provider; otherwise only the given ids are redrawn.
	 */
	public final void updateWidgets(int appWidgetProviderType, int[] appWidgetIds) {
		BaseCloudApplication app = CloudApplication.getInstance();
		// provider component 가져오기 (1: 2x2 위젯)
		ComponentName provider = appWidgetProviderType == 1 ? 
				new ComponentName(app, ClubWidgetAppWidgetProvider2x2.class) : 
					new ComponentName(app, ClubWidgetAppWidgetProvider4x4.class);

		if (appWidgetIds == null) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance((BaseCloudApplication)AppContext.instance);
			updateWidgetsOfProvider((BaseCloudApplication)AppContext.instance, appWidgetManager, provider);
		} else {
			for (final int appWidgetId : appWidgetIds) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance((BaseCloudApplication)AppContext.instance);
				updateWidget((BaseCloudApplication)AppContext.instance, appWidgetManager, appWidgetId, provider);
			}
		}
	}
	
	/**
	 * Redraws every placed widget of both sizes; this is used after data or bitmaps change.
	 */
	public final void updateAllWidgets(Context context, AppWidgetManager appWidgetManager) {
		updateWidgetsOfProvider(context, appWidgetManager, 
				new ComponentName(context, ClubWidgetAppWidgetProvider2x2.class));
		updateWidgetsOfProvider(context, appWidgetManager, 
				new ComponentName(context, ClubWidgetAppWidgetProvider4x4.class));
	}

	/**
	 * Shifts the widget id left by as many decimal digits as requestId has, then adds requestId,
	 * so each widget and view pair gets its own PendingIntent. For example, appWidgetId 12 and
	 * requestId 345 give 12 * 1000 + 345 = 12345.
	 */
	public static int makeRequestCode(int appWidgetId, int requestId) {
		return appWidgetId * (int)Math.pow(10, String.valueOf(requestId).length()) + requestId;
	}

	public static ComponentName providerComponent(Context context, int appWidgetProviderType) {
		return appWidgetProviderType == 1 ? 
				new ComponentName(context, ClubWidgetAppWidgetProvider2x2.class) : 
					new ComponentName(context, ClubWidgetAppWidgetProvider4x4.class);
	}
	
	/**
	 * Builds the whole RemoteViews for one widget from the current shared state and pushes it. The
	 * first matching case wins: not logged in, no data yet, fetch error, no club, club with no
	 * images, and finally a club image with navigation. It may also create this widget's entry and
	 * queue a bitmap load as a side effect.
	 */
	public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ComponentName provider) {
		RemoteViews remoteViews;

		//------------------------------------------------------
		// STEP 1. 뷰와 클릭 액션 핸들러 설정하기
		//------------------------------------------------------
		// 앱 실행을 위한 클릭 이벤트 설정
		final String packageName = context.getPackageName();
		int layoutId;
		// Widgets are told apart by the provider class name; anything that is not the 2x2 provider
		// gets the 4x4 layout.
		if (provider.getClassName().equals(ClubWidgetAppWidgetProvider2x2.class.getName())) {
			ClubWidgetAppWidgetProvider2x2.getLayoutResource();
			layoutId = R.layout.appwidget_club_widget_2x2;
		} else {
			ClubWidgetAppWidgetProvider4x4.getLayoutResource();
			layoutId = R.layout.appwidget_club_widget_4x4;
		}
		remoteViews = new RemoteViews(packageName, layoutId);
		//--------------------------------------------------------------------------
		// 위젯 클릭 시 동작 등록
		//--------------------------------------------------------------------------
		Intent launchIntent = HomeGMActivity.createTargetIntent((BaseCloudApplication)AppContext.instance, HomeGMActivity.TargetActivity.CLUB, null);
		Intent externalIntent = ExternalActivity.createIntent(CloudApplication.getInstance(), launchIntent, 0);
		// The request code depends on the widget id because FLAG_UPDATE_CURRENT would otherwise
		// let one widget's PendingIntent replace another's; Intent extras do not count when
		// PendingIntents are matched.
		PendingIntent pending = PendingIntent.getActivity(context, makeRequestCode(appWidgetId, R.id.club_widget_root), externalIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.club_widget_root, pending);		
		
		//------------------------------------------------------
		// STEP 2. 로그인되지 않은 상태일 때
		//------------------------------------------------------
		 
		if (!((CloudAuthManager)login).hasUserNo()) {
			
			// Logged-out widgets lose the refresh button, logo and image and keep only the login
			// prompt. The method returns before any club state is read.
			remoteViews.setViewVisibility(R.id.refresh_club, View.GONE);
			remoteViews.setViewVisibility(R.id.club_logo, View.GONE);
			
			remoteViews.setViewVisibility(R.id.club_widget_meta_text, View.VISIBLE);
			remoteViews.setInt(R.id.club_widget_meta_text, "setText", R.string.widget_club_login_desc_and);
			
			remoteViews.setViewVisibility(R.id.club_widget_meta_icon, View.VISIBLE);
			remoteViews.setInt(R.id.club_widget_meta_icon, "setImageResource", R.drawable.widget_icon_dummy_login);
			
			// 처음 타이틀 표시
			remoteViews.setInt(R.id.club_name, "setText", R.string.common_app_name_kor_and);

			remoteViews.setViewVisibility(R.id.club_image, View.GONE);
			remoteViews.setImageViewBitmap(R.id.club_image, null);
			
			// 이동 버튼 비활성화
			disablePreviousButton(remoteViews);
			disableNextButton(remoteViews);

			// update view
			try {
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			} catch (Exception e) {
				// 위젯 갱신 실패는 무시한다.
			}
			
			return;
		}
		
		//------------------------------------------------------
		// STEP 3. 각 업데이트/표시 상태에 따라 처리/뷰 변경 처리
		//------------------------------------------------------
		
		// 사용자 갱신 버튼 설정 (로그인 되었을 때)
		remoteViews.setViewVisibility(R.id.refresh_club, View.VISIBLE);
		Intent refreshIntent = new Intent().setComponent(provider);
		refreshIntent.setAction("com.skt.prod.cloud.ACTION_APPWIDGET_CLUB_MANUAL_REFRESH");
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The broadcast goes back to the same provider class with the widget id, so only the
		// tapped widget is reloaded manually.
		PendingIntent refreshPending = PendingIntent.getBroadcast(context, makeRequestCode(appWidgetId, R.id.refresh_club), refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.refresh_club, refreshPending);		
		
		
		WidgetState state = null;
		if (clubId > 0) {
			// Entries are created lazily, so a widget placed after the last load starts at the
			// first image instead of showing nothing.
			WidgetEntry entry = widgetEntries.get(appWidgetId);
			
			// 표시 중인 항목이 없으면 첫 번째 미디어로 시작한다.
			if (entry == null && mediaList.size() > 0) {
				ClubMediaData media = mediaList.get(0);
				entry = new WidgetEntry(media);
				widgetEntries.put(appWidgetId, entry);
			}
			
			state = new WidgetState();
			state.clubId = clubId;
			state.clubName = clubName;
			state.mediaCount = mediaList.size();
			state.entry = entry;
			if (entry != null) {
				state.mediaIndex = mediaList.indexOf(entry.media);
				state.bitmap = Utilities.getReferent(bitmapCache.get(entry.media));
				// A missing bitmap puts the entry into LOADING and queues a decode, except for
				// encrypted media, which stay LOADING and later show the lock icon. A load is
				// queued on each redraw while the bitmap is absent. When a bitmap exists and the
				// state was LOADING, it is promoted to LOADED.
				if (entry.loadState != LoadState.LOAD_FAILED && state.bitmap == null) {
					entry.loadState = LoadState.LOADING;
					if (!entry.media.encrypted) {
						imageExecutor.execute(new BitmapLoadTask(this, entry.media));
					}
				} else if (entry.loadState == LoadState.LOADING) {
					entry.loadState = LoadState.LOADED;
				}
			} else {
				// An empty mediaList leaves no entry, so the index is -1 and the no-images branch
				// below handles it.
				state.mediaIndex = -1;
				state.bitmap = null;
			}
		} else {
			state = new WidgetState();
			state.clubId = clubId;
		}
		
		// 업데이트 상태 진행 하지 않았을 때 예외처리
		if (state.clubId == 0) {
			// With clubId 0 only the click target and refresh button are applied; the rest stays
			// as the layout defines it.
			try {
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			} catch (Exception e) {
				// 위젯 갱신 실패는 무시한다.
			}
			return;
		} 
		
		// 데이터 로드 중 에러 발생
		if (state.clubId == -2) {
		
			// The error view hides the logo and image and disables both arrows, but keeps
			// mediaList and the entries, so a later successful load can return to the images.
			remoteViews.setViewVisibility(R.id.club_logo,  View.GONE);

			remoteViews.setViewVisibility(R.id.club_widget_meta_text, View.VISIBLE);
			remoteViews.setInt(R.id.club_widget_meta_text, "setText", R.string.common_network_error_and);
			
			remoteViews.setViewVisibility(R.id.club_widget_meta_icon, View.VISIBLE);
			remoteViews.setInt(R.id.club_widget_meta_icon, "setImageResource", R.drawable.widget_icon_dummy_error);
			
			// 처음 타이틀 표시
			remoteViews.setInt(R.id.club_name, "setText", R.string.common_app_name_kor_and);

			disablePreviousButton(remoteViews);
			disableNextButton(remoteViews);
			
			remoteViews.setViewVisibility(R.id.club_image, View.GONE);
			remoteViews.setImageViewBitmap(R.id.club_image, null);
		} else if (state.clubId == -1) {
			// 클럽이 없음 (확인결과)
			remoteViews.setViewVisibility(R.id.club_logo,  View.GONE);

			// Same layout as the error case, with the create-a-club text and icon.
			remoteViews.setViewVisibility(R.id.club_widget_meta_text, View.VISIBLE);
			remoteViews.setInt(R.id.club_widget_meta_text, "setText", R.string.widget_club_create_desc_and);
			
			remoteViews.setViewVisibility(R.id.club_widget_meta_icon, View.VISIBLE);
			remoteViews.setInt(R.id.club_widget_meta_icon, "setImageResource", R.drawable.widget_icon_dummy_club);

			// 처음 타이틀 표시
			remoteViews.setInt(R.id.club_name, "setText", R.string.common_app_name_kor_and);

			disablePreviousButton(remoteViews);
			disableNextButton(remoteViews);
			
			remoteViews.setViewVisibility(R.id.club_image, View.GONE);
			remoteViews.setImageViewBitmap(R.id.club_image, null);
		} else {
			// A positive clubId always shows the club title, even when the club has no images yet.
			remoteViews.setTextViewText(R.id.club_name, state.clubName);
			if (state.mediaCount == 0) {
				remoteViews.setViewVisibility(R.id.club_logo, View.GONE);

				remoteViews.setViewVisibility(R.id.club_widget_meta_text, View.VISIBLE);
				remoteViews.setInt(R.id.club_widget_meta_text, "setText", R.string.widget_upload_desc_and);
				
				remoteViews.setViewVisibility(R.id.club_widget_meta_icon, View.VISIBLE);
				remoteViews.setInt(R.id.club_widget_meta_icon, "setImageResource", R.drawable.widget_icon_dummy_photo);

				disablePreviousButton(remoteViews);
				disableNextButton(remoteViews);
				
				remoteViews.setViewVisibility(R.id.club_image, View.GONE);
				remoteViews.setImageViewBitmap(R.id.club_image, null);
			} else {
				// 이동 버튼 설정
				boolean showPrevious = state.mediaIndex > 0;
				// An index of -1, meaning the entry's media is no longer in the list, disables
				// Previous but enables Next whenever at least one image exists. For example, with
				// 3 images, index 0 enables only Next and index 2 enables only Previous.
				boolean showNext = state.mediaIndex < state.mediaCount - 1;
			
				Bitmap bitmap = state.bitmap;

				if (bitmap != null) {
					remoteViews.setViewVisibility(R.id.club_logo, View.VISIBLE);

					remoteViews.setViewVisibility(R.id.club_widget_meta_text, View.GONE);
					remoteViews.setViewVisibility(R.id.club_widget_meta_icon, View.GONE);

					remoteViews.setViewVisibility(R.id.club_image, View.VISIBLE);
					remoteViews.setImageViewBitmap(R.id.club_image, state.bitmap);
				} else {
					remoteViews.setViewVisibility(R.id.club_logo, View.GONE);

					// Encrypted media never get a bitmap, so this check must come before the
					// failed and loading cases or the widget would show "loading" forever.
					if (state.entry != null && state.entry.media.encrypted) {
						remoteViews.setViewVisibility(R.id.club_widget_meta_text, View.GONE);
						
						remoteViews.setViewVisibility(R.id.club_image, View.GONE);
						remoteViews.setImageViewBitmap(R.id.club_image, null);
						
						remoteViews.setViewVisibility(R.id.club_widget_meta_icon, View.VISIBLE);
						remoteViews.setInt(R.id.club_widget_meta_icon, "setImageResource", R.drawable.widget_icon_dummy_lock);
					} else if (state.entry != null && state.entry.loadState == LoadState.LOAD_FAILED) {
						remoteViews.setViewVisibility(R.id.club_widget_meta_text, View.GONE);

						remoteViews.setViewVisibility(R.id.club_image, View.GONE);
						remoteViews.setImageViewBitmap(R.id.club_image, null);
						
						remoteViews.setViewVisibility(R.id.club_widget_meta_icon, View.VISIBLE);
						remoteViews.setInt(R.id.club_widget_meta_icon, "setImageResource", R.drawable.widget_icon_dummy_error);
					} else {
						remoteViews.setViewVisibility(R.id.club_widget_meta_text, View.VISIBLE);
						remoteViews.setInt(R.id.club_widget_meta_text, "setText", R.string.widget_loading_image_desc_and);
						
						remoteViews.setViewVisibility(R.id.club_image, View.GONE);
						remoteViews.setImageViewBitmap(R.id.club_image, null);
						
						remoteViews.setViewVisibility(R.id.club_widget_meta_icon, View.VISIBLE);
						remoteViews.setInt(R.id.club_widget_meta_icon, "setImageResource", R.drawable.widget_icon_dummy_loading);
					}
				}
				
				// Each arrow gets its own request code, so Previous and Next on the same widget do
				// not overwrite each other's PendingIntent.
				if (showPrevious) {
					remoteViews.setBoolean(R.id.previous_club_image, "setEnabled", true);
					
					Intent previousIntent = new Intent().setComponent(provider);
					previousIntent.setAction("com.skt.prod.cloud.ACTION_APPWIDGET_CLUB_WIDGET_PREVIOUS_CLUB_IMAGE");
					previousIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					PendingIntent previousPending = PendingIntent.getBroadcast(context, makeRequestCode(appWidgetId, R.id.previous_club_image), previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.previous_club_image, previousPending);
				} else {
					disablePreviousButton(remoteViews);
				}
				
				if (showNext) {
					remoteViews.setBoolean(R.id.next_club_image, "setEnabled", true);

					Intent nextIntent = new Intent().setComponent(provider);
					nextIntent.setAction("com.skt.prod.cloud.ACTION_APPWIDGET_CLUB_WIDGET_NEXT_CLUB_IMAGE");
					nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					PendingIntent nextPending = PendingIntent.getBroadcast(context, makeRequestCode(appWidgetId, R.id.next_club_image), nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.next_club_image, nextPending);
				} else {
					disableNextButton(remoteViews);
				}
			}
		}
		
		//------------------------------------------------------
		// STEP 4. 업데이트 호출
		//------------------------------------------------------
		try {
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		} catch (Exception e) {
			// 위젯 갱신 실패는 무시한다.
		}
	}
	
	public final void disableNextButton(RemoteViews remoteViews) {
		remoteViews.setBoolean(R.id.next_club_image, "setEnabled", false);
	}
	
	public final void disablePreviousButton(RemoteViews remoteViews) {
		remoteViews.setBoolean(R.id.previous_club_image, "setEnabled", false);
	}

	/**
	 * Re-arming uses the same request code and intent, so AlarmManager replaces any pending alarm
	 * rather than adding a second one. ELAPSED_REALTIME does not wake the device; the alarm fires
	 * at the next wake after 12 hours.
	 */
	public final void scheduleRefreshAlarm() {
        BaseCloudApplication app = CloudApplication.getInstance();
        Context applicationContext = app.getApplicationContext();
        Intent intent = new Intent("com.skt.prod.cloud.ACTION_CLUB_CHANGED");
        intent.setPackage("com.skt.prod.cloud");
        // The package restriction keeps the broadcast inside this app.
        PendingIntent pending = PendingIntent.getBroadcast(applicationContext, 1000123, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = SystemServices.INSTANCE.getAlarmManager();
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, 
				SystemClock.elapsedRealtime() + refreshIntervalMillis, pending);
	}

	/**
	 * The id list is read from the system for the provider, so widgets that were never tracked in
	 * widgetEntries are drawn too.
	 */
	public final void updateWidgetsOfProvider(Context context, AppWidgetManager appWidgetManager, ComponentName provider) {
		int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
		for (final int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId, provider);
		}
	}
	
	/**
	 * Message codes for WidgetHandler. SHOW_PREVIOUS and SHOW_NEXT carry the provider type in arg1
	 * and the widget id in arg2; UPDATE_WIDGETS carries the type in arg1 and an id array or null
	 * in obj; REMOVE_IMAGES carries an id array in obj.
	 */
	private static class MessageType {
		
		public static final int SHOW_PREVIOUS = 0;
		public static final int SHOW_NEXT = 1;
		public static final int REQUEST_REFRESH = 2;
		public static final int APPEND_IMAGE = 3;
		public static final int MANUAL_RELOAD = 4;
		public static final int UPDATE_WIDGETS = 5;
		public static final int REMOVE_IMAGES = 6;
	}
	
	/**
	 * The only writer of the shared state in the shown code. Each case either reloads data or
	 * changes entries and then redraws.
	 */
	public class WidgetHandler extends Handler {

		public WidgetHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only APPEND_IMAGE uses this flag, to skip a full redraw when nothing visible
			// changed.
			boolean update = false;

			switch (msg.what) {
			case MessageType.REQUEST_REFRESH:
				loadClubData(false);
				break;
			case MessageType.APPEND_IMAGE:
				@SuppressWarnings("unchecked")
				Pair<ClubMediaData, Bitmap> imageLoadPair = (Pair<ClubMediaData, Bitmap>)msg.obj;
				// Results for media that left the list during a reload are dropped. The list check
				// uses equals, but the entry match below uses reference identity.
				if (mediaList.indexOf(imageLoadPair.first) >= 0) {
					// A null bitmap marks failure on every widget showing that media, unless one
					// has already shown it as LOADED.
					if (imageLoadPair.second == null) {
						for (int i = 0, size = widgetEntries.size(); i < size; i++) {
							WidgetEntry entry = widgetEntries.valueAt(i);
							if (entry.media == imageLoadPair.first) {
								if (entry.loadState != LoadState.LOADED) {
									entry.loadState = LoadState.LOAD_FAILED;
									update = true;
								}
							}
						}
					} else {
						// An existing live bitmap is kept, so a second decode of the same media
						// adds nothing and triggers no redraw.
						Bitmap cached = Utilities.getReferent(bitmapCache.get(imageLoadPair.first));
						if (cached == null) {
							bitmapCache.put(imageLoadPair.first, new WeakReference<Bitmap>(imageLoadPair.second));
							update = true;
						} 
					}
				}
				
				if (update) {
					// 갱신 시에는 바로 전체 위젯을 갱신하면서 새로고침한다.
                    BaseCloudApplication context = CloudApplication.getInstance();
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance((BaseCloudApplication)AppContext.instance);
                    updateAllWidgets(context, appWidgetManager);
				}

				break;
			case MessageType.MANUAL_RELOAD:
				long timeElapsedRealtime = SystemClock.elapsedRealtime();
				// For example, if the last reload was at 100000 ms and now is 105000 ms, the 5000
				// ms gap is under 10000, so the reload is refused and lastRefreshTime stays
				// unchanged.
				if (lastRefreshTime != 0 && (timeElapsedRealtime - lastRefreshTime) < retryDelayMillis) {
					CloudToast.showResource(R.string.common_retry_10sec_desc_and, Toast.LENGTH_SHORT);
				} else {
					lastRefreshTime = timeElapsedRealtime;
					
					loadClubData(true);
				}
				break;
			case MessageType.UPDATE_WIDGETS:
				updateWidgets(msg.arg1, (int[])msg.obj);
				break;
			case MessageType.REMOVE_IMAGES:
				removeWidgetEntries((int[])msg.obj);
				break;
			case MessageType.SHOW_NEXT:
				try {
					if (mediaList.isEmpty()) {
						// With no images the widget's entry is dropped; the finally block still
						// redraws it.
						widgetEntries.remove(msg.arg2);
					} else {
						WidgetEntry entry = widgetEntries.get(msg.arg2);
						int index = entry == null ? -1 : mediaList.indexOf(entry.media);
						// An entry whose media is gone from the list restarts at the first image
						// instead of moving relative to a stale position.
						if (index == -1) {
							entry = new WidgetEntry(mediaList.get(0));
							widgetEntries.put(msg.arg2, entry);
						}  else {
							// Wraps from the last image to the first; for example, with 5 images
							// index 4 becomes (4 + 1) % 5 = 0.
							index = (index + 1) % mediaList.size();
							entry = new WidgetEntry(mediaList.get(index));
							widgetEntries.put(msg.arg2, entry);
						}
					}
				} finally {
					// Runs even if navigation throws, so the tapped widget is always redrawn for
					// its provider type.
					BaseCloudApplication context = CloudApplication.getInstance();
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance((BaseCloudApplication)AppContext.instance);
					ComponentName provider = providerComponent((BaseCloudApplication)AppContext.instance, msg.arg1);
					updateWidget(context, appWidgetManager, msg.arg2, provider);
				}
				break;
			case MessageType.SHOW_PREVIOUS:
				try {
					if (mediaList.isEmpty()) {
						widgetEntries.remove(msg.arg2);
					} else {
						WidgetEntry entry = widgetEntries.get(msg.arg2);
						int index = entry == null ? -1 : mediaList.indexOf(entry.media);
						if (index == -1) {
							entry = new WidgetEntry(mediaList.get(0));
							widgetEntries.put(msg.arg2, entry);
						}  else {
							// Adding size before the modulo keeps the result non-negative; for
							// example, with 5 images index 0 becomes (0 + 5 - 1) % 5 = 4.
							index = (index + mediaList.size() - 1) % mediaList.size();
							entry = new WidgetEntry(mediaList.get(index));
							widgetEntries.put(msg.arg2, entry);
						}
					}
				} finally {
					BaseCloudApplication context = CloudApplication.getInstance();
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance((BaseCloudApplication)AppContext.instance);
					ComponentName provider = providerComponent((BaseCloudApplication)AppContext.instance, msg.arg1);
					updateWidget(context, appWidgetManager, msg.arg2, provider);
				}
				break;
			}
		}
		
		/**
		 * Fetches the joined club and then its images, both synchronously on the handler thread.
		 * The shared state is only replaced when the club, its title or its first image changed,
		 * or when the reload was manual. Any failure marks the network error and returns early,
		 * and the finally block still re-arms the alarm.
		 */
		public final void loadClubData(boolean manual) {
			try {
				long oldClubId = clubId;
				String oldClubTitle = clubName;
				// Defensively copy
				ArrayList<ClubMediaData> oldMediaList = new ArrayList<>(mediaList);
				// The first image's content id stands in for the whole list: a change elsewhere in
				// the list with the same first item does not count as changed.
				ClubMediaData first = oldMediaList.size() > 0 ? oldMediaList.get(0) : null;
				long oldClubContentId = first != null ? first.clubContentId : 0;
				
				long newClubId = 0; 
				String newClubTitle = "";
				
				// Without a user number no request is made, so newClubId stays 0 and the media
				// list stays empty.
				if (((CloudAuthManager)login).hasUserNo()) {
					AppComponent preferences = (AppComponent) CloudApplication.getInstance().getPreferences();
					ClubServiceImpl clubServiceImpl = (ClubServiceImpl)((AppComponentImpl)preferences).getSystemBridge();
					ClubService.JoinedClubResult joinedClubResult = clubServiceImpl.getJoinedClub();
					// A result code of 0 is treated as success; a null club in a successful reply
					// means the user has joined none, stored as -1.
					if (joinedClubResult.result.code == 0) {
						ClubJoinedClubData clubData = joinedClubResult.getJoinedClub();
						if (clubData != null) {
							newClubId = clubData.clubId;
							newClubTitle = clubData.title;
						} else {
							newClubId = -1;
						}
					} else {
						// The error state replaces clubId but leaves the old values in place, so
						// the next successful load differs from -2 and counts as changed.
						markNetworkError();
						// 오류 메시지는 수동 갱신에서만 표시한다.
						if (manual) {
							CloudToast.showErrorCode(
									joinedClubResult.result.code,
									joinedClubResult.result.message);
						}
						return;
					}
				}
	
				List<ClubMediaData> newMediaList = new ArrayList<>();
				// Images are only requested for a real club id, so the -1 and 0 cases keep an
				// empty list.
				if (newClubId > 0) {
					
					AppComponent preferences = (AppComponent) CloudApplication.getInstance().getPreferences();
					ClubServiceImpl clubServiceImpl = (ClubServiceImpl)((AppComponentImpl)preferences).getSystemBridge();
					ClubService.MediaResult mediaResult = 
							clubServiceImpl.getClubContents(newClubId, MediaScope.OnlyImage, 0, 50);
					if (mediaResult.result.code == 0) {
						newMediaList = mediaResult.getContents();
					} else {
						markNetworkError();
						// 오류 메시지는 수동 갱신에서만 표시한다.
						if (manual) {
							CloudToast.showErrorCode(
									mediaResult.result.code,
									mediaResult.result.message);
						}
						return;
					}

				}
				
				first = newMediaList.size() > 0 ? newMediaList.get(0) : null;
				long newClubContentId = first != null ? first.clubContentId : 0;
				
				// Starting from false lets each reason sit on its own line; for example, the same
				// club and title with a new first image id still counts as changed.
				boolean changed = false
						// 클럽 변경
						|| (newClubId != oldClubId) 
						// 클럽 타이틀 변경
						|| !ValidatorUtil.equalsNullSafe(newClubTitle, oldClubTitle) 
						// 클럽 이미지의 변경
						|| (newClubContentId != oldClubContentId);
				
				if (changed || manual) {
					// STEP 1. reset current data
					clubId = newClubId;
					clubName = newClubTitle;
					mediaList.clear();
					if (newMediaList.size() > 0) {
						mediaList.addAll(newMediaList);
					}
					
					// STEP 2. keep current bitmaps
					HashMap<ClubMediaData, WeakReference<Bitmap>> bitmapCache = new HashMap<>();
					// Only bitmaps whose media are still in the new list survive; the rest become
					// unreachable from the new map. Lookup relies on ClubMediaData hashCode and
					// equals.
					for (ClubMediaData newMedia : newMediaList) {
						Bitmap cached = Utilities.getReferent(ClubWidgetManager.this.bitmapCache.get(newMedia));
						if (cached != null) {
							bitmapCache.put(newMedia, new WeakReference<Bitmap>(cached));
						}
					}
					
					// The map is replaced whole rather than cleared, so readers only see either
					// the old map or the finished new one.
					ClubWidgetManager.this.bitmapCache = bitmapCache;
					
					// STEP 3. reset
					for (int i = 0, size = widgetEntries.size(); i < size; i++) {
						int appWidgetId = widgetEntries.keyAt(i);
						// Every tracked widget jumps back to the first image in a fresh NONE
						// entry, or to a null entry when the new list is empty. Replacing the
						// value at an existing key keeps the loop's index range valid.
						WidgetEntry newEntry = first != null ? new WidgetEntry(first) : null;
						widgetEntries.put(appWidgetId, newEntry);
					}
					
					// 갱신 시에는 바로 전체 위젯을 갱신하면서 새로고침한다.
                    BaseCloudApplication context = CloudApplication.getInstance();
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance((BaseCloudApplication)AppContext.instance);
                    updateAllWidgets(context, appWidgetManager);
				}
			} finally {
				scheduleRefreshAlarm();
			}
		}

		/**
		 * The guard makes repeated failures redraw only once; the first failure switches every
		 * widget to the error view.
		 */
		public final void markNetworkError() {
			if (clubId != -2) {
				clubId = -2;
                BaseCloudApplication context = CloudApplication.getInstance();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance((BaseCloudApplication)AppContext.instance);
				updateAllWidgets(context, appWidgetManager);
			}
		}
	}
	
	/**
	 * Forgets the cursor of widgets the system removed; ids that are not tracked are skipped by
	 * SparseArray.remove.
	 */
	public final void removeWidgetEntries(int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			widgetEntries.remove(appWidgetId);
		}
	}

}
