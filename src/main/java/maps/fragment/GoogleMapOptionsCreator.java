/*
 * Rebuilds GoogleMapOptions from a parcel written as tagged fields. createFromParcel reads a
 * header that gives the end position of the object's data. It then walks the fields by the id held
 * in the low 16 bits of each leading int and keeps each value in a local. Finally it hands all the
 * locals to newOptions, which applies only the values that were present. Unknown ids, such as 13
 * or anything above 19, are skipped rather than failing the read.
 */
package maps.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import app.common.CollectionUtil;

public final class GoogleMapOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // readHeader returns an end position in the parcel, not a field count, and the loop stops
        // once dataPosition reaches it.
        int size = CollectionUtil.readHeader(in);

        // -1 marks a byte flag as absent; a present flag counts as true only when it is 1, so 0 or
        // any other value means false.
        byte flagScrollX = -1, flagScrollY = -1, flagTiltY = -1, flagZoomX = -1, flagZoomY = -1,
                flagZoomIn = -1, flagZoomOut = -1, flagScrollZ = -1, flagScrollW = -1, flagTiltX = -1, flagRotateX = -1,
                flagRotateY = -1;
        // mapType has no absent marker, so a parcel without field 4 still passes 0 to mapType().
        int mapType = 0;
        CameraPosition cameraPosition = null;
        // These two end up in minZoomPreference and maxZoomPreference; null means the field never
        // appeared.
        Float flagRotateZ = null;
        Float flagRotateW = null;
        LatLngBounds latLngBounds = null;

        while (in.dataPosition() < size) {
            int chunk = in.readInt();
            // Only the low 16 bits pick the case, so 0x00040003 selects id 3, while the whole
            // chunk int is still passed to each reader.
            switch (0xFFFF & chunk) {
                case 2:
                    flagScrollX = CollectionUtil.readByte(in, chunk);
                    break;
                case 3:
                    flagScrollY = CollectionUtil.readByte(in, chunk);
                    break;
                case 4:
                    mapType = CollectionUtil.readInt(in, chunk);
                    break;
                case 5:
                    cameraPosition = CollectionUtil.readParcelable(in, chunk, CameraPosition.CREATOR);
                    break;
                case 6:
                    flagTiltY = CollectionUtil.readByte(in, chunk);
                    break;
                case 7:
                    flagZoomX = CollectionUtil.readByte(in, chunk);
                    break;
                case 8:
                    flagZoomY = CollectionUtil.readByte(in, chunk);
                    break;
                case 9:
                    flagZoomIn = CollectionUtil.readByte(in, chunk);
                    break;
                case 10:
                    flagZoomOut = CollectionUtil.readByte(in, chunk);
                    break;
                case 11:
                    flagScrollZ = CollectionUtil.readByte(in, chunk);
                    break;
                case 12:
                    flagScrollW = CollectionUtil.readByte(in, chunk);
                    break;
                case 14:
                    flagTiltX = CollectionUtil.readByte(in, chunk);
                    break;
                case 15:
                    flagRotateX = CollectionUtil.readByte(in, chunk);
                    break;
                case 16:
                    flagRotateZ = CollectionUtil.readFloat(in, chunk);
                    break;
                case 17:
                    flagRotateW = CollectionUtil.readFloat(in, chunk);
                    break;
                case 18:
                    latLngBounds = CollectionUtil.readParcelable(in, chunk, LatLngBounds.CREATOR);
                    break;
                case 19:
                    flagRotateY = CollectionUtil.readByte(in, chunk);
                    break;
                default:
                    // The unknown field has to be consumed here, otherwise the next readInt would
                    // start inside its data.
                    CollectionUtil.skipUnknownField(in, chunk);
                    break;
            }
        }

        // Runs only after the loop has reached the end position that readHeader returned.
        CollectionUtil.checkHeaderEnd(in, size);
        // Locals are matched to parameters by position, not name: id 2 sets zOrderOnTop and 3 sets
        // useViewLifecycleInFragment. Ids 6 to 12 set zoom controls, compass, scroll, zoom, tilt
        // and rotate gestures, and lite mode. Id 14 sets the map toolbar, 15 ambient, and 19
        // scrolling during rotate or zoom.
        return newOptions(flagScrollX, flagScrollY, mapType, cameraPosition, flagTiltY, flagZoomX, flagZoomY, flagZoomIn, flagZoomOut, flagScrollZ, flagScrollW, flagTiltX, flagRotateX, flagRotateZ, flagRotateW, latLngBounds, flagRotateY);
    }

    // The options' constructor is not public: the read values are set through its setters, a
    // flag of -1 (absent) leaving the default.
    private static GoogleMapOptions newOptions(byte zOrderOnTop, byte useViewLifecycle, int mapType, CameraPosition camera,
            byte zoomControls, byte compass, byte scrollGestures, byte zoomGestures, byte tiltGestures,
            byte rotateGestures, byte liteMode, byte mapToolbar, byte ambient, Float minZoom, Float maxZoom,
            LatLngBounds bounds, byte scrollDuringRotateOrZoom) {
        GoogleMapOptions options = new GoogleMapOptions().mapType(mapType);
        // Each present flag is passed as flag == 1, so a compass byte of 0 calls
        // compassEnabled(false), while -1 skips the setter and keeps the builder default.
        if (zOrderOnTop != -1) options.zOrderOnTop(zOrderOnTop == 1);
        if (useViewLifecycle != -1) options.useViewLifecycleInFragment(useViewLifecycle == 1);
        // Parcelable and Float fields use null rather than -1 to mark that they are absent.
        if (camera != null) options.camera(camera);
        if (zoomControls != -1) options.zoomControlsEnabled(zoomControls == 1);
        if (compass != -1) options.compassEnabled(compass == 1);
        if (scrollGestures != -1) options.scrollGesturesEnabled(scrollGestures == 1);
        if (zoomGestures != -1) options.zoomGesturesEnabled(zoomGestures == 1);
        if (tiltGestures != -1) options.tiltGesturesEnabled(tiltGestures == 1);
        if (rotateGestures != -1) options.rotateGesturesEnabled(rotateGestures == 1);
        if (liteMode != -1) options.liteMode(liteMode == 1);
        if (mapToolbar != -1) options.mapToolbarEnabled(mapToolbar == 1);
        if (ambient != -1) options.ambientEnabled(ambient == 1);
        if (minZoom != null) options.minZoomPreference(minZoom);
        if (maxZoom != null) options.maxZoomPreference(maxZoom);
        if (bounds != null) options.latLngBoundsForCameraTarget(bounds);
        if (scrollDuringRotateOrZoom != -1) options.scrollGesturesEnabledDuringRotateOrZoom(scrollDuringRotateOrZoom == 1);
        return options;
    }

    @Override
    public final Object[] newArray(int size) {
        // The array's runtime type is GoogleMapOptions[] even though the signature says Object[].
        return new GoogleMapOptions[size];
    }
}
