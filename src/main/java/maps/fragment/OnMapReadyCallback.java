/*
 * Callback interface that is handed a GoogleMap through its single onMapReady method.
 */
package maps.fragment;

public interface OnMapReadyCallback {

    public abstract void onMapReady(GoogleMap googleMap);
}
