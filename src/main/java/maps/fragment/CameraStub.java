/*
 * Keeps an OnMapClickListener in a final field of a CameraBase subclass and adds no behavior.
 */
package maps.fragment;

import maps.fragment.internal.CameraBase;

public final class CameraStub extends CameraBase {
    public final GoogleMap.OnMapClickListener onMapClickListener;

    public CameraStub(GoogleMap.OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

}
