/*
 * Loads the details of one media item off the main thread and fills an ImageInfoView with them.
 * doInBackground builds the metadata and, when it has coordinates, stores the location and its
 * reverse-geocoded address in the view. onPostExecute then attaches the view to the container,
 * writes the text rows, sets up the map fragment and the slide-in listener, and runs onComplete.
 * The view's loadTask field is cleared on both completion and cancellation, so dismiss only
 * cancels a load that is still running. A null metadata result shows a failure toast instead, and
 * onComplete still runs.
 */
package app.media.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.ExecutableTask;
import app.util2.CharSequenceUtil;
import app.cloud.location.AddressResolver;
import app.content.model.PhotoMetadata;
import app.imageviewer.ListType;
import app.toast.CloudToast;
import app.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.maps.SupportMapFragment;
import app.common.CollectionUtil;

public class ImageInfoLoadTask extends ExecutableTask<Void, Void, PhotoMetadata> {

	public final ImageInfoView infoView;
	public final MediaData media;
	public final Runnable onComplete;
	public final ViewGroup container;
	public final FragmentManager fragmentManager;

	/**
	 * infoView is both the output target and the place where background results (location,
	 * address) are kept until the main thread reads them.
	 */
	public ImageInfoLoadTask(ImageInfoView infoView, MediaData data, Runnable onComplete,
			ViewGroup container, FragmentManager fragmentManager) {
		this.infoView = infoView;
		this.media = data;
		this.onComplete = onComplete;
		this.container = container;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public PhotoMetadata doInBackground(Void... params) {
		// Metadata may be null, which onPostExecute treats as a load failure.
		PhotoMetadata metadata = CollectionUtil.toMetadata(media);
		if (metadata != null && metadata.getLatLng() != null) {
			// Index 0 of getLatLng is used as latitude and index 1 as longitude; these view fields
			// are written on the background thread and read later in onPostExecute and updateMap.
			infoView.location = new LatLng(metadata.getLatLng()[0], metadata.getLatLng()[1]);
			// Reverse geocoding runs on the background thread, so its cost stays off the main
			// thread. An empty result is later replaced by the unknown-address text, and a null
			// one leaves the location row untouched.
			infoView.locationAddress = ((AddressResolver) infoView.geocoder)
					.reverseGeocode(infoView.location.latitude, infoView.location.longitude);
		}
		return metadata;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		// Clearing loadTask lets a later dismiss see that there is nothing left to cancel.
		infoView.loadTask = null;
	}

	@Override
	public void onPostExecute(PhotoMetadata metadata) {
		super.onPostExecute(metadata);

		infoView.loadTask = null;

		// With no metadata, only a toast is shown and the view is not attached, but onComplete
		// still runs.
		if (metadata == null) {
			CloudToast.showResource(R.string.viewer_info_fail_desc, Toast.LENGTH_SHORT);
			onComplete.run();
		} else {
			// The view is moved into container if it sits under another parent, left in place if
			// it is already there, and added if it has no parent. Adding a view that already has a
			// parent would throw.
			if (infoView.getParent() != null) {
				if (infoView.getParent() != container) {
					((ViewGroup) infoView.getParent()).removeView(infoView);
					container.addView(infoView, FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
				}
			} else {
				container.addView(infoView, FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
			}

			// The date pattern comes from a string resource, so it follows the localized format;
			// the same formatter serves both the taken and modified times below.
			SimpleDateFormat format = new SimpleDateFormat(
					CloudApplication.getInstance().getResources()
							.getString(R.string.cal_yyyyMMdd_and), Locale.getDefault());

			format.setTimeZone(TimeZone.getDefault());

			// For example, a 4000 by 3000 pixel image shows as 4000x3000.
			String dimension = metadata.width + "x" + metadata.height;

			// The exposure line joins only the positive values with " | ". For example, ISO 100,
			// aperture 1.8 and focal length 4.3 give "ISO 100 | f/1.8 | 4.3mm", with the decimal
			// separator taken from the default locale.
			StringBuilder sb = new StringBuilder();
			if (metadata.getIso() > 0) {
				sb.append("ISO ");
				sb.append(metadata.getIso());
			}
			if (metadata.getAperture() > 0) {
				if (sb.length() > 0) {
					sb.append(" | ");
				}
				sb.append(String.format(Locale.getDefault(), "f/%.1f", metadata.getAperture()));
			}
			if (metadata.getFocalLength() > 0) {
				if (sb.length() > 0) {
					sb.append(" | ");
				}
				sb.append(String.format(Locale.getDefault(), "%.1fmm", metadata.getFocalLength()));
			}
			String speed = metadata.shutterSpeed;
			if (speed != null) {
				// A shutter speed that parses as a number at or below zero is dropped. Non-numeric
				// text such as "1/60" is not parsable, so it is kept and shown as "1/60s".
				if (org.apache.commons.lang3.math.NumberUtils.isParsable(metadata.shutterSpeed) && Double.parseDouble(metadata.shutterSpeed) <= 0) {
					speed = null;
				}

				if (!CharSequenceUtil.isEmpty(speed)) {
					if (sb.length() > 0) {
						sb.append(" | ");
					}
					sb.append(speed);
					sb.append("s");
				}
			}

			// With no usable exposure value, the row shows a single dash.
			if (sb.length() == 0) {
				sb = new StringBuilder("-");
			}

			infoView.resolutionText.setText(dimension);
			infoView.infoText.setText(sb.toString());

			String make = metadata.make;
			if (CharSequenceUtil.isEmpty(make)) {
				make = "-";
			}

			String model = metadata.getModel();
			if (CharSequenceUtil.isEmpty(metadata.getModel())) {
				model = "-";
			}

			// A missing make or model each becomes a dash; if both are missing, the row shows one
			// dash instead of "- / -".
			if (model.equals("-") && make.equals("-")) {
				infoView.modelText.setText("-");
			} else {
				infoView.modelText.setText(make + " / " + model);
			}

			String filePath = metadata.filePath;
			String savePath;

			// Media without a path gets a dash, which hides the whole path row below.
			if (media.hasNoPath()) {
				savePath = "-";
			} else {
				ListType mediaSource = media.getListType();
				if (!CharSequenceUtil.isEmpty(filePath)) {
					String folderPath = null;
					// The folder part keeps its trailing slash: "DCIM/Camera/a.jpg" gives
					// "DCIM/Camera/", a path ending in "/" stays whole, "/a.jpg" gives "/", and a
					// name with no slash gives no folder.
					int slash = filePath.lastIndexOf('/');
					if (slash > 0) {
						if (slash + 1 < filePath.length()) {
							folderPath = filePath.substring(0, slash + 1);
						} else {
							folderPath = filePath.substring(0, slash) + "/";
						}
					} else if (slash == 0) {
						folderPath = "/";
					}

					if (folderPath == null) {
						// no separator in the path
						savePath = "";
					} else {
						String sourceName;
						// the source with ordinal 4 uses the hidden folder label
						if (mediaSource.ordinal() != 4) {
							sourceName = CloudApplication.getInstance().getString(R.string.common_folder);
						} else {
							sourceName = CloudApplication.getInstance().getString(R.string.common_hidden_folder);
						}

						// A leading slash is not doubled: both "/DCIM/" and "DCIM/" end up as the
						// label followed by "/DCIM/".
						if (folderPath.startsWith("/")) {
							savePath = sourceName + folderPath;
						} else {
							savePath = sourceName + "/" + folderPath;
						}
					}
				} else {
					savePath = "";
				}
			}

			// Both an empty path and the dash hide the path row, so the go-to-folder link is only
			// set up when a path is shown.
			if (CharSequenceUtil.isEmpty(savePath) || "-".equals(savePath)) {
				infoView.pathRowContainer.setVisibility(View.GONE);
			} else {
				infoView.pathRowContainer.setVisibility(View.VISIBLE);
				// Folder navigation is offered only from the gallery, search and story album
				// viewers, and only if the media allows it. Otherwise the link is hidden while the
				// path text stays visible.
				if ((media.getListType() == ListType.GALLERY
						|| media.getListType() == ListType.SEARCH
						|| media.getListType() == ListType.STORY_ALBUM_IMAGE_VIEWER)
						&& media.canOpenFolder()) {
					infoView.gotoFolderText.setOnClickListener(new FolderNavigationClickListener(this, metadata));
				} else {
					infoView.gotoFolderText.setVisibility(View.GONE);
				}
			}

			infoView.savePathText.setText(savePath);
			infoView.fileNameText.setText(metadata.fileName);

			// A zero timestamp is shown as a dash rather than as the epoch date.
			if (metadata.dateTaken != 0) {
				infoView.shootingTimeText.setText(format.format(new Date(metadata.dateTaken)));
			} else {
				infoView.shootingTimeText.setText("-");
			}

			if (metadata.getModifiedTime() != 0) {
				infoView.modifiedTimeText.setText(format.format(new Date(metadata.getModifiedTime())));
			} else {
				infoView.modifiedTimeText.setText("-");
			}

			infoView.fileSizeText.setText(Utilities.formatFileSize(metadata.fileSize));

			// This replaces the no-op dim listener set in the view's constructor, so tapping
			// outside the panel dismisses it only once loading has succeeded.
			infoView.dimView.setOnClickListener(new DismissClickListener(this));

			// A null address leaves the location row as inflated. An empty string means geocoding
			// found nothing, and the unknown-address text is shown instead.
			if (infoView.locationAddress != null) {
				if ("".equals(infoView.locationAddress)) {
					infoView.locationAddress =
							infoView.getContext().getString(R.string.viewer_location_unknown_address);
				}
				infoView.locationText.setText(infoView.locationAddress);
			}

			// A new map fragment replaces whatever is in the map container. Once the map arrives,
			// updateMap shows it, or hides the container if no location was found. If the
			// transaction throws, the map is skipped and the rest of the setup continues.
			SupportMapFragment mapFrag = new SupportMapFragment();
			try {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.fl_map_container, mapFrag);
				transaction.commit();

				mapFrag.getMapAsync(map -> {
					infoView.map = map;
					infoView.updateMap();
				});
			} catch (Exception e) {
			}

			// The slide-in waits for the next layout pass because it needs the panel's measured
			// height; the view turns from invisible to visible here.
			infoView.getViewTreeObserver().addOnGlobalLayoutListener(new InfoLayoutListener(this));
			infoView.setVisibility(View.VISIBLE);
			infoView.requestLayout();

			onComplete.run();
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}
}
