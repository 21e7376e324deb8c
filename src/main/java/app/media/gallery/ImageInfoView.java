/*
 * Full-screen overlay showing a photo's details and a small map of where it was taken. The
 * constructor inflates the layout, caches the row views, hides the map container and leaves the
 * view invisible. ImageInfoLoadTask then fills the public fields, stores the location and address
 * here, and makes the view visible. dismiss slides the panel down and fades the dim layer, then
 * cancels any pending load and detaches the view. updateMap sets up the map once both a location
 * and a map instance exist, and mapReady keeps that setup from running twice.
 */
package app.media.gallery;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.MapActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import e.a.a.b.a.support.ExecutableTask;
import app.cloud.location.LocationResolver;
import app.di.activities.AppComponent;
import app.anim.AnimManager;
import app.anim.ValueTween;
import e.a.a.a.c.j0.easing.Easing;


@SuppressLint("ViewConstructor")
public class ImageInfoView extends FrameLayout {

	public final LinearLayout infoContainer;
	public final View dimView;

	public final TextView fileNameText;
	public final TextView fileSizeText;
	public final TextView resolutionText;
	public final TextView infoText;
	public final TextView locationText;
	public final TextView savePathText;
	public final TextView shootingTimeText;
	public final TextView modifiedTimeText;
	public final TextView modelText;
	public final TextView gotoFolderText;
	public final View pathRowContainer;

	public final ViewerCallback callback;
	public final ViewerHost host;

	/**
	 * Cleared by ImageInfoLoadTask when it completes or is cancelled; dismiss cancels it if it is
	 * still set.
	 */
	public ExecutableTask loadTask;
	public GoogleMap map;
	public String locationAddress;
	public LatLng location;
	/**
	 * Guards updateMap so that the camera, gestures and click listener are configured only once
	 * per view.
	 */
	public boolean mapReady = false;

	public LocationResolver geocoder = ((AppComponent) CloudApplication.getInstance()
			.getPreferences()).logProvider.get();

	public ImageInfoView(AppCompatActivity context, ViewerCallback callback, ViewerHost host) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.view_image_viewer_detail_info, this, true);

		infoContainer = (LinearLayout) findViewById(R.id.ll_info_container);
		dimView = findViewById(R.id.view_dim);
		// Consumes taps on the dim layer so they do not reach the views underneath until the load
		// task installs a listener that dismisses the view.
		dimView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// no-op
			}
		});

		fileNameText = (TextView) findViewById(R.id.tv_file_name);
		gotoFolderText = (TextView) findViewById(R.id.tv_goto_folder);
		fileSizeText = (TextView) findViewById(R.id.tv_file_size);
		resolutionText = (TextView) findViewById(R.id.tv_resolution);
		pathRowContainer = findViewById(R.id.ll_path_row_container);
		savePathText = (TextView) findViewById(R.id.tv_save_path);
		locationText = (TextView) findViewById(R.id.tv_location);
		shootingTimeText = (TextView) findViewById(R.id.tv_shooting_time);
		modifiedTimeText = (TextView) findViewById(R.id.tv_modified_time);
		modelText = (TextView) findViewById(R.id.tv_model);
		infoText = (TextView) findViewById(R.id.tv_info);

		// location is still null at this point, so this call hides the map container until the
		// load task supplies a location.
		updateMap();

		// The load task makes the view visible once its content is filled in.
		setVisibility(View.INVISIBLE);

		this.callback = callback;
		this.host = host;
	}

	public void dismiss() {
		// A dismiss during the slide-in or during an earlier dismiss is ignored, so repeated taps
		// start only one exit.
		if (AnimManager.isViewAnimating(infoContainer)) {
			return;
		}

		ValueTween slideTween = AnimManager.animateView(infoContainer);
		slideTween.setDuration(200);

		slideTween.setEase(Easing.EASE_OUT);

		// Moves the panel down by its own measured height, which places it fully below its resting
		// position.
		slideTween.translateTo(0, infoContainer.getMeasuredHeight());

		slideTween.endListener = new ValueTween.SimpleCallback() {
			@Override
			public void onDone() {
				// Detaches the view only if no newer animation has taken over the panel in the
				// meantime.
				if (!AnimManager.isViewAnimating(infoContainer)) {
					if (loadTask != null) {
						loadTask.cancel(true);
					}

					if (getParent() != null) {
						((ViewGroup) getParent()).removeView(ImageInfoView.this);
					}
				}
			}
		};

		slideTween.applyOnEnd = true;
		slideTween.start();

		ValueTween dimTween = AnimManager.animateView(dimView);
		dimTween.setDuration(200);
		dimTween.setEase(Easing.LINEAR);
		// The dim fade starts from the current alpha, so a partly faded layer does not jump.
		View target = dimTween.view;
		if (target != null) {
			dimTween.alphaTo(target.getAlpha(), 0f);
		}
		dimTween.applyOnEnd = true;
		dimTween.start();
	}

	public final void updateMap() {
		// Without a location, the map container stays hidden. This is also what happens when the
		// map arrives for a photo without coordinates.
		if (location == null) {
			findViewById(R.id.fl_map_container).setVisibility(View.GONE);
			return;
		}

		// Runs only once a map instance has been delivered, and only the first time.
		if (map != null && !mapReady) {
			mapReady = true;

			map.getUiSettings().setAllGesturesEnabled(false);

			// Zoom level 16 centres the camera on the photo's location with gestures turned off,
			// so the map acts as a static preview.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16.0F));

			// A tap on the preview logs an event and opens the full map screen with the same
			// location and address.
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					((StatManager) CloudApplication.getInstance().getNetworkService())
						.sendEvent("viewer.photo.main", "gnb.more.info_map", "tap");
					// The host names the viewer screen and the media whose place is shown.
					MapActivity.start(host.getViewerActivity(), location, locationAddress, host.getViewerMedia());
				}
			});

			findViewById(R.id.fl_map_container).setVisibility(View.VISIBLE);
		}
	}

	/** The viewer that shows this info: its screen and the media the info is about. */
	public interface ViewerCallback {
		android.app.Activity getViewerActivity();

		MediaData getViewerMedia();
	}

	/** The viewer that hosts the map of this info: its screen and the media shown on the map. */
	public interface ViewerHost {
		android.app.Activity getViewerActivity();

		MediaData getViewerMedia();
	}
}
