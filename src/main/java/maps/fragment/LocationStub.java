/*
 * Keeps the given OnMarkerDragListener in a final field of a LocationBase subclass and adds
 * nothing else.
 */
package maps.fragment;

import maps.fragment.internal.LocationBase;

public final class LocationStub extends LocationBase {
    public final GoogleMap.OnMarkerDragListener onMarkerDragListener;

    public LocationStub(GoogleMap.OnMarkerDragListener onMarkerDragListener) {
        this.onMarkerDragListener = onMarkerDragListener;
    }

}
