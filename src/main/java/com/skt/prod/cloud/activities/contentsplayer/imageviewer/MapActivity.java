/*
 * Shows one location on a Google map, marked by an icon drawn from an inflated layout that holds a
 * thumbnail of a media item. start packs the position, address and media item into the intent.
 * onCreate reads them, adds a SupportMapFragment and requests the map; onMapReady then centres the
 * camera and adds the marker. The icon is drawn once before the thumbnail loads, then redrawn on
 * the main handler when the image loader returns. Tapping that marker passes the position and
 * address to the AddressResolver, and the title bar shows the address.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.RoundedRectImageView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;

import app.di.activities.AppComponent;
import app.animation.BitmapData;
import app.image.source.MediaDataThumbnailSource;
import app.image.source.ThumbnailSource;
import image.loader.ImageManager;
import e.a.a.a.b.v.callback.FetchCallback;
import app.cloud.location.AddressResolver;
import app.cloud.location.LocationResolver;
import app.cloud.launch.CloudLaunchManager.CreateTimeTracker;
import app.base.activity.ToolbarBaseActivity;

public class MapActivity extends ToolbarBaseActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    /**
     * Saved in onSaveInstanceState and restored in onPostCreate, so its value carries across
     * activity recreation.
     */
    public final CreateTimeTracker mapLifecycleHelper = new CreateTimeTracker();

    public ThumbnailSource mediaData;

    public LatLng latLng;
    public String address;
    public GoogleMap googleMap;
    public Marker marker;

    public LocationResolver externalMapLauncher;
    public BitmapData thumbnail;
    public View markerView;

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static void start(Context context, LatLng latLng, String address, MediaData mediaData) {
        Intent i = new Intent(context, MapActivity.class);
        i.putExtra("extra_latlng", latLng);
        i.putExtra("extra_address", address);
        i.putExtra("extra_image", mediaData);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppComponent component =
                (AppComponent) CloudApplication.getInstance().getPreferences();
        // Cast to AddressResolver in onMarkerClick, so the object provided here must be one.
        externalMapLauncher = component.logProvider.get();

        SupportMapFragment mapFragment = new SupportMapFragment();
        // The map fragment is added to the content area. The map-ready callback onMapReady then
        // places the camera and the marker.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(getContentLayoutId(), mapFragment);
        transaction.commit();
        // onMapReady reads latLng and markerView, which are set further down in this method.
        mapFragment.getMapAsync(this);

        getTActionBar().setLeftImageButton(R.drawable.icon_42_arrow_left_selector,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        Intent intent = getIntent();
        if (intent != null) {
            latLng = intent.getParcelableExtra("extra_latlng");
            address = intent.getStringExtra("extra_address");
            // Wrapped as a ThumbnailSource so onMapReady can pass it to ImageManager.loadImage.
            mediaData = MediaDataThumbnailSource.of((MediaData) intent.getParcelableExtra("extra_image"));
            getTActionBar().setTitleText(address);
        }

        final LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent and never attached, so drawViewToBitmap measures and lays it
        // out by hand before drawing.
        markerView = inflater.inflate(R.layout.map_marker, null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mapLifecycleHelper.restoreCreateTime(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapLifecycleHelper.saveCreateTime(outState);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Zoom level 16 centres closely on the point.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0F));
        this.googleMap.setOnMarkerClickListener(MapActivity.this);

        // The marker is added only once per activity instance, even if onMapReady runs again.
        if (marker == null) {
            MarkerOptions op = new MarkerOptions();
            op.position(latLng);
            final Bitmap bitmap = drawViewToBitmap(this, markerView);
            op.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            marker = googleMap.addMarker(op);

            RoundedRectImageView iv = (RoundedRectImageView) markerView.findViewById(R.id.iv_thumbnail);
            ImageManager.loadImage(iv, mediaData, 0, 0, new FetchCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onResult(BitmapData result) {
                    thumbnail = result;
                    // The icon is rebuilt on the main handler, and the redraw shows whatever the
                    // thumbnail view holds at that time.
                    CloudApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(drawViewToBitmap(MapActivity.this, markerView)));
                        }
                    });
                }
            }, true);
        }
    }

    /**
     * Renders a detached view into a bitmap the size of its measured content: it measures with no
     * size limit, lays out within the screen bounds and then draws on a canvas. E.g. a view that
     * measures 120 by 150 gives a 120 by 150 ARGB_8888 bitmap. context must be an Activity for the
     * cast, and a zero measured size makes createBitmap throw.
     */
    public final Bitmap drawViewToBitmap(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only this activity's own marker opens the map.
        if(marker.equals(this.marker)) {
            ((AddressResolver) externalMapLauncher).openMap(latLng.latitude, latLng.longitude, address);
        }
        // Returning true consumes every marker click, so the map skips its default centring and
        // info window.
        return true;
    }

    @Override
    public String getScreenName() {
        return "viewer.photo.map";
    }

}
