package maps.fragment.internal;

/**
 * The remote map as handed to a map-ready callback.
 */
public interface GoogleMapDelegate extends MapDelegate {
}
